/*
 * Bottom-sheet dialog of actions on a user profile: cancel, report, change nickname and change
 * avatar. initDialog hides the nickname and avatar rows, and setUser shows them and hides report
 * only when the logged-in user's ID equals the given user's id. Nickname changes are blocked on a
 * day whose date matches the stored "updateusername" value, and avatar changes need VIP status or
 * enough coins.
 */
package com.zenbedor.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.user.CoinInfoActivity;
import com.zenbedor.ui.user.UserFaceActivity;
import com.zenbedor.ui.user.UserNameActivity;

public class UserMoreDialog extends Dialog {
    protected Window window = null;
    private UserItem userItem;
    View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.cancelpanel) {
				UserMoreDialog.this.dismiss();
			} else if(v.getId() == R.id.reportpanel) {
				// Reports the user set by setUser, which is null if setUser was never called.
				ReportMgr.getInst().reportUser(userItem, mContext);
				UserMoreDialog.this.dismiss();
			} else if(v.getId() == R.id.namechange) {
				KwDate date = new KwDate();
				String last = ConfMgr.getStringValue("appconfig", "updateusername", "");
				// Only reads the date; if it equals today, a toast is shown and the dialog stays
				// open.
				if(!TextUtils.isEmpty(last) && last.equals(date.today())) {
					BaseToast.show("每天只能修改一次昵称");
					return;
				}
					
				
				Intent intent = new Intent(mContext, UserNameActivity.class);
				mContext.startActivity(intent);
				UserMoreDialog.this.dismiss();

				
			} else if(v.getId() == R.id.facechange) {
				
				// Cost defaults to 30 coins. A non-VIP user with 20 coins fails the check, so this
				// dialog closes and a prompt offers recharge (mLsn2) or membership (mLsn1).
				int changefacecoin = ConfMgr.getIntValue("appconfig", "changefacecoin", 30);
				if(ModMgr.getUserMgr().vipStatus()!= 1 
						&& ModMgr.getUserMgr().getUserCoin() < changefacecoin) {
					UserMoreDialog.this.dismiss();
					new AlertDialog.Builder(mContext)
			        .setMessage("非会员用户修改头像需要消耗" + changefacecoin + "个硬币，您的硬币不足，是否要充值？").setPositiveButton("充值硬币",
			            mLsn2).setNeutralButton("开通会员", mLsn1)
			     .setNegativeButton("取消",null).show();	
				
				} else {
					Intent intent = new Intent(mContext, UserFaceActivity.class);
					mContext.startActivity(intent);	
					UserMoreDialog.this.dismiss();
				}
				
			}
			
		}
    };

	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(mContext, VipInfoActivity.class);
			mContext.startActivity(intent);
		}
		
	};
	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(mContext, CoinInfoActivity.class);
			mContext.startActivity(intent);
		}
		
	};

    

    protected Context mContext;
    
    /**
     * Call after construction: the rows it shows are created in initDialog. For a different user
     * it changes nothing, leaving the rows as initDialog set them.
     */
    public void setUser(UserItem ui) {
    	userItem = ui;
    	if(ModMgr.getUserMgr().isLogin()
    			&& userItem != null
    			&& ModMgr.getUserMgr().getUserID() == userItem.id) {
        	findViewById(R.id.namechange).setVisibility(View.VISIBLE);
        	findViewById(R.id.facechange).setVisibility(View.VISIBLE);
        	findViewById(R.id.reportpanel).setVisibility(View.GONE);
    		
    	}
    }
    /**
     * mContext is set before initDialog, and the listeners read it only when clicked.
     */
    public UserMoreDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        initDialog();
    }    
    

    public UserMoreDialog(Context context) {
        this(context, R.style.action_dialog_fullscreen);
    }

    @Override
    public void show() {
        // The animation is set right before both show and dismiss, so the window uses
        // dialogWindowAnim each time.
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

    private void initDialog() {
        setContentView(R.layout.user_more_dialog);     
        setCanceledOnTouchOutside(true);

        
        // Full width, content height, and pinned to the bottom of the screen.
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        View v = findViewById(R.id.cancelpanel);
        v.setOnClickListener(clickListener);
        
        v = findViewById(R.id.namechange);
        v.setOnClickListener(clickListener);
        v.setVisibility(View.GONE);


        v = findViewById(R.id.facechange);
        v.setOnClickListener(clickListener);
        v.setVisibility(View.GONE);

        v = findViewById(R.id.reportpanel);
        v.setOnClickListener(clickListener);


    }


}
