/*
 * Builds the personal page: a header that shows login state, avatar, name, coin and gift counts,
 * VIP status and a countdown for a reward-video coin button, above the tabbed child pages listed
 * in supplyTabs. onCreateView wires one shared click listener to the header views, draws the
 * starting state and attaches two observers to MessageManager. onDestroy detaches both observers
 * and stops the countdown timer. Observer callbacks and the ad-finish delegate redraw parts of the
 * header through setLoginStatus, setLogoutStatus, setVipStatus, setUserPicAndName and
 * updateCoinAdStatus. The countdown uses a one-second KwTimer that updateCoinAdStatus starts while
 * seconds remain and stops when they reach zero.
 */
package com.zenbedor.ui.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.smallpiccache.SmallPicCacheMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.NewTagObserver;
import com.zenbedor.core.observers.ext.UserMgrObserver;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.PhLoginActivity;
import com.zenbedor.konking.R;
import com.zenbedor.mod.music.TimeControl;
import com.zenbedor.ui.common.IndicatorFragment;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.lib.BaseFragment;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.music.UploadMusicFragment;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.social.VipRankTipFragment;
import com.zenbedor.ui.user.CoinInfoActivity;
import com.zenbedor.ui.user.GiftInfoFragment;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.upload.UploadAnimFragment;

import java.util.List;

public class MineFragment extends IndicatorFragment {
	public final static String Tag = "MineFragment";

