/*
 * Builds and drives the main screen: a four-tab host whose tab contents are fragments created by
 * reflection from m_fragmentInfo, plus header controls for login, messages, settings and search,
 * and a now-playing panel. onCreate must run first, because it creates the tab host, the fragments
 * in frags and m_imgWorker, which later methods use; onDestroy detaches the four observers that
 * onCreate attached. User, new-tag, music and app events arrive through those observers and update
 * badges, the avatar, the VIP tip and the spinning cover. The selected tab is shared state:
 * nseltab records its index and is read when the search bar is touched.
 */
package com.zenbedor.konking;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.smallpiccache.SmallPicCacheMgr;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IUserMgrObserver;
import com.zenbedor.core.observers.ext.AppObserver;
import com.zenbedor.core.observers.ext.MusicObserver;
import com.zenbedor.core.observers.ext.NewTagObserver;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.lib.ViewController;
import com.zenbedor.ui.mine.MineFragment;
import com.zenbedor.ui.music.MusicLikeMgr;
import com.zenbedor.ui.music.MusicListMgr;
import com.zenbedor.ui.music.MusicPlayFragment;
import com.zenbedor.ui.music.MusicTabFragment;
import com.zenbedor.ui.music.MusiclistIndicatorFragment;
import com.zenbedor.ui.music.SheetLikeMgr;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.radio.service.RadioControl;
import com.zenbedor.ui.search.SearchOtherFragment;
import com.zenbedor.ui.setting.MessageFragment;
import com.zenbedor.ui.setting.SettingFragment;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.AnimIndicatorFragment;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.lang.reflect.Constructor;

public class MainController extends ViewController implements IUserMgrObserver {

	private TabHost m_tabHost;
	ImageWorker m_imgWorker;

	private ObjectAnimator animator;

	/**
	 * Describes one tab: its tab host ID, the container view its fragment is added into, the
	 * fragment class, the fragment manager tag and the header title.
	 */
	class FragmentInfo {
		public String strTabID;
		public int iViewID;
		public Class fragmentClass;
		public String strTag;
		public String strTabName;
		public String strTitle;

		public FragmentInfo(String _strTabName, String _strTabID, int _iViewID,
				Class _class, String a_strTag, String _strTitle) {
			strTabName = _strTabName;
			strTabID = _strTabID;
			iViewID = _iViewID;
			fragmentClass = _class;
			strTag = a_strTag;
			strTitle = _strTitle;
		}

		/**
		 * Looks up the public no-argument constructor by reflection, so every fragmentClass needs
		 * one; if lookup or construction throws, the stack trace is printed and null is returned.
		 */
		public Fragment createFragment() {
			Fragment fragment = null;
			try {
				Constructor<?> cons = fragmentClass.getConstructor();
				fragment = (Fragment) cons.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return fragment;
		}
	}

	/**
	 * Array order is the tab order: index i here is tab index i, the slot frags[i] and the value
	 * of nseltab. Reordering entries therefore changes the search type mapping and which tab hides
	 * maintab_tips.
	 */
	private FragmentInfo[] m_fragmentInfo = new FragmentInfo[] {
			new FragmentInfo("music", "tab1", R.id.tabview1,
					MusicTabFragment.class, "MusicTabFragment", "音乐"),
			new FragmentInfo("anim", "tab2", R.id.tabview2,
					AnimIndicatorFragment.class, "AnimIndicatorFragment", "视频"),
			new FragmentInfo("list", "tab3", R.id.tabview3,
					MusiclistIndicatorFragment.class, "MusicListLibFragment",
					"歌单"),
			new FragmentInfo("mine", "tab4", R.id.tabview4,
					MineFragment.class, "MineFragment", "我的") };
	/**
	 * Filled in onCreate with one fragment per entry, at the same index as its FragmentInfo.
	 */
	private Fragment[] frags = new Fragment[m_fragmentInfo.length];

	/**
	 * Index of the last selected tab whose fragment exists; starts at 0.
	 */
	int nseltab;

