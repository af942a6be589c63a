/*
 * Shows a user's fans or followed users in a waterfall list. The launching intent must carry a
 * "user" bundle that holds a serialized UserItem and an Integer "type". Type 0 titles the screen
 * fans and type 1 following, and both values are passed to UserWaterfall, which builds the list
 * inside the root view.
 */
package com.zenbedor.ui.user;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.konking.BaseFragmentActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.waterfall.UserWaterfall;

public class FansActivity extends BaseFragmentActivity
{
	UserWaterfall userWaterfall;

	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_fragment);
		

		Intent intent = getIntent();
		// A missing "user" bundle makes the reads below throw, so callers must supply it.
		Bundle data = intent.getBundleExtra("user");
		UserItem user = (UserItem) data.getSerializable("user");
		// Unboxing to int throws if "type" is absent.
		type = (Integer) data.getSerializable("type");
		TextView headtitle = (TextView) findViewById(R.id.headtitle);
		// Types other than 0 and 1 keep the layout's default title.
		if (type == 0)
			headtitle.setText("粉丝");
		else if (type == 1)
			headtitle.setText("关注");
		userWaterfall = new UserWaterfall(type, user, this);
		userWaterfall.createView(findViewById(R.id.root));
		
		
		((BaseImageView) findViewById(R.id.returnbtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Only stores the intent; the title and list are not rebuilt from it.
		setIntent(intent);
	}

	private void getIntentData(Intent intent)
	{
	}




	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
