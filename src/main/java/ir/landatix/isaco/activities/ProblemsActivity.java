/*
 * Keeps the list of problems (irads) recorded for one turn and hands the edited list back to the
 * caller. The starting list arrives through the intent. The add button opens
 * ProblemSelectorActivity with request code 3, passing the current list so chosen third-layer
 * problems are hidden, and its result becomes a new TurnIrad appended to the list. Swiping an item
 * removes it. The done button, and back when the list is non-empty, return the list under the same
 * problems key with RESULT_OK.
 */
package ir.landatix.isaco.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.TurnIradListAdapter;
import ir.landatix.isaco.models.agent.Problem;
import ir.landatix.isaco.models.vehicle.TurnIrad;

import java.util.ArrayList;

import com.hudomju.swipe.SwipeToDismissTouchListener;
import com.hudomju.swipe.adapter.ListViewAdapter;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;

public class ProblemsActivity extends MasActivity {

    private String turnSery;
    /**
     * Working list shown by the adapter and returned as the result. onCreate replaces this initial
     * list with a copy of the intent's list.
     */
    private ArrayList<TurnIrad> irads = new ArrayList<>();
    private TurnIradListAdapter adapter;
    private FloatingActionButton doneButton;
    private FloatingActionButton addButton;

    /**
     * turnSery is stored in each irad created here; irads is the list already recorded for the
     * turn.
     */
    public static Intent createIntent(Context context, String turnSery, ArrayList<TurnIrad> irads) {

        Intent intent = new Intent(context, ProblemsActivity.class);
        intent.putExtra("turnSery", turnSery);
        intent.putParcelableArrayListExtra("problems", irads);
        return intent;
    }

    /**
     * Shows a two-step hint sequence, first over the add button and then over the done button.
     * showOnce gives each hint an id under which the library remembers that it has been shown.
     */
    @Override
    void afterResume() {
        FancyShowCaseView.Builder page1 = new FancyShowCaseView.Builder(this);
        page1.backgroundColor(Color.parseColor("#CC000000"));
        page1.focusBorderColor(Color.YELLOW);
        page1.focusOn(addButton);
        page1.title("با لمس این دکمه ثبت هر ایراد جدید را آغاز نمایید.");
        FancyShowCaseView showcase1 = page1.showOnce("27").build();

        FancyShowCaseView.Builder page = new FancyShowCaseView.Builder(this);
        page.backgroundColor(Color.parseColor("#CC000000"));
        page.focusBorderColor(Color.YELLOW);
        page.focusOn(doneButton);
        page.title("با لمس این دکمه، پس از افزودن تمام ایرادها به لیست خود جهت نهایی سازی ثبت ایرادات به صفحه ثبت نوبت هدایت خواهید شد.");
        FancyShowCaseView showcase2 = page.showOnce("28").build();


        FancyShowCaseQueue sequence = new FancyShowCaseQueue();
        sequence.add(showcase1);
        sequence.add(showcase2);
        sequence.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 3 is the one the add button uses to start the selector.
            case 3: //problem added
                if (resultCode == Activity.RESULT_OK) {
                    Problem firstLayerProblem = (Problem) data.getSerializableExtra("firstLayerProblem");
                    Problem secondLayerProblem = (Problem) data.getSerializableExtra("secondLayerProblem");
                    Problem thirdLayerProblem = (Problem) data.getSerializableExtra("thirdLayerProblem");

                    String problemDescription = data.getExtras().getString("problemDescription", "");

                    // The new irad keeps the code and title of each level plus the description.
                    // All three problems are read without checks, because the selector returns
                    // RESULT_OK only after a full path is picked.
                    TurnIrad turnIrad = new TurnIrad(turnSery, problemDescription,
                            firstLayerProblem.getCode(),
                            secondLayerProblem.getCode(),
                            thirdLayerProblem.getCode(),
                            firstLayerProblem.getTitle(),
                            secondLayerProblem.getTitle(),
                            thirdLayerProblem.getTitle());

                    irads.add(turnIrad);
                    adapter.notifyDataSetChanged();
                }
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // With items present, back acts as done and returns the list. With none, it leaves without
        // calling setResult, so the caller gets no OK result.
        if (irads.size() > 0) {
            doneButton.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problems);


        // A missing turnSery defaults to "0".
        turnSery = getIntent().getExtras().getString("turnSery", "0");

        progressBar = findViewById(R.id.loading_progressbar);
        progressContainer = findViewById(R.id.loading_container);

        addButton = findViewById(R.id.btn_add_new);
        doneButton = findViewById(R.id.btn_done);

        irads = new ArrayList<>();

        // The incoming items are copied into a fresh list, so additions and removals here change
        // only this copy until done returns it.
        irads.addAll(getIntent().getExtras().getParcelableArrayList("problems"));

        ListView listView = findViewById(R.id.lv_list);

        // Any row can be swiped away; onDismiss removes it from irads and refreshes the list.
        SwipeToDismissTouchListener touchListener = new SwipeToDismissTouchListener<>(
                new ListViewAdapter(listView),
                new SwipeToDismissTouchListener.DismissCallbacks<ListViewAdapter>() {
                    @Override
                    public boolean canDismiss(int position) {
                        return true;
                    }

                    @Override
                    public void onDismiss(ListViewAdapter item, int position) {
                        if (irads.size() > 0) {
                            irads.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

        listView.setOnTouchListener(touchListener);
        // The touch listener's own scroll listener is installed so it knows when the list is
        // scrolling.
        listView.setOnScrollListener((AbsListView.OnScrollListener) touchListener.makeScrollListener());
        // Tapping a row while a dismissal is pending undoes that dismissal; rows have no other tap
        // action.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (touchListener.existPendingDismisses()) {
                touchListener.undoPendingDismiss();
            }
        });


        adapter = new TurnIradListAdapter(this, irads);
        listView.setAdapter(adapter);

        addButton.setOnClickListener(v -> {
            // Passing irads lets the selector hide third-layer problems already in this list.
            Intent intent = ProblemSelectorActivity.createIntent(ProblemsActivity.this, "لطفاً یکی از موارد زیر را انتخاب نمایید.", true, irads);
            startActivityForResult(intent, 3);
        });

        doneButton.setOnClickListener(v -> {
            // The launching intent is reused as the result, with its problems extra overwritten by
            // the edited list.
            Intent returnIntent = getIntent();
            returnIntent.putParcelableArrayListExtra("problems", irads);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        });


    }


}
