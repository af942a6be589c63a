/*
 * A bottom-anchored input dialog for writing a short comment that is posted against the song now
 * playing, at its current playback position. The typed text is mirrored into the static draft on
 * every change, so an unsent draft reappears the next time any instance of the dialog is built.
 * Sending goes through sendDanmu, which checks login, emptiness and length before handing the
 * text, position and song to the DanMuControl set through setControl. The result comes back
 * through the ResultDelegate, which closes the dialog and clears the draft only on success.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.music.service.MusicControl;

import java.util.ArrayList;

public class DanmuEditDialog extends Dialog {
	protected Activity mContext;
	protected Window window = null;
	ArrayList<VideoItem> arrAnim = new ArrayList<VideoItem>();
	public DanmuEditDialog(Activity context, int dialogStyle) {
		super(context, dialogStyle);
		this.mContext = context;
		initDialog();
	}

	public DanmuEditDialog(Activity context) {
		this(context, R.style.action_dialog_fullscreen);
	}
	// Draft text kept across dialog instances until it is sent
	static String strtext;
	@Override
	public void show() {
		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		
		super.show();
	}
	
	@Override
	public void dismiss() {
		window = getWindow();
		
		window.setWindowAnimations(R.style.dialogWindowAnim);
		
		super.dismiss();		
	}
	DanMuControl danMuControl;
	/**
	 * Must be called before the user sends; while no control is set, sendDanmu shows the "no song
	 * playing" toast instead of posting.
	 */
	public void setControl(DanMuControl c){
		danMuControl=c;
	}
	private void initDialog() {
        setContentView(R.layout.danmu_edit_dialog);

		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		// Full width and wrap-content height, plus the BOTTOM gravity set below, make the dialog
		// sit as a strip above the keyboard.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams localLayoutParams = window.getAttributes();
		localLayoutParams.gravity = Gravity.BOTTOM;
		window.setAttributes(localLayoutParams);
		
		findViewById(R.id.senddmbtn).setOnClickListener(sendClickListener);
		EditText edit=(EditText) findViewById(R.id.danmtv);
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
		// The draft is restored before the TextWatcher is attached, so this setText does not
		// re-fire the watcher; setSelection puts the cursor after the last character.
		if(!TextUtils.isEmpty(strtext)){
			edit.setText(strtext);
			edit.setSelection(strtext.length());
		}
		edit.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Runs on every keystroke, so the draft survives a cancel or an outside-touch
				// dismiss, not only a send.
				strtext=arg0.toString();
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}
			
		});
		
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Send action posts; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                	sendDanmu();
                    return true;
                }
                return false;
            }
        });
		// Asks for the soft keyboard to be shown as soon as the dialog window takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
	View.OnClickListener sendClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			int id=arg0.getId();
			if(id==R.id.senddmbtn){
				sendDanmu();
			}
		}
	};
    ResultDelegate delegate=new ResultDelegate()
	{
		@Override
		public void onResult(boolean result) {
			// The draft is cleared only on success, so after a failure the same text is still
			// there to retry.
			if(result){
				dismiss();
				strtext="";
				BaseToast.show("发送成功");
			}
			else{
				BaseToast.show("发送失败，请稍后再试");
			}
		}
	};
	void sendDanmu(){
		// A logged-out user gets the login flow and the dialog closes; the typed text is kept in
		// the static draft.
		if(!ModMgr.getUserMgr().isLogin())
		{
			ModMgr.getUserMgr().Login(mContext);
			dismiss();
			return;
		}	
		EditText edit=(EditText) findViewById(R.id.danmtv);
		String danmutext=edit.getText().toString();
		if(TextUtils.isEmpty(danmutext)){
    		BaseToast.show("弹幕不能为空");
    		return;
    	}
    	// Limit is on String.length(), i.e. UTF-16 units: 30 characters pass, 31 are rejected with
    	// a toast.
    	if(danmutext.length()>30){
    		BaseToast.show("每条弹幕字数不能超过30个字");
    		return;
    	}
    	int postion=MusicControl.getInstance().getCurrentPosition();
    	MusicItem musicItem=MusicControl.getInstance().getPlayMusic();
    	// A missing control and a missing song both end in the same toast, and nothing is posted.
    	if(musicItem!=null&&danMuControl!=null){
    		danMuControl.postdanmu(danmutext,postion,musicItem,delegate);
    	}
    	else
    		BaseToast.show("没有播放歌曲");
	}
}
