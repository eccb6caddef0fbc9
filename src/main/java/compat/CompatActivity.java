package compat;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.atomic.AtomicInteger;

/** AppCompat base of the web wrapper's MainActivity; numbers its result registrations. */
public class CompatActivity extends AppCompatActivity {
    protected final AtomicInteger mNextLocalRequestCode = new AtomicInteger();
}
