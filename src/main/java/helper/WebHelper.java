package helper;

import databinding.ActivityMainBinding;

import ir.landatix.isaco.MainActivity;

/** Holds the web wrapper's activity and its view binding for the web classes. */
public class WebHelper {
    public final MainActivity activity;
    public final ActivityMainBinding binding;

    public WebHelper(MainActivity activity, ActivityMainBinding binding) {
        this.activity = activity;
        this.binding = binding;
    }
}
