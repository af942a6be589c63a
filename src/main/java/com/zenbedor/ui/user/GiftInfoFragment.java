/*
 * Shows how many gifts the current user has received and how many are still available, and lets
 * them exchange gift points for one month of membership. onCreateView inflates the layout and
 * calls loadData once. loadData fetches vipcost and giftuse from the gift server and builds the
 * waterfall list of gifts. Each request runs on a KwThreadPool thread and hands its response to
 * MessageManager.syncRun, where the fields are updated and updateview recomputes the available
 * count as UserItem.gift minus giftuse. The exchange button checks the balance locally, asks for
 * confirmation, then calls openvip; the history button shows server text in a dialog.
 */
package com.zenbedor.ui.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.R;
import com.zenbedor.ui.lib.BaseSwipeFragment;
import com.zenbedor.ui.waterfall.GiftInfoWaterfall;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GiftInfoFragment extends BaseSwipeFragment {
    public static final String Tag = "GiftInfoFragment";
    private GiftInfoWaterfall mWaterfall;
    View rootview;
    /**
     * Guard that makes loadData's request and waterfall creation happen at most once per fragment
     * instance.
     */
    boolean bload = false;
    /**
     * Default cost until getgiftinfo returns one; the same value drives the local balance check
     * and is sent to the server as the cost.
     */
    int vipcost = 3000;
    /**
     * Gift points already spent; replaced by the server value in requestgift and raised by vipcost
     * after each successful exchange.
     */
    int giftuse = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.giftinfo_fragment, container, false);
        TextView tv = (TextView)root.findViewById(R.id.headtitle);
        tv.setText("收到的礼物");
        // rootview must be set before loadData and updateview run, because both look up views
        // through it.
        rootview = root;
        loadData();
        root.findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Shows totals from the cached UserItem straight away with giftuse still 0; requestgift's
        // callback redraws them once the server values arrive.
        updateview();
        View changebtn =  root.findViewById(R.id.changebtn);
        changebtn.setOnClickListener(onclick);
        View changebtn2 =  root.findViewById(R.id.changehistory);
        changebtn2.setOnClickListener(onclick);

        return root;
    }
    /**
     * Fetches the exchange history on a worker thread and shows the server's "text" field in a
     * dialog; nothing is shown when the response is empty or success is not "ok".
     */
    void requesthistory(){
        final int userid = ModMgr.getUserMgr().getUserID();
        MessageManager.Runner getgift = new MessageManager.Runner(){
            @Override
            public void call() {
                String urlex = "http://app.example/php/community/giftserver.php?" +
                        "act=getchangegifthistory&userid="+userid+"&"+ UrlManagerUtils.getUrlSuffix();
                final String response = HttpSession.getString(urlex);
                // The response is handled inside syncRun, so the dialog is built there rather than
                // on the pool thread that made the request.
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if(TextUtils.isEmpty(response))return;
                        Map<String,String> map = JsonUtils.jsonToMap(response);
                        String msg = map.get("success");
                        if("ok".equals(msg)){
                            String data = map.get("text");
                            new AlertDialog.Builder(rootview.getContext())
                                    .setTitle("兑换历史")
                                    .setMessage(data)
                                    .setPositiveButton("确定",null)
                                    .show();
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,getgift);
    }
    /**
     * Sends the exchange request: uid and cost are packed into JSON, encrypted with EasyAES,
     * URL-encoded and passed as the data parameter. On "ok", giftuse grows by vipcost so the
     * available count drops without a refetch; for example, total 5000 and giftuse 0 with vipcost
     * 3000 leaves 2000. checkVip then refreshes membership state. Otherwise the server's msg, when
     * present, is toasted.
     */
    void openvip(){
        final int userid = ModMgr.getUserMgr().getUserID();
        MessageManager.Runner getgift = new MessageManager.Runner(){
            @Override
            public void call() {
                String urlex = "http://app.example/php/community/giftserver.php?" +
                        "act=changegiftvip&data=";
                Map<String,String> map = new HashMap<>();
                map.put("uid",""+userid);
                map.put("cost",""+vipcost);
                String jstr = JsonUtils.mapToJson(map);
                // If encoding throws, des stays empty and the request goes out with an empty data
                // value.
                String des = "";
                try {
                    des = EasyAES.encryptString(jstr);
                    // URL encoding lets the encrypted text travel as a single query parameter
                    // value.
                    des = URLEncoder.encode(des,"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                urlex += des;
                urlex += "&"+ UrlManagerUtils.getUrlSuffix();

                final String response = HttpSession.getString(urlex);
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if(TextUtils.isEmpty(response))return;
                        Map<String,String> map = JsonUtils.jsonToMap(response);
                        String msg = map.get("success");
                        if("ok".equals(msg)){
                            giftuse += vipcost;
                            updateview();
                            ModMgr.getUserMgr().checkVip();
                            BaseToast.show("成功兑换一个月会员");
                        }
                        else{
                            String text = map.get("msg");
                            if(!TextUtils.isEmpty(text)){
                                BaseToast.show(text);
                            }
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,getgift);
    }
    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.changebtn){
                UserItem item = ModMgr.getUserMgr().getUserItem();
                int gifttotal = item.gift;
                // Clamped at 0 so a giftuse above the total never shows a negative balance.
                // Example: total 2000, vipcost 3000 gives left 2000, which is below 3000, so the
                // "not enough" dialog appears; a total of 4000 leads to the confirmation dialog
                // instead.
                int left = Math.max(0,gifttotal-giftuse);
                // The check is local only; the server can still refuse, and openvip then toasts
                // its msg.
                if(left < vipcost ){
                    int dif = vipcost;
                    new AlertDialog.Builder(v.getContext())
                            .setTitle("兑换会员")
                            .setMessage("需要"+dif+"礼物值才可兑换一个月会员，您的可用礼物值为"
                                                +left+",还不能兑换哦")
                            .setPositiveButton("我知道了",null)
                            .show();
                }
                else{
                    int leftcoin = vipcost;
                    new AlertDialog.Builder(v.getContext())
                            .setTitle("兑换会员")
                            .setMessage("需要消耗"+leftcoin+"礼物值兑换一个月会员，是否要兑换？")
                            .setPositiveButton("兑换", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openvip();
                                }
                            })
                            .setNegativeButton("取消",null)
                            .show();
                }

            }
            else if(v.getId() == R.id.changehistory){
                requesthistory();
            }
        }
    };

    @Override
    public void loadData() {
        if(bload)return;
        bload = true;
        requestgift();
        // Built from getActivity, so loadData relies on the fragment already being attached.
        mWaterfall = new GiftInfoWaterfall(getActivity());
        mWaterfall.createView(rootview);
    }
    /**
     * Reads the cached UserItem.gift; a later change to that value is not shown until updateview
     * is called again.
     */
    void updateview(){
        UserItem item = ModMgr.getUserMgr().getUserItem();
        int gifttotal = item.gift;
        int left = Math.max(0,gifttotal-giftuse);
        TextView tv = (TextView)rootview.findViewById(R.id.giftnum);
        tv.setText(""+gifttotal);
        tv = (TextView)rootview.findViewById(R.id.leftnum);
        tv.setText(""+left);
    }
    /**
     * Asks the server for vipcost and giftuse. Each replaces the current field only when the
     * response holds a non-empty value, with 0 passed to String2Int as the fallback. Afterwards it
     * redraws the counts.
     */
    void requestgift(){
        final int userid = ModMgr.getUserMgr().getUserID();
        MessageManager.Runner getgift = new MessageManager.Runner(){
            @Override
            public void call() {
                String urlex = "http://app.example/php/community/giftserver.php?" +
                        "act=getgiftinfo&userid="+userid+"&"+ UrlManagerUtils.getUrlSuffix();
                final String response = HttpSession.getString(urlex);
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if(TextUtils.isEmpty(response))return;
                        Map<String,String> map = JsonUtils.jsonToMap(response);
                        String msg = map.get("success");
                        if("ok".equals(msg)){
                            String cost = map.get("vipcost");
                            if(!TextUtils.isEmpty(cost)){
                                vipcost = StringUtils.String2Int(cost,0);
                            }
                            String use = map.get("giftuse");
                            if(!TextUtils.isEmpty(use)){
                                giftuse = StringUtils.String2Int(use,0);
                            }
                            updateview();
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,getgift);
    }
    /**
     * Page start here and page end in Pause bracket the analytics time for this screen.
     */
    @Override
    public void Resume(){
        super.Resume();
        MobclickAgent.onPageStart(GiftInfoFragment.Tag);
    }
    @Override
    public void Pause(){
        super.Pause();
        MobclickAgent.onPageEnd(GiftInfoFragment.Tag);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // The null check covers a fragment destroyed without loadData having created the
        // waterfall.
        if(mWaterfall != null){
            mWaterfall.destroy();
            mWaterfall = null;
        }
    }
}
