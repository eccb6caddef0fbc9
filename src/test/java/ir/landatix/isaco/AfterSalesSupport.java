package ir.landatix.isaco;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import ir.landatix.isaco.models.Statics;
import shared.app.core.network.JsonRequest;
import stubserver.StubServer;

/**
 * What the issue-7 tests share: the seeded member signed in (as activation leaves it), screens
 * started as their callers start them, the message dialogs, a finger's swipe.
 */
final class AfterSalesSupport {

    static final String MOBILE = "09120000001";
    static final long CLM = 5001;

    private AfterSalesSupport() {
    }

    static StubServer.Member signIn(StubServer server) {
        StubServer.Member member = server.member(MOBILE);
        member.stoken = "after-sales-token";
        Statics.setServerToken(member.stoken);
        Statics.setApplicationId(member.clm);
        Statics.setMobileNumber(MOBILE);
        return member;
    }

    static void settleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            ServerTest.settle(50);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ServerTest.settle(600);
        return activity;
    }

    /** The screen the activity started last, started as its caller asked. */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        return start(type, next(from, type));
    }

    /** The intent of the screen the activity started last, which must be of this type. */
    static Intent next(Activity from, Class<?> type) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        return next;
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.message_text)).getText().toString();
    }

    static void clickDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ServerTest.settle(600);
    }

    /** The user's messages fetched into the local table, as the splash does for a tapped push. */
    static void fetchMessages() {
        new JsonRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        ServerTest.settle(800);
    }

    /** A finger swipes the row at this position across the list; then touches another row. */
    static void swipeAway(ListView list, int position) {
        ServerTest.advance(100);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        float y = at[1] + row.getTop() + row.getHeight() / 2f;
        float x = at[0] + 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x + step * list.getWidth() / 6f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + list.getWidth() * 5 / 6f, y, 0));
        View other = list.getChildAt(position == 0 ? 1 : 0);
        float otherY = at[1] + other.getTop() + other.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, otherY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 110, MotionEvent.ACTION_CANCEL, x, otherY, 0));
    }
}
