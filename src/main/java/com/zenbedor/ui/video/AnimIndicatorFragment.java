/*
 * Hosts the short-video tabs and the controls layered over them: a floating upload button and a
 * reward-ad panel. supplyTabs shows four tabs once TimeControl reports more than 3600, and only
 * the short-video tab otherwise. Tapping the floating button opens an upload-choice dialog for
 * logged-in users, or a login prompt for everyone else. A single shared listener handles the
 * dialog buttons and the reward panel views by view id. A static instance is published once the
 * view exists, and each tab selection saves the current tab and asks that tab's fragment to load
 * its data.
 */
package com.zenbedor.ui.video;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.mod.music.TimeControl;
import com.zenbedor.ui.common.IndicatorFragment;
import com.zenbedor.ui.emo.UploadEmoActivity;
import com.zenbedor.ui.lib.BaseFragment;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.tv.TVlibFragment;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.upload.AnimHotFragment;
import com.zenbedor.ui.video.upload.UploadAnimFragment;

import java.util.List;

public class AnimIndicatorFragment extends IndicatorFragment {
	
	public static final String Tag = "AnimIndicatorFragment";
	/**
	 * Stays null until onCreateView has run at least once, so getInstance callers must handle
	 * null.
	 */
	private static AnimIndicatorFragment instance;
	/**
	 * A new dialog is built on each floating-button tap and replaces the previous reference. The
	 * shared listener dismisses it before navigating away.
	 */
	Dialog uptipdialog;	
	/**
	 * Read here against the configured upload limit; nothing in this class increments it.
	 */
	public int curUploadPicNum=0;
	public int curUploadAnimNum=0;
	private boolean binitdata = false;	
	
	/**
	 * Used both by views inside the upload dialog and by the reward panel in the root view, so it
	 * branches on the id of the tapped view.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.uploadanim) {
				if (uptipdialog != null) {
					uptipdialog.dismiss();
				}
				// The limit comes from config and defaults to 4; a value of 0 or less turns the
				// check off. With max 4, a count of 4 shows a toast, while a count of 3 opens the
				// upload fragment.
				int max = ConfMgr.getIntValue("appconfig", "server_upload_max", 4);
				if (max > 0 && curUploadAnimNum >= max) {
					BaseToast.show("不要刷屏哦，过会儿再发布吧");
				} else {
					FragmentControl.getInstance().showMainFrag(
							new UploadAnimFragment(), "UploadAnimFragment");
				}
			} else if (id == R.id.uploadpic) {
				if (uptipdialog != null) {
					uptipdialog.dismiss();
				}
				startActivity(new Intent(getActivity(), UploadEmoActivity.class));
			}
			else if (id == R.id.rewardpanel) {
				SocialMgr.getInstance().showRewardVideo("cp", getActivity());
			} else if (id == R.id.closerewardad) {
				// INVISIBLE hides the panel but keeps its layout space.
				m_rootView.findViewById(R.id.rewardpanel).setVisibility(View.INVISIBLE);
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// super builds m_rootView, and every lookup below depends on it already existing.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		View floatbtn = m_rootView.findViewById(R.id.floatbtn); 
		View rewardpanel = m_rootView.findViewById(R.id.rewardpanel);
		// The panel and the floating button both start hidden, and nothing in this class makes
		// either of them visible.
		rewardpanel.setVisibility(View.INVISIBLE);
		rewardpanel.setOnClickListener(onclick);
		m_rootView.findViewById(R.id.closerewardad).setOnClickListener(onclick);
		floatbtn.setVisibility(View.INVISIBLE);
		floatbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ModMgr.getUserMgr().isLogin()) {
					uptipdialog = new Dialog(getActivity(), R.style.edit_AlertDialog_style);
			        uptipdialog.setContentView(R.layout.uploadtip);
			        uptipdialog.show();
			        // The content view was set before show, so the two buttons can be found and
			        // wired up here.
			        uptipdialog.findViewById(R.id.uploadpic).setOnClickListener(onclick);
			        uptipdialog.findViewById(R.id.uploadanim).setOnClickListener(onclick);
			        
			        // Both window offsets are reset to 0 and applied again so the dialog keeps its
			        // style's default position.
			        WindowManager.LayoutParams lp =  uptipdialog.getWindow().getAttributes();
			        lp.x = 0;
					lp.y = 0;
					uptipdialog.onWindowAttributesChanged(lp);
				} else {
					// The confirm button runs mLsn2 to start login; the cancel button has no
					// listener, so it only closes the dialog.
					new AlertDialog.Builder(getActivity()).setMessage("您还没有登录，是否现在登录？").setPositiveButton("确定", mLsn2).setNegativeButton("取消", null).show();
				}
			}
		});
		
		// Assigned last, so getInstance returns a fragment whose views are already wired.
		instance = this;
		return view;
	}
	
	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ModMgr.getUserMgr().Login(getActivity());
		}
	};
	
	public static AnimIndicatorFragment getInstance() {
		return instance;
	}
	
	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		// Any value from TimeControl above 60*60 = 3600 gives four tabs; a value of exactly 3600
		// or less gives only tab 0.
		if (TimeControl.getInstance().gettime() > 60*60) {
			// Tabs 0, 2 and 3 all use AnimHotFragment and differ only by the third argument: "",
			// "type_wallpaper" or "type_recent".
			tabs.add(new TabInfo(0, "短视频", "",
					AnimHotFragment.class));
			tabs.add(new TabInfo(1, "一起看", "",
					TVlibFragment.class));
			tabs.add(new TabInfo(2, "动态壁纸", "type_wallpaper",
					AnimHotFragment.class));
			tabs.add(new TabInfo(3, "最新", "type_recent",
					AnimHotFragment.class));
		} else { 
			tabs.add(new TabInfo(0, "短视频", "",
				AnimHotFragment.class));
		}
		
		// Returns 0 in both branches.
		return 0;
	}	
	
	@Override
    public void onPageSelected(int position) {
		
        super.onPageSelected(position);
        // Runs after super so that it saves mCurrentTab as the super call left it.
        ConfMgr.setIntValue("appconfig", "pic_tab", mCurrentTab,
				false);
        // The tab's fragment may not exist yet. When it does, it reloads on every selection,
        // including a return to a tab seen before.
        BaseFragment frag= (BaseFragment) mTabs.get(position).fragment;
		
		
		if (frag !=null) {
			frag.loadData();
		}
    }
}
