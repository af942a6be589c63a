/*
 * Shows a WeChat login QR code and turns a successful scan into an app login. On create, it asks
 * the shared WeChatQrLoginHelper to start a QR session with this activity as its delegate. The
 * helper calls back with the image bytes, with a failure reason, or with an authorization code.
 * The code is posted to the login server through LoginHelper together with the app's standard URL
 * suffix parameters. The server's answer is handed to the user module, and the activity then
 * closes whether the login worked or not.
 */
package com.zenbedor.mod.user;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ApplicationUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.BaseFragmentActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class QrLoginActivity extends BaseFragmentActivity implements
		WeChatQrLoginHelper.IQrLoginDelegate,ILoginServerResp {
	ImageWorker m_imgWorker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_imgWorker = new ImageWorker(this, 500, 500);
		setContentView(R.layout.qrlogin_fragment);
		findViewById(R.id.returnbtn).setOnClickListener(onclick);
		WeChatQrLoginHelper.getInstance().WxQrLogin(this, this);
	}

	View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.returnbtn) {
				QrLoginActivity.this.finish();
			}
		}
	};
	
	/**
	 * Writes currentQrCodeData as a PNG into the directory KwDirs returns for 10, naming the file
	 * with the current millisecond time. It then passes the path to
	 * ApplicationUtils.notifySystemImage. It returns at once when no data is held.
	 */
	void saveqrpic(){
		if(currentQrCodeData == null)
			return;
		StringBuilder fullname = new StringBuilder();
		fullname.append(KwDirs.getDir(10));
		fullname.append("wxqr");
		fullname.append(System.currentTimeMillis());
		fullname.append(".png");
		File file = new File(fullname.toString());
		if(file.exists()){
			file.delete();
		}
		FileOutputStream in=null;
		try {
			in = new FileOutputStream(file);
			in.write(currentQrCodeData);
			in.flush();
			BaseToast.show("保存二维码成功");
			ApplicationUtils.notifySystemImage(fullname.toString(),"konwxloginqr");

		} catch (IOException e) {
			return;
		}
		finally{
			if(in!= null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private byte[] currentQrCodeData; // 保存当前二维码数据

	@Override
	public void onGetQrSuccess(byte[] qrCodeData) {
		// decodeByteArray returns null for bytes it cannot decode, and setImageBitmap(null) then
		// leaves the QR view empty.
		Bitmap myBitmap = BitmapFactory.decodeByteArray(qrCodeData, 0,
				qrCodeData.length);
		ImageView myImage = (ImageView) this.findViewById(R.id.qrcode);
		myImage.setImageBitmap(myBitmap);
	}

	@Override
	public void onComplete(String code) {
		// The shared suffix map is extended with the login type "wx" and the one-time code from
		// the QR scan, then sent with this activity as the response listener.
		HashMap<String, String> params = UrlManagerUtils.getUrlSuffixMap();
		params.put("type", "wx");
		params.put("code", code);
		LoginHelper.register2Server(
				1, "https://user.app.example/login", params, this);

		// 微信登录结果回调
	}

	@Override
	public void onQrFail(int reason) {
		// 获取微信二维码失败回调
		TextView tv = (TextView) this.findViewById(R.id.errtip);
		tv.setVisibility(View.VISIBLE);
		tv.setText("获取二维码失败");
	}

	@Override
	public void onSuccess(int uid, int uidtype, String token, String password) {
		// Both server outcomes are forwarded to the user module and then finish the activity, so
		// the screen closes once the server answers.
		ModMgr.getUserMgr().onSuccess(uid, uidtype, token, password);
		finish();
	}

	@Override
	public void onFailed() {
		ModMgr.getUserMgr().onFailed();
		finish();
	}
}
