/*
 * Shows the VIP purchase screen: four product buttons, a payment-channel choice, the
 * service-agreement checkbox and the user's login and VIP state. onCreateView wires every click to
 * one shared listener, starts a background fetch of the goods list and registers a user-manager
 * observer that onDestroy removes. The fetched goods fill the buttons and select the first one.
 * The pay button then hands the selected good and the channel to the user manager. A
 * successful-open event closes the screen.
 */
package com.zenbedor.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.smallpiccache.SmallPicCacheMgr;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.UserMgrObserver;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.mod.user.VipGood;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.social.BrowserActivity;
import com.zenbedor.umengkit.UmengEventTracker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class VipInfoFragment extends BaseSwipeFragment {
	public static final String Tag = "VipInfoFragment";
	View rootview;
	Bitmap userbitmap;
	/**
	 * Index into arrgoods of the chosen good, or -1 until goods load; the pay button does nothing
	 * while it is -1.
	 */
	int selIndex = -1;
	/**
	 * Label passed to the open-VIP event tracker; it stays "default" unless a caller assigns it
	 * before a purchase succeeds.
	 */
	public String strSource = "default";
	/**
	 * Replaced wholesale by each parse, so it is empty until the fetch succeeds and stays empty if
	 * parsing fails.
	 */
	private ArrayList<VipGood> arrgoods = new ArrayList<VipGood>();
	/**
	 * Product buttons in display order; position i here pairs with position i in arrgoods.
	 */
	ArrayList<View> arrbtns = new ArrayList<View>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.vip_info_fragment, container, false);
		BaseImageView btn = (BaseImageView) v.findViewById(R.id.returnbtn);
		btn.setOnClickListener(onclick);
		rootview = v;

		// Runs asynchronously; the buttons keep their layout text until the response is parsed.
		requestGoods();

		if (ModMgr.getUserMgr().vipStatus() == 1) {
			TextView txtview = (TextView) v.findViewById(R.id.headtitle);
			txtview.setText("续费");
		}

		SpannableStringBuilder builder = new SpannableStringBuilder();
		String str1 = "我已阅读并同意《轻音社会员服务协议》";
		builder.append(str1);
		// Offsets 8 to 17 make only the agreement title between the brackets clickable, opening it
		// in the in-app browser.
		builder.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(MainActivity.getInstance(), BrowserActivity.class);
				it.putExtra("url", "http://site.example/share_files/vip_service_protocol.html");
				it.putExtra("title", "会员服务协议");
				MainActivity.getInstance().startActivity(it);
			}
		}, 8, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		CheckBox checkbox = (CheckBox) v.findViewById(R.id.vipprotocal);
		checkbox.setChecked(false);

		TextView protocal = (TextView) v.findViewById(R.id.vipprotocaltip);
		protocal.setMovementMethod(LinkMovementMethod.getInstance());
		protocal.setText(builder);
		protocal.setOnClickListener(onclick);

		v.findViewById(R.id.login_success).setOnClickListener(onclick);
		
		View view = v.findViewById(R.id.good1);
		view.setOnClickListener(onclick);
		// The first button is only highlighted here; selIndex stays -1 until goods arrive and
		// setSelectGood(0) runs.
		view.setSelected(true);
		arrbtns.add(view);

		view = v.findViewById(R.id.good2);
		view.setOnClickListener(onclick);
		arrbtns.add(view);

		view = v.findViewById(R.id.good3);
		view.setOnClickListener(onclick);
		arrbtns.add(view);

		view = v.findViewById(R.id.good4);
		view.setOnClickListener(onclick);
		arrbtns.add(view);

		view = v.findViewById(R.id.paybtn);
		view.setOnClickListener(onclick);

		view = v.findViewById(R.id.manpanel);
		view.setOnClickListener(onclick);
		view.setVisibility(View.GONE);

		// Channel config defaults to 2: 0 shows both with WeChat checked, 1 shows only WeChat, 2
		// shows only Alipay plus the support tip. Any other value checks nothing, so the pay
		// handler falls back to "ali".
		int vipchl = ConfMgr.getIntValue("appconfig", "vipchannel", 2);
		RadioButton btnwx = (RadioButton) v.findViewById(R.id.wxbtn);
		RadioButton btnali = (RadioButton) v.findViewById(R.id.alibtn);
		if (vipchl == 0) {
			btnwx.setVisibility(View.VISIBLE);
			btnali.setVisibility(View.VISIBLE);
			btnwx.setChecked(true);
		} else if (vipchl == 1) {
			btnwx.setVisibility(View.VISIBLE);
			btnali.setVisibility(View.GONE);
			btnwx.setChecked(true);
		} else if (vipchl == 2) {
			btnwx.setVisibility(View.GONE);
			btnali.setVisibility(View.VISIBLE);
			btnali.setChecked(true);
			
			TextView viptip = (TextView) v.findViewById(R.id.viptip);
			viptip.setText(ConfMgr.getStringValue("appconfig", "viptip", "VIP客服QQ：10000000(如需微信支付可联系该QQ)"));
			boolean bMan = ConfMgr.getBoolValue("appconfig", "vipmancharge", true);
			if (bMan) {
				viptip.setText("VIP客服QQ：10000000");
				// view is the manual charge panel here
				view.setVisibility(View.VISIBLE);
			}
		}

		if(ModMgr.getUserMgr().isLogin()){
			setLoginStatus(true);
		} else
			setLoginStatus(false);
		
		// Attached on every view creation and detached in onDestroy, so login and purchase events
		// reach this fragment while it exists.
		MessageManager.getInstance().attachMessage(
				MessageID.OBSERVER_USERMGR, userob);

		return v;
	}
	
	/**
	 * When logged in, shows avatar and name, plus the VIP badge and expiry line only when
	 * vipStatus is 1. Logged out shows only a placeholder name.
	 */
	void setLoginStatus(boolean bLogin) {
		if(bLogin) {
			setUserPicAndName();
			
			View viewvip = rootview.findViewById(R.id.vip);
			int vipStatus = ModMgr.getUserMgr().vipStatus();
			TextView txtuserinfo = (TextView) rootview.findViewById(R.id.userinfo);
			if (vipStatus == 1) {
				String strdead = ModMgr.getUserMgr().getVipDeadLine();
				// An empty deadline leaves the info text as it was rather than showing a bare
				// prefix.
				if(!TextUtils.isEmpty(strdead)) {
					txtuserinfo.setText("您的会员到期时间为" + strdead);
				}
				viewvip.setVisibility(View.VISIBLE);
			} else {
				viewvip.setVisibility(View.INVISIBLE);
				txtuserinfo.setText("");
			}
		} else {
			TextView txtview = (TextView) rootview.findViewById(R.id.username);
			txtview.setText("未登录");
		}
	}

	void setUserPicAndName() {
		SmallPicCacheMgr.asynGetPic(ModMgr.getUserMgr().getUserPicUrl(), new SmallPicCacheMgr.ISmallPicCacheListener() {
					@Override
					public void onGetPicFinish(boolean ret, String picurl,
							String filePath, Object tag, Bitmap bitmap) {
						// The picture callback can arrive after the fragment is detached, so it
						// stops before touching views.
						if(!isAdded() || rootview == null)
							return;
						
						// Decodes from the cached file path rather than using the bitmap argument
						// of the callback.
						userbitmap = BitmapFactory.decodeFile(filePath);
						ImageView imageview = (ImageView) rootview.findViewById(R.id.userface);
						imageview.setImageBitmap(userbitmap);
					}
				},null, true, null);
		TextView txtview = (TextView) rootview.findViewById(R.id.username);
		txtview.setText(ModMgr.getUserMgr().getUserName());
	}

	/**
	 * Fetches the goods list on a pool thread, trying the request up to three times and stopping
	 * at the first non-null response.
	 */
	void requestGoods() {
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {
			public void run() {
				String url = "http://api.example/php/getlist.php?act=";
				url += "getvipgoods&";
				url += UrlManagerUtils.getUrlSuffix();
				String response = null;
				for (int i = 0; i < 3; i++) {
					response = HttpSession.getString(url);
					if (response != null)
						break;
				}
				final String response2 = response;
				// Parsing and all view updates happen inside MessageManager.syncRun, not on the
				// pool thread. An empty or null response only shows a network error toast.
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					public void call() {
						if (TextUtils.isEmpty(response2)) {
							BaseToast.show("网络发生错误，请稍后再试！");
							return;
						}
						
						arrgoods = parseGoods(response2);
						initGoodBtn();
						setSelectGood(0);
					}
				});
			}
		});
	}
	
	/**
	 * Fills names and prices only when the goods count equals the button count (four). Any other
	 * count leaves the buttons untouched.
	 */
	void initGoodBtn() {
		if(arrgoods.size() > arrbtns.size() || arrgoods.size() < arrbtns.size()) {
			return;
		}
		
		String pattern = "0.00";
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
		df.applyPattern(pattern);
		
		for (int i = 0; i < arrbtns.size(); i++) {
			TextView name = (TextView) arrbtns.get(i).findViewById(R.id.goodname);
			TextView price = (TextView) arrbtns.get(i).findViewById(R.id.goodprice);
			name.setText(arrgoods.get(i).gname);
			if (arrgoods.get(i).gname.equals("永久会员"))
				name.setText("永久会员(100年)");
			// Prices are in hundredths of a yuan. For example, 1500 / 100.0 gives 15.0, which the
			// "0.00" pattern prints as "15.00".
			price.setText("￥" + df.format(arrgoods.get(i).price / 100.0));
		}
	}

	/**
	 * Expects a JSON object whose "success" is "ok" and whose "list" is a JSON array of good
	 * objects. Any other shape yields an empty list.
	 */
	ArrayList<VipGood> parseGoods(String response) {
		ArrayList<VipGood> arrGoods = new ArrayList<VipGood>();
		Map<String, String> map = JsonUtils.jsonToMap(response);
		if (map == null)
			return arrGoods;

		String success = map.get("success");
		String list = map.get("list");
		if (!"ok".equals(success) || list == null)
			return arrGoods;

		ArrayList<String> arrlist = JsonUtils.jsonToList(list);
		for (int i = 0; i < arrlist.size(); i++) {
			Map<String, String> map2 = JsonUtils.jsonToMap(arrlist.get(i));
			arrGoods.add(VipGood.parseGood(map2));
		}

		return arrGoods;
	}
	
	/**
	 * Highlights only the button at index, records it in selIndex and shows its price as the
	 * total. Repeating the current index is a no-op.
	 */
	void setSelectGood(int index) {
		// With fewer goods than buttons nothing is selected, so a failed or short fetch keeps the
		// pay button inactive.
		if(arrgoods.size() < arrbtns.size())
			return;
		if (selIndex == index) {
			return;
		}

		for (int i = 0; i < arrbtns.size(); i++) {
			if (index == i)
				arrbtns.get(i).setSelected(true);
			else
				arrbtns.get(i).setSelected(false);
		}
		selIndex = index;

		if (arrgoods.size() <= arrbtns.size()) {
			String pattern = "0.00";
			DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
			df.applyPattern(pattern);
			String price = df.format(arrgoods.get(selIndex).price / 100.0);

			TextView total = (TextView) rootview.findViewById(R.id.pricetip);
			total.setText("总计：￥" + price);
		}
	}

	/**
	 * One listener handles every clickable view, dispatching on view id.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.returnbtn) {
				close();
			} else if(view.getId() == R.id.good1) {
				setSelectGood(0);
			} else if(view.getId() == R.id.good2) {
				setSelectGood(1);
			} else if(view.getId() == R.id.good3) {
				setSelectGood(2);
			} else if(view.getId() == R.id.good4) {
				setSelectGood(3);
			} else if(view.getId() == R.id.paybtn) {
				// Purchase requires, in order: a logged-in user, a ticked agreement box and a
				// loaded selection. A failure at any step stops the purchase.
				if(!ModMgr.getUserMgr().isLogin()) {
					ModMgr.getUserMgr().Login(getActivity());
					return;
				}
				
				CheckBox chkprotocal = (CheckBox) rootview.findViewById(R.id.vipprotocal);
				if(chkprotocal.isChecked() == false) {
					BaseToast.show("请勾选同意《轻音社会员服务协议》");
					return;
				}
				
				RadioButton wxbtn = (RadioButton) rootview.findViewById(R.id.wxbtn);
				RadioButton alibtn = (RadioButton) rootview.findViewById(R.id.alibtn);
				// Only the WeChat button is checked here; any other state, including neither
				// button checked, pays with "ali".
				String strpay = wxbtn.isChecked() ? "wx" : "ali";
				
				if(selIndex == -1 || selIndex >= arrgoods.size()) {
					return;
				}
				ModMgr.getUserMgr().buyvip(arrgoods.get(selIndex), strpay, getActivity());
			}  else if(view.getId() == R.id.vipprotocaltip) {
				// Tapping the agreement text toggles the checkbox. Taps on the linked title also
				// open the agreement through its span.
				CheckBox chkprotocal = (CheckBox) rootview.findViewById(R.id.vipprotocal);
				if(chkprotocal.isChecked() == false) {
					chkprotocal.setChecked(true);
				} else {
					chkprotocal.setChecked(false);
				}
			} else if(view.getId() == R.id.manpanel) {
				// Config value 1, the default, opens the manual charge screen with type 1; any
				// other value opens the alternative charge screen.
				if(1 == ConfMgr.getIntValue("appconfig", "manchargever", 1)) {
					Intent it = new Intent(MainActivity.getInstance(),ManualChargeActivity.class);
					it.putExtra("type", 1);
					MainActivity.getInstance().startActivity(it);
				} else {
    				Intent it = new Intent(MainActivity.getInstance(),ManChargeActivity.class);
    				MainActivity.getInstance().startActivity(it);
				}
			} else if(view.getId() == R.id.login_success) {
				if(ModMgr.getUserMgr().isLogin() == false) {
					ModMgr.getUserMgr().Login(getActivity());
				} 
			}
		}
	};

	/**
	 * Dialog listener that starts login from the hosting activity whichever dialog button is
	 * pressed.
	 */
	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ModMgr.getUserMgr().Login(getActivity());	
		}
	};

	UserMgrObserver userob = new UserMgrObserver() {
		@Override
		public void IUserMgrObserver_OpenVip(int ret) {
			// Only a result of 1 closes the screen and reports the purchase under strSource.
			if (ret == 1) {
				close();
				UmengEventTracker.trackopenvip(strSource);
			}
		}

		@Override
		public void IUserMgrObserver_LoginSuccess() {
			setLoginStatus(true);
		}
	};


	@Override
	public void onDestroy() {
		// Detaches the observer before the superclass teardown so no user-manager callback reaches
		// a destroyed fragment.
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERMGR, userob);
		super.onDestroy();
	}
}
