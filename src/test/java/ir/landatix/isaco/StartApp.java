/*
 * Drives the app screen by screen like a scripted user. It starts an activity under Robolectric
 * and lets its background requests and delayed posts run. It then prints every visible text (or
 * hint) of the window and of any dialog that is showing, and follows the activity that screen
 * started next. The walk stops after six screens, when nothing is started, or when the next intent
 * has no component and so leaves the app. Activation and registration screens are filled in, with
 * the code taken from the stub server, so the run gets past sign-up.
 */
package ir.landatix.isaco;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.landatix.isaco.activities.ActivationActivity;
import ir.landatix.isaco.activities.RegistrationActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the launcher activity (or the activity named by
 * -Dstart=fully.qualified.Name) under Robolectric with the stub server, and prints what each
 * screen shows, following the screens it starts. On the activation screens it signs up the
 * number given by -Dmobile (default 09121234567) with the code the stub server "sends".
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends ServerTest {

    @Test
    public void run() throws Exception {
        String name = System.getProperty("start", "ir.landatix.isaco.activities.SplashScreen");
        String mobile = System.getProperty("mobile", "09121234567");
        Intent intent = new Intent().setClassName("ir.landatix.isaco", name);
        // Six steps bound the walk, so screens that start each other in a cycle cannot run
        // forever.
        for (int step = 0; step < 6 && intent != null; step++) {
            if (intent.getComponent() == null) {
                System.out.println("  -> leaves the app: " + intent);
                break;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs the lifecycle up to resumed; the settle, advance, settle that follow
            // let requests answer, then fire delayed posts such as timers, then deliver what those
            // posts caused.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle(1500);
            advance(1500);
            settle(1500);
            print(activity);
            if (activity instanceof ActivationActivity) {
                ((EditText) activity.findViewById(R.id.mobile_num_field)).setText(mobile);
                ((CheckBox) activity.findViewById(R.id.cb_accept_app_rules)).setChecked(true);
                activity.findViewById(R.id.next_page).performClick();
                System.out.println("  -> typed " + mobile + ", accepted the rules, pressed next");
            } else if (activity instanceof RegistrationActivity) {
                // The stub server records the code it "sent" to this number; the registration
                // screen's static field and button are used directly.
                String code = server.lastCode(mobile);
                RegistrationActivity.pinEntryField.setText(code);
                RegistrationActivity.nextButton.performClick();
                System.out.println("  -> typed the SMS code " + code + ", pressed next");
            }
            settle(1000);
            // The longer advance lets timed transitions fire before the next started intent is
            // read; a null intent ends the loop.
            advance(4000);
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getName() + " — " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            printTexts(dialog.getWindow().getDecorView(), "    ");
        }
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in parentheses, and a view with neither prints
            // nothing; TextView subclasses such as buttons and edit fields print here, and only
            // ViewGroups are walked into.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty())
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                printTexts(group.getChildAt(i), indent);
        }
    }
}
