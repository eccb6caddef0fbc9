package splash;

import android.window.SplashScreen;
import android.window.SplashScreenView;

/** Ends the system splash screen at once when the web wrapper's first frame is ready (API 31+). */
public class SplashExitListener implements SplashScreen.OnExitAnimationListener {
    @Override
    public void onSplashScreenExit(SplashScreenView view) {
        view.remove();
    }
}
