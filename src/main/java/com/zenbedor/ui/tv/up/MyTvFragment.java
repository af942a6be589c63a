/*
 * Hosts a TVlibFragment as a child in R.id.container and gives it the signed-in user's id as its
 * key. A new child is added only on a fresh start; after a restore, the fragment manager brings
 * the old child back and only the key is set again.
 */
package com.zenbedor.ui.tv.up;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.tv.TVlibFragment;

/**
 * "我的一起看": the signed-in user's own TV rooms, shown after a video has been added to one.
 * The list is the TV library keyed by the user's id.
 */
public class MyTvFragment extends BaseSwipeFragment {
	public static final String Tag = "MyTvFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mytv_fragment, container, false);
		((TextView) view.findViewById(R.id.tv_Title)).setText("我的一起看");
		view.findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		if (savedInstanceState == null) {
			TVlibFragment lib = new TVlibFragment();
			// The key must be set before the child is added, because the child reads it once when
			// it builds its request.
			lib.setKey("" + ModMgr.getUserMgr().getUserID());
			getChildFragmentManager().beginTransaction().add(R.id.container, lib).commit();
		} else {
			// The restored child comes back through its no-argument constructor with strKey empty,
			// so the user id is set on it again here.
			Object restored = getChildFragmentManager().findFragmentById(R.id.container);
			if (restored instanceof TVlibFragment) {
				((TVlibFragment) restored).setKey("" + ModMgr.getUserMgr().getUserID());
			}
		}
		return view;
	}
}
