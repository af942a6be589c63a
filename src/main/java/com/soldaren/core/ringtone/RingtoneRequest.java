/*
 * Mutable holder for one ring request: RingtoneClient fills it through its fluent setters and
 * hands it to a RingtoneTask in start(). Unset fields keep their defaults, so a request built with
 * nothing but a path still carries ring type TYPE_RINGTONE, SIM id 0 and a SimpleCallback.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;

/**
 * 彩铃请求
 * <p>
 * {@link RingtoneHelper} 会创建该请求，工作线程会管理请求的执行。
 */
class RingtoneRequest {

    private int ringType = RingtoneClient.TYPE_RINGTONE;//default is TYPE_RINGTONE
    private Context context;
    private Callback callback;
    private String url;//音乐原始路径，未下载到本地之前的路径
    private String path;
    private String title;
    private String artist;
    private long duration;
    private String mimeType;
    /**
     * 0 equals RingtoneClient.SIM_All, the single-SIM default.
     */
    private int simId = 0;

    private Uri uri;

    /**
     * Stays null until contacts() is called; the List overload of contacts() skips null or empty
     * lists, which leaves it null.
     */
    private String[] contactIds;

    public int getRingType() {
        return ringType;
    }

    public void setRingType(int ringType) {
        this.ringType = ringType;
    }

    /**
     * A SimpleCallback is created here so that a callback exists even if the caller never sets
     * one.
     */
    RingtoneRequest(Context context) {
        this.context = context;
        callback = new SimpleCallback(context);
    }

    public Context getContext() {
        return context;
    }

    String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获取原始彩铃文件的Uri。
     * @return 彩铃文件的Uri
     */
    public Uri getUri() {
        return uri;
    }

    /**
     * 设置uri
     * @param uri 彩铃文件的Uri
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    Callback getCallback() {
        return callback;
    }

    /**
     * Stores the argument as given, so passing null replaces the default SimpleCallback with null.
     */
    void setCallback(Callback callback) {
        this.callback = callback;
    }

    int getSimId() {
        return simId;
    }

    void setSimId(@RingtoneClient.SimId int simId) {
        this.simId = simId;
    }

    String getArtist() {
        return artist;
    }

    void setArtist(String artist) {
        this.artist = artist;
    }

    long getDuration() {
        return duration;
    }

    void setDuration(long duration) {
        this.duration = duration;
    }

    String getMimeType() {
        return mimeType;
    }

    void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Keeps a reference to the passed array rather than a copy, so later changes to that array
     * show up in the request.
     */
    void setContactIds(String... contactIds){
        this.contactIds = contactIds;
    }

    String[] getContactIds(){
        return contactIds;
    }

    /**
     * Leaves out ringType, context and contactIds.
     */
    @Override
    public String toString() {
        return "RingtoneRequest{" +
                "url='" + url + '\'' +
                ", path='" + path + '\'' +
                ", title='" + title + '\'' +
                ", artist='" + artist + '\'' +
                ", duration=" + duration +
                ", mimeType='" + mimeType + '\'' +
                ", simId=" + simId +
                ", uri=" + uri +
                ", callback=" + callback +
                '}';
    }
}
