/*
 * Checks two pieces of app-wide plumbing under Robolectric. A screen built on the shared frame
 * shows its label string in the frame's title view, runs in the "fa" locale, and closes from the
 * back container. The manifest routes the connectivity-change broadcast to UpdateReceiver, which
 * logs under the NET tag when there is no mobile network.
 */
package ir.landatix.isaco;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import ir.landatix.isaco.activities.ActivationActivity;
import ir.landatix.isaco.services.UpdateReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J25 the screen frame (title, back, language); J27 the network-change receiver. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest extends ServerTest {

    @Test
    public void screenShowsItsLabelAsTitleAndBackCloses() {
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        TextView title = activity.getWindow().getDecorView().findViewById(R.id.title);
        assertEquals(activity.getString(R.string.title_activation), title.getText().toString());
        // Configuration.locale is the older single-locale field, and Robolectric's default is not
        // "fa", so this passes only if the app switches the language itself.
        assertEquals("fa", activity.getResources().getConfiguration().locale.getLanguage());
        activity.findViewById(R.id.rl_back_container).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkChangeIsLogged() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(change, 0);
        // queryBroadcastReceivers resolves against the manifest, so this fails if the receiver
        // loses its CONNECTIVITY_ACTION filter; only the first match is checked.
        assertEquals(UpdateReceiver.class.getName(), receivers.get(0).activityInfo.name);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null network info for TYPE_MOBILE leaves the receiver with no mobile connection to
        // report; the expected log text is the status string joined directly to "false".
        Shadows.shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // The receiver is called directly rather than through sendBroadcast, so the log check does
        // not depend on broadcast delivery.
        new UpdateReceiver().onReceive(RuntimeEnvironment.getApplication(), change);
        assertEquals("Not Connectedfalse", ShadowLog.getLogsForTag("NET").get(0).msg);
    }
}
