/*
 * Robolectric tests of the live wallpaper. The first test goes from the main screen to a video and
 * sets it as the wallpaper. It answers the preview and the sound prompt, then builds
 * LiveWallpaperService's engine and checks that it plays the saved file and follows wp_mute. The
 * second test checks that the engine still plays when it is made visible right after its surface
 * is created. Both tests pass the shared holder field to the engine.
 */
package com.zenbedor.ui.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.zenbedor.konking.Host;
import com.zenbedor.konking.R;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.ui.wallpaper.utils.WallpaperUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	@Test
	public void aVideoBecomesTheLiveWallpaperAndPlaysOnItsSurface() {
		Host.start();
		com.zenbedor.konking.MainActivity main = Host.launchMain();
		// The click below searches AnimIndicatorFragment's view, so tab 1 is selected and the
		// looper idled first for that text to be there.
		main.selecttab(1);
		Host.idle(1500);
		Host.clickText(com.zenbedor.ui.video.AnimIndicatorFragment.getInstance().getView(), "雪中小屋");
		// Robolectric only records the started intent, so the test builds PlayAnimActivity from it
		// to keep its extras.
		PlayAnimActivity p = Robolectric.buildActivity(PlayAnimActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Host.idle(1500);
		Host.clickText(p.getWindow().getDecorView(), "壁纸");
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The idle gives the wallpaper step time to finish before the wp_data setting and the file
		// are checked.
		Host.idle(2000);
		String path = WallpaperUtil.getWallpaperSetting(p, "wp_data", null);
		assertTrue(path.endsWith("/wallpaper/3023.mp4"));
		assertTrue(new File(path).length() > 0);

		// the system preview comes back OK: the sound is asked
		ShadowActivity.IntentForResult preview = shadowOf(p).getNextStartedActivityForResult();
		// The recorded request must carry REQUEST_PREVIEW, or receiveResult would not reach the
		// handler that asks about sound.
		assertEquals(WallpaperUtil.REQUEST_PREVIEW, preview.requestCode);
		shadowOf(p).receiveResult(preview.intent, Activity.RESULT_OK, null);
		Host.idle(300);
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(200);
		// The positive answer keeps the sound, stored as the string "false", not a boolean.
		assertEquals("false", WallpaperUtil.getWallpaperSetting(p, "wp_mute", null));

		// The engine is made straight from a created service.
		LiveWallpaperService.VideoEngine engine = (LiveWallpaperService.VideoEngine) Robolectric
				.buildService(LiveWallpaperService.class).create().get().onCreateEngine();
		engine.onCreate(holder);
		// Visibility comes before the surface here; the second test uses the opposite order.
		engine.onVisibilityChanged(true);
		engine.onSurfaceCreated(holder);
		Host.idle(500);
		// ShadowMediaPlayer compares sources as DataSource objects, so the path is wrapped the
		// same way.
		assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(path), shadowOf(engine.mPlayer).getDataSource());
		assertTrue(engine.mPlayer.isPlaying());
		assertEquals(1.0f, shadowOf(engine.mPlayer).getLeftVolume(), 0);
		// muted again through the provider: the engine follows
		WallpaperUtil.updateWallpaperSetting(p, "wp_mute", "true");
		Host.idle(300);
		assertEquals(0.0f, shadowOf(engine.mPlayer).getLeftVolume(), 0);
	}

	@Test
	public void aWallpaperShownRightAfterItsSurfaceIsCreatedPlays() throws Exception {
		Host.start();
		File video = File.createTempFile("wallpaper", ".mp4");
		// The path is stored before the service and engine exist.
		WallpaperUtil.updateWallpaperSetting(RuntimeEnvironment.getApplication(), "wp_data", video.getAbsolutePath());
		LiveWallpaperService.VideoEngine engine = (LiveWallpaperService.VideoEngine) Robolectric
				.buildService(LiveWallpaperService.class).create().get().onCreateEngine();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		// a device's player takes a start while still preparing as an error
		shadowOf(engine.mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		engine.onVisibilityChanged(true);
		// The idle lets preparation finish; the player must still end up playing.
		Host.idle(500);
		assertTrue(engine.mPlayer.isPlaying());
	}

	/**
	 * Every method does nothing or returns null or an empty Rect, so the engine gets no canvas or
	 * Surface from this holder.
	 */
	final SurfaceHolder holder = new SurfaceHolder() {
		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		public Canvas lockCanvas() { return null; }
		public Canvas lockCanvas(Rect dirty) { return null; }
		public void unlockCanvasAndPost(Canvas canvas) {}
		public Rect getSurfaceFrame() { return new Rect(); }
		public Surface getSurface() { return null; }
	};
}
