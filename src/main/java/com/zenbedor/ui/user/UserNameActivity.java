/*
 * Lets the signed-in user change their nickname. The screen shows the current name and a coin-cost
 * tip, and checks the typed name before passing it to SocialMgr, which reports back through
 * onResult. A brequesting flag is raised on submit and cleared on any validation failure and in
 * onResult, so only one rename request is outstanding at a time. A successful rename closes the
 * screen.
 */
package com.zenbedor.ui.user;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.BaseFragmentActivity;
import com.zenbedor.konking.R;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.setting.VipInfoActivity;

public class UserNameActivity extends  BaseFragmentActivity implements ResultDelegate {
    UserItem useritem  ;
    /**
     * Used only to build the cost tip text; no check or payment here reads it.
     */
    int needscore = 50 ;
    boolean brequesting ;
    /**
     * One listener serves three views, told apart by view ID: back, submit and the VIP button.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.returnbtn) {
                finish() ;
            }else if(v.getId() == R.id.tv_Right) {
                if (brequesting)
                    return;
                // Set before validation, so each early return below has to clear it again, or the
                // submit button would stay dead.
                brequesting = true ;
                String name = ((EditText)findViewById(R.id.nameedit)).getText().toString() ;
                if (TextUtils.isEmpty(name)){
                    brequesting = false ;
                    BaseToast.show("名字不能为空");
                    return;
                }
                // The limit counts Java chars: a 31-character name is rejected and a 30-character
                // name is sent.
                if (name.length() > 30) {
                    brequesting = false ;
                    BaseToast.show("名字过长,请重新命名");
                    return;
                }
                // The result comes back asynchronously through onResult, which clears brequesting.
                SocialMgr.getInstance().changeUserName(name,UserNameActivity.this);

            }else if (v.getId() == R.id.vipbtn) {
                Intent intent = new Intent(UserNameActivity.this, VipInfoActivity.class);
                startActivity(intent);
            }
        }
    } ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.username_fragment);
        ((ImageView)findViewById(R.id.returnbtn)).setOnClickListener(onclick);
        TextView title = ((TextView)findViewById(R.id.headtitle)) ;
        title.setText("修改昵称");
        findViewById(R.id.tv_Right).setOnClickListener(onclick);
        // The current name is taken from the user manager once, when the screen is created, and is
        // not refreshed afterwards.
        useritem = ModMgr.getUserMgr().getUserItem() ;
        ((TextView)findViewById(R.id.oldname)).setText( "昵称:"+useritem.name );
        TextView tip = (TextView)findViewById(R.id.tip);
        tip.setText("本次修改昵称需要消耗"+needscore+"个金币") ;
        findViewById(R.id.vipbtn).setOnClickListener(onclick);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    
    @Override
    public void onResult(boolean bSuccess) {
        // Cleared on both outcomes, so a failed rename can be retried with the same button.
        brequesting = false;
        if (bSuccess) {
            BaseToast.show("改名成功(若没生效可以重新登录下)");
            finish();
        }
        else {
            BaseToast.show("改名失败,请稍后再试");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }



}
