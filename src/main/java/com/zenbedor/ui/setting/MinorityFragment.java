/*
 * Shows whether youth mode is on, read from the "minoritystatus" flag in the "appconfig" config
 * (false when absent), and opens SetMinorityFragment to change it. The status label and button
 * text are set when the view is created and again on every Resume, so a change made on the next
 * screen shows once the user returns.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.lib.FragmentControl;

public class MinorityFragment extends BaseSwipeFragment {
	public final static String Tag = "MinorityFragment";
	View rootview;
  
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.setbtn){
				// The value passed on is 2 when youth mode is currently on and 0 when it is off.
				int value = 0;
				if(ConfMgr.getBoolValue("appconfig","minoritystatus",false)){
					value = 2;
				}
				FragmentControl.getInstance().showMainFrag(SetMinorityFragment.newInstance(value, ""),"SetMinorityFragment");
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.minority_fragment, parent, false);
		((BaseImageView)rootview.findViewById(R.id.returnbtn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		TextView setbtn =(TextView) rootview.findViewById(R.id.setbtn);
		setMinoStatus(ConfMgr.getBoolValue("appconfig","minoritystatus",false));
		setbtn.setOnClickListener(onclick);
		
		return rootview;
	}
	
    /**
     * false shows the not-enabled label with an enable button, and true shows the enabled label
     * with a disable button. rootview must already be inflated.
     */
    void setMinoStatus(boolean status){
    	TextView statustext =(TextView) rootview.findViewById(R.id.status_text);
    	TextView setbtn =(TextView) rootview.findViewById(R.id.setbtn);
    	if(status == false){
    		statustext.setText("未开启");
    		setbtn.setText("开启青少年模式");
    	}
    	else{
    		statustext.setText("已开启");
    		setbtn.setText("关闭青少年模式");
    	}
    	
    }
	
	@Override
	public void Resume() {
		super.Resume();
		setMinoStatus(ConfMgr.getBoolValue("appconfig","minoritystatus",false));

	}

}