	View rootview;
	Dialog uptipdialog;
	Bitmap userbitmap;
	KwTimer coinadtimer=null;
	/**
	 * Ignores the newcoin argument and rereads both coin and gift from the current UserItem, so
	 * the two counts always come from the same snapshot. It writes through rootview, which
	 * onCreateView sets before attaching this observer.
	 */
	NewTagObserver newob = new NewTagObserver() {
		public void INewTagObserver_CoinChange(int newcoin) {
			UserItem userItem = ModMgr.getUserMgr().getUserItem();
			((TextView) rootview.findViewById(R.id.coinnum))
					.setText(userItem.coin + "");
			((TextView) rootview.findViewById(R.id.giftnum)).setText(userItem.gift + "");
		}
	};
	/**
	 * Maps user-manager events to header redraws. A login success and an info refresh both rerun
	 * the full logged-in drawing. A failed login shows the failure panel, and a logout brings back
	 * the login prompt.
	 */
	UserMgrObserver ob = new UserMgrObserver() {

		@Override
		public void IUserMgrObserver_LoginOut() {
			setLogoutStatus();
		}

		@Override
		public void IUserMgrObserver_OpenVip(int newstatus) {
			setVipStatus();
		}

		@Override
		public void IUserMgrObserver_RefreshInfo() {
			setLoginStatus(true);
		}

		@Override
		public void IUserMgrObserver_LoginSuccess() {
			setLoginStatus(true);
		}

		@Override
		public void IUserMgrObserver_LoginFailed() {
			setLoginStatus(false);
		}

		@Override
		public void IUserMgrObserver_UpdateUserPic() {
			setUserPicAndName();

		}

		@Override
		public void IUserMgrObserver_UpdateUserName() {
			setUserPicAndName();
		}

	};
	/**
	 * Shared by every header view and by the two buttons inside the upload dialog, and it
	 * dispatches on the clicked view's id.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.floatbtn:
				// Each missing requirement, login first and then storage permission, starts its
				// own request and returns. The user has to tap again afterwards to reach the
				// dialog.
				if (!ModMgr.getUserMgr().isLogin()) {
					ModMgr.getUserMgr().Login(getActivity());
					return;
				} 
				if(!AppInfo.hasStoragePermissions(getActivity())){
					AppInfo.requestStoragePermissions(getActivity());
					return;
				}

				uptipdialog = new Dialog(getActivity(),
						R.style.edit_AlertDialog_style);
				uptipdialog.setContentView(R.layout.uploadtip);
				uptipdialog.show();

				// The dialog's buttons reuse this same listener, so their clicks land in the
				// uploadanim and uploadmusic cases below.
				uptipdialog.findViewById(R.id.uploadanim).setOnClickListener(
						onclick);
				uptipdialog.findViewById(R.id.uploadmusic).setOnClickListener(
						onclick);
				WindowManager.LayoutParams params = uptipdialog
						.getWindow().getAttributes();
				params.x = 0;
				// 设置显示位置
				params.y = 0;
				uptipdialog.onWindowAttributesChanged(params);

				break;
			case R.id.uploadanim:
				// uptipdialog holds the last dialog built by the floatbtn case. The null check
				// covers a click that arrives when no dialog has been built.
				if (uptipdialog != null)
					uptipdialog.dismiss();
				FragmentControl.getInstance().showMainFrag(new UploadAnimFragment(), "UploadAnimFragment");
				break;
			case R.id.uploadmusic:
				if (uptipdialog != null)
					uptipdialog.dismiss();
				// When the appconfig flag "uploadphone" is on (it defaults to true) and the user
				// has no phone, the user is sent to PhLoginActivity with para=bind. The early
				// return keeps the upload page from opening.
				if(ConfMgr.getBoolValue("appconfig","uploadphone",true)  && TextUtils.isEmpty(ModMgr.getUserMgr().getUserItem().phone)){
					Intent intent = new Intent(getActivity(), PhLoginActivity.class);
					intent.putExtra("para", "bind");
					MainActivity.getInstance().startActivity(intent);
					return ;
				}
				FragmentControl.getInstance().showMainFrag(new UploadMusicFragment(), "UploadMusicFragment");


	
				break;
			case R.id.login_panel:
				// setLoginStatus(true) makes this panel unclickable, so a click normally arrives
				// only while logged out.
				if (!ModMgr.getUserMgr().isLogin())
					ModMgr.getUserMgr().Login(getActivity());
	
				break;
			case R.id.login_success:
			{
				UserItem userItem = ModMgr.getUserMgr().getUserItem();
				SocialMgr.getInstance().showUserActivity(userItem);
			}
				break;
			// Both VIP buttons open the same activity.
			case R.id.vipbtn:
			case R.id.vipbtn1:
			{
				Intent intent = new Intent(getActivity(), VipInfoActivity.class);
				getActivity().startActivity(intent);
			}
				break;
			case R.id.viprank:
				FragmentControl.getInstance().showMainFrag(new VipRankTipFragment(), "VipRankTipFragment");
				break;
			case R.id.coinpanel:
				// The coin and gift panels both require login, and they start it instead of
				// opening the page.
				if (!ModMgr.getUserMgr().isLogin())
				{
					ModMgr.getUserMgr().Login(getActivity());
					return ;
				}
				Intent intent = new Intent(getActivity(), CoinInfoActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.giftpanel:
				if (!ModMgr.getUserMgr().isLogin())
				{
					ModMgr.getUserMgr().Login(getActivity());
					return ;
				}
				FragmentControl.getInstance().showMainFrag(new GiftInfoFragment(), "GiftInfoFragment");

				break;
			case R.id.coinad:
			{
				// Any positive wait shows a toast with the seconds left. Otherwise the user
				// confirms first, with the reward read from "coinadnum" (default 5), before the
				// reward ad launches with coinAdDelegate.
				int nextAdSec = CoinAdControl.getInstance().getNextAdSec();
				if (nextAdSec>0)
				{
					BaseToast.show("还需"+nextAdSec+"秒才可继续获取硬币哦");
					return;
				}
				int addnum = ConfMgr.getIntValue("appconfig", "coinadnum", 5);
				new AlertDialog.Builder(getActivity())
				.setMessage("看一个视频获取"+addnum+"个硬币，是否现在观看？")
                .setPositiveButton("立即观看",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CoinAdControl.getInstance().showRewardAdActivity(getActivity(),coinAdDelegate);
					}
				}).setNegativeButton("取消", null).show();
				break;
			}
			default:
				break;
			}

		}
	};
	/**
	 * Coins are requested from the server only when the ad played to its end (showFinish true).
	 * The reward count is read from config again here rather than reused from the confirmation
	 * dialog. On success the countdown is redrawn, and it starts the timer if CoinAdControl now
	 * reports a wait.
	 */
	CoinAdControl.CoinAdDelegate coinAdDelegate = new CoinAdControl.CoinAdDelegate() {
		@Override
		public void onADFinish(boolean showFinish) {
			if (showFinish) {
				int addnum = ConfMgr.getIntValue("appconfig", "coinadnum", 5);
				CoinAdControl.getInstance().addServerCoin(addnum,
						new ResultDelegate() {
							@Override
							public void onResult(boolean bsuccess) {
								if (bsuccess) {
									updateCoinAdStatus();
								}
							}
						});
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootview keeps the view returned by the superclass. The lookups below go through the
		// inherited m_rootView, which they use at once, so it must already be set when
		// super.onCreateView returns.
		rootview = super.onCreateView(inflater, container, savedInstanceState);
		m_rootView.findViewById(R.id.floatbtn).setOnClickListener(onclick);

		((TextView) m_rootView.findViewById(R.id.vipbtn))
				.setOnClickListener(onclick);
		((TextView) m_rootView.findViewById(R.id.vipbtn1))
		.setOnClickListener(onclick);
		
		m_rootView.findViewById(R.id.login_panel).setOnClickListener(onclick);
		m_rootView.findViewById(R.id.login_success).setOnClickListener(onclick);
		m_rootView.findViewById(R.id.coinpanel).setOnClickListener(onclick);
		m_rootView.findViewById(R.id.giftpanel).setOnClickListener(onclick);
		m_rootView.findViewById(R.id.viprank).setOnClickListener(onclick);
		View coinadview = m_rootView.findViewById(R.id.coinad);
		coinadview.setOnClickListener(onclick);
		// Below a gettime() value of 1200 the coin-ad button is made INVISIBLE. It keeps its
		// layout space, and an invisible view receives no clicks even though it has a listener.
		if (TimeControl.getInstance().gettime()<1200)
			coinadview.setVisibility(View.INVISIBLE);
		// The starting state is drawn before the observers are attached, and later changes arrive
		// through ob and newob.
		if (ModMgr.getUserMgr().isLogin())
			setLoginStatus(true);
		else
			setLogoutStatus();
		updateCoinAdStatus();
		// The observers stay attached until onDestroy, not onDestroyView, so callbacks may run
		// while the fragment is alive.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERMGR,
				ob);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_NEWTAG, newob);
		return rootview;

	}


