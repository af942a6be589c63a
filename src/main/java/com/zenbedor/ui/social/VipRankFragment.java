/*
 * Fragment for the VIP ranking screen. onCreateView inflates the layout, logs an openviprank
 * analytics event and wires the vipshow button, which sends logged-out users to login and
 * otherwise opens VipInfoFragment. The ranking list itself is built later, in loadData, from the
 * root view saved in onCreateView. Resume and Pause bracket page-time tracking under Tag, and
 * onDestroy destroys the waterfall.
 */
package com.zenbedor.ui.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.App;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseFragment;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.setting.VipInfoFragment;
import com.zenbedor.ui.waterfall.VipUserWaterfall;
import com.umeng.analytics.MobclickAgent;

public class VipRankFragment extends BaseFragment {

	public static final String Tag = "VipRankFragment";
	private VipUserWaterfall mWaterfall;
	private String key;
	 View rootview;
	 boolean bload = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.viprank_fragment, container,
				false);
		rootview = rootView;
		MobclickAgent.onEvent(App.getInstance(), "openviprank");
		rootview.findViewById(R.id.vipshow).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(ModMgr.getUserMgr().isLogin()==false){
							ModMgr.getUserMgr().Login(getActivity());
							return ;
						}
						FragmentControl.getInstance().showMainFrag(
								new VipInfoFragment(), "VipInfoFragment");
					}
				});
		return rootView;
	}

	@Override
	public void loadData() {
		// bload ensures the waterfall is created only once per fragment. It needs rootview, so
		// this must run after onCreateView.
		if (!bload) {
			bload = true;
			mWaterfall = new VipUserWaterfall(getActivity());
			mWaterfall.createView(rootview);
		}
	}
	
	
	public void setKey(String key) {
		this.key = key;
	}


	
	@Override
	public void Resume() {
		super.Resume();
		// Starts page-time tracking under Tag, which Pause ends with onPageEnd.
		MobclickAgent.onPageStart(Tag); // 统计页面
	}

	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The waterfall exists only if loadData ran, hence the null check before destroying it.
		if (mWaterfall != null) {
			mWaterfall.destroy();
			mWaterfall = null;
		}
	}
	
}
