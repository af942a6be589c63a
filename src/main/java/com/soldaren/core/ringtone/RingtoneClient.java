package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 设置/获取彩铃(来电铃声/短信铃声)服务统领者
 * <p>
 * {@link RingtoneHelper} 客户端与 RingtoneHelper直接对话，让后者完成请求的复杂工作。
 */
public final class RingtoneClient {

    /**
     * 该客户端为彩铃(来电铃声)设置/获取服务。
     */
    public static final int TYPE_RINGTONE = 0x0001;

    /**
     * 该客户端为短信铃声设置/获取服务。
     */
    public static final int TYPE_MESSAGE = 0x0002;

    /**
     * 该客户端为闹钟铃声设置/获取服务。
     */
    public static final int TYPE_ALARM = 0x0004;

    /**
     * 该客户端为多种铃声设置/获取服务，主要用于设置全局铃声。
     */
    public static final int TYPE_ALL = 0x0007;

    /**
     * 该客户端为联系人铃声设置服务
     */
    public static final int TYPE_CONTACTS = 0x0008;

    /**
     * 双卡双待SIM 1
     */
    public static final int SIM_1 = 1;

    /**
     * 双卡双待SIM  2
     */
    public static final int SIM_2 = 2;

    /**
     * SIM 0  there is only one sim. 默认0
     */
    public static final int SIM_All = 0;

    /**
     * Null until ringType() or the typed constructor sets it. start() throws while it is null, and
     * ringType() throws once it is set, so a client gets exactly one task.
     */
    private RingtoneTask mTask;
    private final RingtoneRequest mRequest;

    /**
     * Untyped client. ringType() must be called before start(), otherwise start() throws
     * IllegalStateException.
     */
    RingtoneClient(Context context) {
        mRequest = new RingtoneRequest(context);
    }

    /**
     * Fixes the type and the task together, so a later call to ringType() on this client throws.
     */
    RingtoneClient(Context context, RingtoneTask task, @RingType int type) {
        mRequest = new RingtoneRequest(context);
        mRequest.setRingType(type);
        mTask = task;
    }

    /**
     * 音乐原始地址
     * @param url 地址
     * @return RingtoneClient
     */
    public RingtoneClient url(String url) {
        mRequest.setUrl(url);
        return this;
    }

    /**
     * 音乐文件地址
     * @param path 音乐文件地址
     * @return RingtoneClient
     */
    public RingtoneClient path(String path) {
        mRequest.setPath(path);
        return this;
    }

    /**
     * 铃声名称
     * @param title 铃声名称
     * @return RingtoneClient
     */
    public RingtoneClient title(String title) {
        mRequest.setTitle(title);
        return this;
    }

    /**
     * 添加clint所需要的uri
     * @param uri The ringtone's uri
     * @return RingtoneClient
     */
    public RingtoneClient uri(Uri uri){
        mRequest.setUri(uri);
        return this;
    }

    /**
     * 该彩铃设置给哪个sim卡。只针对双卡手机。
     * @param simId SIM_1和SIM_2
     * @return RingtoneClient
     * @see #SIM_1
     * @see #SIM_2
     */
    public RingtoneClient whichSim(@SimId int simId) {
        // If this is never called, the request keeps simId 0, which is SIM_All.
        mRequest.setSimId(simId);
        return this;
    }

    /**
     * 告诉请求为彩铃或短信铃声或闹钟铃声设置服务
     * @param type TYPE_RINGTONE,TYPE_MESSAGE,TYPE_ALARM,TYPE_ALL
     * @return RingtoneClient
     * @see #TYPE_RINGTONE
     * @see #TYPE_MESSAGE
     * @see #TYPE_ALARM
     * @see #TYPE_ALL
     */
    //必须在start()之前调用
    public RingtoneClient ringType(@RingType int type) {
        // The type and task can be chosen only once. A second call, or any call on a client from a
        // typed factory, fails here.
        if (mTask != null) {
            throw new IllegalStateException("You have set the type already !");
        }
        // Every type, including TYPE_CONTACTS, gets the same CommonRingtoneTask here. The typed
        // constructor is what pairs a type with its own task.
        mRequest.setRingType(type);
        //这里创建一个通用的任务
        mTask = new CommonRingtoneTask();
        return this;
    }

    /**
     * 回调监听 开始，成功 ，失败
     * @param callback
     *          {@link SimpleCallback}
     * @return RingtoneClient
     */
    public RingtoneClient callback(Callback callback) {
        mRequest.setCallback(callback);
        return this;
    }

    /**
     * 时长
     * @param duration Audio file duration
     * @return RingtoneClient
     */
    public RingtoneClient duration(long duration){
        mRequest.setDuration(duration);
        return this;
    }

    /**
     * 歌手
     * @param artist Audio file artist
     * @return RingtoneClient
     */
    public RingtoneClient artist(String artist){
        mRequest.setArtist(artist);
        return this;
    }

    /**
     * 联系人id列表
     * @param contactIds 联系人id列表
     * @return RingtoneClient
     */
    public RingtoneClient contacts(String... contactIds){
        // The array is stored as passed, so an empty array or null replaces any earlier ids.
        mRequest.setContactIds(contactIds);
        return this;
    }
    /**
     * 联系人id列表
     * @param contactIds 联系人id列表
     * @return RingtoneClient
     */
    public RingtoneClient contacts(List<String> contactIds){
        // A null or empty list leaves earlier contact ids untouched, unlike the varargs overload.
        if(contactIds != null && !contactIds.isEmpty()){
            String[] ids = new String[contactIds.size()];
            mRequest.setContactIds(contactIds.toArray(ids));
        }
        return this;
    }

    /**
     * 开始设置
     * @return 执行请求的任务
     */
    public RingtoneTask start() {
        if(mTask == null){
            throw new IllegalStateException("Make sure 'ringType()' is called before start !");
        }
        // The task receives the request built up by the calls above and is returned so the caller
        // can hold on to it.
        mTask.execute(mRequest);
        return mTask;
    }

    /**
     * 彩铃(来电铃声)类型
     * <p>1.{@link #TYPE_ALL} 2.{@link #TYPE_RINGTONE}
     * <p>3.{@link #TYPE_MESSAGE} 4.{@link #TYPE_ALARM}
     *
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RingType {
    }

    /**
     * simId 1或2
     * <p>1.{@link #SIM_1} 2.{@link #SIM_2}
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SimId {
    }
}