	@Override
	public View creatview(LayoutInflater inflater, ViewGroup container) {
		View temp = inflater.inflate(R.layout.mine_indicator, container, false);
		return temp;
	}

	/**
	 * A vipStatus of exactly 1 shows the renew label and the VIP badge. Any other value shows the
	 * open label and hides the badge. Only vipbtn's text changes, and vipbtn1 is left as laid out.
	 */
	void setVipStatus()
	{
		TextView vipbtn = ((TextView) m_rootView.findViewById(R.id.vipbtn));
		View vipimg = m_rootView.findViewById(R.id.vip);

		if (ModMgr.getUserMgr().vipStatus()==1)
		{
			vipbtn.setText("续费会员");
			vipimg.setVisibility(View.VISIBLE);
		}
		else
		{
			vipbtn.setText("开通会员");
			vipimg.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onDestroy() {
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERMGR,
				ob);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_NEWTAG, newob);
		// Stopping and clearing the timer ensures ontimer no longer calls into this fragment's
		// views.
		if (coinadtimer != null) {
			coinadtimer.stop();
			coinadtimer = null;
		}

		super.onDestroy();
	}

	/**
	 * Each tick rereads the remaining seconds from CoinAdControl instead of counting down locally,
	 * so the display follows the controller's value.
	 */
	KwTimer.Listener ontimer = new KwTimer.Listener() {
		@Override
		public void onTimer(KwTimer timer) {
			updateCoinAdStatus();
		}
	};
	void updateCoinAdStatus()
	{
		TextView textView = ((TextView) m_rootView.findViewById(R.id.coinad));
		int nextAdSec = CoinAdControl.getInstance().getNextAdSec();
		String tip="";
		// Only exactly 0 shows the ready prompt and stops the timer, while every other value keeps
		// the countdown running.
		if (nextAdSec==0)
		{
			tip = "看视频赚硬币>";
			textView.setText(tip);
			if (coinadtimer != null) {
				coinadtimer.stop();
				coinadtimer = null;
			}
			return;
		}
		// The null check means at most one timer exists at a time, started with a 1000 interval.
		// Later calls only refresh the text.
		if( coinadtimer==null)
		{
			coinadtimer = new KwTimer(ontimer);
			coinadtimer.start(1000);
		}
		// Formats the wait as minutes and seconds with a space on each side. For example, 125
		// seconds becomes " 02:05 ".
		textView.setText(String.format(" %02d",nextAdSec/60)+ ":"  +  String.format("%02d ",nextAdSec%60));
	
	}
	/**
	 * Shows the login tip, hides both the success and failure panels, and makes the panel
	 * clickable again so tapping it starts login.
	 */
	void setLogoutStatus() {
		rootview.findViewById(R.id.logintip).setVisibility(View.VISIBLE);
		rootview.findViewById(R.id.login_success).setVisibility(View.INVISIBLE);
		rootview.findViewById(R.id.login_fail).setVisibility(View.INVISIBLE);
		rootview.findViewById(R.id.login_panel).setClickable(true);

	}