	private AppObserver appObserver = new AppObserver(){

		@Override
		public void IAppObserver_setMinoStatus(boolean minority) {
			setMinoStatus(minority);
		}
		
	};
	
	
	/**
	 * Updates the header badges from new-fan, new-message and user-picture events; badges are only
	 * shown here and are hidden by the click handlers.
	 */
	NewTagObserver newob = new NewTagObserver() {

		@Override
		public void INewTagObserver_UpdateNewFans(int a_nNewFans) {
			// A count of zero or less leaves the badge as it is rather than hiding it.
			if (a_nNewFans > 0) {
				TextView tv = (TextView) mainActivity.findViewById(R.id.newfans);
				tv.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void INewTagObserver_UpdateMessage(int a_nNewMsg) {
			
			// While the minority flag is set in the config, new messages never show the badge.
			if( ConfMgr.getBoolValue("appconfig", "minoritystatus", false) )
				return;
			
			View tv = mainActivity.findViewById(R.id.newmsg);
			if (a_nNewMsg > 0)
				tv.setVisibility(View.VISIBLE);
			
		}

		public void INewTagObserver_UpdateUserPic() {
			getUserPic();
		}
	};

	public MainController(Activity activity) {
		super(activity);
	}

	/**
	 * Inflates a fresh tab button with no parent, once per tab.
	 */
	private View getTabView() {
		View view = View.inflate(mainActivity, R.layout.tabbtn, null);
		return view;
	}

	/**
	 * Order matters: tabs are added first, then the selection listener is set, then fragments are
	 * created into each tab's content view, then header listeners, observers and login-dependent
	 * data are set up. Last, the music panel cover is loaded from the current track, and the spin
	 * starts if music is already playing.
	 */
	@Override
	public void onCreate() {
		nseltab = 0;
		m_imgWorker = new ImageWorker(mainActivity, 200, 200);
		m_tabHost = (TabHost) mainActivity.findViewById(R.id.myTabHost);
		LogMgr.d(MainController.class.getSimpleName(), "onCreate");
		// A TabHost found by findViewById needs setup() before addTab can be called.
		m_tabHost.setup();
		for (int i = 0; i < m_fragmentInfo.length; ++i) {

			View tabview = getTabView();

			BaseImageView imgView = (BaseImageView) tabview

					.findViewById(R.id.tip_image);

			// The tab name selects the icon state images for this tab's button.
			imgView.setStatusImage(m_fragmentInfo[i].strTabName, mainActivity);

			TabHost.TabSpec spec = m_tabHost.newTabSpec(m_fragmentInfo[i].strTabID)
					.setIndicator(tabview).setContent(m_fragmentInfo[i].iViewID);
			m_tabHost.addTab(spec);
		}
		m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				for (int i = 0; i < m_fragmentInfo.length; ++i) {
					if (tabId.contentEquals(m_fragmentInfo[i].strTabID)) {
						// The selection is recorded only once fragments exist, so a tab change
						// before frags is filled leaves nseltab unchanged.
						if (frags[i] != null) {
							nseltab = i;
							// gettabcount() is 4, so selecting index 3, the "mine" tab, hides
							// maintab_tips.
							if (i == gettabcount() - 1)
							{
								mainActivity.findViewById(R.id.maintab_tips)
										.setVisibility(View.INVISIBLE);
							}
						}
						break;
					}
				}
			}
		});
		setCurrentTab(0);
		FragmentTransaction fragmentTransaction = ((FragmentActivity) mainActivity)
				.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < m_fragmentInfo.length; ++i) {
			frags[i] = m_fragmentInfo[i].createFragment();
			// Each fragment goes into its own tab's content view under strTag, so all four exist
			// at once and switching tabs only changes which container the host shows.
			fragmentTransaction.add(m_fragmentInfo[i].iViewID, frags[i],
					m_fragmentInfo[i].strTag);

		}
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		// Lets the commit go through even after the activity state was saved, accepting that this
		// change may be lost on restore.
		fragmentTransaction.commitAllowingStateLoss();

		TextView feedback = (TextView) mainActivity.findViewById(R.id.feedback);
		// Shows the avatar or the login text according to the stored login state.
		setLoginStatus(ModMgr.getUserMgr().isLogin());
		feedback.setOnClickListener(listener);

		TextView settings = (TextView) mainActivity.findViewById(R.id.setting);
		settings.setOnClickListener(listener);

		ImageView tv1 = (ImageView) mainActivity.findViewById(R.id.userface);
		tv1.setOnClickListener(listener);

		EditText et = (EditText) mainActivity.findViewById(R.id.search_bar_et);
		// With focus disabled the field never opens a keyboard; the touch goes to touchListener,
		// which opens the search screen instead.
		et.setFocusable(false);
		et.setOnTouchListener(touchListener);


