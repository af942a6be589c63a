/*
 * Swipe-closable version of the VIP ranking screen. Unlike VipRankFragment, it builds the ranking
 * waterfall immediately inside onCreateView, and it adds a return button that closes the fragment.
 * The vipshow button sends logged-out users to login and otherwise opens VipInfoFragment. Resume
 * and Pause bracket page-time tracking under Tag, and onDestroy destroys the waterfall if one was
 * created.
 */
package com.zenbedor.ui.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.setting.VipInfoFragment;
import com.zenbedor.ui.waterfall.VipUserWaterfall;
import com.umeng.analytics.MobclickAgent;

public class VipRankTipFragment extends BaseSwipeFragment {

	public static final String Tag = "VipRankTipFragment";
	private VipUserWaterfall mWaterfall;
	private String key;
	 View rootview;
	 boolean bload = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.vipranktip_fragment, container,
				false);
		rootview = rootView;
		// Called only after rootview is assigned, because createView attaches the waterfall to
		// that view.
		loadData();
		rootview.findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// close comes from BaseSwipeFragment and dismisses this fragment.
				close();
			}
		});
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
		// Because onCreateView already sets bload, any later external loadData call on the same
		// fragment does nothing.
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
		if (mWaterfall != null) {
			mWaterfall.destroy();
			mWaterfall = null;
		}
	}
	
}
