package zaldato;

import aftersales.Zaldato;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.util.Calendar;
import java.util.Stack;

/**
 * Hosts the zaldato request and tracking fragments.
 */
public class ZaldatoActivity extends BaseClass1 {

    // android permissions
    String[] permString = new String[]{
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_PHONE_STATE"};
    int permCode = 100;
    public boolean hasAndroidPermissions = false;
    public Activity activity;

    // the stack that contains the fragment history
    public Stack<Fragment> fragmentStack;

    private void initializeTopMenu(){
        // This must run before pushFragments or the back handlers, which all use fragmentStack.
        fragmentStack = new Stack<>();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
    }

    /**
     * Sets the left and right margins of the main content frame layout.
     * @param leftDp The left margin in dp
     * @param rightDp the right margin in dp
     */
    public void setFrameLayoutMargin(int leftDp, int rightDp){

        // Convert to pixels
        Resources r = getResources();
        // The cast drops fractions. At density 1.5, 7dp becomes 10.5, which is stored as 10px.
        int leftPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,leftDp,r.getDisplayMetrics());
        int rightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,rightDp,r.getDisplayMetrics());


        // This replaces all existing layout params of mainContent, and its parent must be a
        // LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(leftPx,0,rightPx,0);
        findViewById(R.id.mainContent).setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zaldato_activity_main);

        initializeTopMenu();
        SharedPreferences sp = getSharedPreferences("zaldato_info", MODE_PRIVATE);
        String requestID = sp.getString("requestId",null);
        // A saved requestId means a request is already open, so tracking is shown instead of the
        // request form.
        if (requestID == null) {
            // shouldAdd is false, so the stack stays empty and back leaves the activity.
            pushFragments(new RequestZaldatoFragment(), false, false, 1);
        }else{
            // schedule the request service to run every 20 seconds, starting in one second
            Intent mServiceIntent = new Intent(this, ZaldatoRequestService.class);
            // Request code 0 with the same service intent yields an equal PendingIntent. Another
            // setRepeating with it replaces this alarm, and cancelling needs the same one.
            PendingIntent pintent = PendingIntent.getService(this, 0, mServiceIntent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Calendar cal = Calendar.getInstance();

            // RTC_WAKEUP wakes the device. The alarm keeps firing after this activity finishes,
            // because nothing here cancels it.
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis()+1000,1000*20, pintent);


            // The tracking fragment becomes the only stack entry, so back then finishes the
            // activity.
            pushFragments(new TrackZaldatoFragment(), false, true, 1);
        }
    }

    /**
     * Replaces the main content with the given fragment, optionally pushing it onto the fragment stack.
     * The animation and header/sos/footer arguments are not used.
     *
     * @param fragment   The fragment to change to
     * @param shouldAnimate       Whether animation is needed
     * @param shouldAdd  Whether this change should be added to the fragment stack
     * @param showHeader  The header state
     * @param showSos       Whether to show sos button
     * @param showFooter      Whether the footer should be shown
     */
    public void pushFragments(Fragment fragment, boolean shouldAnimate, boolean shouldAdd,
                              int showHeader, int showSos, int showFooter) {

        if (shouldAdd) {
            fragmentStack.push(fragment);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.mainContent, fragment);
        ft.commit();


    }

    public void pushFragments(Fragment fragment, boolean shouldAnimate, boolean shouldAdd, int showHeader) {

        if (shouldAdd) {
            fragmentStack.push(fragment);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.mainContent, fragment);
        ft.commit();
    }

    /**
     * Goes to the previous fragment to be found in the stack
     */
    public void popFragments() {
        try {

            // The entry under the top is read before popping. With fewer than two entries this
            // throws, and the catch finishes the activity.
            Fragment topElement = fragmentStack.elementAt(fragmentStack.size() - 2);

            fragmentStack.pop();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            // The earlier fragment instance is shown again rather than a new one.
            ft.replace(R.id.mainContent, topElement);
            ft.commit();
        }catch (Exception ex)
        {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // With one entry there is nothing to go back to. An empty stack goes to popFragments,
        // which also finishes.
        if(fragmentStack.size() == 1){
            if(Zaldato.zaldatoActivity!=null && !Zaldato.zaldatoActivity.isFinishing()){
                Zaldato.zaldatoActivity.recreate();
            }
            finish();
        }else {
            popFragments();
        }
    }
    @Override
    public void onBackPressed() {
        // With zero or one entry the activity closes. A live Zaldato.zaldatoActivity is recreated
        // first.
        if (fragmentStack.size() != 1 && fragmentStack.size() != 0) {
            popFragments();
        } else {

            if(Zaldato.zaldatoActivity!=null && !Zaldato.zaldatoActivity.isFinishing()){
                Zaldato.zaldatoActivity.recreate();
            }
            finish();
        }
    }

}
