package com.zenbedor.ui.music;

import static com.zenbedor.ui.music.SheetsTest.tapRow;
import static com.zenbedor.ui.music.SheetsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;

import com.photoselector.model.PhotoModel;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.konking.Host;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.music.file.LocalSDActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UploadMusicTest {

	@Test
	public void uploadedSongShowsInTheUploadersList() throws Exception {
		Host.start();
		BackendServer.get().setPhone(10003, "13800000000");
		MainActivity main = SheetsTest.start(10003);
		File dir = new File(Environment.getExternalStorageDirectory(), "Audio");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "晚安曲.mp3"))) {
			out.write(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x44, 1, 2, 3, 4});
		}
		File png = new File(dir, "cover.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// Mine > upload > 音频
		main.getMainControl().setCurrentTab(3);
		Host.idle(300);
		main.getSupportFragmentManager().findFragmentByTag("MineFragment").getView().findViewById(R.id.floatbtn).performClick();
		Host.dialog().findViewById(R.id.uploadmusic).performClick();
		Host.idle(800);
		UploadMusicFragment up = (UploadMusicFragment) com.zenbedor.ui.lib.FragmentControl.getInstance().getTopFragment();
		tapRow(up.getView().findViewById(R.id.tagtv), "古风");

		// the audio: the local music page's file browser, a folder, then the file
		up.getView().findViewById(R.id.addmusicpanel).performClick();
		Host.idle(300);
		top().findViewById(R.id.localstorage).performClick();
		Intent browse = shadowOf(main).getNextStartedActivity();
		LocalSDActivity sd = Robolectric.buildActivity(LocalSDActivity.class, browse).setup().get();
		tapRow(sd.getWindow().getDecorView(), "Audio");
		tapRow(sd.getWindow().getDecorView(), "晚安曲.mp3");
		sd.findViewById(R.id.tv_Right).performClick();
		shadowOf(main).receiveResult(browse, shadowOf(sd).getResultCode(), shadowOf(sd).getResultIntent());
		Host.idle(300);
		assertTrue(top() == up.getView());

		// the cover, from the image picker
		up.getView().findViewById(R.id.coverpanel).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
		photos.add(new PhotoModel(png.getPath()));
		Bundle b = new Bundle();
		b.putSerializable("photos", photos);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtras(b));

		((EditText) up.getView().findViewById(R.id.contentedit)).setText("睡前的一首小曲");
		((EditText) up.getView().findViewById(R.id.musicartist)).setText("绵绵");
		up.getView().findViewById(R.id.tv_Right).performClick();
		Host.idle(3000);
		assertEquals("发布成功,审核通过之后将会展示给大家", ShadowToast.getTextOfLatestToast());

		String mine = HttpSession.getString("http://api.example/fuciyuanphp/getlist.php?act=getusermusic&userid=10003");
		assertTrue(mine, mine.contains("\"title\":\"晚安曲.mp3\"") && mine.contains("\"artist\":\"绵绵\""));
	}
}
