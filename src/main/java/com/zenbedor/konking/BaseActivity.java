/*
 * Registers each activity with ActivityCollector for its lifetime and applies the night overlay at
 * creation when App.isNightMode is set. It also forwards start, resume, pause and stop to App,
 * which uses them to track the foreground activity, refCount and the timing of returns.
 */
package com.zenbedor.konking;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        if(App.isNightMode){
			App.getInstance().ChangeToNight(this);
		}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
	protected void onResume() {
		super.onResume();
		App.getInstance().activityOnResume(this);
	}
	protected void onPause() {
		super.onPause();
		App.getInstance().activityOnPause(this);
	}
	protected void onStop() {
		super.onStop();
		App.getInstance().activityOnStop(this);
	}
	protected void onStart() {
		super.onStart();
		App.getInstance().activityOnStart(this);
	}
}
