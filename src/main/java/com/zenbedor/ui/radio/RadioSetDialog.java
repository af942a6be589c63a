/*
 * Bottom-anchored dialog with two actions on a radio: change its cover or change its name. The
 * constructor builds the layout and wires both panels, setRadio supplies the item handed to
 * whichever activity is chosen, and show and dismiss apply the window animation before delegating
 * to Dialog.
 */
package com.zenbedor.ui.radio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenbedor.base.bean.RadioItem;
import com.zenbedor.konking.R;
import com.zenbedor.ui.radio.up.ChangeCoverActivity;
import com.zenbedor.ui.radio.up.ChangeNameActivity;

public class RadioSetDialog  extends Dialog {

	/**
	 * Stays null until setRadio is called; the click handler sends it as is.
	 */
	RadioItem			radioItem;
	protected Window window = null;
	protected Activity mContext;
	public RadioSetDialog(Activity context,int theme) {
		super(context, theme);
        this.mContext = context;
        initDialog();
	}
		
	public RadioSetDialog(Activity context) {
		this(context, R.style.action_dialog_fullscreen);
	}
	
	public void setRadio(RadioItem item)
	{
	    radioItem = item;
	}
	
	@Override
	public void show() 
	{
		// The animation is applied on every show and dismiss, so both directions use the same
		// style.
		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.show();
	}

	@Override
	public void dismiss() {
		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.dismiss();
	}
	
	/**
	 * Both actions start for result (cover 1, name 2, as PlayRadioActivity reads them), so the
	 * hosting Activity's onActivityResult gets the outcome. Without setRadio the item sent is null.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view)
		{	    
			if (view.getId() == R.id.changebkpanel) {
			    Intent intent = new Intent(mContext, ChangeCoverActivity.class);
			    Bundle mBundle = new Bundle();                      
			    mBundle.putSerializable("radioitem", radioItem);
			    intent.putExtra("radio",mBundle);
			    mContext.startActivityForResult(intent,1);
			    // The dialog closes once the chosen activity has been launched.
			    RadioSetDialog.this.dismiss();
			} else if (view.getId() == R.id.changenamepanel) {
                Intent intent = new Intent(mContext, ChangeNameActivity.class);
                Bundle mBundle = new Bundle();                      
                mBundle.putSerializable("radioitem", radioItem);
                intent.putExtra("radio",mBundle);
                mContext.startActivityForResult(intent,PlayRadioActivity.SHOW_CHANGENAME_ACTIVITY);
			    RadioSetDialog.this.dismiss();
			}
		}
	};
	
	private void initDialog() 
	{
		// The content must be set before findViewById below can find the panels.
		setContentView(R.layout.radio_set_dialog);
	      //点击外边取消
		setCanceledOnTouchOutside(true);
		// This local shadows the window field, which is only assigned in show and dismiss.
		Window window = getWindow();
		
		//宽度铺满，高度自适应
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
		//设置Dialog的位置
		WindowManager.LayoutParams lp = window.getAttributes();
		// Together with the full-width layout, this pins the dialog to the bottom edge.
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		findViewById(R.id.changebkpanel).setOnClickListener(clickListener);
		findViewById(R.id.changenamepanel).setOnClickListener(clickListener);		
	}
}
