/*
 * Shows a password screen. When the entered text equals the minoritypassword config value, it
 * calls setRightPass on MainActivity and closes; otherwise it shows an error tip and stays open.
 */
package com.zenbedor.konking;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.ui.lib.PsdEditText;

public class MinorityActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final View view = View.inflate(this, R.layout.minority_activity, null);
		setContentView(view);

		super.onCreate(savedInstanceState);

		PsdEditText psdEditText = (PsdEditText) view.findViewById(R.id.pwdview);
		psdEditText.initStyle(R.drawable.edit_bg, 4, 0.33F,
				R.color.comiclibtext2,R.color.comiclibtext2, 20);
		// Runs once input is finished; each wrong entry only updates the tip text.
		psdEditText.setOnTextFinishListener(new PsdEditText.OnTextFinishListener() {
			@Override
			public void onFinish(String str) {
				if( ConfMgr.getStringValue("appconfig", "minoritypassword", "").equals(str) )
				{
					MainActivity.getInstance().setRightPass();
					MinorityActivity.this.finish();
				}
				else
				{
					TextView tv = (TextView)view.findViewById(R.id.inputtip);
					tv.setText("密码输入错误");
				}
					
			}

		});

		// Focuses the field so input can begin at once.
		psdEditText.setfocus();
	}
}
