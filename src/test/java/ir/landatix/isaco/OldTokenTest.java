/*
 * Tests the older push-token upload. Before each test a fixed IMEI is set on the telephony shadow
 * and a mobile with id 1 is stored. The stub keys uploads by IMEI, and the outcome is kept as a
 * "true" or "false" token check in MessageDBAdapter. The first test points Statics at an
 * unreachable address so the upload fails and the alarm stays, then restores the address so the
 * next run succeeds and cancels the alarm. The second test starts the instance-id service with its
 * refresh action.
 */
package ir.landatix.isaco;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import aftersales.Menu;
import database.ISACODBAdapter;
import database.MessageDBAdapter;
import database.Mobile;
import ir.landatix.isaco.models.Statics;
import services.MyFirebaseInstanceIDService;
import services.TokenService;
import stubserver.CardMobileRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The older generation's push-token upload: the alarm's TokenService and a refreshed token. */
@RunWith(RobolectricTestRunner.class)
public class OldTokenTest extends ServerTest {

    /**
     * The stub records uploads under this IMEI, read back with token(IMEI).
     */
    private static final String IMEI = "356938035643809";
    private Application app;
    private AlarmManager alarms;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(IMEI);
        Mobile mobile = new Mobile();
        mobile.setId("1");
        mobile.setMobile("09120000001");
        // The upload's pMob comes from this stored mobile.
        new ISACODBAdapter(app).insertMobile(mobile);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private String check() {
        return new MessageDBAdapter(app).getTokenCheck("1");
    }

    // J104: every alarm tries again until the server accepts the token, then the alarm stops.
    @Test
    public void alarmUploadsTheTokenUntilAccepted() {
        // Menu is built first so that the alarm TokenService cancels after a successful upload
        // exists.
        Robolectric.buildActivity(Menu.class).setup();
        String address = Statics.getServerAddress();
        // Nothing listens on port 1 of the loopback address, so this upload fails and the check is
        // stored as "false".
        Statics.setServerAddress("http://127.0.0.1:1");
        Robolectric.buildService(TokenService.class).create();
        settle(1500);
        assertEquals("false", check());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // The same service run against the real stub address succeeds, stores "true" and removes
        // the alarm.
        Statics.setServerAddress(address);
        Robolectric.buildService(TokenService.class).create();
        settle(1500);
        Map<String, String> saved = CardMobileRoutes.of(server).token(IMEI);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), saved.get("pToken"));
        assertEquals("09120000001", saved.get("pMob"));
        // The stub records pOs as "1" for this upload.
        assertEquals("1", saved.get("pOs"));
        assertEquals("true", check());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    // J105: the host starts the service when the token changes.
    @Test
    public void refreshedTokenIsUploaded() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        settle(1500);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), CardMobileRoutes.of(server).token(IMEI).get("pToken"));
        assertEquals("true", check());
    }
}