		// Each attach here is matched in onDestroy by a detach with the same ID and object.
		MessageManager.getInstance().attachMessage(
				MessageID.OBSERVER_USERMGR, this);

		MessageManager.getInstance().attachMessage(
				MessageID.OBSERVER_NEWTAG, newob);
		
		MessageManager.getInstance().attachMessage(
				MessageID.OBSERVER_MUSIC, ob);
		MessageManager.getInstance().attachMessage(
				MessageID.OBSERVER_APP, appObserver);
		
		ModMgr.getListMgr();
		
		View newmsg = mainActivity.findViewById(R.id.message);
		newmsg.setOnClickListener(listener);
		
		
		if( ModMgr.getUserMgr().isLogin())
		{
			// Passes poll as false here, while a fresh login in IUserMgrObserver_LoginSuccess
			// passes true.
			requestLoginInfo(false);
			MusicListMgr.getInst().loadlist();
		}
		
		if( ConfMgr.getBoolValue("appconfig", "minoritystatus", false) )
		{
			 setMinoStatus(true);
		}
		
		
		if( ModMgr.getUserMgr().isLogin())
		{
			MusicLikeMgr.getInst().updateFavMusic();
			SheetLikeMgr.getInst().updateFavSheet();
			ModMgr.getUserMgr().checkAdmin();
			int vipStatus = ModMgr.getUserMgr().vipStatus();
			setVipStatus(vipStatus);
		}
		
		View musicpanel = mainActivity.findViewById(R.id.musicplaypanel);
		musicpanel.setOnClickListener(listener);
		
		// Loads the saved track so that getPlayMusic can return it; with no track, the cover stays
		// unset.
		MusicControl.getInstance().loadMusic();
		MusicItem mi = MusicControl.getInstance().getPlayMusic();
		if(mi!= null)
		{
			 ImageView cover = (ImageView)musicpanel.findViewById(R.id.cover);
			 m_imgWorker.loadImage("", mi.thumb, cover);
		}
		
