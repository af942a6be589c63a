/*
 * Login chooser screen. Its click handlers either start a QQ or WeChat SDK login with this
 * activity as the ILoginServerResp callback, or open phone or QR-code login screens from
 * MainActivity's instance and then close. Login results come back through onSuccess/onFailed,
 * which hand them to the user module and finish the activity. requestDidUsers fetches the accounts
 * tied to this device on a pool thread, parses the JSON inside a MessageManager.syncRun runner,
 * and fills loginadapter, which backs the user ListView. A touch on the root view closes the
 * screen.
 */
package com.zenbedor.konking;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.wxapi.WXEntryActivity;
import com.zenbedor.mod.user.ILoginServerResp;
import com.zenbedor.mod.user.QQLogin;
import com.zenbedor.mod.user.QrLoginActivity;
import com.zenbedor.ui.user.QqQrLoginActivity;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;
import java.util.Map;

public class LoginActivity extends  BaseActivity  implements ILoginServerResp
{
	private static final String TAG = "LoginActivity";
	/**
	 * Created at field initialisation with this activity as its Context; requestDidUsers replaces
	 * its contents, and the ListView set up in onCreate shows them.
	 */
	LoginUserAdapter loginadapter = new LoginUserAdapter(this);
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Portrait is requested only below Android O; on O and later the call is skipped.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.logindialog);
		findViewById(R.id.qqlog).setOnClickListener(onclick);
		findViewById(R.id.wxlog).setOnClickListener(onclick);
		findViewById(R.id.cancelbtn).setOnClickListener(onclick);
		findViewById(R.id.phonelog).setOnClickListener(onclick);
		findViewById(R.id.wxqrlogin).setOnClickListener(onclick);
		findViewById(R.id.qqqrlogin).setOnClickListener(onclick);
		findViewById(R.id.root).setOnTouchListener(ontouch);
		// The WeChat QR login button is shown only for the "huawei" and "local" channels and is
		// GONE for every other channel.
		if(AppInfo.CHANNEL.equals("huawei") || AppInfo.CHANNEL.equals("local")){
			findViewById(R.id.wxqrlogin).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.wxqrlogin).setVisibility(View.GONE);
		}

		ListView listview = (ListView)  findViewById(R.id.waterfall_list);
		listview.setAdapter(loginadapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	/**
	 * Any touch event reaching the root view, including ACTION_DOWN, closes the activity;
	 * returning false lets the view's own touch handling still run.
	 */
	View.OnTouchListener ontouch = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(v.getId() == R.id.root){
				finish();
			}
			return false;
		}};
	void setEmptyTip(){

	}
	/**
	 * The blocking request runs on a KwThreadPool thread, then parsing and the adapter and view
	 * updates are handed to MessageManager.syncRun instead of running on the worker.
	 */
	public void requestDidUsers(){

		MessageManager.Runner runner = new MessageManager.Runner(){
			@Override
			public void call() {
				// Device id fallback is the real device id, else the MAC address, else the Android
				// ID prefixed with "a_"; for example, an empty id and MAC with Android ID "x1"
				// give "a_x1".
				String did = DeviceInfo.DEVICE_ID_REAL;
				if(TextUtils.isEmpty(did)) {
					did = DeviceInfo.MAC_ADDR;
				}
				if(TextUtils.isEmpty(did)) {
					did = "a_" + DeviceInfo.getAndroidID();
				}
				// olddid always carries MAC_ADDR, even when the MAC was already chosen as
				// logindid.
				String url = "http://api.service.example/loginphp/login.php?act="+"getdiduser&all=1&logindid="+did+"&olddid="+DeviceInfo.MAC_ADDR+"&"+UrlManagerUtils.getUrlSuffix();
				// HttpSession.getString blocks until the response arrives, so it has to stay on
				// this pool thread.
				final String ret=HttpSession.getString(url);
				MessageManager.getInstance().syncRun(new MessageManager.Runner(){
					@Override
					public void call() {
						// An empty response or unparsable JSON calls setEmptyTip; later failures
						// (success not "ok", bad result or missing list) just return without
						// calling it.
						if(TextUtils.isEmpty(ret)){
							setEmptyTip();
							return;
						}
						// Expected shape: an outer map with success and result, where result is a
						// JSON object string whose "list" is a JSON array of user objects.
						Map<String,String> unitinfo=JsonUtils.jsonToMap(ret);
						if(unitinfo==null){
							setEmptyTip();
							return;
						}
						ArrayList<UserItem> ss=new ArrayList<UserItem>();
						final String success=unitinfo.get("success");
						final String result=unitinfo.get("result");
						if(success!=null && success.equals("ok")) {
							Map<String,String> resultMap=JsonUtils.jsonToMap(result);
							if(resultMap==null){
								return;
							}
							final String ul=resultMap.get("list");
							if(ul!=null){
								final ArrayList<String> list=JsonUtils.jsonToList(ul);
								if(list!=null){
									// Entries that don't parse to a map are skipped, missing
									// fields keep UserItem's defaults, and id and type go through
									// String2Int with fallbacks 0 and 2.
									for(int i=0;i<list.size();i++){
										Map<String,String> userinfo=JsonUtils.jsonToMap(list.get(i));
										if(userinfo!=null){
											UserItem user=new UserItem();
											String id=userinfo.get("id");
											if(id!=null){
												user.id=StringUtils.String2Int(id, 0);
											}
											String name=userinfo.get("uname");
											if(name!=null){
												user.name=name;
											}
											String upic=userinfo.get("pic");
											if(upic!=null){
												user.upic=upic;
											}
											String type=userinfo.get("type");
											if(type!=null){
												user.loginType=StringUtils.String2Int(
														type,2);
											}
											String phone=userinfo.get("phone");
											if(phone!=null){
												user.phone=phone;
											}
											ss.add(user);
										}
									}
									// The panel is shown and the list replaced only when at least
									// one user parsed; an empty list leaves earlier entries in
									// place.
									if(ss.size()>0){
										LoginActivity.this.findViewById(R.id.userpanel).setVisibility(View.VISIBLE);
										loginadapter.addItemTop(ss);
										loginadapter.notifyDataSetChanged();
									}
								}
							}
						}
					}});
			}};

		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);

	}


	View.OnClickListener onclick=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.qqlog){
				qqLogin();
			}
			else if(v.getId()==R.id.wxlog){
				weixinLogin();
			}
			else if(v.getId()==R.id.phonelog){
				// Phone and QR screens are started from MainActivity's instance, then this chooser
				// finishes so it does not stay behind them.
				Intent i = new Intent(MainActivity.getInstance(), PhLoginActivity.class);
				MainActivity.getInstance().startActivity(i);
				finish();
			}
			else if(v.getId()== R.id.wxqrlogin){
				Intent i = new Intent(MainActivity.getInstance(), QrLoginActivity.class);
				MainActivity.getInstance().startActivity(i);
				finish();
			}

			else if(v.getId() == R.id.qqqrlogin){
				Intent i = new Intent(MainActivity.getInstance(), QqQrLoginActivity.class);
				MainActivity.getInstance().startActivity(i);
				finish();
			}
			else if(v.getId()==R.id.cancelbtn){
				finish();
			}
		}};

	/**
	 * Logs a "wx" login event, shows a wait toast and returns whatever WXEntryActivity.login
	 * returns; because this activity is passed as the callback, the outcome arrives later through
	 * onSuccess or onFailed.
	 */
	public boolean weixinLogin(){
		 UmengEventTracker.trackLogin("wx");
			BaseToast.show("请稍后...");

		return WXEntryActivity.login(this, this);
	}
	public boolean qqLogin(){
		 UmengEventTracker.trackLogin("qq");
		// Huawei-channel builds get a longer toast with a hint about the authorisation dialog.
		if(AppInfo.CHANNEL.equals("huawei")){
			BaseToast.show("请稍后，若无法弹出授权框，请用卓易通安装TIM");
		}else{
			BaseToast.show("请稍后...");
		}
		return QQLogin.getInstance().login(this, this);
	}

	/**
	 * Both callbacks pass the result to the user module before finishing, so the screen closes on
	 * either outcome.
	 */
	@Override
	public void onSuccess(int type, int id, String sign, String head) {
		ModMgr.getUserMgr().onSuccess(type, id, sign, head);
		LoginActivity.this.finish();
	}

	@Override
	public void onFailed() {
		ModMgr.getUserMgr().onFailed();
		LoginActivity.this.finish();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// forward the QQ login result
		if(requestCode==11101){
			// Only request code 11101 reaches QQLogin; every code, this one included, still goes
			// to super afterwards.
			QQLogin.getInstance().onMainActivityResult(requestCode,resultCode,data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
