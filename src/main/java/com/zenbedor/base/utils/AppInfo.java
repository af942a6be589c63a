/*
 * Holds app-wide values as static fields and shows the permission and privacy-policy dialogs.
 * init() fills these values, and its order matters: VERSION_CODE is read first because
 * VERSION_NAME, INSTALL_SOURCE, the first-install check and the launch counter are all built from
 * it. The client IP, the forbidden-IP flag and the server id arrive later, from jobs on the
 * network thread pool, so readers may see empty values until those jobs finish. The persisted
 * "showprivate" flag records that the policy was accepted, and only an accept calls preInit on App
 * and MainActivity.
 */
package com.zenbedor.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.crypt.Base64Coder;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.ext.AppObserver;
import com.zenbedor.konking.App;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;
import com.zenbedor.konking.SimpleMainActivity;
import com.zenbedor.ui.social.BrowserActivity;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class AppInfo {
    public static final String APP_NAME = "FuCiYuan";
    private static final String KEY_SRC = "src";
    private static final String KEY_FIRST_INSTALL_VER_CODE = "first_install_ver_code";
    private static final String KEY_FIRST_INSTALL_CHANNEL = "first_install_channel";
    /**
     * Launch count for the current version only, set from getStartTimes during init.
     */
    public static int START_TIMES;
    /**
     * True when the version recorded on first run differs from the running version, which marks an
     * upgrade over an earlier install.
     */
    public static boolean COVER_INSTALL;
    /**
     * Set when the class is loaded, not when init runs.
     */
    public static long START_TIME = System.currentTimeMillis();
    public static String VERSION_CODE;
    public static String VERSION_NAME;
    public static String CHANNEL;
    public static String INSTALL_SOURCE;
    public static boolean IS_DEBUG;
    public static String PACK_TIME = "";
    public static KwDate PACK_TIME_O;
    public static String SERVER_ID = "";
    /**
     * Holds "1" when the server reports this client's IP as forbidden and "0" otherwise; it starts
     * as "0" until init or getIsForbIp changes it.
     */
    public static String ISFORTIP = "0"; // 是否封城禁用
    public static String CLIENT_IP; // 客户端IP
    public static String LOCALDEVICEID = ""; // 本地设备ID
    public static boolean IS_FORGROUND; // 是否在前台
    private static String TAG = "AppInfo";
    /**
     * Assigned only by ServerIdFetcher; while it stays empty, every network-available event asks
     * for the server id again.
     */
    static String netServerIDString;

    private AppInfo() {
    }

    /**
     * Must run once, early, on the main process before any other field here is read.
     */
    public static void init() {
        VERSION_CODE = getVersionCode();
        VERSION_NAME = "konking_ar_" + VERSION_CODE;
        readMetaData();
        // On first run this stores the current version as the first one and yields false.
        COVER_INSTALL = isCoverInstall();
        START_TIMES = getStartTimes();
        SDCardUtils.init();
        CLIENT_IP = "";
        SERVER_ID = "";
        // Loads the server id saved by an earlier run, so SERVER_ID has a value even with no
        // network.
        getLocalSID();
        // Without a network both requests are skipped here; the observer below retries them once
        // the network comes up.
        if (NetworkStateUtil.isAvaliable()) {
            getClientIP();
            getNetSID();
        }
        // LOCALDEVICEID
        loadLocalDevice();
        // The cached flag is -1 when it was never fetched, so a request is made. A cached 1 is
        // applied at once so forbidden mode holds during startup, and it is then checked again. A
        // cached 0 makes no request.
        int isForbip = ConfMgr.getIntValue("appconfig", "forb_ip", -1);
        if (isForbip == -1) {
            getIsForbIp();
        } else if (isForbip == 1) {
            ISFORTIP = "1";
            // 重新获取
            getIsForbIp();
        }

        // Fetches the client IP again on every change to an available network, because the public
        // IP may change with it; the server id is fetched only until one is known.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_APP,
                new AppObserver() {
                    @Override
                    public void IAppObserver_NetworkStateChanged(
                            boolean isAvailable, boolean isWifi) {
                        if (isAvailable) {
                            getClientIP();
                            if (TextUtils.isEmpty(netServerIDString)) {
                                getNetSID();
                            }
                        }
                    }
                });
        IS_FORGROUND = true;
    }

    /**
     * Write-once: once LOCALDEVICEID holds a value, later calls change nothing. For example, id 42
     * is stored as "42" both in sys.bat under the SD root and in config, so loadLocalDevice can
     * recover it from either. Any exception is swallowed, and a failed file write also skips the
     * config write.
     */
    public static void setLocalDevice(int id) {
        try {
            if (!TextUtils.isEmpty(LOCALDEVICEID)) {
                return;
            }
            LOCALDEVICEID = id + "";
            KwFileUtils.writeFile(KwDirs.SD_ROOTPATH + "sys.bat",
                    LOCALDEVICEID.getBytes());
            ConfMgr.setStringValue("appconfig", "localdeviceid", LOCALDEVICEID,
                    false);
        } catch (Exception ex) {

        }
    }

    /**
     * The file on the SD root takes precedence, and config is read only when the file is missing
     * or empty. The file may survive a reinstall that clears app data. Any error leaves
     * LOCALDEVICEID unchanged.
     */
    private static void loadLocalDevice() {
        try {
            String file = KwDirs.SD_ROOTPATH + "sys.bat";
            if (KwFileUtils.isExist(file)) {
                String did = KwFileUtils.fileRead(file);
                if (!TextUtils.isEmpty(did)) {
                    LOCALDEVICEID = did;
                }
            }
            if (TextUtils.isEmpty(LOCALDEVICEID)) {
                String appDid = ConfMgr.getStringValue("appconfig",
                        "localdeviceid", "");
                if (!TextUtils.isEmpty(appDid)) {
                    LOCALDEVICEID = appDid;
                }
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Clears forbidden mode and stores 0, so the next init makes no forbidden-IP request at all.
     */
    public static void changeforb() {
        ISFORTIP = "0";
        UrlManagerUtils.tag_added = "";
        ConfMgr.setIntValue("appconfig", "forb_ip", 0, false);
    }

    private static String getVersionCode() {
        Context context = App.getInstance().getApplicationContext();
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            KwDebug.classicAssert(false);
        }
        // A non-empty "fakever" meta-data entry replaces the real versionName as the version code.
        String fakever = null;
        if (ai != null) {
            Object obj = ai.metaData.get("fakever");
            if (obj != null) {
                fakever = obj.toString();
            }
        }

        if (!TextUtils.isEmpty(fakever)) {
            return fakever;
        }
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            KwDebug.classicAssert(false, e);
        }
        // Reached only when the package lookup fails.
        return "0.0.0.0";
    }

    public static boolean isForbIP() {
        return ISFORTIP == "1";
    }

    /**
     * For example, first stored "1.0" and now running "1.1" gives true; the stored value is never
     * overwritten after the first run.
     */
    private static boolean isCoverInstall() {
        String firstVersionCode = ConfMgr.getStringValue("appconfig",
                "first_inst_ver", null);
        if (TextUtils.isEmpty(firstVersionCode)) {
            ConfMgr.setStringValue("appconfig", "first_inst_ver",
                    VERSION_CODE, false);
            return false;
        }
        return !firstVersionCode.equals(VERSION_CODE);
    }

    private static int startTimes;

    /**
     * Counts once per process. The config key includes the version, so the count starts again at 1
     * after an upgrade. For example, a stored value of 4 becomes 5 and is saved back.
     */
    private static int getStartTimes() {
        if (startTimes == 0) {
            String key = "start_times" + VERSION_CODE;
            long times = ConfMgr.getLongValue("appconfig", key, 0);
            times++;
            ConfMgr.setLongValue("appconfig", key, times, false);
            startTimes = (int) times;
        }
        return startTimes;
    }

    private static void getClientIP() {
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                String url = "http://ip.appbackend.example/clientip?" + UrlManagerUtils.getUrlSuffix();
                String rsp = HttpSession.getString(url);
                if (TextUtils.isEmpty(rsp)) {
                    return;
                }
                // The response must be an "ok" line followed by the IP line, split on either line
                // ending. Any other shape leaves CLIENT_IP empty.
                String[] strList = rsp.split("\\n|\\r\\n");
                if (strList.length < 2) {
                    return;
                }
                if (strList[0].startsWith("ok") == false) {
                    return;
                }
                CLIENT_IP = strList[1];
            }
        });
    }

    /**
     * Must run after VERSION_NAME is set, because INSTALL_SOURCE is built from it.
     */
    private static void readMetaData() {
        Context context = App.getInstance().getApplicationContext();
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            KwDebug.classicAssert(false);
            return;
        }

        IS_DEBUG = (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // A release build is also treated as debug when a debug.zhp file exists in the directory
        // KwDirs.getDir(0) returns.
        if (!IS_DEBUG && KwFileUtils.isExist(KwDirs.getDir(0) + "debug.zhp")) {
            IS_DEBUG = true;
        }

        // For example, VERSION_NAME "konking_ar_1.2" with channel "abc" gives INSTALL_SOURCE
        // "konking_ar_1.2_abc.apk".
        CHANNEL = getInstallChannel(context, ai);
        INSTALL_SOURCE = VERSION_NAME + "_" + CHANNEL + ".apk";

        PACK_TIME = ai.metaData.getString("packtime");
        PACK_TIME_O = new KwDate(PACK_TIME);
    }

    /**
     * The channel found on first install is saved in the "AppInfo" preferences and reused from
     * then on, so an upgrade keeps the original channel. Whatever the APK lookup returns is saved,
     * including its fallback strings.
     */
    private static String getInstallChannel(Context context, ApplicationInfo ai) {
        String ret = getInstallChannelFromConf(context);
        if (TextUtils.isEmpty(ret)) {
            ret = getInstallChannelFromAPK(ai);
            saveInstallChannel2Conf(context, ret);
        }

        LogMgr.i(TAG, "channel:" + ret);
        return ret;
    }

    private static String getInstallChannelFromConf(Context context) {
        return getAppinfoConf(context).getString(KEY_FIRST_INSTALL_CHANNEL,
                null);
    }

    private static void saveInstallChannel2Conf(Context context, String channel) {
        getAppinfoConf(context).edit()
                .putString(KEY_FIRST_INSTALL_CHANNEL, channel).apply();
    }

    private static SharedPreferences getAppinfoConf(Context context) {
        return context.getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
    }

    /**
     * Tries each source in turn: the channel meta-data entry, then an APK entry whose name
     * contains ".emoji", then the "src" meta-data entry, and finally "readsrcerr". It returns
     * "noappinfo" only when there is no ApplicationInfo.
     */
    private static String getInstallChannelFromAPK(ApplicationInfo ai) {
        String ret = "noappinfo";
        if (ai == null) {
            return ret;
        }

        Object chl = ai.metaData.get("UMENG_CHANNEL");
        if (chl != null) {
            String chn = chl.toString();
            if (!TextUtils.isEmpty(chn)) {
                return chn;
            }
        }

        ret = "";
        ZipFile zipFile = null;
        try {
            // Opens the installed APK itself as a zip so its entry names can be scanned. If it
            // cannot be opened, the scan is skipped and ret stays empty.
            zipFile = new ZipFile(ai.sourceDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (zipFile != null) {
            try {
                Enumeration<? extends ZipEntry> entries = (Enumeration<? extends ZipEntry>) zipFile
                        .entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    // Only the first matching entry is used, and only its file name after the last
                    // '/' is kept.
                    if (name.contains(".emoji")) {
                        int pos = name.lastIndexOf('/');
                        if (pos != -1) {
                            ret = name.substring(pos + 1);
                        } else {
                            ret = name;
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(ret)) {
            // 带渠道号
            StringBuilder t = new StringBuilder(8);
            // Reads the name in groups of three characters and stops at the first group that
            // starts with '.'. The second and third characters form a two-digit number n, and the
            // output character is n*2 plus the parity of the first character. For example, the
            // group "a12" gives 12*2 + (97 % 2) = 25.
            for (int i = 0; i < ret.length(); i += 3) {
                char ch1 = ret.charAt(i);
                if (ch1 == '.') {
                    break;
                }

                char ch2 = ret.charAt(i + 1);
                char ch3 = ret.charAt(i + 2);
                ch1 = (char) (((ch2 - '0') * 10 + (ch3 - '0')) * 2 + (ch1 % 2));
                t.append(ch1);
            }
            String result = t.toString();
            if (!TextUtils.isEmpty(result)) {
                byte[] b = null;
                try {
                    // The built string is Base64-decoded. A decode error, or an empty decoded
                    // string, falls through to the "src" entry.
                    b = Base64Coder.decode(result);
                } catch (Exception e) {
                    b = null;
                }
                if (b != null) {
                    result = new String(b);
                    if (!TextUtils.isEmpty(result)) {
                        return result;
                    }
                }
            }
        }

        Object src = ai.metaData.get(KEY_SRC);
        return src != null ? src.toString() : "readsrcerr";
    }

    private static void getLocalSID() {
        SERVER_ID = ConfMgr.getStringValue("appconfig", "user_id", "");
    }

    private static void getNetSID() {
    }

    /**
     * Retries once when the first response is empty. "1" turns forbidden mode on and persists 1.
     * "0" persists 0 but leaves ISFORTIP as it is, so a cached 1 still holds for this run. Any
     * other response changes nothing, and only "1" or "0" clear UrlManagerUtils.tag_added.
     */
    private static void getIsForbIp() {
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {

            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append("http://api.appbackend.example/apiphp/server.php?act=");
                sb.append("isforbip");
                sb.append(UrlManagerUtils.getUrlSuffix());
                String url = sb.toString();
                String rsp = HttpSession.getString(url);
                if (TextUtils.isEmpty(rsp)) {
                    rsp = HttpSession.getString(url); // 再试一次
                }
                if ("1".equals(rsp)) {
                    ISFORTIP = "1";
                    UrlManagerUtils.tag_added = "";
                    ConfMgr.setIntValue("appconfig", "forb_ip", 1, false);
                } else if ("0".equals(rsp)) {
                    ConfMgr.setIntValue("appconfig", "forb_ip", 0, false);
                    UrlManagerUtils.tag_added = "";
                }
            }
        });
    }

    /**
     * The set verifyStoragePermissions requests under request code REQUEST_EXTERNAL_STORAGE.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    public static final int REQUEST_CODE_STORAGE = 2000;

    /**
     * Checks if the app has permission to write to device storage
     * <p>
     * If the app does not has permission then the user will be prompted to grant
     * permissions
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int perRead = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWrite = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int phoneState = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        // If any one of the three permissions is missing, all three are requested together. The
        // hint toast is shown only when the read permission is missing.
        if (perRead != PackageManager.PERMISSION_GRANTED || permissionWrite != PackageManager.PERMISSION_GRANTED || phoneState != PackageManager.PERMISSION_GRANTED) {
            if (perRead != PackageManager.PERMISSION_GRANTED) {
                BaseToast.show("请选择允许否则精彩内容无法展示哦");
            }
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );

        }
    }

    /**
     * Checks read and write storage only; the phone-state permission does not affect the result.
     */
    public static boolean hasStoragePermissions(Activity activity) {
        // Check if we have write permission
        int perRead = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWrite = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (perRead == PackageManager.PERMISSION_GRANTED && permissionWrite == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public static boolean hasPhonePermissions(Activity activity) {
        // From API 29 on this returns true with no check, so no phone-state permission is
        // requested there.
        if (Build.VERSION.SDK_INT >= 29)
            return true;

        int phoneState = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        if (phoneState == PackageManager.PERMISSION_GRANTED) {
            // Reloads the device id each time a granted permission is seen, so the id reflects the
            // new access.
            DeviceInfo.reloadDeviceid();
            return true;
        }
        return false;
    }


    /**
     * Nothing is requested until the user taps the button. The request uses code 2 and covers
     * storage only, and the dialog cannot be dismissed by touching outside it.
     */
    public static void requestStoragePermissions(final Activity activity) {
        AlertDialog dd = new AlertDialog
                .Builder(activity)
                .setTitle("轻音社")
                .setMessage("轻音社需要访问您的媒体和文件才能进行下载或上传操作，在手机设置-隐私-权限-应用中可打开轻音社的媒体和文件访问权限（请选择允许）")
                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] PERMISSIONS_STORAGE_TIRAMISU = {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                        // We don't have permission so prompt the user
                        ActivityCompat.requestPermissions(
                                activity,
                                PERMISSIONS_STORAGE_TIRAMISU,
                                2
                        );
                    }
                }).show();
        if (dd != null)
            dd.setCanceledOnTouchOutside(false);
    }

    /**
     * Requests storage and phone permissions below API 29; from API 29 on nothing is requested.
     */
    private static void getpermisssionstorage(Activity activity) {
        if (Build.VERSION.SDK_INT >= 29) {
            String[] PERMISSIONS_STORAGE_TIRAMISU = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        } else {
            // Uses request code 3, the same code requestPhonePermissions uses.
            String[] PERMISSIONS_STORAGE_COMMON = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            };
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE_COMMON,
                    3
            );
        }
    }

    /**
     * True once the user has accepted either privacy dialog.
     */
    public static boolean isPriavateInfo() {
        boolean hasPrivacy = ConfMgr.getBoolValue("appconfig", "showprivate", false);
        return hasPrivacy;
    }

    /**
     * The negative button has no listener, so it only dismisses the dialog and nothing is
     * requested.
     */
    public static void requestPhonePermissions(final Activity activity) {
        AlertDialog dd = new AlertDialog
                .Builder(activity)
                .setMessage("为保证您的账号安全，轻音社需要获取手机信息才能登录（请选择允许哦）")
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] PERMISSIONS_STORAGE_COMMON = {
                                Manifest.permission.READ_PHONE_STATE
                        };
                        ActivityCompat.requestPermissions(
                                activity,
                                PERMISSIONS_STORAGE_COMMON,
                                3
                        );
                    }
                }).setNegativeButton("拒绝", null).show();
        if (dd != null)
            dd.setCanceledOnTouchOutside(false);
    }

    /**
     * Shown on every call until the user accepts. Refusing does not set the flag, so the dialog
     * returns on the next call.
     */
    public static void showPrivatePolicy(Context context) {
        boolean hasShowing = ConfMgr.getBoolValue("appconfig", "showprivate", false);
        if (hasShowing)
            return;

        RelativeLayout pictureappfl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.policyview, null);
        TextView content = pictureappfl.findViewById(R.id.text);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("隐私信息很重要，请您务必仔细阅读轻音社《隐私政策》和《用户协议》，我们将严格按照隐私政策为您提供服务，并以专业的技术为您的信息安全保驾护航。");
        //单击的文字部分
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MainActivity.getInstance(), BrowserActivity.class);
                it.putExtra("url", "http://www.appsite.example/share_files/private_policy_kon.html");
                it.putExtra("title", "隐私政策");
                MainActivity.getInstance().startActivity(it);
            }
        };
        // Offsets 19 to 24 cover the bracketed privacy-policy title in the text above. The end
        // index is exclusive.
        builder.setSpan(clickableSpan, 20 - 1, 26 - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(builder);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MainActivity.getInstance(), BrowserActivity.class);
                it.putExtra("url", "http://www.appsite.example/share_files/user_protocol_kon.html");
                it.putExtra("title", "用户协议");
                MainActivity.getInstance().startActivity(it);
            }
        };
        // Offsets 27 to 31 cover the user-agreement title.
        builder.setSpan(clickableSpan2, 28 - 1, 33 - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(builder);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#2bb5fc"));
        // Colours the whole stretch from 19 to 31, including the joining character between the two
        // titles.
        builder.setSpan(colorSpan, 20 - 1, 33 - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //这一行是必须写的，否则点击不响应。
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // Set once more after all spans are added, so the view shows the final text with links and
        // colour.
        content.setText(builder);

        AlertDialog dd = new AlertDialog
                .Builder(context)
                .setTitle("轻音社权限使用说明")
                .setView(pictureappfl)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The deferred app and main-activity setup runs only after consent, and
                        // only then is the flag persisted.
                        App.getInstance().preInit();
                        MainActivity.getInstance().preInit();
                        ConfMgr.setBoolValue("appconfig", "showprivate", true, false);
                    }
                }).setNegativeButton("不同意并进入基础模式", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing opens the basic-mode activity when "startsimple" is true or
                        // unset; otherwise the main activity is closed.
                        boolean isSimpleModel = ConfMgr.getBoolValue("appconfig", "startsimple", true);
                        if (isSimpleModel)//默认使用离线
                        {
                            //启动单机模式
                            Intent it = new Intent(MainActivity.getInstance(), SimpleMainActivity.class);
                            MainActivity.getInstance().startActivity(it);
                        } else {
                            //退出不同意就退出
                            MainActivity.getInstance().finish();
                        }
                    }
                }).show();
        if (dd != null)
            dd.setCanceledOnTouchOutside(false);
    }

    /**
     * Same flow as showPrivatePolicy, shown from the basic-mode activity.
     */
    public static void showPrivatePolicySimple(Activity activity) {
        boolean hasShowing = ConfMgr.getBoolValue("appconfig", "showprivate", false);
        if (hasShowing)
            return;

        RelativeLayout pictureappfl = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.policyview, null);
        TextView content = pictureappfl.findViewById(R.id.text);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("全功能模式需要您同意隐私政策，隐私信息很重要，请您务必仔细阅读轻音社《隐私政策》和《用户协议》，我们将严格按照隐私政策为您提供服务，并以专业的技术为您的信息安全保驾护航。");
        //单击的文字部分
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MainActivity.getInstance(), BrowserActivity.class);
                it.putExtra("url", "http://www.appsite.example/share_files/private_policy_kon.html");
                it.putExtra("title", "隐私政策");
                MainActivity.getInstance().startActivity(it);
            }
        };
        // The extra 15-character lead sentence moves each offset from showPrivatePolicy up by 15,
        // so the spans cover 34 to 39 and 42 to 46.
        builder.setSpan(clickableSpan, 34, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(builder);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MainActivity.getInstance(), BrowserActivity.class);
                it.putExtra("url", "http://www.appsite.example/share_files/user_protocol_kon.html");
                it.putExtra("title", "用户协议");
                MainActivity.getInstance().startActivity(it);
            }
        };
        builder.setSpan(clickableSpan2, 42, 47, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(builder);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#2bb5fc"));
        builder.setSpan(colorSpan, 34, 47, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //这一行是必须写的，否则点击不响应。
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(builder);

        AlertDialog dd = new AlertDialog
                .Builder(activity)
                .setTitle("轻音社权限使用说明")
                .setView(pictureappfl)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the basic-mode activity first, then runs the same consent steps
                        // as showPrivatePolicy.
                        activity.finish();
                        App.getInstance().preInit();
                        MainActivity.getInstance().preInit();
                        ConfMgr.setBoolValue("appconfig", "showprivate", true, false);
                    }
                }).setNegativeButton("不同意并继续基础模式", new DialogInterface.OnClickListener() {
                    // Refusing keeps the user in basic mode and leaves the flag false, so the
                    // dialog can show again.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
        if (dd != null)
            dd.setCanceledOnTouchOutside(false);
    }

    static DialogInterface.OnClickListener mLsn = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };
}
