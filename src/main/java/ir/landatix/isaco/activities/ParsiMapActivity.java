/*
 * Declares an activity that runs only the base creation and leaves afterResume empty.
 */
package ir.landatix.isaco.activities;

import android.os.Bundle;

public class ParsiMapActivity extends MasActivity {

    @Override
    void afterResume() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
