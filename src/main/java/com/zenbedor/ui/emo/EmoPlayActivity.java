/*
 * Shows EmoItems full screen in a vertical RecyclerView that a PagerSnapHelper pages one item at a
 * time. The snap helper records the target position and tells the adapter which holder is snapped.
 * The adapter is registered as an emo-music observer for the life of the activity, and a timer
 * calls its updateTime every 500 ms. Music pauses when the activity pauses, resumes on return only
 * if it had been playing, and stops when the activity is destroyed.
 */
package com.zenbedor.ui.emo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.zenbedor.base.bean.EmoItem;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.konking.BaseActivity;
import com.zenbedor.konking.R;

import java.util.ArrayList;

public class EmoPlayActivity extends BaseActivity {
    ArrayList<EmoItem> arrData = new ArrayList<EmoItem>();
    EmoPlayAdapter adapter;
    int curpos;
    KwTimer timer;
    boolean mbRestoreplay;
    /**
     * Both overrides only watch the snapping; they return the superclass results unchanged.
     */
    PagerSnapHelper snapHelper = new PagerSnapHelper() {
        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
            int pos = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
            // Can be RecyclerView.NO_POSITION when the superclass finds no target; curpos stores
            // it as is.
            curpos = pos;
            return pos;
        }

        @Override
        public View findSnapView(RecyclerView.LayoutManager layoutManager) {
            View snapView = super.findSnapView(layoutManager);
            if (snapView != null && snapView.getTag() != null) {
                EmoPlayAdapter.ViewHolder holder = (EmoPlayAdapter.ViewHolder) snapView.getTag();
                // The snapped view's tag must be an EmoPlayAdapter.ViewHolder; views without a tag
                // are passed over.
                adapter.setCurrentHolder(holder);
            }
            return snapView;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("emo");
        // The launching intent must carry a Bundle under "emo"; if the "emoarr" list is missing,
        // the empty default list is kept.
        ArrayList<EmoItem> arrAtList = (ArrayList<EmoItem>) bundle.getSerializable("emoarr");
        if (arrAtList != null) {
            arrData = arrAtList;
        }
        setContentView(R.layout.emoplay_activity);

        RecyclerView list  =(RecyclerView) findViewById(R.id.recycler);
        list.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        adapter = new EmoPlayAdapter(this, arrData);
        list.setAdapter(adapter);
        snapHelper.attachToRecyclerView(list);

        findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter receives music events from here until it is detached in onDestroy.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_EMOMUSIC, adapter);
        timer = new KwTimer(new KwTimer.Listener() {
            @Override
            public void onTimer(KwTimer timer) {
                adapter.updateTime();
            }
        });
        // Ticks every 500 ms until onDestroy stops the timer.
        timer.start(500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only playback that onPause stopped, so music paused elsewhere stays paused.
        if (mbRestoreplay) {
            mbRestoreplay = false;
            EmoMusicPlayer.getInstance().Resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EmoMusicPlayer.getInstance().isPlaying()) {
            mbRestoreplay = true;
            EmoMusicPlayer.getInstance().Pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared player, so music does not outlive this screen.
        EmoMusicPlayer.getInstance().stop();
        if (timer != null)
            timer.stop();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_EMOMUSIC, adapter);
    }
}
