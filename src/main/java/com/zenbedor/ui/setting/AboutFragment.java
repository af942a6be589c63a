/*
 * Inflates the about layout, wires the back button to close the page, and fills the version line
 * from AppInfo. It reports page start and end to MobclickAgent as the page resumes and pauses.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * "About" page of the settings: the app's version and channel.
 */
public class AboutFragment extends BaseSwipeFragment {
	public final static String Tag = "AboutFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_fragment, container, false);
		BaseImageView btn = (BaseImageView) view.findViewById(R.id.returnbtn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		TextView version = (TextView) view.findViewById(R.id.version);
		// The channel is added in full-width brackets only when it is set. For example, version 12
		// with channel x reads 版本：12（x）, and with no channel just 版本：12.
		version.setText("版本：" + AppInfo.VERSION_CODE + (AppInfo.CHANNEL == null ? "" : "（" + AppInfo.CHANNEL + "）"));
		return view;
	}

	@Override
	public void Resume() {
		super.Resume();
		// Start and end are paired under the same Tag, so the analytics library can time how long
		// the page was shown.
		MobclickAgent.onPageStart(Tag);
	}

	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag);
	}
}
