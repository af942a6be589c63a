/*
 * Routes every ring set and fetch call to a single device-specific handler chosen once, when the
 * singleton is built. Callers such as RingtoneHelper reach it through getInstance(). Each
 * IRingtoneSetter and IRingtoneFetcher method passes its arguments unchanged to that handler and
 * returns its result. Dual-SIM capability is not part of those interfaces, so it is probed
 * separately through optional interfaces that the handler may implement.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;

/**
 * 各种版本手机彩铃设置/获取封装
 */
class RingtoneManagerWrapper implements IRingtoneSetter,IRingtoneFetcher{

    /**
     * Holder idiom: the JVM creates the instance when it initialises this nested class on the
     * first getInstance() call, which also makes creation thread-safe without locking.
     */
    private static class SingletonHolder{
        private static RingtoneManagerWrapper instance = new RingtoneManagerWrapper();
    }

    static RingtoneManagerWrapper getInstance(){
        return SingletonHolder.instance;
    }

    //不同的IRingtoneSetter实现
    private final BaseRingtoneHandler mRingtoneHandler;

    /**
     * Checks run in the order written and the first OsUtil match wins, so a device that matches
     * several checks gets the earliest handler. Anything unmatched falls back to
     * BaseRingtoneHandler, and the choice stays fixed for the life of the process.
     */
    private RingtoneManagerWrapper(){
        // 采用策略模式处理，按手机厂商选择实现
        if (OsUtil.isOppo()) {
            mRingtoneHandler = new OppoRingtoneHandler();
        } else if (OsUtil.isHuawei()) {
            mRingtoneHandler = new HuaweiRingtoneHandler();
        } else if (OsUtil.isXiaomi()) {
            mRingtoneHandler = new XiaomiRingtoneHandler();
        } else if (OsUtil.isVivo()) {
            mRingtoneHandler = new VivoRingtoneHandler();
        } else if (OsUtil.isSamsung()) {
            mRingtoneHandler = new SamsungRingtoneHandler();
        } else if (OsUtil.isTcl()) {
            mRingtoneHandler = new TclRingtoneHandler();
        } else if (OsUtil.isQiku()) {
            mRingtoneHandler = new QikuRingtoneHandler();
        } else if (OsUtil.isMeizu()) {
            mRingtoneHandler = new MeizuRingtoneHandler();
        } else if (OsUtil.isGionee()) {
            mRingtoneHandler = new GioneeRingtoneHandler();
        }else {
            mRingtoneHandler = new BaseRingtoneHandler();
        }
    }

    /**
     * 设置来电铃声
     * @param simId     应用于 SIM_1 还是 SIM_2
     * @param context   上下文
     * @param uri       铃声对应的Uri
     * @param path      铃声对应的文件路径
     * @param title     铃声标题
     * @return 是否设置来电铃声成功
     */
    @Override
    public boolean setRingtoneUri(int simId, Context context, Uri uri, String path, String title) {
        return mRingtoneHandler.setRingtoneUri(simId, context, uri, path, title);
    }

    /**
     * 设置短信铃声
     * @param simId     应用于 SIM_1 还是 SIM_2
     * @param context   上下文
     * @param uri       铃声对应的Uri
     * @param path      铃声对应的文件路径
     * @param title     铃声标题
     * @return 是否设置短信铃声成功
     */
    @Override
    public boolean setMessageRingUri(int simId, Context context, Uri uri, String path, String title) {
        return mRingtoneHandler.setMessageRingUri(simId, context, uri, path, title);
    }

    /**
     * 设置闹钟铃声
     * @param context   上下文
     * @param uri       铃声对应的Uri
     * @return 是否设置闹钟铃声成功
     */
    @Override
    public boolean setAlarmRingUri(Context context, Uri uri){
        // Alarm rings take no SIM id, path or title; only the uri is passed on.
        return mRingtoneHandler.setAlarmRingUri(context, uri);
    }
    /**
     * 设置全部铃声
     * @param context   上下文
     * @param uri       铃声对应的Uri
     * @param path      铃声对应的文件路径
     * @param title     铃声标题
     * @return 是否设置全部铃声成功
     */
    @Override
    public boolean setAllRingUri(Context context, Uri uri, String path, String title){
        return mRingtoneHandler.setAllRingUri(context, uri, path, title);
    }

    /**
     * Takes a single contact id, unlike RingtoneRequest, which holds an array of them.
     */
    @Override
    public boolean setRingUriByContactId(Context context, String contactId, Uri uri) {
        return mRingtoneHandler.setRingUriByContactId(context, contactId, uri);
    }

    /**
     * The instanceof test short-circuits, so a handler without the capability reports false and
     * the cast never runs on it.
     */
    boolean canSetDuoSimRingtone(Context ctx){
       return ( mRingtoneHandler instanceof IDuoRingtoneSetter)
               && ((IDuoRingtoneSetter)mRingtoneHandler).duoRingtoneEnable(ctx);
    }
    boolean canSetDuoSimMessageRing(Context ctx){
       return ( mRingtoneHandler instanceof IDuoMessageRingSetter)
               && ((IDuoMessageRingSetter)mRingtoneHandler).duoMessageRingEnable(ctx);
    }

    @Override
    public RingInfo fetchRingtoneInfo(int simId, Context ctx) {
        return mRingtoneHandler.fetchRingtoneInfo(simId, ctx);
    }

    @Override
    public RingInfo fetchMessageRingInfo(int simId, Context ctx) {
        return mRingtoneHandler.fetchMessageRingInfo(simId, ctx);
    }

    @Override
    public RingInfo fetchAlarmRingInfo(Context ctx) {
        return mRingtoneHandler.fetchAlarmRingInfo(ctx);
    }

}
