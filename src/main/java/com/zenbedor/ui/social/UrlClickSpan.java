package com.zenbedor.ui.social;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.App;
import com.zenbedor.konking.R;
import com.zenbedor.ui.setting.VipInfoActivity;

/**
 * Clickable text span that opens its URL in BrowserActivity and draws the linked text in the app's
 * common blue colour without an underline. It also holds two dialog listeners. One sends
 * logged-out users to login and logged-in users to VipInfoActivity. The other copies the URL to
 * the clipboard and shows a toast.
 */
public class UrlClickSpan extends ClickableSpan{

	Context mContext;
	String mUrl;
	public UrlClickSpan(Context context,String url){
		super();
		mContext = context;
		mUrl = url;
	}
	
	@Override
	public void onClick(View v) {
		// The browser receives the URL and a fixed page title as intent extras.
		Intent intent = new Intent(mContext,BrowserActivity.class);
	    intent.putExtra("url", mUrl);
	    intent.putExtra("title","网页详情");
	    mContext.startActivity(intent);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// super applies the default link colour and underline first; the next two lines override
		// both.
		super.updateDrawState(ds);
		ds.setColor(mContext.getResources().getColor(R.color.common_blue));
		ds.setUnderlineText(false);
	}
	
	DialogInterface.OnClickListener vipClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {			
			// A logged-out user is sent to login and the VIP page is not opened; the cast requires
			// mContext to be an Activity.
			if(ModMgr.getUserMgr().isLogin()==false){
				ModMgr.getUserMgr().Login((Activity)mContext);
				return ;
			};		
			Intent intent = new Intent(mContext,VipInfoActivity.class);
			mContext.startActivity(intent);
        }
    };
    
    DialogInterface.OnClickListener copyClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {			
			// Uses the application context's clipboard service; any exception it throws is
			// ignored.
			try {
				ClipboardManager cmb = (ClipboardManager) App.getInstance().getSystemService(Activity.CLIPBOARD_SERVICE);
				cmb.setText(mUrl);					
			} catch (Exception e) {
			}
			BaseToast.show("复制链接成功");
        }
    };
}
