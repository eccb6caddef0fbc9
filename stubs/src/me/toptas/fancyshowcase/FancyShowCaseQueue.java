// Stand-in for FancyShowCaseView's FancyShowCaseQueue (me.toptas.fancyshowcase, served by no
// registry this build reaches): shows its steps one after another, each when the one before it is
// closed or skipped.
package me.toptas.fancyshowcase;

import java.util.LinkedList;
import java.util.Queue;

public class FancyShowCaseQueue {

    private final Queue<FancyShowCaseView> steps = new LinkedList<>();

    public FancyShowCaseQueue add(FancyShowCaseView step) {
        steps.add(step);
        return this;
    }

    public void show() {
        FancyShowCaseView next = steps.poll();
        if (next == null)
            return;
        next.setOnDone(this::show);
        next.show();
    }
}
