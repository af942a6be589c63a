/*
 * Makes one scripted launch of the app under Robolectric with native graphics. Host.start() runs
 * first. Then the manifest's launcher activity is built from its own launch intent and set up, and
 * the start screen is dumped. If an AlertDialog is showing, its positive button is tapped and the
 * screen that follows is dumped as well. show() is the shared dump step: it prints the decor
 * view's text, then the text of any dialog Host reports as showing, then writes one PNG per
 * screen.
 */
package com.zenbedor.konking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README "Start"): runs the app from the manifest's launcher with the back-end stand-in
 * started first, prints the visible text of each screen and writes PNG screenshots under target/.
 * Not a test (surefire's default patterns skip it); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is looked up by name from the launch intent, so the run follows
		// whatever activity the manifest declares as launcher rather than a fixed class.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Gives startup work 1000 ms to settle before the first dump.
		Host.idle(1000);
		// Screenshots go under target/, which may not exist yet; mkdirs does nothing when it
		// already does.
		new File("target").mkdirs();
		show("start", activity);

		Dialog consent = Host.dialog();
		// instanceof also rules out null, so with no dialog showing only the start screen is
		// dumped.
		if (consent instanceof AlertDialog) {
			System.out.println("== tapping 同意 ==");
			((AlertDialog) consent).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.idle(4000);
			show("main", activity);
		}
	}

	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		Dialog dialog = Host.dialog();
		System.out.println("==== screen: " + name + " (" + activity.getClass().getSimpleName() + ") ====");
		System.out.print(Host.visibleText(root));
		if (dialog != null) {
			System.out.println("---- dialog ----");
			System.out.print(Host.visibleText(dialog.getWindow().getDecorView()));
		}
		String path = "target/screen-" + name + ".png";
		// The dialog may be null; it is passed along with the root view so the screenshot covers
		// whatever is showing.
		Host.screenshot(root, dialog, path);
		System.out.println("==== screenshot: " + path + " ====");
	}
}
