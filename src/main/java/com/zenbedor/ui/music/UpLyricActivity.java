/*
 * Lets a logged-in user submit lyrics for one song. onCreate takes the MusicItem from the intent,
 * shows it as name_artist, and wires the right button. A click checks the login and a minimum
 * lyric length before uplyricdata posts uid, song id and lyric on a pool thread. The reply is
 * handled back through MessageManager.syncRun. A success finishes the screen; a failure shows a
 * toast and clears the bposting flag so the user can retry.
 */
package com.zenbedor.ui.music;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.BaseFragmentActivity;
import com.zenbedor.konking.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UpLyricActivity extends BaseFragmentActivity {

    MusicItem musicItem;

    View.OnClickListener onclick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.righttv) {
                // A logged-out user gets no message, and the click is simply ignored.
                if(!ModMgr.getUserMgr().isLogin()){
                    return;
                }
                String lyric = ((EditText) findViewById(R.id.lyric)).getText().toString();
                // Lyrics need at least 50 characters, so a 49-character entry only shows the error
                // toast.
                if(TextUtils.isEmpty(lyric) ||lyric.length()<50 ){
                    BaseToast.show("请输入正确的歌词");
                } else {
                    uplyricdata(lyric);
                }
            }
        }
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uplyric_fragment);
        // The starting intent must carry a bundle extra named music. Its serializable music entry
        // may be absent, in which case no song is shown and uplyricdata returns at once.
        Serializable ite=getIntent().getBundleExtra("music").getSerializable("music");
        if(ite!=null){
            musicItem=(MusicItem)ite;
        }
        if(musicItem!=null){
            ((TextView)findViewById(R.id.musicinfo)).setText(musicItem.name+"_"+musicItem.artist);
        }
        findViewById(R.id.righttv).setOnClickListener(onclick);

	}


    /**
     * Guards against a second upload while one is in flight. It is set and cleared on the main
     * thread, and cleared only on failure because success closes the activity.
     */
    boolean bposting=false;
    void uplyricdata(final String lyric){
        if(musicItem==null){
            return;
        }
        if(bposting){
            BaseToast.show("正在上传，请稍后");
            return;
        }
        // The user id is read before the hand-off, so the worker thread uses the value from the
        // moment of the click.
        final int uid=ModMgr.getUserMgr().getUserID();
        bposting=true;
        MessageManager.Runner r = new MessageManager.Runner() {
            public void call() {
                HttpSession session = new HttpSession();
                // This request is sent without the session's encryption.
                session.setUseEncrypt(false);
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", "" + uid);
                params.put("sid", "" + musicItem.id);
                params.put("lyric", lyric);

                // The POST blocks, which is why it runs inside the pool runner and not on the UI
                // thread.
                final HttpResult result = session.post("http://upload.example/fuciyuanphp/uploaddata.php?act=uploadlyric&app=FuCiYuan", params);
                // handle the response on the main thread
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // An empty body, a body that does not parse to a map, or a missing ok
                        // value all fall through to the failure toast.
                        String ret = result.dataToString();
                        if(!TextUtils.isEmpty(ret)){

                            Map<String, String> resmap = JsonUtils.jsonToMap(ret);
                            // Success requires the success field to equal exactly "ok".
                            if (resmap != null&&"ok".equals(resmap.get("success"))) {
                                BaseToast.show("上传成功，请等待审核");
                                finish();
                                return;
                            }
                        }
                        BaseToast.show("上传失败，请稍后再试");
                        // Clearing the flag lets the user press the button again to retry.
                        bposting = false;
                    }
                });
            }
        };
        // Runs the runner on KwThreadPool, so only the reply handling comes back through syncRun.
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, r);

    }

    /**
     * Replaces the song used by the next upload, overriding the one read in onCreate.
     */
    public void setMusic(MusicItem item){
        musicItem=item;
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only stores the new intent; onCreate does not run again, so musicItem keeps the earlier
		// song.
		this.setIntent(intent);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getIntentData(Intent intent) {
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
