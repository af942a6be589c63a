/*
 * Full-screen looping preview of a video given by the "url" and "thumb" intent extras. onCreate
 * prepares a MediaPlayer asynchronously, and once prepared it sizes the SurfaceView to the screen
 * width, starts looping playback and sets the prepared flag that onResume checks. A KwTimer
 * periodically copies the playback position into a 0–100 seek bar, and releasing the bar seeks to
 * the same percentage. Tapping the root view closes the activity, and onDestroy stops and releases
 * the player and the timer.
 */
package com.zenbedor.ui.video.upload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.konking.BaseActivity;
import com.zenbedor.konking.R;

import java.io.IOException;

public class PreviewAnimActivity extends BaseActivity {
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	private MediaPlayer player;
	/**
	 * Set only in onPrepared, so onResume does not start a player that is still preparing.
	 */
	private boolean prepared;

	private String url;
	private String thumb;
	SeekBar mSeekBar;
	KwTimer timer;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.previewanim_activity);
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
		// The intent's "url" extra overwrites this default whenever the intent is not null.
		url = "";
		getIntentData(getIntent());
		// The thumbnail's size is a fallback aspect ratio for when the player reports a zero video
		// width.
		Bitmap bm = ImageManager.getBitmap(thumb,false);
		int width=0;
		int height=0;
		if(bm != null){
			width = bm.getWidth();
			height = bm.getHeight();
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(this, Uri.parse(url));
			// The display is attached only in surfaceCreated, so playback can begin before the
			// surface exists.
			holder = surfaceView.getHolder();
			holder.addCallback(new MyCallBack());
			player.prepareAsync();
			final int fh = height;
			final int fw = width;
			player.setOnPreparedListener(
					new MediaPlayer.OnPreparedListener() {
		  
		@Override  
		public void onPrepared(MediaPlayer mp) {  
			int realh = player.getVideoHeight();
			int realw = player.getVideoWidth();
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();
			// Height follows the aspect ratio at full screen width, for example DeviceInfo.WIDTH
			// 1080 with a 1920x1080 video gives 1080*1080/1920 = 607; with both widths zero the
			// layout height is left unchanged.
			if(realw==0 && fw!=0)
				rp.height = DeviceInfo.WIDTH*fh/fw;
			else if(realw!=0)
				rp.height = DeviceInfo.WIDTH*realh/realw;
			rp.addRule(RelativeLayout.CENTER_VERTICAL);
			prepared = true;
			surfaceView.setLayoutParams(rp);
			player.start();  
			player.setLooping(true); 
		}  
			});
		} catch (IOException e) {
			e.printStackTrace();
		}  
		
		mSeekBar = (SeekBar)findViewById(R.id.seekbar);
		timer = new KwTimer(new KwTimer.Listener(){
			@Override  
	    	public void onTimer(KwTimer timer){
				// A zero duration would divide by zero, so the bar is left unchanged until a
				// duration is known.
				if(player == null) return;
				int dur = player.getDuration();  
	    		if(dur == 0){
	    			return;
	    		}
	            // Percent played, for example position 30000 of duration 120000 gives
	            // 30000*100/120000 = 25.
	            int sum = player.getCurrentPosition()*100/dur;  
	            mSeekBar.setProgress(sum);
	    	}}
	    );
		mSeekBar.setOnSeekBarChangeListener(onseekchange);
		timer.start(1000);
		
		findViewById(R.id.rootview).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the stored extras change; the player keeps the source it was given in onCreate.
		getIntentData(intent);
	}

	private void getIntentData(Intent intent) {
		if (intent != null) {
			url = intent.getStringExtra("url");
			thumb = intent.getStringExtra("thumb");
		}
	}
	
	private class MyCallBack implements SurfaceHolder.Callback {
		@Override  
	    public void surfaceCreated(SurfaceHolder holder) {
			// Playback is routed to the surface only once it exists; before that the player has no
			// display.
			player.setDisplay(holder);
	    }
		
		@Override  
	    public void surfaceChanged(SurfaceHolder holder, int format, int width, 
	                               int height) {  
	    }
	  
		@Override  
	    public void surfaceDestroyed(SurfaceHolder holder) {  
	    }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (player != null) {
			player.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// prepared keeps start from running on a player whose preparation has not finished.
		if (player != null && prepared) {
			player.start();
		}
	}

	@Override
	public void onDestroy() {
		// Stops only when playing, then releases the player in every case before stopping the
		// timer.
		if (player.isPlaying()) {
			player.stop();
		}
		player.release();
		if(timer != null)
			timer.stop();
		super.onDestroy();
	}
	
	SeekBar.OnSeekBarChangeListener onseekchange = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBar != null) {
				int seek = seekBar.getProgress();
				// Maps the 0–100 bar back to a position, for example 40 of a 90000 duration gives
				// 40*90000/100 = 36000.
				int curSeek = seek * player.getDuration() / 100;
				player.seekTo(curSeek);
			}
		}
	};

}
