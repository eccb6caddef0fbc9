/*
 * Hosts a three-page registration flow in a ViewPager, with the page count and the page titles
 * taken from a string-array resource and one fragment class per position. Creation also checks the
 * phone-state permission and asks for it when it is missing. The answer is recorded in the public
 * hasAndroidPermissions field, so that field holds the latest known grant state.
 */
package zaldato;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ir.landatix.isaco.R;

import utility.CheckPermissions;

/**
 * The road-side help registration: three pages (name and mobile, VIN and plate, confirm) that
 * move on through mPager. Registration needs the phone-state permission, asked for on start.
 */
public class RegisterActivity extends FragmentActivity {

    /**
     * The result callback reads only grantResults[0], which lines up with this single-entry array.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    public ViewPager mPager;
    public FragmentPagerAdapter mAdapter;
    /** The VIN page shows the stored (or the card's) vehicle on its first view. */
    public boolean firstUserInfo = true;
    /**
     * Set in onCreate from a live check, then overwritten by whatever the permission dialog
     * returns.
     */
    public boolean hasAndroidPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        final String[] titles = getResources().getStringArray(R.array.zaldatoRegisterPages);
        // With this behaviour only the visible page reaches the resumed state, and off-screen
        // pages stay merely started.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public Fragment getItem(int position) {
                // Positions 0 and 1 get their own fragment classes. Every other position gets
                // RegisterFragment3, including any beyond 2 if the title array grows.
                if (position == 0) return RegisterFragment1.newInstance(position, titles[position]);
                if (position == 1) return RegisterFragment2.newInstance(position, titles[position]);
                return RegisterFragment3.newInstance(position, titles[position]);
            }
        };
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        hasAndroidPermissions = CheckPermissions.hasPermissions(this, PERMISSIONS);
        // The result callback does not check request code 300, so any permission result updates
        // the flag.
        if (!hasAndroidPermissions) requestPermissions(PERMISSIONS, 300);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is cancelled, counts as denied.
        hasAndroidPermissions = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }
}
