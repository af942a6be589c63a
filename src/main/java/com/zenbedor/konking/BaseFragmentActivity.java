/*
 * Same lifecycle wiring as the AppCompat base, for FragmentActivity screens: ActivityCollector
 * registration from create to destroy, night mode at creation when App.isNightMode is set, and
 * start, resume, pause and stop forwarded to the App singleton.
 */
package com.zenbedor.konking;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including recreation after a configuration change, and is undone
        // only in onDestroy.
        ActivityCollector.addActivity(this);
        if (App.isNightMode) {
            App.getInstance().ChangeToNight(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().activityOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.getInstance().activityOnPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.getInstance().activityOnStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        App.getInstance().activityOnStart(this);
    }
}
