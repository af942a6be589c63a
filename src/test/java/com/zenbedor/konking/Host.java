/*
 * Gives the Robolectric tests one shared way to prepare the app and to act on its screens. start()
 * has to run before any activity is built, because it writes the BackendServer's chat host and
 * port into ConfMgr. launchMain then waits with idle, which runs bounded batches of main-looper
 * tasks between real 20 ms sleeps so the app's background threads make progress. The view helpers
 * walk visible views depth-first, so text in hidden views is neither collected nor tapped.
 */
package com.zenbedor.konking;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.zenbedor.base.config.ConfMgr;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric, as a device would do it: the back-end stand-in started before the
 * app talks to it, Fresco's SoLoader in test mode, the permissions granted as a user tapping Allow, and
 * media info for the shadow MediaPlayer. Used by the start launcher and the tests.
 */
public final class Host {
	private Host() {
	}

	public static void start() {
		// Robolectric's native graphics looks up the NIO buffer classes on first use and aborts the JVM when that
		// first use is on one of the app's worker threads (an image load); one small copy to a buffer here, on the
		// calling thread, does that set-up first
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		BackendServer.startOnce();
		// the chat room's address in the app's config (the server's setting): the stand-in's room, not the fixed IP
		ConfMgr.setStringValue("appconfig", "tvchaturl", BackendServer.CHAT_HOST, false);
		ConfMgr.setStringValue("appconfig", "tvchatport", String.valueOf(BackendServer.get().getChatPort()), false);
		SoLoader.setInTestMode();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
		// Every data source reports a 120000 ms duration and no preparation delay, so the shadow
		// player's prepare and start succeed.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(120000, 0);
			}
		});
	}

	/**
	 * Starts the app from the launcher as a user would on first start: the consent dialog, 同意, then the
	 * main screen once the start chain has finished (Host.start() first).
	 */
	public static MainActivity launchMain() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Gives the consent dialog time to show; until then dialog() returns null and the
		// cast-and-click would fail.
		idle(200);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls up to 100 times 100 ms, about 10 s, for the main control to exist, then allows
		// another second for the screen to fill.
		for (int i = 0; i < 100 && activity.getMainControl() == null; i++)
			idle(100);
		idle(1000);
		return activity;
	}

	/** Lets the main looper and the app's worker threads (network through the stand-in) run for about ms. */
	public static void idle(long ms) {
		// Integer division sets the number of 20 ms steps: idle(50) sleeps twice, and any ms below
		// 20 only runs due tasks once.
		for (long i = 0; i < ms / 20; i++) {
			runDueTasks();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		runDueTasks();
	}

	/**
	 * Runs the main looper's due tasks, at most 500 a step: under the paused looper each frame request moves the
	 * clock and runs at once, so a task that keeps asking for frames (a list's smooth scroll) would keep an
	 * unbounded idle from returning; the next step goes on with it.
	 */
	private static void runDueTasks() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 500 && !looper.isIdle(); i++)
			looper.runOneTask();
	}

	/** The latest dialog still showing, or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A latest dialog that has already been dismissed counts as none.
		return d != null && d.isShowing() ? d : null;
	}

	/** The text of every shown TextView (and Button) under root, one per line. */
	public static String visibleText(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not visible hides its whole subtree, so the walk stops there before
		// visiting its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0)
				sb.append(t).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), sb);
		}
	}

	/** Taps the shown text as a user would: clicks the nearest view holding it that takes clicks. */
	public static void clickText(View root, String text) {
		View v = find(root, text);
		if (v == null)
			throw new AssertionError("no view shows \"" + text + "\"");
		// Climbs from the matching text view to the nearest ancestor with a click listener; if
		// there is none, the top view of the hierarchy gets the click.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// A substring match is enough, and the first match in depth-first order wins.
		if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().toString().contains(text))
			return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	/** Draws the window's views (and a dialog over them, centred) into a PNG file. */
	public static void screenshot(View root, Dialog dialog, String path) throws Exception {
		// At least 1x1, so a root that has not been laid out still gives a bitmap.
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		if (dialog != null) {
			View dv = dialog.getWindow().getDecorView();
			// Half-transparent black over the window dims it behind the dialog.
			canvas.drawColor(0x80000000);
			canvas.save();
			// Centres the dialog: for example a 1080-wide window and an 800-wide dialog give an x
			// offset of 140.
			canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
			dv.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
