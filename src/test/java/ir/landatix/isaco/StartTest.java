package ir.landatix.isaco;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ir.landatix.isaco.activities.ActivationActivity;
import ir.landatix.isaco.activities.SplashScreen;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

    @Test
    public void firstRunGoesFromSplashToActivation() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        settle(1500);
        advance(3600);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
    }
}
