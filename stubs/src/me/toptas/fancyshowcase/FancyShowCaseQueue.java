// Stand-in for me.toptas.fancyshowcase.FancyShowCaseQueue (not served by a registry): shows its
// show-cases one after the other, the next when the current one closes.
package me.toptas.fancyshowcase;

import java.util.LinkedList;
import java.util.Queue;

public class FancyShowCaseQueue {

    private final Queue<FancyShowCaseView> queue = new LinkedList<>();

    public FancyShowCaseQueue add(FancyShowCaseView showCaseView) {
        queue.add(showCaseView);
        return this;
    }

    public void show() {
        FancyShowCaseView next = queue.poll();
        if (next != null)
            next.show(this::show);
    }
}
