/*
 * Runs a chat screen with one role taken from the launching intent. Past messages are restored
 * from the cache into the list adapter, and the role description is fetched in the background.
 * Each send forwards a trimmed window of history to RoleControl; the delegate appends the reply,
 * logs the exchange to a remote endpoint on a worker thread, and counts it. A daily free quota is
 * kept in ConfMgr across launches. On destroy the count and the whole message list are written
 * back.
 */
package com.zenbedor.ui.role;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.konking.BaseActivity;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.PhLoginActivity;
import com.zenbedor.konking.R;
import com.zenbedor.mod.music.TimeControl;
import com.zenbedor.mod.role.RoleControl;
import com.zenbedor.mod.role.RoleItem;
import com.zenbedor.mod.role.RoleMessage;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RoleChatActivity extends BaseActivity {

    public static final String ROLE_CACHE_CATEGORY = "ROLE_CACHE";
    RoleChatListAdapter chatListAdapter;
    ListView mChatListView;
    RoleItem roleItem;
    ImageWorker m_imgWorker;
    TextView mRoleInfoView;
    int nVipMsg;
    int nTodayMsgNum = 0;
    /**
     * Handles the positive button of the quota dialog: a logged-out user is sent to login,
     * otherwise the VIP screen opens with source "role".
     */
    DialogInterface.OnClickListener mLsn = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            {
                if (!ModMgr.getUserMgr().isLogin()) {
                    ModMgr.getUserMgr().Login(RoleChatActivity.this);
                } else {
                    Intent it=new Intent(RoleChatActivity.this, VipInfoActivity.class);
                    it.putExtra("source","role");
                    startActivity(it);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle pBundle = getIntent().getBundleExtra("role");
        RoleItem item = (RoleItem) pBundle.getSerializable("roleitem");
        if (item != null) {
            roleItem = item;
        }
        m_imgWorker = new ImageWorker(this, 200, 200);
        setContentView(R.layout.rolechat_activity);
        rootview = this.findViewById(R.id.rootview);
        rootview.findViewById(R.id.closebtn).setOnClickListener(onclick);
        rootview.findViewById(R.id.reportbtn).setOnClickListener(onclick);
        ImageView im = rootview.findViewById(R.id.userface);
        m_imgWorker.loadImage("", roleItem.coverurl, im);
        TextView v = (TextView) rootview.findViewById(R.id.rolename);
        v.setText(roleItem.strname);
        ImageView bkim = rootview.findViewById(R.id.bkimg);
        if (!TextUtils.isEmpty(roleItem.bkurl)) {
            m_imgWorker.loadImage("", roleItem.bkurl, bkim);
        } else {
            bkim.setBackgroundResource(R.drawable.radiobk);
        }
        chatListAdapter = new RoleChatListAdapter(this, roleItem);
        mChatListView = (ListView) rootview.findViewById(R.id.message_list);
        mChatListView.setAdapter(chatListAdapter);
        // The inflated view is added as the list header, not a footer; its info text stays as
        // inflated until requestRoleInfo receives a non-empty description.
        View foot = LayoutInflater.from(this).inflate(
                R.layout.rolelisthead, null);
        mRoleInfoView = (TextView) foot.findViewById(R.id.infoview);
        mChatListView.addHeaderView(foot);
        EditText ed = (EditText) rootview.findViewById(R.id.commentbar);
        ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });
        // History is loaded before any send can happen, so the first context window sent to the
        // server includes cached messages.
        loadChatHistory();
        this.requestRoleInfo();
        // on the first day the free quota is the larger "first" value
        int msgcountre = ConfMgr.getIntValue("appconfig", "server_rolemsgfirst", 50);
        nVipMsg = ConfMgr.getIntValue("appconfig", "server_viprolemsg", 30);
        KwDate date = new KwDate();
        String strtoday = date.today();
        String lastloginday = ConfMgr.getStringValue("appconfig", "lastlogday", "");
        // No lastlogday means the screen has never recorded a day, so the quota uses the first-day
        // value (default 50 instead of 30) and today is stored as the first-open day.
        if (TextUtils.isEmpty(lastloginday)) {
            nVipMsg = msgcountre;
            ConfMgr.setStringValue("appconfig", "rolefirstopenday", strtoday, false);
        } else {
            String oday = ConfMgr.getStringValue("appconfig", "rolefirstopenday", "");
            if (oday.equals(strtoday)) {
                nVipMsg = msgcountre;
            }
        }

        // This block must run after the quota block, because it writes lastlogday, which the check
        // above reads to detect the first run. On a new day the counter restarts at 0 and the
        // stored count is cleared.
        if (!TextUtils.isEmpty(lastloginday) && strtoday.equals(lastloginday)) {
            nTodayMsgNum = ConfMgr.getIntValue("appconfig", "roledaymsg", 0);
        } else {
            nTodayMsgNum = 0;
            ConfMgr.setStringValue("appconfig", "lastlogday", strtoday, false);
            ConfMgr.setIntValue("appconfig", "roledaymsg", 0, false);
        }
    }

    /**
     * Caching is disabled in both directions so the description is always fresh. The response must
     * be JSON whose "success" is "ok" and whose "result" is itself a JSON object holding "des"; if
     * any step fails, the method returns without changing the view.
     */
    void requestRoleInfo() {
        GaoINet httpSession = new GaoINet();
        httpSession.setCacheReadAllowed(false);
        httpSession.setCacheWriteAllowed(false);
        String url = "http://roles.example/rolephp/huoshan/getrolelist.php?act=getroleinfo&rid=" + roleItem.rid + "&" + UrlManagerUtils.getUrlSuffix();
        httpSession.requestAsync(url, new GaoINet.Delegate() {
            @Override
            public void onGaoNetResponseComplete(String respone) {
                if (TextUtils.isEmpty(respone))
                    return;
                Map<String, String> map = JsonUtils.jsonToMap(respone);
                if (map == null) {
                    return;
                }
                String tmpnum = map.get("success");
                String mresult = map.get("result");
                if (tmpnum == null || !tmpnum.equals("ok") || (mresult == null))
                    return;
                map = JsonUtils.jsonToMap(mresult);
                if (map == null) {
                    return;
                }
                roleItem.strdes = map.get("des");
                if (!TextUtils.isEmpty(roleItem.strdes)) {
                    String tmps = "简介：" + roleItem.strdes;
                    mRoleInfoView.setText(tmps);
                    mRoleInfoView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        saveChatHistory();
        super.onDestroy();
    }

    void sendMessage() {
        // For one distribution channel, sending needs a logged-in user with a bound phone;
        // otherwise the phone-binding screen opens through the MainActivity instance.
        if ("huawei".equals(AppInfo.CHANNEL)) {
            if (!ModMgr.getUserMgr().isLogin()) {
                ModMgr.getUserMgr().Login(this);
                return;
            }
            String phone = ModMgr.getUserMgr().getUserItem().phone;
            if (TextUtils.isEmpty(phone)) {
                Intent it=new Intent(this, PhLoginActivity.class);
                it.putExtra("para", "bind");
                MainActivity.getInstance().startActivity(it);
                return;
            }
        }
        if (ModMgr.getUserMgr().isforbiduser()) {
            return;
        }
        EditText ed = (EditText) rootview.findViewById(R.id.commentbar);
        String str = ed.getText().toString();
        if (TextUtils.isEmpty(str))
            return;
        // Input longer than 500 characters is rejected with a toast and kept in the edit box.
        if (str.length() > 500) {
            BaseToast.show("句子过长");
            return;
        }
        List<RoleMessage> msgarr = chatListAdapter.getMsgArr();
        int msgcount = msgarr.size();
        // A quota of 0 or less disables the limit, and vipStatus 1 skips it. With quota 30, sends
        // pass while the count is 0 to 30, so the dialog first appears after 31 successful
        // replies.
        if (nVipMsg > 0 && nTodayMsgNum > nVipMsg && ModMgr.getUserMgr().vipStatus() != 1) {
            new AlertDialog.Builder(RoleChatActivity.this)
                    .setTitle("开通会员")
                    .setMessage("您今天的免费聊天额度用完了（每日限额" + nVipMsg + "条），开会员可以无限畅聊，或者明天再来？")
                    .setPositiveButton("开通会员", mLsn)
                    .setNegativeButton("明天再来", null).show();
            return;
        }
        RoleMessage item = new RoleMessage();
        item.strrole = "user";
        item.strmsg = str;
        curUserMessage = item;
        List<RoleMessage> chatarr = new ArrayList<>();
        // Only the newest limitmsg messages are sent as context. Example: with 80 stored and the
        // default 50, sublist 30 to 80 is copied and the new message added, 51 in all. Copying
        // into chatarr keeps the adapter's own list unchanged.
        int limitmsg = ConfMgr.getIntValue("appconfig", "server_maxrolemsg", 50);
        if (msgcount > limitmsg) {
            chatarr.addAll(msgarr.subList(msgcount - limitmsg, msgcount));
        } else {
            chatarr.addAll(msgarr);
        }
        chatarr.add(item);
        TimeControl.getInstance().addRoleWord();
        RoleControl.doSendMsg(roleItem, chatarr, delegate);
        // The user's message is shown at once, before any reply; the daily counter is raised only
        // in onSuccess.
        List<RoleMessage> arr = new ArrayList<>();
        arr.add(curUserMessage);
        chatListAdapter.addItemLast(arr);
        chatListAdapter.notifyDataSetChanged();
        ed.setText("");
    }

    RoleMessage curUserMessage = null;
    RoleControl.RoleChatDelegate delegate = new RoleControl.RoleChatDelegate() {

        // The reply list is copied before it is appended. Only the first reply message is logged
        // with the question, and curUserMessage is cleared afterwards. onFail leaves both the
        // counter and curUserMessage as they are.
        public void onSuccess(List<RoleMessage> arr) {
            List<RoleMessage> arr2 = new ArrayList<>();
            arr2.addAll(arr);
            chatListAdapter.addItemLast(arr2);
            chatListAdapter.notifyDataSetChanged();
            if (!arr.isEmpty() && (curUserMessage != null)) {
                String str = arr.get(0).strmsg;
                String strq = curUserMessage.strmsg;
                postserverlog("s:" + strq + "r:" + str);
            }
            nTodayMsgNum = nTodayMsgNum + 1;
            curUserMessage = null;
        }

        public void onFail() {
            BaseToast.show("服务器正忙，请稍后再试");
        }

    };

    /**
     * The generator is seeded with the current time, and each position gets one hex digit from 0
     * to e, since nextInt(15) returns 0 to 14.
     */
    public static String generateRandomNumericString(int length) {
        Random random = new Random(System.currentTimeMillis());
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(Integer.toHexString(random.nextInt(15)));
        }
        return sb.toString();
    }

    /**
     * The id is generated once, 16 characters long, and reused from config on every later call.
     */
    String getDeviceid() {
        String strid = ConfMgr.getStringValue("appconfig", "randdeviceid", "");
        if (TextUtils.isEmpty(strid)) {
            strid = generateRandomNumericString(16);
            ConfMgr.setStringValue("appconfig", "randdeviceid", strid, false);
        }
        return strid;
    }

    void postserverlog(final String strtext) {
        final String deviceid = getDeviceid();
        // The bid is the role id offset by 8000, so rid 12 gives 8012. All values are captured
        // here on the calling thread before the job runs.
        final int bid = roleItem.rid + 8000;
        int ivip = ModMgr.getUserMgr().vipStatus();
        final String mvip = (ivip == 1) ? "1" : "0";
        Runnable run = new Runnable() {
            @Override
            public void run() {
                HttpSession session = new HttpSession();
                Map<String, String> postkv = new HashMap<>();
                postkv.put("act", "log");
                postkv.put("id", deviceid);
                postkv.put("bid", "" + bid);
                postkv.put("appid", "22");
                postkv.put("from", "edu");
                postkv.put("vip", mvip);
                try {
                    // The message is URL-encoded before posting; if encoding throws, the job ends
                    // without sending anything. The result of isOk is not used.
                    String encodestr = URLEncoder.encode(strtext, "utf-8");
                    postkv.put("msg", encodestr);
                } catch (Exception e) {
                    return;
                }
                session.post("https://botlog.example/baby/v1/bot/api.php?act=log", postkv).isOk();
            }
        };
        KwThreadPool.JobType jtype = KwThreadPool.JobType.IMMEDIATELY;
        KwThreadPool.runThread(jtype, run);
    }

    /**
     * Stores the counter so a reopen on the same day resumes it. The list is saved as a JSON array
     * of per-message JSON strings under "rolemsg" plus the role id, with a lifetime of
     * 60*60*24*365 = 31536000.
     */
    void saveChatHistory() {
        ConfMgr.setIntValue("appconfig", "roledaymsg", nTodayMsgNum, false);
        List<RoleMessage> msgarr = chatListAdapter.getMsgArr();
        List<String> arrjson = new ArrayList<>();
        for (RoleMessage roledata : msgarr) {
            String str = roledata.toJsonString();
            arrjson.add(str);
        }
        String outdata = JsonUtils.listToJson(arrjson);
        String key = "rolemsg" + roleItem.rid;
        CacheMgr.getInstance().cache(ROLE_CACHE_CATEGORY, 60 * 60 * 24 * 365, 2, key, outdata);
    }

    /**
     * Reads the same key that saveChatHistory writes. The same config key caps the list, but here
     * with a default of 200, so 250 cached messages become the last 200.
     */
    void loadChatHistory() {
        List<RoleMessage> msgarr = new ArrayList<>();
        String key = "rolemsg" + roleItem.rid;
        String indata = CacheMgr.getInstance().read(ROLE_CACHE_CATEGORY, key);
        if (!TextUtils.isEmpty(indata)) {
            List<String> arrjson = JsonUtils.jsonToList(indata);
            if (arrjson != null) {
                for (String chatjson : arrjson) {
                    RoleMessage info = new RoleMessage();
                    info.initFromJson(chatjson);
                    msgarr.add(info);
                }
            }
        }
        List<RoleMessage> msgarr2 = new ArrayList<>();
        if (!msgarr.isEmpty()) {
            int limitmsg = ConfMgr.getIntValue("appconfig", "server_maxrolemsg", 200);
            int msgcount = msgarr.size();
            if (msgcount > limitmsg) {
                msgarr2.addAll(msgarr.subList(msgcount - limitmsg, msgcount));
            } else {
                msgarr2.addAll(msgarr);
            }
            chatListAdapter.addItemLast(msgarr2);
            chatListAdapter.notifyDataSetChanged();
            // getCount includes the header row, so count minus 1 is the last message row and the
            // list opens scrolled to the newest message.
            mChatListView.setSelection(mChatListView.getCount() - 1);
        }
    }

    View rootview;
    /**
     * Shared by the close and report buttons; each click is routed by view id.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.closebtn) {
                RoleChatActivity.this.finish();
            } else if (v.getId() == R.id.reportbtn) {
                ReportMgr.getInst().reportRole(roleItem, v.getContext());
            }
        }
    };

}
