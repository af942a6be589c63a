/*
 * Runs a chat-style manual consultation screen in which a member uploads a payment screenshot.
 * onCreate reads the "type" extra, and requestInfo uses it to choose the server action. The
 * response configures the ManualVipControl singleton, builds a sample-picture item (mpiccaseitem)
 * and fills the adapter with earlier messages. The pay button checks login and storage permission
 * before opening the image picker. onActivityResult uploads the first picked image through
 * ManualVipControl.sendPicCase and adds a right-side bubble for it. sendDelegate then shows the
 * upload result as a left-side message through sendMsg, which borrows its avatar and name from
 * mpiccaseitem.
 */
package com.zenbedor.ui.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.BaseFragmentActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.social.PickImageControl;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*人工咨询页面*/
public class ManualChargeActivity extends BaseFragmentActivity {
	/**
	 * Null until requestInfo parses "piccase"; while it is null, the sample button and sendMsg
	 * both do nothing.
	 */
	ManualVipAdapter.VipChatItem mpiccaseitem = null;
	/**
	 * 1 requests "getchargeinfo" and 2 requests "getchargecoin"; the value is also passed to
	 * sendPicCase. Any other value leaves the act parameter empty.
	 */
	int type = 1;
	ManualVipAdapter adapter;
	ListView listView;
	String muppath;
    ImageWorker m_imgWorker;
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.returnbtn) {
				finish();
			}else if (v.getId() == R.id.piccase) {//示例图片消息

				if (mpiccaseitem==null){return;}
				// Appends the same sample instance on each tap, so tapping twice shows it twice.
				ArrayList<ManualVipAdapter.VipChatItem> list = new ArrayList<>();
				list.add(mpiccaseitem);
				adapter.addItemLast(list);
				adapter.notifyDataSetChanged();
				listView.smoothScrollToPosition(adapter.getCount()-1);
			}else if (v.getId() == R.id.paybtn) {//选择并上传截图
				// A logged-out user gets a chat prompt and the login screen, and the picker is not
				// opened.
				if (!ModMgr.getUserMgr().isLogin()){
					sendMsg("您还没有登录，先登录再上传截图哦");
					ModMgr.getUserMgr().Login(ManualChargeActivity.this);
					return;
				}
				// When permission is missing, this tap ends after the request, and the picker only
				// opens on a later tap once permission is held.
				boolean b = AppInfo.hasStoragePermissions(ManualChargeActivity.this);
				if (!b){
					AppInfo.requestStoragePermissions(ManualChargeActivity.this);
					return;
				}

				ArrayList<String> urls = new ArrayList<String>();
				// The picked paths come back through onActivityResult.
				PickImageControl.getInstance().jumpToPickImagesPage(ManualChargeActivity.this,  urls, 1);

			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before requestInfo runs, so the first request already uses the right action; the
		// default is 1.
		type = getIntent().getIntExtra("type", 1);
		m_imgWorker = new ImageWorker(this, 500, 500);

		setContentView(R.layout.manualcharge_fragment);

		findViewById(R.id.returnbtn).setOnClickListener(onclick);
		findViewById(R.id.paybtn).setOnClickListener(onclick);
		listView = (ListView)findViewById(R.id.listview);
		adapter = new ManualVipAdapter(this);
		listView.setAdapter(adapter);

		findViewById(R.id.piccase).setOnClickListener(onclick);
		findViewById(R.id.paybtn).setOnClickListener(onclick);

		requestInfo();
	}

	/**
	 * Shows text as a flag 1 left-side message, reusing the sample item's avatar and name.
	 */
	void sendMsg(String text){
		if (mpiccaseitem==null){return;}
		ManualVipAdapter.VipChatItem sitem = new ManualVipAdapter.VipChatItem();
		sitem.flag = 1;
		sitem.text = text;
		sitem.upic = mpiccaseitem.upic;
		sitem.uname = mpiccaseitem.uname;

		adapter.addItemLastItem(sitem);
		adapter.notifyDataSetChanged();
		listView.smoothScrollToPosition(adapter.getCount()-1);
	}



	/**
	 * Only the finish callback acts: errstr is posted to the chat whether ret is true or false.
	 */
	ManualVipControl.sendDelegate sendDelegate = new ManualVipControl.sendDelegate() {
		@Override
		public void onSendStart() {

		}

		@Override
		public void onSendProgress(int percent) {

		}

		@Override
		public void onSendFinish(boolean ret, String errstr) {
			sendMsg(errstr);
		}
	};



	// 系统相册图片选择
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and only the first picked path is uploaded and displayed.
		if (resultCode == RESULT_OK) {
		      List<String> pics = PickImageControl.getInstance().onActivityResult(requestCode,resultCode,data);
			  if (pics.size()>0){
				  // The upload starts before the local bubble is added. The bubble's pic is the
				  // local file path, which the adapter reads with ImageManager.getBitmap because
				  // the item has flag 0.
				  ManualVipControl.getInstance().sendPicCase(pics.get(0),type, sendDelegate);
				  UserItem user = ModMgr.getUserMgr().getUserItem();
				  ManualVipAdapter.VipChatItem uppic = new ManualVipAdapter.VipChatItem();
				  uppic.flag = 0;
				  uppic.pic = pics.get(0);
				  uppic.upic = user.upic;
				  uppic.uname = user.name;
				  adapter.addItemLastItem(uppic);
				  adapter.notifyDataSetChanged();
				  listView.smoothScrollToPosition(adapter.getCount()-1);
			  }
		}
	}


	void requestInfo() {
		// The URL is built and fetched off the UI thread, and the parsed result is applied on the
		// UI thread through syncRun.
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {
			public void run() {
				StringBuilder urlfmt = new StringBuilder();
				urlfmt.append("https://app-server.example/fuciyuanphp/notify/manualvip.php?act=");
				if (type == 1) {
					urlfmt.append("getchargeinfo&");
				} else if (type == 2) {
					urlfmt.append("getchargecoin&");
				}
				urlfmt.append(UrlManagerUtils.getUrlSuffix());
				final String ret = HttpSession.getString(urlfmt.toString());
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						if (TextUtils.isEmpty(ret)) {
							BaseToast.show("网络发生错误，请稍后再试！");
							// With no response, the bottom panel is hidden, so the sample and
							// upload buttons are unreachable.
							findViewById(R.id.bottompanel).setVisibility(View.GONE);
							return;
						}

						ArrayList<ManualVipAdapter.VipChatItem> list = new ArrayList<ManualVipAdapter.VipChatItem>();
						Map<String, String> m = JsonUtils.jsonToMap(ret);
						if (m != null) {
							String strurlpre = m.get("urlpre");
							// Each singleton field is overwritten only when its key is present, so
							// earlier values survive a partial response.
							if(strurlpre!=null){
								ManualVipControl.getInstance().urlpre = strurlpre;
							}
							String strappkey = m.get("appkey");
							if(strappkey!=null){
								ManualVipControl.getInstance().aiAppKey = strappkey;
							}
							String straimsg = m.get("aimsg");
							if(straimsg!=null){
								ManualVipControl.getInstance().aiMsg = straimsg;
							}
							String strpc = m.get("piccase");
							if (strpc!=null){
								mpiccaseitem = new ManualVipAdapter.VipChatItem();
								// "piccase" holds a nested JSON object string, so it is parsed a
								// second time.
								Map<String, String> sm = JsonUtils.jsonToMap(strpc);
								parseOneVipChatItem(sm, mpiccaseitem);
								mpiccaseitem.flag = 1;
							}
							String strarr = m.get("list");
							if (strarr!=null) {
								// "list" is an array of JSON object strings; each becomes a flag 2
								// item in server order.
								ArrayList<String> ret = JsonUtils.jsonToList(strarr);
								for (int j = 0; j < ret.size(); j++) {
									Map<String, String> sm = JsonUtils.jsonToMap(ret.get(j));
									ManualVipAdapter.VipChatItem item = new ManualVipAdapter.VipChatItem();
									item.flag = 2;
									parseOneVipChatItem(sm, item);
									list.add(item);
								}
							}
						}
						// addItemTop clears the adapter before adding, so this replaces all rows.
						// The sample item is not added here and appears only when its button is
						// tapped.
						adapter.addItemTop(list);
						adapter.notifyDataSetChanged();
						listView.smoothScrollToPosition(adapter.getCount()-1);
					}
				});
			}
		});
	}

	/**
	 * Copies only the keys that are present, so any field missing from the map keeps its current
	 * value.
	 */
	void parseOneVipChatItem(Map<String, String> m , ManualVipAdapter.VipChatItem item){
		String text = m.get("text");
		if (text!=null){
			item.text = text;
		}
		String pic = m.get("pic");
		if (pic!=null){
			item.pic = pic;
		}
		String upic = m.get("upic");
		if (upic!=null){
			item.upic = upic;
		}
		String uname = m.get("uname");
		if (uname!=null){
			item.uname = uname;
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Updates type for later uploads, but the chat already shown is not fetched again.
		type = getIntent().getIntExtra("type", 1);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
