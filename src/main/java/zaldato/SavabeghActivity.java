/*
 * Hosts a history screen whose fragments are swapped into R.id.mainContent, while the activity
 * keeps its own Stack of them for back navigation. onCreate must call initializeTopMenu before the
 * first push, because that creates fragmentStack; the root SavabeghZaldatoFragment receives the
 * launching intent's extras. Fragments pushed with shouldAdd true become back targets, and back or
 * onClick either return to the previous entry or finish when only the root is left.
 */
package zaldato;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import ir.landatix.isaco.BaseClass1;
import ir.landatix.isaco.R;

import java.util.Stack;

/**
 * Hosts fragments in R.id.mainContent and keeps its own stack of pushed fragments for back
 * navigation. The root is SavabeghZaldatoFragment, given the launching intent's extras.
 */
public class SavabeghActivity extends BaseClass1{
    public Activity activity;

    public Bundle args;

    public Stack<Fragment> fragmentStack;

    private void initializeTopMenu(){
        // Creates the empty fragment stack; this must happen before any pushFragments call.
        fragmentStack = new Stack<Fragment>();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction();
    }

    /**
     * Converts the dp margins to pixels using the display density (for example, 16 dp on a
     * density-2.0 screen gives 32 px) and applies them as the left and right margins of
     * mainContent at full width and height.
     */
    public void setFrameLayoutMargin(int left, int right) {
        Resources r = getResources();
        int leftInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, r.getDisplayMetrics());
        int rightInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, r.getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(leftInPx, 0, rightInPx, 0);
        findViewById(R.id.mainContent).setLayoutParams(params);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getIntent().getExtras();
        setContentView(R.layout.zaldato_activity_main);
        initializeTopMenu();
        SavabeghZaldatoFragment savabeghZaldatoFragment = new SavabeghZaldatoFragment();
        savabeghZaldatoFragment.setArguments(args);
        pushFragments(savabeghZaldatoFragment, false, true, 1);
    }

    /**
     * Pushes onto fragmentStack only when shouldAdd is true, then replaces mainContent's content;
     * a fragment shown with shouldAdd false is never returned to by back.
     */
    public void pushFragments(Fragment fragment,boolean shouldAnimate, boolean shouldAdd,int defaultHeader,int dynamicHeader,int footer) {
        if(shouldAdd)
            fragmentStack.push(fragment);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.mainContent, fragment);
        ft.commit();
    }

    public void pushFragments(Fragment fragment, boolean shouldAnimate, boolean shouldAdd, int footer) {
        if(shouldAdd)
            fragmentStack.push(fragment);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.mainContent, fragment);
        ft.commit();
    }

    /**
     * Shows the entry below the top, then drops the top; needs at least two entries, which the
     * callers ensure by finishing at size 1.
     */
    public void popFragments(){
        Fragment fragment = fragmentStack.elementAt(fragmentStack.size() - 2);
        fragmentStack.pop();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.mainContent, fragment);
        ft.commit();
    }

    @Override
    public void onClick(View view) {
        // With only the root left, the activity closes instead of popping.
        if(fragmentStack.size()==1){
            finish();
        }else{
            popFragments();
        }
    }

    @Override
    public void onBackPressed() {
        if(fragmentStack.size()==1){
            finish();
        }else{
            popFragments();
        }
    }
}
