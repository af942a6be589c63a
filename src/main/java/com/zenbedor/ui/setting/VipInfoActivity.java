/*
 * Builds the page in onCreate by adding a new VipInfoFragment to R.id.container of the picpreview
 * layout, then hands over the optional source before the fragment is committed.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zenbedor.konking.BaseFragmentActivity;
import com.zenbedor.konking.R;

/**
 * Opens the VIP page (VipInfoFragment) from any screen. The optional extra "source" names the
 * place it was opened from and is reported when a VIP purchase goes through; closing the page
 * finishes this activity.
 */
public class VipInfoActivity extends BaseFragmentActivity {
	VipInfoFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picpreview_activity);
		fragment = new VipInfoFragment();
		// The fields are set before the transaction, so the fragment holds them from its first
		// callback.
		fragment.bInFragmentControl = false;
		String source = getIntent().getStringExtra("source");
		// When the extra is missing, strSource keeps the fragment's own default.
		if (source != null) {
			fragment.strSource = source;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.container, fragment);
		transaction.commit();
	}
}