		if(MusicControl.getInstance().isPlaying())
			setPlayStatus(true);
	}

	/**
	 * Only status 1 shows the VIP tip; any other value, such as the 3 passed on logout, hides it.
	 */
	void setVipStatus(int vipStatus) {
		
		View vip = mainActivity.findViewById(R.id.viptip);
		if (vipStatus == 1) {
			vip.setVisibility(View.VISIBLE);
		}else 
		{
			vip.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MessageManager.getInstance().detachMessage(
				MessageID.OBSERVER_USERMGR, this);
		MessageManager.getInstance().detachMessage(
				MessageID.OBSERVER_NEWTAG, newob);
		MessageManager.getInstance().detachMessage(
				MessageID.OBSERVER_MUSIC, ob);
		MessageManager.getInstance().detachMessage(
				MessageID.OBSERVER_APP, appObserver);
	}

	void setMinoStatus(boolean minority) {
		View newmsg = mainActivity.findViewById(R.id.message);
		if (minority) {
			// GONE rather than INVISIBLE, so the hidden message entry takes no layout space.
			newmsg.setVisibility(View.GONE);
		}
		else
			newmsg.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Fetches the avatar asynchronously through the small picture cache. On success it decodes the
	 * cached file, shows it in userface and hides the feedback text that takes the avatar's place
	 * while logged out; on failure nothing changes.
	 */
	void getUserPic() {

		SmallPicCacheMgr.asynGetPic(ModMgr.getUserMgr().getUserPicUrl(),
				new SmallPicCacheMgr.ISmallPicCacheListener() {

					@Override
					public void onGetPicFinish(boolean succ, String strUrl,
							String fileName, Object tag, Bitmap bBitmap) {
						if (succ && mainActivity != null) {
							Bitmap bmap = BitmapFactory.decodeFile(fileName);
							ImageView iv = (ImageView) mainActivity
									.findViewById(R.id.userface);
							iv.setImageBitmap(bmap);
							iv.setVisibility(View.VISIBLE);

							TextView feedback = (TextView) mainActivity
									.findViewById(R.id.feedback);
							feedback.setVisibility(View.INVISIBLE);
						}
					}

				}, null, true, null);

	}

	/**
	 * Logged in: fetch and show the avatar. Logged out: hide the avatar and show the feedback
	 * text, which starts login when tapped.
	 */
	void setLoginStatus(boolean b) {
		if (b) {
			getUserPic();
		} else {
			ImageView img = (ImageView) mainActivity.findViewById(R.id.userface);
			TextView feedback = (TextView) mainActivity.findViewById(R.id.feedback);
			img.setVisibility(View.INVISIBLE);
			feedback.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * One click handler for all header views and the music panel, dispatched by view ID.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.feedback) {
				
				ModMgr.getUserMgr().Login(mainActivity);

			} else if (v.getId() == R.id.message) {
				// Opening messages needs a login; without one, the login flow starts and nothing
				// else happens.
				if( !ModMgr.getUserMgr().isLogin())
				{
					ModMgr.getUserMgr().Login(mainActivity);
					return;
				}
				
			
				// Opening the message screen clears the new-message badge.
				View newmsg = mainActivity.findViewById(R.id.newmsg);
				newmsg.setVisibility(View.GONE);
				
				MessageFragment messageFragment = new MessageFragment();
				FragmentControl.getInstance().showMainFrag(messageFragment, "MessageFragment");
			}
			else if (v.getId() == R.id.setting) {
				
				SettingFragment settingFragment = new SettingFragment();
				FragmentControl.getInstance().showMainFrag(settingFragment, "SettingFragment");
				
			} else if (v.getId() == R.id.userface) {
				 ModMgr.getUserMgr().getUserItem();
				 TextView tv1 = (TextView) mainActivity
						 .findViewById(R.id.newfans);
				 tv1.setVisibility(View.INVISIBLE);

				SocialMgr.getInstance().showUserActivity(
						ModMgr.getUserMgr().getUserItem());
			} else if (v.getId() == R.id.musicplaypanel) {

				// A playing radio takes priority over the music player; with no radio and no
				// current track, only a toast is shown.
				if(RadioControl.getInstance().isRadio())
				{
					RadioControl.getInstance().openCurRadio(MainActivity.getInstance());
				}
				else
				{
					MusicItem mi = MusicControl.getInstance().getPlayMusic();
					if( mi == null)
					{
						BaseToast.show("没有播放的歌曲哦，去曲库找找喜欢的吧");
						return;
					}
					MusicPlayFragment musicPlayFragment = new MusicPlayFragment();
					FragmentControl.getInstance().showMainFrag(musicPlayFragment, "MusicPlayFragment");	
				}
					
				
			}
		}
	};
	
    

	

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (v != null && v.getId() == R.id.search_bar_et) {

				// search type follows the selected tab; other tabs fall back to 0
				int a_nType = 0;
				// Example: nseltab 1 gives type 1, nseltab 3 gives type 2, and nseltab 2 matches
				// no case and keeps 0.
				switch (nseltab) {
				case 0:
					a_nType = 0;
					break;
				case 1:
					a_nType = 1;
					break;
				case 3:
					a_nType = 2;
					break;
				}
				SearchOtherFragment searchOtherFragment = SearchOtherFragment
						.newInstance(null, a_nType);
				FragmentControl.getInstance().showMainFrag(searchOtherFragment,"SearchOtherFragment");
				// Returning true consumes the touch, so the field does no further handling of it.
				return true;
			}
			return false;
		}
	};
	
	
	

	public void setCurrentTab(int iIndex) {

		m_tabHost.setCurrentTab(iIndex);

	}

	public void changeTitle(int iIndex) {
		TextView tv = (TextView) mainActivity.findViewById(R.id.headtitle);
		tv.setText(m_fragmentInfo[iIndex].strTitle);

	}

	@Override
	protected void pause() {
		// Forwards the pause only to the fragment of the current tab; the other tabs' fragments
		// get no call from here.
		int curTab = m_tabHost.getCurrentTab();
		if (curTab < m_fragmentInfo.length) {
			frags[curTab].onPause();
		}

	}

	@Override
	protected void resume() {
		int curTab = m_tabHost.getCurrentTab();
		if (curTab < m_fragmentInfo.length) {

			frags[curTab].onResume();
		}
	}
	
	/**
	 * User ID of the last login info request, so requestLoginInfo sends requests at most once per
	 * user ID in a row; because it starts at 0, a user ID of 0 returns at once.
	 */
	int requestuserid = 0;
	void requestLoginInfo(boolean poll) {
		int userid = ModMgr.getUserMgr().getUserID();
		// Repeated calls for the same user, for example from onCreate and then from LoginSuccess,
		// return here without a second request.
		if( requestuserid == userid)
			return;
		requestuserid = userid;
		
		SocialMgr.getInstance().requestRecentMsg(poll);
		
		SocialMgr.getInstance().fetchUserInfo(ModMgr.getUserMgr().getUserItem(), null);
    	
    	
	}
	
	@Override
	public void IUserMgrObserver_AutoLoginSuccess() {
		

	}

	/**
	 * After a login, shows the avatar, then reloads the user's lists, favourites and admin flag
	 * and requests recent messages and user info.
	 */
	@Override
	public void IUserMgrObserver_LoginSuccess() {
		setLoginStatus(true);
		
		ModMgr.getUserMgr().checkAdmin();
		MusicListMgr.getInst().loadlist();
		MusicLikeMgr.getInst().updateFavMusic();
		SheetLikeMgr.getInst().updateFavSheet();
		requestLoginInfo(true);
	}

	@Override
	public void IUserMgrObserver_LoginFailed() {
		
		BaseToast.show("登录失败");
		setLoginStatus(false);

	}

	/**
	 * Logout hides the avatar, empties the music list and passes 3 to hide the VIP tip.
	 */
	@Override
	public void IUserMgrObserver_LoginOut() {
		setLoginStatus(false);
		MusicListMgr.getInst().clearlist();
		setVipStatus(3);
	}

	@Override
	public void IUserMgrObserver_RefreshInfo() {
		getUserPic();

	}

	@Override
	public void IUserMgrObserver_UpdateUserName() {

	}

	@Override
	public void IUserMgrObserver_RemoveAd(boolean a_bRemove) {

	}

	@Override
	public void IUserMgrObserver_UpdateUserPic() {
		getUserPic();
	}

	@Override
	public void IUserMgrObserver_OpenVip(int vipStatus) {
		setVipStatus(vipStatus);
	}

	/**
	 * Of the music events, only play start and play/pause change the UI, by starting or stopping
	 * the cover spin.
	 */
	MusicObserver ob = new MusicObserver(){

		@Override
		public void IMusicObserver_PlayRealStart() {
		
		}

		@Override
		public void IMusicObserver_PlayProgress(int a_nLength) {
			
		}

		@Override
		public void IMusicObserver_PlayComplete() {
			
		}

		@Override
		public void IMusicObserver_ChangeMusic() {
		}

		@Override
		public void IMusicObserver_PlayPause(boolean isPlay) {
			setPlayStatus(isPlay);
		}

		@Override
		public void IMusicObserver_VideoComplete() {
			
		}

		@Override
		public void IMusicObserver_PlayStart() {
			setPlayStatus(true);
		}

		@Override
		public void IMusicObserver_SeekComplete() {
			
		}
		
	};
	
	/**
	 * Play loads the current track's cover into the panel and spins it; pause stops the spin. With
	 * no current track, play changes nothing.
	 */
	void setPlayStatus(boolean play) {
		if(play)
		{
			MusicItem mi = MusicControl.getInstance().getPlayMusic();
			if(mi == null)
				return;
			MainActivity activity = MainActivity.getInstance();
			View musicpanel = activity.findViewById(R.id.musicplaypanel);
			 ImageView cover = (ImageView)musicpanel.findViewById(R.id.cover);
			 m_imgWorker.loadImage("", mi.thumb, cover);
			
			// The animator is built once, on the first play, and bound to the cover view found
			// then. It turns 0 to 360 degrees every 4000 ms at constant speed and repeats forever,
			// so later calls only pause and resume it.
			if(animator == null)
			{
				
				animator = ObjectAnimator.ofFloat(cover,"rotation",0,360);
				 animator.setDuration(4000);
				 animator.setInterpolator(new LinearInterpolator());
				 animator.setRepeatCount(ValueAnimator.INFINITE);
				 animator.setRepeatMode(ValueAnimator.RESTART);
				 animator.start();
			}
			if(animator != null)
				 animator.resume();
		}
		else
		{
			if(animator != null)
				animator.pause();
		}
	}

	/**
	 * Always returns null.
	 */
	public Fragment getCurFrag() {
		return null;
	}

	
	/**
	 * Fixed at 4, matching the four entries of m_fragmentInfo.
	 */
	private int gettabcount(){
		return 4;
	}
}
