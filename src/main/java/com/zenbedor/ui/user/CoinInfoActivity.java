/*
 * Shows a coin recharge screen. On creation it fetches the coin goods list on a worker thread,
 * then parses it through MessageManager.syncRun and builds a grid of good buttons, three per row;
 * clicking a button updates the selected index and the total price. The pay button passes the
 * selected good and the checked payment radio to the user manager's buyCoin, or first offers login
 * when no user is logged in. A new-tag observer, attached in onCreate and detached in onDestroy,
 * refreshes the coin line when the balance changes. Config values decide which payment radios and
 * whether the manual charge panel are shown.
 */
package com.zenbedor.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.smallpiccache.SmallPicCacheMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.NewTagObserver;
import com.zenbedor.konking.BaseFragmentActivity;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.mod.user.CoinGood;
import com.zenbedor.ui.setting.ManualChargeActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class CoinInfoActivity extends BaseFragmentActivity
{
	View rootview;
	/**
	 * Index into arrgoods and arrbtns of the highlighted good; -1 means none yet, and the pay
	 * handler then buys nothing.
	 */
	int selIndex = -1;
	/**
	 * Replaced as a whole by requestCoin's callback with the freshly parsed list.
	 */
	private ArrayList<CoinGood> arrgoods = new ArrayList<CoinGood>();
	/**
	 * Good item views appended in the same order as arrgoods, so position i here is good i; filled
	 * by initGoodBtn.
	 */
	ArrayList<View> arrbtns = new ArrayList<View>();
	/**
	 * Called on a coin balance change; rewrites the coin line from the user manager's current item
	 * rather than from the curcoin argument.
	 */
	NewTagObserver newob = new NewTagObserver() {
		@Override
		public void INewTagObserver_CoinChange(int curcoin) {
			BaseToast.show("充值成功");
			TextView userinfo = (TextView) rootview.findViewById(R.id.userinfo);
			userinfo.setText("硬币 " + ModMgr.getUserMgr().getUserItem().coin);
		};
	};

	View.OnClickListener onclickgood = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the good's index set in initGoodBtn, so it maps straight back into
			// arrgoods.
			int index = (Integer) v.getTag();
			setSelectGood(index);
		}
	};

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.returnbtn) {
				finish();
			} else if (v.getId() == R.id.paybtn) {
				// Logged-out users only get a dialog whose confirm button (mLsn2) starts login; no
				// purchase happens in this click.
				if (!ModMgr.getUserMgr().isLogin()) {
					new AlertDialog.Builder(CoinInfoActivity.this).setMessage("需要先登录才可以充值哦").setPositiveButton("确定", mLsn2)
							.setNegativeButton("取消", null).show();

					return;
				}
				RadioButton wxbtn = (RadioButton) rootview.findViewById(R.id.wxbtn);
				RadioButton alibtn = (RadioButton) rootview.findViewById(R.id.alibtn);
				// Anything other than a checked wx radio falls through to "ali", including the
				// case where both radios are unchecked.
				String channelno = "wx";
				if (wxbtn.isChecked()) {
					channelno = "wx";
				} else {
					channelno = "ali";
				}
				// Skips the purchase when nothing is selected yet, or when the index lies past the
				// loaded list.
				if (selIndex != -1 && selIndex < arrgoods.size()) {
					ModMgr.getUserMgr().buyCoin(arrgoods.get(selIndex), channelno, CoinInfoActivity.this);
				}
			} else if (v.getId() == R.id.manpanel) {
				// Launched from MainActivity's instance with type 2 as the only extra.
				Intent intent = new Intent(MainActivity.getInstance(), ManualChargeActivity.class);
				intent.putExtra("type", 2);
				MainActivity.getInstance().startActivity(intent);
			}
		}
	};

	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ModMgr.getUserMgr().Login(CoinInfoActivity.this);

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coin_info_fragment);
		rootview = findViewById(R.id.rootview);

		// Runs in the background; its results are applied later, so the listeners below are set
		// before any good button exists.
		requestCoin();

		rootview.findViewById(R.id.returnbtn).setOnClickListener(onclick);
		rootview.findViewById(R.id.paybtn).setOnClickListener(onclick);
		View manpanel = rootview.findViewById(R.id.manpanel);
		
		manpanel.setOnClickListener(onclick);
		// Hidden by default; only the channel 2 branch can show it again.
		manpanel.setVisibility(View.GONE);
		// vipchannel picks the payment choices: 0 shows both radios with wx checked, 1 shows only
		// wx, and 2 (the default) shows only ali plus the optional manual panel. Other values
		// leave the layout's defaults.
		int channel = ConfMgr.getIntValue("appconfig", "vipchannel", 2);
		RadioButton wxbtn = (RadioButton) rootview.findViewById(R.id.wxbtn);
		RadioButton alibtn = (RadioButton) rootview.findViewById(R.id.alibtn);
		if (channel == 0) {
			wxbtn.setVisibility(View.VISIBLE);
			alibtn.setVisibility(View.VISIBLE);
			wxbtn.setChecked(true);
		} else if (channel == 1) {
			wxbtn.setVisibility(View.VISIBLE);
			alibtn.setVisibility(View.GONE);
			wxbtn.setChecked(true);
		}
		else if (channel == 2)
	    {
			wxbtn.setVisibility(View.GONE);
			alibtn.setVisibility(View.VISIBLE);
			alibtn.setChecked(true);
			
			TextView tv_viptip = (TextView)rootview.findViewById(R.id.viptip);
			String tip = ConfMgr.getStringValue("appconfig", "viptip", "客服QQ：12345678");
			tv_viptip.setText("");
			
			// coinmancharge defaults to true, so under channel 2 the manual panel shows unless
			// config turns it off.
			boolean ismancharge = ConfMgr.getBoolValue("appconfig", "coinmancharge",true);
			if(ismancharge)
			{
				manpanel.setVisibility(View.VISIBLE);
			}
	    }
		if (ModMgr.getUserMgr().isLogin()) {

			setLoginStatus(true);
		} else
			setLoginStatus(false);

		// Paired with the detach in onDestroy, so newob stops receiving updates once the activity
		// is destroyed.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_NEWTAG, newob);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_NEWTAG, newob);
	}

	/**
	 * When logged in, shows the avatar, name and coin count; when logged out, only a prompt in the
	 * name field.
	 */
	void setLoginStatus(boolean islogin) {
		if (islogin) {
			setUserPicAndName();
			TextView userinfo = (TextView) rootview.findViewById(R.id.userinfo);
			userinfo.setText("硬币 " + ModMgr.getUserMgr().getUserItem().coin);
		} else {
			TextView username = (TextView) rootview.findViewById(R.id.username);
			username.setText("您还没有登录，请先登录哦");
		}
	}

	Bitmap userbitmap;

	void setUserPicAndName() {
		// The avatar loads asynchronously. The callback decodes the cached file at filepath
		// instead of using mPicOut, and does nothing if rootview is null.
		SmallPicCacheMgr.asynGetPic(ModMgr.getUserMgr().getUserPicUrl(), new SmallPicCacheMgr.ISmallPicCacheListener() {
			@Override
			public void onGetPicFinish(boolean success, String url, String filepath, Object oPara, Bitmap mPicOut) {
				if (rootview == null)
					return;
				userbitmap = BitmapFactory.decodeFile(filepath);
				ImageView bg = (ImageView) rootview.findViewById(R.id.userface);
				bg.setImageBitmap(userbitmap);
			}
		}, null, true, null);

		TextView username = (TextView) rootview.findViewById(R.id.username);
		username.setText(ModMgr.getUserMgr().getUserName());

	}

	void requestCoin() {
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {
			@Override
			public void run() {

				StringBuilder builder = new StringBuilder();
				builder.append("http://server.example/community/giftserver.php?");
				builder.append("act=").append("getcoingoods&");

				builder.append(UrlManagerUtils.getUrlSuffix());
				// up to two attempts
				int count = 0;
				String ret = null;
				// Stops at the first non-null response or after two requests; an empty string
				// counts as a response and ends the loop, and the empty check below then reports
				// the error.
				while (count < 2 && ret == null) {
					ret = HttpSession.getString(builder.toString());
					count++;
				}
				final String tmp = ret;
				// View changes are handed to MessageManager.syncRun instead of being made on the
				// pool thread.
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						if (TextUtils.isEmpty(tmp)) {
							BaseToast.show("网络发生错误，请稍后再试！");
							return;
						}
						// parseGoods returns an empty list on any malformed reply, which leaves
						// the grid empty.
						arrgoods = parseGoods(tmp);
						initGoodBtn();
						// Preselects index 1, the second good. With fewer than two goods, no
						// button is highlighted and no price is shown.
						setSelectGood(1);
					}
				});

			}
		});

	}

	void setSelectGood(int index) {
		// Clicking the already selected good returns early.
		if (selIndex == index)
			return;

		for (int i = 0; i < arrbtns.size(); i++) {
			if (index == i)
				arrbtns.get(i).setSelected(true);
			else
				arrbtns.get(i).setSelected(false);
		}
		selIndex = index;
		// The price shows only for a valid index whose goods each have a button. For example,
		// price 1250 (in hundredths) becomes 12.50 and shows as the total ￥12.50.
		if (selIndex < arrgoods.size() && arrgoods.size() <= arrbtns.size()) {
			DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();

			format.applyPattern("0.00"); // 设置位数
			double price = ((double) arrgoods.get(selIndex).price) / 100;
			String showprice = format.format(price);
			TextView pricetip = (TextView) rootview.findViewById(R.id.pricetip);
			pricetip.setText("总计：￥" + showprice);
		}
	}

	void initGoodBtn() {
		// Ceiling of size/3. For example, 7 goods give 2 rows plus 1 for the remainder, so 3 rows;
		// the last row has one visible cell and two INVISIBLE cells that still keep their space.
		int row = arrgoods.size() / 3;
		if (arrgoods.size() % 3 != 0)
			row++;

		LinearLayout coinpanel = (LinearLayout) rootview.findViewById(R.id.coinpanel);
		DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();

		format.applyPattern("0.00"); // 设置位数
		for (int i = 0; i < row; i++) {
			// 每次循环3个
			View v = View.inflate(this, R.layout.coin_item, null);
			coinpanel.addView(v);
			ViewGroup items[] = new ViewGroup[3];
			items[0] = (ViewGroup) v.findViewById(R.id.good1);
			items[1] = (ViewGroup) v.findViewById(R.id.good2);
			items[2] = (ViewGroup) v.findViewById(R.id.good3);
			for (int j = 0; j < 3; j++) {
				int index = i * 3 + j;
				if (index < arrgoods.size()) {
					CoinGood goodinfo = arrgoods.get(index);

					TextView pname = (TextView) items[j].findViewById(R.id.goodname);
					TextView pprice = (TextView) items[j].findViewById(R.id.goodprice);

					pname.setText(goodinfo.gname);
					pprice.setText("￥" + format.format(((double) goodinfo.price) / 100));
					// Appended in index order, which keeps arrbtns aligned with arrgoods for
					// setSelectGood.
					arrbtns.add(items[j]);
					items[j].setOnClickListener(onclickgood);
					items[j].setTag(index);
				} else
					items[j].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Expects an object whose success is "ok" and which has a list; each list element goes through
	 * CoinGood.parseGood. Any missing piece yields an empty list, never null.
	 */
	ArrayList<CoinGood> parseGoods(String json) {
		ArrayList<CoinGood> arr = new ArrayList<CoinGood>();
		Map<String, String> keyvalue = JsonUtils.jsonToMap(json);
		if (keyvalue == null)
			return arr;
		String success = keyvalue.get("success");
		String plist = keyvalue.get("list");
		if ("ok".equals(success) == false || plist == null)
			return arr;
		ArrayList<String> arrgoods = JsonUtils.jsonToList(plist);
		for (int i = 0; i < arrgoods.size(); i++) {
			CoinGood finfo = CoinGood.parseGood(JsonUtils.jsonToMap(arrgoods.get(i)));
			arr.add(finfo);
		}

		return arr;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it; the screen itself is not rebuilt.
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

}
