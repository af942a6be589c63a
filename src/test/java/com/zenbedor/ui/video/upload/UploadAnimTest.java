/*
 * Robolectric tests for publishing a video: a file is put where the local scan looks, picked in
 * the upload form reached from the Mine tab, given a cover, previewed, checked, sent, and then
 * found in the video tab and deleted by its owner. A second test drives UploadMgr with a file that
 * is not there and records the delegate's calls, so the order start and finish and the chance to
 * start again are checked. A third opens the preview on a missing file.
 */
package com.zenbedor.ui.video.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.Host;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.video.AnimIndicatorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

@RunWith(RobolectricTestRunner.class)
public class UploadAnimTest {

	@Test
	public void aLocalVideoIsPublishedShowsInTheListAndItsOwnerDeletesIt() throws Exception {
		// the device holds a video in a folder the scan reads, with a first frame to show
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "zuiyou");
		dir.mkdirs();
		File clip = new File(dir, "clip.mp4");
		FileOutputStream out = new FileOutputStream(clip);
		// 200 KB of zero bytes is enough for the scan to list the file; the pictures come from the
		// frames registered below.
		out.write(new byte[200 * 1024]);
		out.close();
		ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 0, Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888));
		// Frame times are in microseconds, so the second frame is at 6 s.
		ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 6000 * 1000, Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888));

		Host.start();
		MainActivity main = Host.launchMain();
		ModMgr.getUserMgr().onSuccess(1, 10001, "小音", "");
		Host.idle(800);
		main.selecttab(3);
		Host.idle(800);
		main.getSupportFragmentManager().findFragmentByTag("MineFragment").getView().findViewById(R.id.floatbtn).performClick();
		Host.dialog().findViewById(R.id.uploadanim).performClick();
		Host.idle(500);
		View form = FragmentControl.getInstance().getTopFragment().getView();
		assertTrue(FragmentControl.getInstance().getTopFragment() instanceof UploadAnimFragment);
		form.findViewById(R.id.addanim).performClick();
		// Waits up to 50 times 200 ms of looper time for the scan status 2; the loop ends either
		// way, and the list is read after it.
		for (int i = 0; i < 50 && ScanMgr.getInstance().getScanStatus() != 2; i++)
			Host.idle(200);
		LocalAnimFragment local = (LocalAnimFragment) FragmentControl.getInstance().getTopFragment();
		XListView list = (XListView) local.getView().findViewById(R.id.waterfall_list);
		// Position 1 is the first video, one past the list's leading row.
		AnimInfo info = (AnimInfo) list.getItemAtPosition(1);
		assertEquals(clip.getAbsolutePath(), info.filepath);
		// Choosing the video returns to the upload form.
		list.performItemClick(list, 1, 0);
		Host.idle(500);
		assertTrue(FragmentControl.getInstance().getTopFragment() instanceof UploadAnimFragment);

		// the next cover is the frame at 6 s; the preview plays the picked file
		form.findViewById(R.id.changecover).performClick();
		// Changing the cover takes the frame at 6 s, so the thumbnail's name ends with the time in
		// milliseconds.
		assertTrue(new File(info.thumbpath).getName().endsWith("_6000.jpg"));
		form.findViewById(R.id.playanim).performClick();
		android.content.Intent preview = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
		// The preview is started with the picked file's path and built so it runs its creation.
		assertEquals(clip.getAbsolutePath(), preview.getStringExtra("url"));
		org.robolectric.Robolectric.buildActivity(PreviewAnimActivity.class, preview).setup();

		// a description under five characters is refused
		((EditText) form.findViewById(R.id.contentedit)).setText("短");
		// A single character is refused by the toast before anything is sent.
		form.findViewById(R.id.tv_Right).performClick();
		assertEquals("描述不能少于五个字哦", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.contentedit)).setText("我拍的第一个视频");
		((EditText) form.findViewById(R.id.cpedit)).setText("生活");
		form.findViewById(R.id.tv_Right).performClick();
		// 4000 ms of idle lets the upload and publish finish before the toast is read.
		Host.idle(4000);
		assertEquals("发布成功,请等待审核", ShadowToast.getTextOfLatestToast());

		// it is first in the video tab, with its owner's delete button
		main.selecttab(1);
		Host.idle(1000);
		XListView videos = (XListView) AnimIndicatorFragment.getInstance().getView().findViewById(R.id.waterfall_list);
		// A refresh fetches the list again, so the new video is in it, first, at position 1.
		videos.startRefresh(true);
		Host.idle(1500);
		assertEquals("我拍的第一个视频", ((com.zenbedor.base.bean.VideoItem) videos.getItemAtPosition(1)).description);
		View row = com.zenbedor.ui.video.VideoTest.row(videos, "我拍的第一个视频");
		assertEquals(View.VISIBLE, row.findViewById(R.id.deleteview).getVisibility());
		// The owner's delete asks once; the positive button sends it.
		row.findViewById(R.id.deleteview).performClick();
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(1000);
		assertEquals("删除成功,刷新列表即可消失", ShadowToast.getTextOfLatestToast());
		// The deleted video stays until the next refresh, which removes it.
		videos.startRefresh(true);
		Host.idle(1500);
		assertFalse(Host.visibleText(videos).contains("我拍的第一个视频"));
	}

	@Test
	public void anUploadWhoseVideoIsGoneFailsAndTheNextMayStart() {
		Host.start();
		Host.launchMain();
		ModMgr.getUserMgr().onSuccess(1, 10001, "小音", "");
		Host.idle(800);
		final List<String> told = new ArrayList<String>();
		// Records each start and finish call in order so the two uploads can be compared as one
		// list.
		UploadDelegate delegate = new UploadDelegate() {
			public void onUploadStart() { told.add("start"); }
			public void onUploadProgress(int progress) {}
			public void onUploadFinish(boolean success) { told.add("finish " + success); }
		};
		AnimInfo gone = new AnimInfo();
		gone.filepath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "gone.mp4").getAbsolutePath();
		gone.source = ScanMgr.TYPE_LOCAL;
		gone.format = "mp4";
		// The file does not exist, so the upload starts and ends with finish false.
		UploadMgr.getInstance().uploadAnim(gone, delegate);
		Host.idle(2000);
		// A second upload after the first has failed starts again and fails the same way, giving
		// the list of four calls.
		UploadMgr.getInstance().uploadAnim(gone, delegate);
		Host.idle(2000);
		assertEquals("[start, finish false, start, finish false]", told.toString());
	}

	@Test
	public void aPreviewWithNoCoverAndNoVideoSizeStaysOpen() {
		Host.start();
		// No file is at this path, so the preview has neither a cover nor a video size to show.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewAnimActivity.class)
				.putExtra("url", "/sdcard/DCIM/clip.mp4");
		PreviewAnimActivity preview = Robolectric.buildActivity(PreviewAnimActivity.class, intent).setup().get();
		Host.idle(500);
		// The preview stays open rather than finishing.
		assertFalse(preview.isFinishing());
	}
}