	/**
	 * On success it locks the panel, shows the success view and fills in the avatar, info line,
	 * counts and VIP state. When stat is 1 the info line shows a ban notice, which is replaced by
	 * the deadline text if forbdeadline is non-empty. Otherwise the line shows the member id. On
	 * failure only visibilities change, and the panel's clickability stays as it was.
	 */
	void setLoginStatus(boolean bsuccess) {
		if (bsuccess) {
			rootview.findViewById(R.id.login_panel).setClickable(false);
			rootview.findViewById(R.id.logintip).setVisibility(View.INVISIBLE);
			rootview.findViewById(R.id.login_success)
					.setVisibility(View.VISIBLE);
			rootview.findViewById(R.id.login_fail).setVisibility(View.INVISIBLE);
			setUserPicAndName();
			UserItem userItem = ModMgr.getUserMgr().getUserItem();
			TextView userinfo = ((TextView) rootview.findViewById(R.id.userinfo));
			if (userItem.stat == 1) {
				userinfo.setText("您因被举报多次,已经被禁言");
				if(!TextUtils.isEmpty(userItem.forbdeadline))
				{
					userinfo.setText("您因发布违规内容被禁言到"+userItem.forbdeadline);
				}
			}
			else
			{
				userinfo.setText("社员ID："+userItem.id);
			}

			((TextView) rootview.findViewById(R.id.coinnum))
					.setText(userItem.coin + "");
			((TextView) rootview.findViewById(R.id.giftnum))
					.setText(userItem.gift + "");
			setVipStatus();

		} else {
			rootview.findViewById(R.id.logintip).setVisibility(View.INVISIBLE);
			rootview.findViewById(R.id.login_success)
					.setVisibility(View.INVISIBLE);
			rootview.findViewById(R.id.login_fail).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The name is set at once, while the avatar loads asynchronously. The callback checks
	 * isAdded() and rootview first because it can arrive after the fragment has been detached. It
	 * decodes the cached file into userbitmap without looking at the success flag. An empty URL
	 * shows the default avatar.
	 */
	void setUserPicAndName() {

		if (!TextUtils.isEmpty(ModMgr.getUserMgr().getUserPicUrl())) {
			SmallPicCacheMgr.asynGetPic(ModMgr.getUserMgr().getUserPicUrl(),
					new SmallPicCacheMgr.ISmallPicCacheListener() {

						@Override
						public void onGetPicFinish(boolean success, String url,
								String filePath, Object tag, Bitmap bmp) {
	
							if(isAdded() && rootview !=null){
									userbitmap = BitmapFactory
											.decodeFile(filePath);
									((ImageView) rootview
											.findViewById(R.id.userface))
											.setImageBitmap(userbitmap);

							}

						}
					}, null, true, null);
		} else
			((ImageView) rootview.findViewById(R.id.userface))
					.setImageResource(R.drawable.userdefault);
		((TextView) rootview.findViewById(R.id.username)).setText(ModMgr
				.getUserMgr().getUserName());

	}

	/**
	 * Registers four tabs, and tabs 1 and 3 share the MyMusicFragment class, told apart only by
	 * id, title and key.
	 */
	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(1, "喜欢", "mine", MyMusicFragment.class));
		tabs.add(new TabInfo(2, "歌单", "list", MyMusicListFragment.class));
		tabs.add(new TabInfo(3, "下载", "down", MyMusicFragment.class));
		tabs.add(new TabInfo(4, "视频", "myanim", MyAnimFragment.class));

		return 0;
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		// Stores the inherited mCurrentTab under appconfig/pic_tab and then asks the selected
		// page's fragment to load its data. A page whose fragment is still null is skipped.
		ConfMgr.setIntValue("appconfig", "pic_tab", mCurrentTab, false);

		BaseFragment currentFragment = (BaseFragment) mTabs.get(position).fragment;
		if (currentFragment != null) {
			currentFragment.loadData();
		}
	}

	/**
	 * When clicked, starts login with the hosting activity.
	 */
	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			ModMgr.getUserMgr().Login(getActivity());

		}
	};
}
