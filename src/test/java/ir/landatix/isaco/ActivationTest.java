/*
 * Robolectric tests of the activation flow against a stub server. Entering the mobile number and
 * accepting the rules asks the server for an SMS code. The code screen then activates the member,
 * stores the server ids and registers the device token. The tests also cover counting wrong codes,
 * the resend countdown, and an incoming SMS that fills in and submits the code. Helpers type the
 * number after the field's fixed prefix and read the code the server last issued, so a test can
 * submit it just as a user would.
 */
package ir.landatix.isaco;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import ir.landatix.isaco.activities.ActivationActivity;
import ir.landatix.isaco.activities.HomeActivity;
import ir.landatix.isaco.activities.RegistrationActivity;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.services.IncomingSms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J06-J11: mobile number, rules, SMS code, device token, resend, and the SMS receiver. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends ServerTest {

    /**
     * The field starts with a fixed two-character prefix, so helpers type only
     * MOBILE.substring(2), which is "121234567".
     */
    private static final String MOBILE = "09121234567";

    /**
     * Returns the class name of the next started intent, or null when nothing was started.
     */
    private static String started(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Reads the message view of the most recently shown dialog.
     */
    private static String messageShown() {
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.message_text);
        return text.getText().toString();
    }

    private ActivationActivity enterMobile(String digits) {
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.mobile_num_field)).append(digits);
        ((CheckBox) activity.findViewById(R.id.cb_accept_app_rules)).setChecked(true);
        activity.findViewById(R.id.next_page).performClick();
        // Waits for the server's code request to finish before the caller asserts.
        settle(500);
        return activity;
    }

    /** Activation with the code the server "sent", as a user who got the SMS would do it. */
    private RegistrationActivity registration() {
        enterMobile(MOBILE.substring(2));
        // The code screen is built separately, because Robolectric does not launch the activity
        // that ActivationActivity starts.
        return Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    private void submitCode(RegistrationActivity activity, String code) {
        // The pin field and button are reached as static fields of RegistrationActivity, not
        // through the activity argument.
        RegistrationActivity.pinEntryField.setText(code);
        RegistrationActivity.nextButton.performClick();
        settle(500);
    }

    @Test
    public void mobileNumberAsksTheServerForACode() {
        ActivationActivity activity = enterMobile("121234567");
        assertNotNull(server.lastCode(MOBILE));
        assertEquals(MOBILE, Statics.getMobileNumber());
        assertEquals(RegistrationActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextShowsOnlyForAFullNumberWithTheRulesAccepted() {
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        EditText field = activity.findViewById(R.id.mobile_num_field);
        View next = activity.findViewById(R.id.next_page);
        // Eight digits after the prefix make ten characters, and Next stays hidden. The ninth
        // digit completes eleven and shows Next.
        field.append("12123456");
        ((CheckBox) activity.findViewById(R.id.cb_accept_app_rules)).setChecked(true);
        assertEquals(View.GONE, next.getVisibility());
        field.append("7");
        assertEquals(View.VISIBLE, next.getVisibility());
        // Clearing the field restores the prefix instead of leaving it empty.
        field.setText("");
        assertEquals("09", field.getText().toString());
    }

    @Test
    public void shortNumberOrRulesNotAcceptedAreRefused() {
        ActivationActivity activity = enterMobile("1212");
        // "1212" is refused with the short-field error, and the server records no code for that
        // number.
        assertEquals(activity.getString(R.string.short_field_error_fa),
                ((EditText) activity.findViewById(R.id.mobile_num_field)).getError().toString());
        assertNull(server.lastCode("091212"));

        activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.mobile_num_field)).append("121234567");
        activity.findViewById(R.id.next_page).performClick();
        assertTrue(messageShown().contains("قوانین"));
        assertNull(server.lastCode(MOBILE));
    }

    @Test
    public void rulesLinkOpensTheRules() {
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        TextView rules = activity.findViewById(R.id.tv_accept_app_rules);
        ClickableSpan[] links = ((Spanned) rules.getText()).getSpans(0, rules.length(), ClickableSpan.class);
        // The first clickable span in the rules line opens a dialog containing the rules text.
        links[0].onClick(rules);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.eula_text));
    }

    @Test
    public void rightCodeActivatesAndRegistersTheDeviceToken() {
        RegistrationActivity activity = registration();
        submitCode(activity, server.lastCode(MOBILE));
        // A second wait lets the device-token registration that follows activation complete.
        settle(500);
        assertEquals(HomeActivity.class.getName(), started(activity));
        assertEquals(server.member(MOBILE).clm, Statics.getApplicationId());
        assertEquals(server.member(MOBILE).stoken, Statics.getServerToken());
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, server.deviceToken(MOBILE));
        assertEquals(server.member(MOBILE).dtknTkn, Statics.getDtknTkn());
        // The first report the server received is the sign-up event.
        assertEquals("SignUp", server.reports().get(0).optString("Event"));
    }

    @Test
    public void wrongCodesAreCountedThenTheNumberIsCleared() {
        RegistrationActivity activity = registration();
        // Each of the first three wrong codes shows the invalid-code message, and the member stays
        // unactivated.
        for (int i = 0; i < 3; i++) {
            submitCode(activity, "0001");
            assertEquals("کد فعالسازی نامعتبر است.", messageShown());
        }
        assertEquals(0, Statics.getApplicationId());
        // The fourth wrong code clears the stored number and closes the screen.
        submitCode(activity, "0001");
        assertEquals("", Statics.getMobileNumber());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterTheCountdownTheCodeCanBeResentOrTheNumberChanged() {
        RegistrationActivity activity = registration();
        View resend = activity.findViewById(R.id.re_activation_button);
        // Resend stays hidden while the countdown runs.
        assertEquals(View.GONE, resend.getVisibility());
        advance(55000);
        String wait = ((android.widget.TextView) activity.findViewById(R.id.return_last_page_button)).getText().toString();
        assertTrue(wait, wait.matches(".* 1:0\\d")); // about 65 s left: two digits of seconds
        // After another 66 s the countdown has ended and resend is visible.
        advance(66000);
        assertEquals(View.VISIBLE, resend.getVisibility());
        // Moves the last registering time far back, so the resend request is not held back by the
        // wait.
        Statics.setLastRegisteringTime(new Date(0));
        resend.performClick();
        settle(500);
        // A successful resend records a new registering time, so a fresh wait is pending.
        assertNotEquals(0, Statics.getRemainedTimeTillNextValidRegistering(new Date()));
        assertNotNull(server.lastCode(MOBILE));

        // Changing the number clears it and returns to the number screen.
        activity.findViewById(R.id.return_last_page_button).performClick();
        assertEquals("", Statics.getMobileNumber());
        assertEquals(ActivationActivity.class.getName(), started(activity));
    }

    @Test
    public void activationSmsFillsAndSubmitsTheCode() throws Exception {
        RegistrationActivity activity = registration();
        String code = server.lastCode(MOBILE);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The broadcast carries its messages as an Object[] of raw PDUs under "pdus".
        sms.putExtra("pdus", new Object[]{deliverPdu("+98300000", "کد فعالسازی: " + code)});
        // The receiver is called directly, with the application context, and no broadcast is
        // dispatched.
        new IncomingSms().onReceive(RuntimeEnvironment.getApplication(), sms);
        settle(1000);
        assertEquals(code, RegistrationActivity.pinEntryField.getText().toString());
        assertEquals(HomeActivity.class.getName(), started(activity));
    }

    /** A GSM SMS-DELIVER PDU in UCS-2, as the radio hands it to the SMS_RECEIVED broadcast. */
    private static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                       // no SMSC
        pdu.write(0x04);                       // SMS-DELIVER
        String digits = sender.replace("+", "");
        // The address length counts digits, not bytes: "98300000" gives 8.
        pdu.write(digits.length());
        pdu.write(0x91);                       // international number
        // An odd digit count gets an F filler, so every pair is complete. The 8 digits here need
        // none.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2)
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        pdu.write(0x00);                       // protocol id
        pdu.write(0x08);                       // UCS-2
        for (int i = 0; i < 7; i++) pdu.write(0x11); // time stamp
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The length takes one byte, and UTF-16BE uses two bytes per character, so the text must
        // stay within 127 characters.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }
}
