/*
 * Checks what the splash screen does on start against the stub server. It covers which screen the
 * splash hands over to, how a forced or an optional update offer ends, and that the sound button
 * flips a stored setting. It also checks that agent, store and station data are stored with their
 * update times, and that the push token is kept while the topic subscription follows on a later
 * start. Each test builds a fresh splash with startSplash and reads where it went with nextScreen.
 */
package ir.landatix.isaco;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ir.landatix.isaco.activities.ActivationActivity;
import ir.landatix.isaco.activities.HomeActivity;
import ir.landatix.isaco.activities.SplashScreen;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.agent.Station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J01-J04: the splash screen's start, sound toggle, data sync and push token. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

    /**
     * Each call builds a new splash; 1.5 s of settling lets its start-up requests answer before
     * anything is checked.
     */
    private SplashScreen startSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        settle(1500);
        return splash;
    }

    /**
     * Moves the looper clock 3.6 s so the splash's delayed posts run, then returns the class of
     * the activity it started, or null when it started none.
     */
    private static String nextScreen(SplashScreen splash) {
        advance(3600);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstRunChecksTheVersionThenGoesToActivation() {
        assertEquals(ActivationActivity.class.getName(), nextScreen(startSplash()));
    }

    @Test
    public void activatedUserGoesHome() {
        // Setting an application id, as activation leaves it, sends the splash Home instead of to
        // activation.
        Statics.setApplicationId(1234);
        assertEquals(HomeActivity.class.getName(), nextScreen(startSplash()));
    }

    @Test
    public void forcedUpdateDialogClosesTheAppOnCancel() {
        // With 1 as the second argument the update is forced: cancel on the update dialog finishes
        // the splash and nothing is started.
        server.setVersion(70, 1);
        SplashScreen splash = startSplash();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertTrue(splash.isFinishing());
        assertNull(nextScreen(splash));
    }

    @Test
    public void optionalUpdateCanBeSkipped() {
        // With 0 the update is optional: cancel only closes the dialog, and the usual hand-over to
        // activation follows.
        server.setVersion(70, 0);
        SplashScreen splash = startSplash();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertEquals(ActivationActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void unreachableServerStillLeavesTheSplash() {
        // The server is stopped before start, so the failed version check must not keep the app on
        // the splash.
        server.stop();
        assertEquals(ActivationActivity.class.getName(), nextScreen(startSplash()));
    }

    @Test
    public void soundButtonTogglesTheSetting() {
        SplashScreen splash = startSplash();
        assertTrue(Statics.isSplashVolumeOn());
        splash.findViewById(R.id.fab_volume).performClick();
        assertFalse(Statics.isSplashVolumeOn());
        splash.findViewById(R.id.fab_volume).performClick();
        assertTrue(Statics.isSplashVolumeOn());
    }

    @Test
    public void agentsStoresAndStationsAreSynced() {
        startSplash();
        // The second settle gives the sync requests time to store their rows; each kind also
        // records a last-update time, checked as non-empty.
        settle(1500);
        assertEquals(3, DataManager.getActiveAgents(1).size()); // 4 records, one of them a delete
        assertEquals(2, DataManager.getActiveAgents(2).size());
        List<Station> fuel = DataManager.getStations(6);
        assertEquals(2, fuel.size());
        assertNotEquals("", Statics.getLastUpdateTime("agent69"));
        assertNotEquals("", Statics.getLastUpdateTime("store"));
        assertNotEquals("", Statics.getLastUpdateTime("station"));
    }

    @Test
    public void pushTokenIsKeptOnceThenTheTopicIsSubscribed() {
        // The first start stores a token but does not subscribe yet; the second start keeps the
        // same token and only then subscribes to the topic.
        startSplash();
        shadowOf(Looper.getMainLooper()).idle();
        String token = Statics.getGcmRegisterId();
        assertFalse(token.isEmpty());
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("isaco_user"));
        startSplash();
        assertEquals(token, Statics.getGcmRegisterId());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("isaco_user"));
    }
}
