/*
 * Shows a user profile passed in the "user" Bundle extra, which holds the UserItem and an optional
 * "tab". The header shows name, avatar, VIP and forbidden markers, and fan/follow counts, and a
 * tabbed pager holds a music fragment and a video fragment keyed by the user id. refresh() draws
 * the local fields first, then asks SocialMgr for full info and a worker thread for the follow
 * state, and both update the views when they answer. Follow and unfollow go through SocialMgr,
 * with both follow controls disabled while a request or dialog is pending. A UserMgr observer,
 * attached in onCreate and detached in onDestroy, redraws the header when the signed-in user's own
 * name or picture changes.
 */
package com.zenbedor.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.UserMgrObserver;
import com.zenbedor.konking.BaseCompatActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.setting.PrivateMsgDetailActivity;
import com.zenbedor.ui.setting.UserMoreDialog;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseCompatActivity {
	View					m_rootView;
	ImageWorker				imageWorker;
	/**
	 * Placeholder until onCreate or setIntent replaces it with the passed user.
	 */
	UserItem				useritem		= new UserItem();
	int						defaluttab		= 0;
	private TabLayout tabLayout;
	private CustomViewPager viewPager;
	private List<MyFragment> bodyFragments;
	ImageView	followbtn;
	TextView 	followbtn1;

	/**
	 * Copies only the entries that are present and touches no views, so the screen keeps showing
	 * old data until refresh() is called.
	 */
	public void setIntent(Bundle bundle){
		Serializable serializable1=bundle.getSerializable("user");
		if (serializable1 != null) {
		useritem = (UserItem)serializable1;
		}
		serializable1=bundle.getSerializable("tab");
		if (serializable1 != null) {
			defaluttab = (Integer) serializable1;
		}
	}
	@Override
	protected final void onDestroy() {
		super.onDestroy();
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERMGR, newob);

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bd = getIntent().getBundleExtra("user");
		// onCreate needs the "user" Bundle extra with a "user" entry; the id, name and picture
		// fields are read from it right away.
		useritem = (UserItem) bd.getSerializable("user");
		Serializable serializable1 = bd.getSerializable("tab");
		if (serializable1 != null) {
			defaluttab = (Integer) serializable1;
		}
		setContentView(R.layout.userinfotest);
		m_rootView = findViewById(R.id.rootview);
		// Must run after setContentView and the m_rootView lookup, because it looks up views and
		// starts the first refresh and network requests.
		initcontrol();

		tabLayout = (TabLayout) findViewById(R.id.community_container_tab_layout);
		viewPager = (CustomViewPager) findViewById(R.id.viewPager);
		bodyFragments = new ArrayList<>();
		// 创建各个Fragment 集合
		UserMusicFragment userMusicFragment = new UserMusicFragment();
		userMusicFragment.setKey(useritem.id+"");
		UserVideoFragment userVideoFragment = new UserVideoFragment();
		userVideoFragment.setKey(useritem.id+"");
		bodyFragments.add(userMusicFragment);
		bodyFragments.add(userVideoFragment);

		// 给ViewPager设置适配器
		FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return bodyFragments.get(position);
			}

			@Override
			public int getCount() {
				return bodyFragments.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return bodyFragments.get(position).getmTitle();
			}
		};
		viewPager.setAdapter(pagerAdapter);
		// A limit of 3 is more than the two pages, so both fragments stay alive once they are
		// created.
		viewPager.setOffscreenPageLimit(3);
		tabLayout.setupWithViewPager(viewPager);
		viewPager.setCurrentItem(0);
		// Attached only after the views exist, because the observer callbacks redraw them through
		// inituserstatus.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERMGR, newob);

	}

	View.OnClickListener	onclick	= new View.OnClickListener() {
								public void onClick(View v) {
									if (v.getId() == R.id.followbtn || v.getId() == R.id.followbtn1) {
										if (ModMgr.getUserMgr().isLogin() == false) {
											BaseToast.show("请先登录哦");
											return;
										}
										// Both follow controls are disabled to block repeat taps.
										// followuser's callback enables them again, and so does
										// mCancel; the dialog's negative button calls cancel(),
										// which also reaches mCancel.
										followbtn.setClickable(false);
										followbtn1.setClickable(false);
										// followstauts 0 means not followed, so the follow happens
										// directly; any other value asks for confirmation before
										// unfollowing.
										if (useritem.followstauts == 0) {
											followuser(true);
										} else {
											new AlertDialog.Builder(UserInfoActivity.this).setMessage(
													"你不再关注 " + useritem.name + "了吗?").setPositiveButton("不关注了", mLsn)
													.setNegativeButton("取消", mCancelLsn).show().setOnCancelListener(mCancel);
										}
									} else if (v.getId() == R.id.user_header||v.getId() == R.id.user_header1) {
										// 点击头像不做处理
									} else if (v.getId() == R.id.agepanel) {
										BaseToast.show("从注册账号这天开始");
									} else if (v.getId() == R.id.fanspanel) {
										// On one's own profile, opening the fans list hides the
										// new-fans badge that setusersocial shows.
										if (ModMgr.getUserMgr().getUserID()==useritem.id){
											TextView newfans = (TextView) m_rootView.findViewById(R.id.newfans);
											newfans.setVisibility(View.GONE);
										}
										Intent intent = new Intent(UserInfoActivity.this,
												FansActivity.class);
										Bundle bd = new Bundle();
										bd.putSerializable("user", useritem);
										// FansActivity gets type 0 here for the fans list, and
										// type 1 below for the following list.
										bd.putSerializable("type", 0);
										intent.putExtra("user", bd);
										UserInfoActivity.this.startActivity(intent);
									} else if (v.getId() == R.id.concernpanel) {
										Intent intent = new Intent(UserInfoActivity.this,
												FansActivity.class);
										Bundle bd = new Bundle();
										bd.putSerializable("user", useritem);
										bd.putSerializable("type", 1);
										intent.putExtra("user", bd);
										UserInfoActivity.this.startActivity(intent);
									} else if (v.getId() == R.id.title_back_btn||v.getId() == R.id.title_back_btn1) {
										finish();
									} else if (v.getId() == R.id.title_more_btn) {
										UserMoreDialog ddw = new UserMoreDialog(UserInfoActivity.this);
										ddw.setUser(useritem);
										ddw.show();
									} else if (v.getId() == R.id.privatemsg_btn) {
										Intent intent = new Intent(UserInfoActivity.this,
												PrivateMsgDetailActivity.class);
										Bundle bd = new Bundle();
										bd.putSerializable("user", useritem);
										intent.putExtra("user", bd);
										UserInfoActivity.this.startActivity(intent);
									}
								}
							};
	DialogInterface.OnClickListener	mLsn	= new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													followuser(false);
												}
											};
	DialogInterface.OnClickListener	mCancelLsn	= new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.cancel();
												}
											};
	DialogInterface.OnCancelListener	mCancel	= new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(DialogInterface dialog) {
													followbtn.setClickable(true);
													followbtn1.setClickable(true);
												}
											};
	UserMgrObserver newob=new UserMgrObserver(){
		@Override
		public void IUserMgrObserver_UpdateUserPic() {
			// Redraws only when this page shows the signed-in user, since inituserstatus copies
			// the name and picture from UserMgr only in that case.
			if (useritem!=null&&useritem.id == ModMgr.getUserMgr().getUserID()) {
				inituserstatus();	
			}
		}
		@Override
		public void IUserMgrObserver_UpdateUserName() {
			if (useritem!=null&&useritem.id == ModMgr.getUserMgr().getUserID()) {
				inituserstatus();	
			}
		}};
	void initcontrol() {
		followbtn=(ImageView)(m_rootView.findViewById(R.id.followbtn));
		followbtn1=(TextView)(m_rootView.findViewById(R.id.followbtn1));
		if (useritem.id == ModMgr.getUserMgr().getUserID()) {
			followbtn.setVisibility(View.INVISIBLE);
			followbtn1.setVisibility(View.INVISIBLE);
		}
		followbtn.setOnClickListener(onclick);
		followbtn1.setOnClickListener(onclick);
		m_rootView.findViewById(R.id.agepanel).setOnClickListener(onclick);
		m_rootView.findViewById(R.id.fanspanel).setOnClickListener(onclick);
		m_rootView.findViewById(R.id.concernpanel).setOnClickListener(onclick);

		m_rootView.findViewById(R.id.title_back_btn).setOnClickListener(onclick);
		m_rootView.findViewById(R.id.title_more_btn).setOnClickListener(onclick);
		m_rootView.findViewById(R.id.title_back_btn1).setOnClickListener(onclick);
		View btn = m_rootView.findViewById(R.id.privatemsg_btn);
		btn.setOnClickListener(onclick);
		// When the "minoritystatus" setting is on, the private message button stays in the layout
		// but is hidden.
		boolean status = ConfMgr.getBoolValue("appconfig", "minoritystatus", false);
		if (status) {
			btn.setVisibility(View.INVISIBLE);
		}
		m_rootView.findViewById(R.id.portrait_layout).setOnClickListener(onclick);
		m_rootView.findViewById(R.id.user_header).setOnClickListener(onclick);
		m_rootView.findViewById(R.id.user_header1).setOnClickListener(onclick);
		imageWorker = new ImageWorker(this, 200, 200);
		refresh();
	}
	/**
	 * The cached fields are drawn first so the page is not empty while the requests run. Counts
	 * are drawn early only on one's own profile; other users' counts wait for requestUserInfo.
	 */
	public void refresh(){
		inituserstatus();
		requestUserInfo();
		if (useritem.id == ModMgr.getUserMgr().getUserID()) {
			setusersocial();
		}
		requestFollowStatus();
	}
	// 请求关注状态
	void requestFollowStatus() {
		// No follow state is requested when logged out or when viewing one's own profile, so
		// followstauts keeps its passed value.
		if (ModMgr.getUserMgr().isLogin() == false) { return; }
		final int uid = ModMgr.getUserMgr().getUserID();
		if (uid == useritem.id) { return; }
		MessageManager.Runner runner = new MessageManager.Runner() {
			public void call() {
				final String ret = HttpSession.getString("http://api.example/community/social.php?act=getfowllowstatus&from=" + uid + "&to=" + useritem.id
						+ "&" + UrlManagerUtils.getUrlSuffix());
				// 1 是关注
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					// Runs on the message thread through syncRun because it changes views. An
					// empty reply leaves the state untouched. Only "1" marks the user as followed
					// and redraws the buttons; any other reply sets 0 without redrawing.
					public void call() {
						if (TextUtils.isEmpty(ret) == true) { return; }
						if (("1").equals(ret)) {
							useritem.followstauts = 1;
							setfollowstatus();
						} else {
							useritem.followstauts = 0;
						}
					}
				});
			}
		};
		// The HTTP call runs on the pool thread, never on the UI thread.
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
	}
	void requestUserInfo() {
		SocialMgr.getInstance().fetchUserInfo(useritem, new ResultDelegate() {
			public void onResult(boolean bsuccess) {
				if (bsuccess) {
					inituserstatus();
					setusersocial();
				} else {
					BaseToast.show("获取用户信息失败");
				}
			}
		});
	}
	void setusersocial() {
		if (ModMgr.getUserMgr().getUserID() == useritem.id) {
			// Stored baseline of the signed-in user's fan count, with -1 when none is stored.
			// Example: baseline 10 and 13 fetched fans show "+3" and store 13; no baseline and 5
			// fans show "+6" and store 5. Nothing changes when the count has not grown.
			int oldnum = ConfMgr.getIntValue("appconfig", "fans_num", -1);
			if (useritem.fannum > oldnum) {
				TextView newfans = (TextView) m_rootView.findViewById(R.id.newfans);
				newfans.setText("+" + (useritem.fannum - oldnum));
				newfans.setVisibility(View.VISIBLE);
				ConfMgr.setIntValue("appconfig", "fans_num", useritem.fannum, false);
			}
		}
		((TextView) m_rootView.findViewById(R.id.fannum)).setText(useritem.fannum+"");
		((TextView) m_rootView.findViewById(R.id.follownum)).setText(useritem.follownum+"");
		((TextView) m_rootView.findViewById(R.id.agenum)).setText(useritem.getFuTime());
	}
	void inituserstatus() {
		ImageView titlemoreDrawable = (ImageView) m_rootView.findViewById(R.id.title_more_btn);
		ImageView btn = (ImageView) m_rootView.findViewById(R.id.privatemsg_btn);
		// On one's own profile the name and picture always come from UserMgr, replacing any
		// fetched values, which is why the observer callbacks call this method.
		if (ModMgr.getUserMgr().getUserID() == useritem.id) {
			titlemoreDrawable.setImageResource(R.drawable.userset);
			btn.setVisibility(View.INVISIBLE);
			useritem.name = ModMgr.getUserMgr().getUserName();
			useritem.upic = ModMgr.getUserMgr().getUserPicUrl();
		}
		TextView title_text = (TextView) m_rootView.findViewById(R.id.title_text);
		title_text.setText("社员ID:" + useritem.id);
		if (TextUtils.isEmpty(useritem.name) == false) {
			TextView user_name_tv = (TextView) m_rootView.findViewById(R.id.user_name_tv);
			user_name_tv.setText(useritem.name);
		}
		if (TextUtils.isEmpty(useritem.upic) == false) {
			final ImageView iv = (ImageView) m_rootView.findViewById(R.id.userpanelbk);
			iv.setTag(useritem.upic);
			imageWorker.loadImage("", useritem.upic, iv);
			
			final ImageView iv2 = (ImageView) m_rootView.findViewById(R.id.user_header);
			iv2.setTag(useritem.upic);
			imageWorker.loadImage("", useritem.upic, iv2);

			final ImageView iv3 = (ImageView) m_rootView.findViewById(R.id.user_header1);
			iv3.setTag(useritem.upic);
			imageWorker.loadImage("", useritem.upic, iv3);
		}
		// A stat of 1 shows the forbidden marker; this method never hides it again.
		if (useritem.stat==1){
			m_rootView.findViewById(R.id.user_forbid).setVisibility(View.VISIBLE);
		}
		int admintype=useritem.admintype;
		View vip = m_rootView.findViewById(R.id.vip);
		// The VIP marker is set both ways, so a fresh fetch can show it or hide it.
		if (useritem.bvip ==  true) {
			vip.setVisibility(View.VISIBLE);
		} else {
			vip.setVisibility(View.INVISIBLE);	
		}
	}
	/**
	 * The callback enables the controls again whatever the outcome. On failure followstauts and
	 * the button states stay as they were.
	 */
	void followuser(final boolean bfollow) {
		SocialMgr.getInstance().followuser(bfollow, useritem, new ResultDelegate() {
			public void onResult(boolean bsuccess) {
				followbtn.setClickable(true);
				followbtn1.setClickable(true);
				if (bsuccess) {
					if (bfollow) {
						useritem.followstauts = 1;
						BaseToast.show("关注成功");
					} else {
						useritem.followstauts = 0;
						BaseToast.show("取消关注成功");
					}
					setfollowstatus();
				}
			}
		});
	}
	/**
	 * A followed user gets a selected icon button and no text button; otherwise the text button is
	 * shown as the follow prompt.
	 */
	void setfollowstatus() {
		if (useritem.followstauts == 1) {
			followbtn.setSelected(true);
			followbtn1.setVisibility(View.INVISIBLE);
		} else {
			followbtn.setSelected(false);
			followbtn1.setVisibility(View.VISIBLE);
		}
	}
}
