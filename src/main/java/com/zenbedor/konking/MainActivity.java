/*
 * Holds a static reference to the current instance for other code and wires the start sequence:
 * the consent check, observer registration, module start and splash, and then the main UI once the
 * app observer hears InitFinished. Key and result events are routed to the top page before this
 * activity handles them. onDestroy undoes the registration, releases FragmentControl and the
 * controller, and clears the static instance only if it still points here.
 */
package com.zenbedor.konking;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.config.SplashControl;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.ext.AppObserver;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.lib.FragmentControl;

/**
 * The launcher and the main screen. Without the user's consent to the privacy policy only the
 * policy dialog shows; after consent preInit starts the app: EntryController, the ad config, the
 * cold-start splash over this screen and FragmentControl. When EntryController reports
 * InitFinished the MainController builds the tabs, the top bar and the mini player. Pages pushed
 * through FragmentControl go into main_frame.
 */
public class MainActivity extends BaseFragmentActivity {
	static final String Tag = "MainActivity";
	/**
	 * Set in onCreate and cleared in onDestroy only when it still refers to this activity, so a
	 * newer instance created before the old one is destroyed keeps its reference.
	 */
	private static MainActivity instance;

	// Set by EntryController when the cache is large enough to suggest clearing it.
	public boolean bshowClearCacheTip = false;

	private MainController mainController;
	private SplashControl splashControl;
	// The youth-mode password was entered in MinorityActivity.
	private boolean bRightPass = false;

	/**
	 * Overrides only InitFinished. It is attached in preInit and detached in onDestroy, and it
	 * runs on the main thread because MessageManager delivers notifications there.
	 */
	private AppObserver appObserver = new AppObserver() {
		@Override
		public void IAppObserver_InitFinished() {
			initMainUI();
		}
	};

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		// Pages are not restored by the system: FragmentControl's stack starts empty with them.
		super.onCreate(null);
		setContentView(R.layout.activity_main);

		if (!AppInfo.isPriavateInfo()) {
			AppInfo.showPrivatePolicy(this);
		} else {
			preInit();
		}
	}

	/**
	 * Called from onCreate when consent was given earlier, otherwise by the policy dialogs once
	 * the user agrees.
	 */
	public void preInit() {
		// Attached before EntryController starts, so an InitFinished it sends cannot arrive before
		// anyone is listening.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_APP, appObserver);
		new EntryController().onCreate(this);
		LocalADMgr.getInstance().onCreate(this);
		FragmentControl.getInstance().init();

		splashControl = new SplashControl();
		// The delegate only hides the splash panel when the ad ends. initUI stays empty because
		// the main UI is built on InitFinished instead.
		splashControl.showSplash((ViewGroup) findViewById(R.id.splashpanel), this, true, new SplashControl.SplashDelegate() {
			@Override
			public void initUI() {
			}

			@Override
			public void hideAD() {
				findViewById(R.id.splashpanel).setVisibility(View.GONE);
			}
		});
	}

	/**
	 * InitFinished comes again on later EntryController starts; the screen is built once.
	 */
	void initMainUI() {
		if (mainController != null) {
			return;
		}
		mainController = new MainController(this);
		mainController.onCreate();
		UpdateAppManager.getInstance().init();
		checkMinority();
	}

	// In youth mode the password is asked for until it has been entered.
	private void checkMinority() {
		// Also called on every resume once the main UI exists, so leaving MinorityActivity without
		// the right password opens it again.
		if (!bRightPass && ConfMgr.getBoolValue("appconfig", "minoritystatus", false)) {
			startActivity(new Intent(this, MinorityActivity.class));
		}
	}

	public void setRightPass() {
		bRightPass = true;
	}

	public MainController getMainControl() {
		return mainController;
	}

	/**
	 * mainController is null until initMainUI has run, so this must not be called before
	 * InitFinished.
	 */
	public void selecttab(int index) {
		mainController.setCurrentTab(index);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped until initMainUI has built the controller, because initMainUI runs the first
		// check itself.
		if (mainController != null) {
			checkMinority();
		}
	}

	/**
	 * The top page gets the key first. Back then closes the top page; on the main screen it
	 * exits the app.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the top page consumes the key, the activity's own handling below is skipped.
		if (FragmentControl.getInstance().onKeyDown(keyCode, event))
			return true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The top fragment is cast to BaseSwipeFragment, so every page pushed through
			// FragmentControl has to extend it.
			if (!FragmentControl.getInstance().isMainLayerShow()) {
				((BaseSwipeFragment) FragmentControl.getInstance().getTopFragment()).close();
			} else {
				// App-level cleanup runs first; then every tracked activity is finished, this one
				// included.
				App.exitApp();
				ActivityCollector.exitApp();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Results of pickers the pages start on this activity (image picker, crop) go to the top page;
	 * those a page started itself already reach it through the fragment manager.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment manager puts a fragment's index in the upper 16 bits of its request codes,
		// so a zero upper part marks a request this activity started. For example, 5 is passed on
		// to the top page, while 0x10005 shifts to 1 and is skipped.
		if ((requestCode >> 16) == 0 && !FragmentControl.getInstance().isMainLayerShow()) {
			FragmentControl.getInstance().getTopFragment().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Detached first, so no InitFinished can reach a destroyed activity.
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_APP, appObserver);
		if (mainController != null) {
			mainController.onDestroy();
			mainController = null;
		}
		FragmentControl.getInstance().realese();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
