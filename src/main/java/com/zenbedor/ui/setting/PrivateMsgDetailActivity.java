/*
 * Shows a private conversation with the one user passed in the launching intent, and sends new
 * messages to that user. onCreate reads the UserItem, points the title, back, send and avatar
 * views at one shared click listener, and hands the root view to MsgTextListControl to show the
 * conversation. A send checks the typed text, then postprivatemsg builds a JSON payload, encrypts
 * it with EasyAES and posts it on a network pool thread. The reply is handled through
 * MessageManager.syncRun, which clears the input and reloads the list on success or shows a
 * failure toast. The bPosting flag keeps sends from overlapping.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.BaseFragmentActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.io.Serializable;
import java.util.HashMap;

public class PrivateMsgDetailActivity extends BaseFragmentActivity {
	UserItem frienditem;
	ImageWorker m_imgWorker;
	MsgTextListControl msgTextListControl;
	private View rootview;
	public void setIntent(Bundle arguments) {
		Serializable item = arguments.getSerializable("user");
		if (item != null) {
			frienditem = (UserItem) item;
		}
	}

	public void close() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user is nested: the intent extra "user" is itself a Bundle, whose own "user" entry
		// holds the serialized UserItem.
		frienditem = (UserItem) getIntent().getBundleExtra("user").getSerializable("user");
		// With no user the method returns before setContentView, so no layout, listeners or list
		// control are created.
		if(null == frienditem)
		{
			return;
		}
		// Created first because both the conversation list and the avatar load below draw images
		// through it.
		m_imgWorker = new ImageWorker(this,0,0);
		setContentView(R.layout.privatemsgdetailpanel);
		View contactRootview = findViewById(R.id.rootview);
		TextView TitleTextView = (TextView) contactRootview.findViewById(R.id.tv_Title);
		TitleTextView.setText(frienditem.name);
		TitleTextView.setOnClickListener(clickListener);
		TitleTextView.requestFocus();
		contactRootview.findViewById(R.id.returnbtn).setOnClickListener(clickListener);
		TextView CallTextView = (TextView) contactRootview.findViewById(R.id.tv_Right);
		CallTextView.setText("");
		CallTextView.setVisibility(View.VISIBLE);
		CallTextView.setOnClickListener(clickListener);		
		contactRootview.findViewById(R.id.sendbtn).setOnClickListener(clickListener);
		msgTextListControl = new MsgTextListControl();
		// The list control is given the friend so it knows which conversation to show;
		// postprivatemsg later calls its reloaddata after a successful send.
		msgTextListControl.createView(this, contactRootview, m_imgWorker,
				frienditem);
		ImageView picView =  (ImageView)contactRootview.findViewById(R.id.userpic);
		m_imgWorker.loadImage("", frienditem.upic, picView);
		picView.setOnClickListener(clickListener);	
		// Kept so the click listener and the post callback can find the input EditText later.
		rootview = contactRootview;

	}
	/**
	 * One listener dispatches on view id: back finishes the activity, send validates and posts,
	 * and the avatar or title opens the friend's profile through SocialMgr with 0.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
				if(v.getId() == R.id.returnbtn){
					PrivateMsgDetailActivity.this.finish();
					return;
				} else if(v.getId()==R.id.sendbtn){
					EditText edit = (EditText) rootview
							.findViewById(R.id.textview);
					String strtext = edit.getText().toString();
					// Empty input is ignored silently; longer than 400 characters shows a toast
					// and leaves the text in place, so 400 characters are sent and 401 are not.
					if (TextUtils.isEmpty(strtext)) {
						return;
					}
					if (strtext.length() > 400) {
						BaseToast.show("每句话不要超过400字");
						return;
					}
					postprivatemsg(strtext);
				} else if(v.getId()== R.id.userpic || v.getId()== R.id.tv_Title){
					SocialMgr.getInstance().showUserActivity(frienditem, 0);
				}
		}
	};
	
	/**
	 * Set before the background job starts and cleared in the result callback, so taps on send
	 * while a post is in flight return at once.
	 */
	boolean bPosting = false;
	void postprivatemsg(final String strtext) {
		if (bPosting)
			return;
		bPosting = true;
		// Both ids are read here into finals, so the background runner does not touch the
		// activity's fields to build the request.
		final int uid = ModMgr.getUserMgr().getUserID();
		final int fid = frienditem.id;
		MessageManager.Runner run = new MessageManager.Runner() {

			@Override
			public void call() {
				HashMap<String, String> hashmap = new HashMap<String, String>();
				hashmap.put("fromid", "" + uid);
				hashmap.put("toid", "" + fid);
				hashmap.put("content", strtext);
				// The payload is a JSON object of three string fields; the ids become strings
				// through "" + int, e.g. 42 becomes "42".
				String jsonstr = JsonUtils.mapObjToJson(hashmap);
				String surl = "http://app.example/php/community/comment.php?act="
						+ "postprivatemsg"
						+ "&" + UrlManagerUtils.getUrlSuffix();
				HttpSession session = new HttpSession();
				// Session encryption is off because the JSON is encrypted with EasyAES here and
				// sent as the single "data" form field.
				session.setUseEncrypt(false);
				String data = EasyAES.encryptString(jsonstr);
				if (TextUtils.isEmpty(data)) {
					return;
				}

				// 为参数加入json数据
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("data", data);

				// A blocking post, which is why this runner is queued on the NET thread pool
				// rather than run directly.
				final HttpResult rt = session.post(surl, paramsMap);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					public void call() {
						// Cleared before any result check so every outcome, success or failure,
						// lets the user send again.
						bPosting = false;
						if (rt.isOk()) {
							String s = rt.dataToString();
							if (TextUtils.isEmpty(s) == false) {
								HashMap<String, String> hashmap = (HashMap<String, String>) JsonUtils
										.jsonToMap(s);
								if (hashmap != null) {
									// Only a parsed JSON reply with "success" equal to "ok"
									// counts; a non-OK HTTP result, empty body or unparsable reply
									// all fall through to the failure toast below.
									if ("ok".equals(hashmap.get("success"))) {
										EditText edit = (EditText) rootview
												.findViewById(R.id.textview);
										edit.setText("");
										msgTextListControl.reloaddata();
										return;
									}
								}
							}
						}
						BaseToast.show("发送失败，请稍后再试");
					}
				});

			}

		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, run);
	}
}
