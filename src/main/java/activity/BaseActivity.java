package activity;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the web wrapper's splash screen: an AppCompat activity (its Kotlin subclass uses the dialog). */
public class BaseActivity extends AppCompatActivity {
}
