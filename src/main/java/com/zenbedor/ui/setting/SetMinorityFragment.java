/*
 * Drives a passcode flow for the mode stored under "minoritystatus", with the step chosen by ntype
 * from the "comfirm" argument. Step 0 asks for a new passcode of at least four characters, then
 * closes itself and opens a new instance at step 1 that carries the first entry. Step 1 asks again
 * and, on a match, saves the status and passcode in ConfMgr "appconfig" and notifies IAppObserver
 * listeners with true. Step 2 checks the entry against the saved passcode and, on a match, clears
 * both values and notifies with false. Short or mismatched entries only show a message in inputtip
 * and keep the screen open.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IAppObserver;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.lib.FragmentControl;
import com.zenbedor.ui.lib.PsdEditText;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public class SetMinorityFragment extends BaseSwipeFragment{

	public static final String Tag = "SetMinorityFragment";
	View rootview;
	/**
	 * Step selector: 0 sets a new passcode, 1 confirms it, 2 turns the mode off; it stays 0 when
	 * no "comfirm" argument is given.
	 */
	int ntype=0;
	String strpassword="";
	/**
	 * The first entry, passed on to the step 1 instance; it stays "" at the other steps, since
	 * setIntent only reads it when ntype is 1.
	 */
	String stroldpassword="";
	/**
	 * Uses the caller's bundle as it is, so it must carry "comfirm" as an Integer and, for step 1,
	 * "password" as a String.
	 */
	public static final SetMinorityFragment newInstance(Bundle bundle) {
		SetMinorityFragment fragment = new SetMinorityFragment();
		fragment.setArguments(bundle);		
		return fragment;		
	}
	public static final SetMinorityFragment newInstance(int type,String oldpsd) {
		SetMinorityFragment fragment = new SetMinorityFragment();
		// The capacity of 1 is only an initial size; both entries are stored, and type is boxed to
		// an Integer that setIntent casts back.
		Bundle bundle = new Bundle(1);
		bundle.putSerializable("comfirm", type);
		bundle.putSerializable("password", oldpsd);
		fragment.setArguments(bundle);		
		return fragment;	
	}
	public void setIntent(Bundle binfo)
	{
		if(null != binfo) 
		{
			Serializable obj = binfo.getSerializable("comfirm");
			if(null != obj) 
			{
				ntype = (Integer) obj;
				if(ntype==1)
				{
					obj = binfo.getSerializable("password");
					if(null != obj) 
					{
						stroldpassword = (String)obj;
					}
				}
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// The arguments are applied before the views are built because ntype picks the button,
		// title and hint texts below.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			setIntent(bundle);
		}
		View v =  inflater.inflate(R.layout.setminority_fragment, container, false);
		rootview = v;
		BaseImageView returnimg = (BaseImageView)v.findViewById(R.id.returnbtn);
		returnimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
		TextView setbtn = (TextView)v.findViewById(R.id.setbtn);
		setbtn.setOnClickListener(onclick);
		TextView titletext = (TextView)v.findViewById(R.id.title_text);
		TextView content_text = (TextView)v.findViewById(R.id.content_text);
		PsdEditText pwedv = (PsdEditText) v.findViewById(R.id.pwdview);
		pwedv.initStyle(R.drawable.edit_bg, 4, 0.33F, R.color.comiclibtext2, R.color.comiclibtext2, 20);
		pwedv.setfocus();
		if(ntype==1)
		{
			setbtn.setText("确定");
			titletext.setText("确认密码");
			content_text.setText("再次确认所设置的独立密码");
		}else if(ntype==2)
		{
			setbtn.setText("确定");
			titletext.setText("关闭青少年模式");
			content_text.setText("请输入您设置的密码");
			v.findViewById(R.id.findtip).setVisibility(View.VISIBLE);
			// Only on the step 2 screen, a delayed run with 100 toggles the soft keyboard through
			// InputMethodManager once the view has been built.
			MessageManager.getInstance().asyncRun(100, new MessageManager.Runner() {

				@Override
				public void call() {
					InputMethodManager imm = (InputMethodManager) 	getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);  
				    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);  

				}
			});
		}
		return v;
	}
	
	View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(v.getId()== R.id.setbtn){
				PsdEditText pwdedit = (PsdEditText) rootview.findViewById(R.id.pwdview);
				// The entry is stored before the length check; a three-character entry such as
				// "123" only shows the minimum-length tip and stops here.
				strpassword = pwdedit.getText();
				if(pwdedit.getText().length()<4)
				{
					TextView tv = (TextView)rootview.findViewById(R.id.inputtip);
					tv.setText("至少设置4个数字");
					return;
				}
				if(ntype==0)
				{
					
					// Closes this step, then shows the step 1 instance under the tag
					// "SetMinorityFragment1", since Tag+1 concatenates the digit.
					close();
					SetMinorityFragment fragment = SetMinorityFragment.newInstance(1,strpassword);
					FragmentControl.getInstance().showMainFrag(fragment, Tag+1);
					
				}else if(ntype==1)
				{
					// A mismatch with the first entry shows the "passwords differ" tip and keeps
					// this screen open, so the user can retry without starting over.
					if(stroldpassword.equals(strpassword)==false)
					{
						TextView tv = (TextView)rootview.findViewById(R.id.inputtip);
						tv.setText("密码输入不一致");
						return;
					}
					// Both values are written before observers are notified, so listeners that
					// read ConfMgr in their callback see the new state.
					ConfMgr.setBoolValue("appconfig", "minoritystatus", true, false);
					ConfMgr.setStringValue("appconfig", "minoritypassword", strpassword, false);
					MobclickAgent.onEvent(getActivity(), "setminority");
					close();
					// Tells every IAppObserver registered under OBSERVER_APP that the mode is now
					// on.
					MessageManager.getInstance().syncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
						
						@Override
						public void call() {
							ob.IAppObserver_setMinoStatus(true);			
						}
					});

				}else if(ntype==2)
				{
					// Defaults to "" when no passcode is saved; since an entry must have at least
					// four characters, it can never match that empty default.
					String oldpassword = ConfMgr.getStringValue("appconfig", "minoritypassword", "");
					if(oldpassword.equals(strpassword)==false)
					{
						TextView tv = (TextView)rootview.findViewById(R.id.inputtip);
						tv.setText("密码输入不一致");
						return;
					}
					// Clears the flag and the passcode together, so a later step 0 starts from an
					// empty saved passcode.
					ConfMgr.setBoolValue("appconfig", "minoritystatus", false, false);
					ConfMgr.setStringValue("appconfig", "minoritypassword", "", false);
					close();
					// Tells every IAppObserver registered under OBSERVER_APP that the mode is now
					// off.
					MessageManager.getInstance().syncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
						
						@Override
						public void call() {
							ob.IAppObserver_setMinoStatus(false);			
						}
					});
				}
			}
		}
	};
	
	
}
