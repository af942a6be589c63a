/*
 * Drives the music upload form end to end: start logs in user 10003 after binding a phone number
 * on the backend, openUpload reaches the form through the Mine tab's floating button and its
 * dialog, and pickCover hands a generated PNG back as the image picker's result. The tests pick
 * the audio three ways: through the local file browser, set straight on the fragment, and from a
 * media store provider registered for the test, then send and read the toasts and the backend's
 * lists. Activity results never arrive on their own under Robolectric, so each test delivers them
 * with receiveResult.
 */
package com.zenbedor.ui.music;

import static com.zenbedor.ui.music.SheetsTest.tapRow;
import static com.zenbedor.ui.music.SheetsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.photoselector.model.PhotoModel;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.konking.Host;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.music.file.LocalSDActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UploadMusicTest {

	private static MainActivity start() {
		Host.start();
		BackendServer.get().setPhone(10003, "13800000000");
		return SheetsTest.start(10003);
	}

	/** Mine > upload > 音频 */
	private static UploadMusicFragment openUpload(MainActivity main) {
		main.getMainControl().setCurrentTab(3);
		Host.idle(300);
		main.getSupportFragmentManager().findFragmentByTag("MineFragment").getView().findViewById(R.id.floatbtn).performClick();
		// The choice dialog's uploadmusic entry pushes the form as the top fragment, which the
		// cast below relies on.
		Host.dialog().findViewById(R.id.uploadmusic).performClick();
		Host.idle(800);
		return (UploadMusicFragment) com.zenbedor.ui.lib.FragmentControl.getInstance().getTopFragment();
	}

	/** Writes a cover picture to png and hands it back from the image picker. */
	private static void pickCover(MainActivity main, UploadMusicFragment up, File png) throws Exception {
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A blank 90 by 160 ARGB bitmap; the quality of 100 is ignored for PNG, which is
			// lossless.
			Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		up.getView().findViewById(R.id.coverpanel).performClick();
		// The tap only records the picker intent; the result below answers that same intent.
		Intent pick = shadowOf(main).getNextStartedActivity();
		ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
		photos.add(new PhotoModel(png.getPath()));
		Bundle b = new Bundle();
		// The form reads the picked images as a serializable list of PhotoModel under the photos
		// key.
		b.putSerializable("photos", photos);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtras(b));
	}

	@Test
	public void uploadedSongShowsInTheUploadersList() throws Exception {
		MainActivity main = start();
		File dir = new File(Environment.getExternalStorageDirectory(), "Audio");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "晚安曲.mp3"))) {
			// The content only has to exist; the file's name becomes the uploaded title, as the
			// list check at the end shows.
			out.write(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x44, 1, 2, 3, 4});
		}
		File png = new File(dir, "cover.png");

		UploadMusicFragment up = openUpload(main);
		// Picks the category whose tag list is checked at the end.
		tapRow(up.getView().findViewById(R.id.tagtv), "纯音乐");

		// the audio: the local music page's file browser, a folder, then the file
		up.getView().findViewById(R.id.addmusicpanel).performClick();
		Host.idle(300);
		// The local music page is now on top, and its localstorage entry starts the file browser
		// activity.
		top().findViewById(R.id.localstorage).performClick();
		Intent browse = shadowOf(main).getNextStartedActivity();
		LocalSDActivity sd = Robolectric.buildActivity(LocalSDActivity.class, browse).setup().get();
		tapRow(sd.getWindow().getDecorView(), "Audio");
		tapRow(sd.getWindow().getDecorView(), "晚安曲.mp3");
		// tv_Right confirms the chosen file; the browser's result code and intent are then handed
		// back to the main activity.
		sd.findViewById(R.id.tv_Right).performClick();
		shadowOf(main).receiveResult(browse, shadowOf(sd).getResultCode(), shadowOf(sd).getResultIntent());
		Host.idle(300);
		// The local music page has closed, leaving the form on top.
		assertTrue(top() == up.getView());

		// the cover, from the image picker
		pickCover(main, up, png);

		((EditText) up.getView().findViewById(R.id.contentedit)).setText("睡前的一首小曲");
		((EditText) up.getView().findViewById(R.id.musicartist)).setText("绵绵");
		up.getView().findViewById(R.id.tv_Right).performClick();
		// Three seconds of host time let both the cover and the audio go up before the toast is
		// read.
		Host.idle(3000);
		assertEquals("发布成功,审核通过之后将会展示给大家", ShadowToast.getTextOfLatestToast());

		String mine = HttpSession.getString("http://api.example/fuciyuanphp/getlist.php?act=getusermusic&userid=10003");
		// The response text is the assertion message, so a failure prints what the server listed.
		assertTrue(mine, mine.contains("\"title\":\"晚安曲.mp3\"") && mine.contains("\"artist\":\"绵绵\""));
		// the music tab's 纯音 category lists it
		assertTrue(HttpSession.getString("http://api.example/fuciyuanphp/getmusiclist.php?act=getmusictaglist&tag=chunyinyue&pagenum=1").contains("\"title\":\"晚安曲.mp3\""));
	}

	@Test
	public void audioGoneBeforeSendingFailsAndTheNextSendGoesThrough() throws Exception {
		MainActivity main = start();
		File dir = new File(Environment.getExternalStorageDirectory(), "Audio");
		dir.mkdirs();
		File mp3 = new File(dir, "雨声.mp3");
		File png = new File(dir, "rain.png");
		UploadMusicFragment up = openUpload(main);
		MusicItem picked = new MusicItem();
		picked.filepath = mp3.getPath();
		picked.name = "雨声";
		// The form is given a picked item whose file was never written, skipping the browser.
		up.setSelectMusic(picked);
		pickCover(main, up, png);
		((EditText) up.getView().findViewById(R.id.contentedit)).setText("窗外的雨一直下");

		// the picked file is no longer on the device when 发布 is tapped
		up.getView().findViewById(R.id.tv_Right).performClick();
		Host.idle(1000);
		// The missing file makes the send fail with the retry toast while the form stays open with
		// its fields.
		assertEquals("发布失败,请稍后重试", ShadowToast.getTextOfLatestToast());

		// once the file is back, sending again uploads it
		try (FileOutputStream out = new FileOutputStream(mp3)) {
			out.write(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x44, 1, 2, 3, 4});
		}
		// The same form sends again; success shows the failed send did not leave the next one
		// blocked.
		up.getView().findViewById(R.id.tv_Right).performClick();
		Host.idle(3000);
		assertEquals("发布成功,审核通过之后将会展示给大家", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void audioFromTheMediaStoreFillsTheUploadForm() throws Exception {
		MainActivity main = start();
		// the device's media store holds one song, a file in the shared Music folder
		final File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "夜航.mp3");
		song.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(song)) {
			// 48 * 1024 = 49,152 zero bytes give a non-empty file at the path the media store row
			// points to.
			out.write(new byte[48 * 1024]);
		}
		// Registers a provider under the media store authority, so the app's audio query reaches
		// this cursor.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// Columns follow the app's projection; MatrixCursor's row builder skips names not
				// in it, and any other uri gets an empty cursor.
				MatrixCursor c = new MatrixCursor(projection);
				if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI))
					c.newRow().add("_id", 1).add("title", "夜航").add("artist", "阿远").add("_data", song.getPath())
							.add("is_music", 1).add("duration", 3000);
				return c;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});

		UploadMusicFragment up = openUpload(main);
		up.getView().findViewById(R.id.addmusicpanel).performClick();
		Host.idle(800);
		ListView list = (ListView) top().findViewById(R.id.waterfall_list);
		assertEquals(1, list.getCount());
		// Clicks row 0 with a freshly built row view, as the list itself would pass it.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		top().findViewById(R.id.tv_Right).performClick();
		Host.idle(300);
		assertTrue(top() == up.getView());
		// The form joins title and artist with a dash for its label and fills its two fields with
		// them separately.
		assertEquals("夜航-阿远", ((TextView) up.getView().findViewById(R.id.musicname)).getText().toString());
		assertEquals("夜航", ((EditText) up.getView().findViewById(R.id.musictitle)).getText().toString());
		assertEquals("阿远", ((EditText) up.getView().findViewById(R.id.musicartist)).getText().toString());
	}
}
