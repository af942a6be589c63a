/*
 * Runs a phone-number login and phone-binding screen: the user asks for an SMS code, enters it,
 * and the activity then either logs in or binds the number to the current account. Every network
 * step is a GET built by string concatenation and run on a KwThreadPool worker. Its reply is
 * handed back through MessageManager.syncRun, where views and toasts are updated. The steps must
 * run in order: requestcode stores phonenum, identifycode checks the code against that number, and
 * only then does loginfromphone or bindphone run. The bBind flag, set once in onCreate, picks
 * which branch every reply takes.
 */
package com.zenbedor.konking;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PhLoginActivity extends Activity {
    private static final String TAG = "PhLoginActivity";

    /**
     * Disabled while a code request is pending. Every failure branch of requestcode re-enables it,
     * while an OK reply leaves it disabled so the same request is not sent twice.
     */
    Button getcodebtn;
    /**
     * The number the last code request was sent for. identifycode and notifySuccess read this
     * field rather than the input box, so editing the box after requesting does not change what is
     * verified.
     */
    String phonenum;
    /**
     * Blocks a second verification while one is in flight. It stays true after a successful check
     * until the follow-up login or bind reply arrives.
     */
    boolean brequesting;
    /**
     * True when the intent extra para equals bind; it switches both the URLs and the reply values
     * that are checked.
     */
    boolean bBind=false;

    View.OnClickListener onclick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.returnbtn){
                PhLoginActivity.this.finish();
            } else if(view.getId()==R.id.getinfo){
                String str=((EditText)findViewById(R.id.phonenum)).getText().toString();
                // Accepts exactly 11 digits; a 10-digit entry, or one containing a space, fails
                // and no request is sent.
                if(TextUtils.isEmpty(str)||str.length()!=11||!StringUtils.isNumeric(str)){
                    BaseToast.show("请输入正确的手机号码");
                    return;
                }
                ((TextView)findViewById(R.id.tip3)).setText("");
                // The tip line is cleared just above and the button is locked here before the
                // request starts; requestcode unlocks it on any failure.
                getcodebtn.setEnabled(false);
                requestcode(str);
            } else if(view.getId()==R.id.ok){
                String code=((EditText)findViewById(R.id.infotv)).getText().toString();
                // A non-empty phonenum shows that a code was already requested; without it there
                // is no number to verify against.
                if(TextUtils.isEmpty(code)||!StringUtils.isNumeric(code)||TextUtils.isEmpty(phonenum)){
                    BaseToast.show("请输入正确的验证码");
                    return;
                }
                identifycode(code);
            }

        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonelogin_activity);
        String para= getIntent().getStringExtra("para");
        TextView tv_title=((TextView)findViewById(R.id.tv_Title));
        tv_title.setText("手机号登录");
        // When para is bind, the screen switches to binding mode with a one-account-per-number
        // hint and a different title.
        if(!TextUtils.isEmpty(para)&&para.equals("bind")){
            bBind=true;
            ((TextView)findViewById(R.id.tip3)).setText("每个手机号只能绑定一个账号");
            tv_title.setText("绑定手机号");
        }
        findViewById(R.id.returnbtn).setOnClickListener(onclick);
        getcodebtn=(Button)findViewById(R.id.getinfo);
        getcodebtn.setOnClickListener(onclick);
        findViewById(R.id.ok).setOnClickListener(onclick);
    }
    void requestcode(final String phonenum){
        this.phonenum=phonenum;
        MessageManager.Runner run=new MessageManager.Runner() {
            @Override
            public void call()
            {
                StringBuilder spl=new StringBuilder();
                spl.append("http://api.example/php/");
                spl.append("login.php?act=");
                spl.append("phone&type=send&phone=");
                spl.append(phonenum);
                // Only login requests carry log=1; bind requests leave it out.
                if(!bBind)
                    spl.append("&log=1&");

                spl.append("&logindid=");
                // The device id falls back from DEVICE_ID_REAL to MAC_ADDR and then to the Android
                // ID prefixed with a_, so when the first two are empty and the Android ID is abc,
                // the value sent is a_abc.
                String logindid= DeviceInfo.DEVICE_ID_REAL;
                if(TextUtils.isEmpty(logindid)){
                    logindid=DeviceInfo.MAC_ADDR;
                }
                if(TextUtils.isEmpty(logindid)){
                    logindid="a_"+DeviceInfo.getAndroidID();
                }
                spl.append(logindid);
                spl.append("&");
                spl.append(UrlManagerUtils.getUrlSuffix());
                // Blocking GET on the worker thread; an empty result is treated as a failed
                // request.
                final String ret= HttpSession.getString(spl.toString());
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if(TextUtils.isEmpty(ret)){
                            getcodebtn.setEnabled(true);
                            BaseToast.show("获取验证码失败");
                            return;
                        }
                        Map<String, String> map= JsonUtils.jsonToMap(ret);
                        if(map==null){
                            getcodebtn.setEnabled(true);
                            BaseToast.show("获取验证码失败");
                            return;
                        }
                        // The Message field decides the outcome, and a missing or empty value
                        // counts as failure.
                        String tip = map.get("Message");
                        if (TextUtils.isEmpty(tip)) {
                            getcodebtn.setEnabled(true);
                            BaseToast.show("获取验证码失败");
                        } else {

                            if(!bBind) {
                                // In login mode, nouser ends the attempt with a hint, while
                                // loginsuc skips the code step and goes straight to
                                // loginfromphone.
                                if (tip.equals("nouser")) {
                                    getcodebtn.setEnabled(true);
                                    ((TextView) findViewById(R.id.tip3)).setText("该手机号码没有绑定用户，不能登录哦");
                                    BaseToast.show("该手机号码没有绑定用户，不能登录哦");
                                    return;
                                } else if (tip.equals("loginsuc")) {
                                    loginfromphone(phonenum);
                                    return;
                                }
                            }else{
                                // In bind mode, alreadybind stops the flow because the number
                                // already belongs to an account.
                                if (tip.equals("alreadybind")) {
                                    getcodebtn.setEnabled(true);
                                    BaseToast.show("该手机号码已经绑定了账号哦");
                                    return;
                                }
                            }

                            // OK means the code was sent: the button stays disabled and the user
                            // must now type the code. Any other non-empty message is shown as it
                            // is and the button is re-enabled.
                            if(tip.equals("OK")){
                                PhLoginActivity.this.phonenum=phonenum;
                                BaseToast.show("获取验证码成功，请输入【轻音社】验证码");
                            }else{
                                getcodebtn.setEnabled(true);
                                BaseToast.show(tip);
                            }
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, run);
    }
    void identifycode(final String code){
        // Returns silently while an earlier verification, or its follow-up call, is still pending.
        if(brequesting)    return ;
        brequesting=true;
        MessageManager.Runner theRunnable = new MessageManager.Runner() {
            @Override
            public void call(){

                // Sends the stored phonenum together with the entered code.
                String url="http://api.example/php/"+"login.php?act=phone&type=vertify&phone="+phonenum+"&code="+code+"&"+UrlManagerUtils.getUrlSuffix();
                final String ret=HttpSession.getString(url);
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if(TextUtils.isEmpty(ret)){
                            brequesting=false;
                            BaseToast.show("验证失败");
                            return;
                        }
                        Map<String, String> map= JsonUtils.jsonToMap(ret);
                        if(map==null){
                            brequesting=false;
                            BaseToast.show("验证失败");
                            return;
                        }
                        String retcode = map.get("RetCode");
                        // RetCode 200 means the code matched. The number is then logged in, or
                        // bound to the signed-in user's id, and brequesting stays set until that
                        // call replies.
                        if(!TextUtils.isEmpty(retcode)&&retcode.equals("200")){
                            if(!bBind)
                                loginfromphone(phonenum);
                            else {
                                UserItem ui=ModMgr.getUserMgr().getUserItem();
                                bindphone(phonenum,ui.id);
                            }
                            BaseToast.show("验证成功");
                        }else {
                            brequesting=false;
                            // For any other RetCode the server's Msg is shown and a new attempt is
                            // allowed.
                            BaseToast.show(map.get("Msg"));
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, theRunnable);


    }
    /**
     * Binds phonenum to userid on the server and, on success, copies the number into the cached
     * user item.
     */
    void bindphone(final String phonenum,final int userid){

        MessageManager.Runner run=new MessageManager.Runner() {
            @Override
            public void call()
            {
                StringBuilder spl=new StringBuilder();
                spl.append("http://api.example/php/");
                spl.append("login.php?act=");
                spl.append("bindphone&phone=");
                spl.append(phonenum);
                spl.append("&userid=");
                spl.append(userid);
                spl.append("&");
                spl.append(UrlManagerUtils.getUrlSuffix());

                final String ret= HttpSession.getString(spl.toString());
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // Cleared first so that every reply, good or bad, allows verification
                        // again.
                        brequesting=false;
                        if(TextUtils.isEmpty(ret)){
                            BaseToast.show("绑定失败");
                            return;
                        }
                        Map<String, String> map= JsonUtils.jsonToMap(ret);
                        if(map==null){
                            BaseToast.show("绑定失败");
                            return;
                        }
                        // The success field decides: OK binds and closes the screen, already means
                        // the number is taken, and anything else is a failure.
                        String retcode = map.get("success");

                        if(!TextUtils.isEmpty(retcode)&&retcode.equals("OK")){
                            ModMgr.getUserMgr().getUserItem().phone=phonenum;
                            BaseToast.show("绑定成功");
                            finish();
                        } else if(!TextUtils.isEmpty(retcode)&&retcode.equals("already")){
                            BaseToast.show("该手机号已经绑定了账号");
                        } else {
                            BaseToast.show("绑定失败");
                        }

                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, run);

    }
    /**
     * Logs in by phone: the number is wrapped as JSON, encrypted with EasyAES and URL-encoded
     * before it goes into the data parameter.
     */
    void loginfromphone(final String phonenum){
        MessageManager.Runner theRunnable = new MessageManager.Runner() {
            @Override
            public void call(){
                HashMap<String, String> map_data = new HashMap<String, String>();
                map_data.put("phone",phonenum);
                String data = "";
                try {
                    // URL-encoding keeps the encrypted text intact inside the query. Every Java
                    // runtime must support utf-8, so the catch does not fire in practice; if it
                    // did, data would stay empty.
                    data = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(map_data)), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                StringBuilder spl=new StringBuilder();
                spl.append("http://api.example/php/");
                spl.append("login.php?act=");
                spl.append("phonelogin&data=");
                spl.append(data);
                spl.append("&logindid=");
                String logindid= DeviceInfo.DEVICE_ID_REAL;
                if(TextUtils.isEmpty(logindid)){
                    logindid=DeviceInfo.MAC_ADDR;
                }
                if(TextUtils.isEmpty(logindid)){
                    logindid="a_"+DeviceInfo.getAndroidID();
                }
                spl.append(logindid);
                spl.append("&");
                spl.append(UrlManagerUtils.getUrlSuffix());

                final String ret= HttpSession.getString(spl.toString());
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // Cleared before parsing so the code screen can be used again after any
                        // outcome.
                        brequesting = false;

                        if(TextUtils.isEmpty(ret)) {
                            notifyFail(1);
                            return;
                        }
                        Map<String, String> map= JsonUtils.jsonToMap(ret);
                        if(map==null){
                            notifyFail(1);
                            return;
                        }
                        String rc = map.get("success");
                        // success is compared case-insensitively, so ok and OK both count.
                        if(!TextUtils.isEmpty(rc)&&rc.toLowerCase().equals("ok"))
                        {
                            // The result field holds a nested JSON object whose string values fill
                            // a new UserItem.
                            Map<String, String> jo= JsonUtils.jsonToMap(map.get("result"));
                            UserItem ui = new UserItem();
                            String tmp;
                            tmp= jo.get("id");
                            // When a value is present but not numeric, id falls back to 0 and type
                            // to 2; missing keys leave the UserItem defaults.
                            if(tmp!=null)
                                ui.id=StringUtils.String2Int(tmp, 0);
                            tmp= jo.get("uname");
                            if(tmp!=null)
                                ui.name=tmp;
                            tmp= jo.get("pic");
                            if(tmp!=null)
                                ui.upic=tmp;
                            tmp= jo.get("type");
                            if(tmp!=null)
                                ui.loginType= StringUtils.String2Int(tmp, 2);
                            tmp= jo.get("phone");
                            if(tmp!=null)
                                ui.phone=tmp;
                            // Only type, id, name and picture are passed on. The phone saved
                            // afterwards comes from the phonenum field.
                            notifySuccess(ui.loginType, ui.id, ui.name, ui.upic);
                        }
                        else if(!TextUtils.isEmpty(rc)&&rc.equals("noexist")){
                            // noexist maps to status 2, the unbound-number message; every other
                            // reply is status 1.
                            notifyFail(2);
                        } else{
                            notifyFail(1);
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, theRunnable);
    }
    /**
     * Status 1 is a generic login failure and 2 is an unbound number; any other value shows
     * nothing.
     */
    void notifyFail(int status){
        if (status == 1)
        {
            BaseToast.show("登录失败,请稍后再试");
        }
        else if (status == 2)
        {
            BaseToast.show("登录失败,该手机号没有绑定账号");
        }
    }

    /**
     * Hands the profile to the user manager, records the number from the phonenum field set in
     * requestcode, then closes the screen.
     */
    void notifySuccess( int loginType, final int id, String name, final String upic ){
        ModMgr.getUserMgr().onSuccess(loginType, id, name, upic);
        ModMgr.getUserMgr().setPhone(phonenum);
        BaseToast.show("登录成功");
        PhLoginActivity.this.finish();

    }
}
