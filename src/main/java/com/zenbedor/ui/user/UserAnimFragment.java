/*
 * Hosts an AnimLibWaterfall list filtered by a key that is passed through the fragment arguments,
 * so the key survives recreation. newInstance stores the key only when it is non-empty.
 * onCreateView reads it back and builds the waterfall in "mine" mode with setzone(true).
 */
package com.zenbedor.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.konking.R;
import com.zenbedor.ui.waterfall.AnimLibWaterfall;

public class UserAnimFragment extends Fragment {
	private AnimLibWaterfall mWaterfall;
	private String key;

	public static final UserAnimFragment newInstance(String key){
		UserAnimFragment f = new UserAnimFragment();
		if (!TextUtils.isEmpty(key)) {
			Bundle args = new Bundle(1);
			args.putString("key", key);
			f.setArguments(args);
		}
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			key = args.getString("key");
		}
		View view = inflater.inflate(R.layout.userfutu_fragment, container, false);
		mWaterfall = new AnimLibWaterfall(key);
		mWaterfall.createView(view, "mine",getActivity());
		mWaterfall.setzone(true);

		return view;
	}

	/**
	 * Only takes effect if called before onCreateView, and a key present in the arguments
	 * overrides it.
	 */
	public void setKey(String key){
		this.key = key;
	}
	/**
	 * Valid only between onCreateView and onDestroy, since mWaterfall is null outside that span.
	 */
	public void executeScrollTop(){
		mWaterfall.executeScrollTop();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		mWaterfall.destroy();
		mWaterfall = null;
	}
	
}
