/*
 * Checks the feedback form, posts it from the network pool, then handles the answer through
 * MessageManager. bPosting blocks a second send while one is in flight and is cleared on every
 * outcome. rootview is kept so the fields can be read at send time. It is cleared on destroy, and
 * the reply handler checks it before closing the page.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseSwipeFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Feedback page of the settings: the text (and an optional contact) is posted to
 * api.example/php/server.php?act=advise as data=EasyAES(JSON{uid,content,contact}); the answer
 * {"success":"ok"} closes the page.
 */
public class AdviseFragment extends BaseSwipeFragment {
	public final static String Tag = "AdviseFragment";
	View rootview;
	/**
	 * Set before a request starts and cleared when its reply is handled, whether it succeeded or
	 * not.
	 */
	boolean bPosting = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.advise_fragment, container, false);
		rootview = view;
		BaseImageView btn = (BaseImageView) view.findViewById(R.id.returnbtn);
		btn.setOnClickListener(onclick);
		view.findViewById(R.id.sendbtn).setOnClickListener(onclick);
		return view;
	}

	/**
	 * One listener serves both buttons, which are told apart by view id.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.returnbtn) {
				// The keyboard is hidden before closing so it does not stay up over the screen
				// beneath.
				UIUtils.hideKeyboard(rootview);
				close();
			} else if (v.getId() == R.id.sendbtn) {
				String content = ((EditText) rootview.findViewById(R.id.contentedit)).getText().toString().trim();
				String contact = ((EditText) rootview.findViewById(R.id.contactedit)).getText().toString().trim();
				// Only the content is required, and text of spaces alone counts as empty after
				// trimming. An empty contact is sent as an empty string.
				if (TextUtils.isEmpty(content)) {
					BaseToast.show("请填写您的意见或建议");
					return;
				}
				postAdvise(content, contact);
			}
		}
	};

	void postAdvise(final String content, final String contact) {
		// Repeated taps while a post is running are ignored.
		if (bPosting)
			return;
		bPosting = true;
		// The user id is read before the job starts, so the post uses the id at the time of the
		// tap.
		final int uid = ModMgr.getUserMgr().getUserID();
		KwThreadPool.runThread(KwThreadPool.JobType.NET, new MessageManager.Runner() {
			@Override
			public void call() {
				HashMap<String, String> hashmap = new HashMap<String, String>();
				hashmap.put("uid", "" + uid);
				hashmap.put("content", content);
				hashmap.put("contact", contact);
				String data = EasyAES.encryptString(JsonUtils.mapObjToJson(hashmap));
				HttpResult rt = null;
				// If encryption gives nothing, no request is made and rt stays null, which is
				// later reported as a failure.
				if (!TextUtils.isEmpty(data)) {
					String surl = "http://api.example/php/server.php?act=advise&" + UrlManagerUtils.getUrlSuffix();
					HttpSession session = new HttpSession();
					// The data value has already been through EasyAES, and it is posted with
					// setUseEncrypt(false) on the session.
					session.setUseEncrypt(false);
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("data", data);
					rt = session.post(surl, paramsMap);
				}
				final HttpResult ret = rt;
				// The flag is cleared first, so every outcome, including failure, allows another
				// send.
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					public void call() {
						bPosting = false;
						if (ret != null && ret.isOk()) {
							Map<String, String> map = JsonUtils.jsonToMap(ret.dataToString());
							// Any other answer falls through to the failure toast, including one
							// whose body is not JSON.
							if (map != null && "ok".equals(map.get("success"))) {
								BaseToast.show("感谢您的反馈，我们会尽快处理");
								// After onDestroy rootview is null. A reply that arrives for a
								// destroyed page still shows the thank-you toast but closes
								// nothing.
								if (rootview != null) {
									UIUtils.hideKeyboard(rootview);
									close();
								}
								return;
							}
						}
						BaseToast.show("提交失败，请稍后再试");
					}
				});
			}
		});
	}

	@Override
	public void onDestroy() {
		rootview = null;
		super.onDestroy();
	}
}
