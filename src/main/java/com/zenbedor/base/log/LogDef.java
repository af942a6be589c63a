package com.zenbedor.base.log;

/**
 * Constants holder. The private constructor blocks instances.
 */
public final class LogDef {

    public static final String ACT = "|ACT:";

    private LogDef() {

    }

    /**
     * logRealMsg sends the constant's name through toString(), so renaming a constant changes the
     * key that is logged.
     */
    public static enum LogType {
        AppStart, // 程序启动
        ERROR_LOG, // 记录错误信息
        CRASH, // 记录崩溃信息
        DB_UPDATE4, // 数据4升级到数据5

        COMIC_STORE, // 收藏漫画
        COMIC_OPEN, // 漫画点开
        COMIC_SEARCH, // 搜索漫画
        
        VIDEO_PLAY, // 视频播放
        
        PIC_REPORT, // 举报背景
        COMIC_REPORT, // 举报漫画
        COMIC_DOWNLOAD, // 下载漫画
        COMIC_CLEAR, // 清除下载的漫画
        PIC_PREVIEW, // 背景预览
        PIC_CHANNEL_CLICK, // 主题分类
        PIC_SAVE, // 保存背景
        USER_SEARCH, // 通过id搜索用户
        COMIC_READ, // 漫画阅读
        DOWN_COMICPIC_FAIL, // 下载漫画图片失败
        LOAD_COMICPIC_ERROR, // 加载漫画图片失败原因
        PIC_OPEN, // 图片点开
        PIC_PREFER, // 图片喜欢
        USERPIC_REPORT, // 用户举报
        NOVEL_SCORE, // 小说评分
        NOVEL_OPEN, // 小说打开
        NOVEL_OVER, // 小说读完
        FEED_OPEN, // 打开
        FEED_LIKE, // 赞
        ANIM_PLAY,//播放
        ANIM_PLAYOVER,//播放完成
        ANIM_PREFER,//喜欢
        FEED_PREFER, // 喜欢
        WALL_PAPER, // 设为壁纸
        MUSIC_PREFER, // 喜欢音乐
        MUSIC_PLAYV, // 播放或者下载音乐
        MUSIC_STORE, // 收藏音乐
        MUSIC_DOWN, // 下载音乐
        SHEET_CLICK, // 点击歌单
        SHEET_DOWN, // 下载歌单
        SHEET_LIKE, // 点赞歌单
        SHEET_STORE, // 收藏歌单
        MUSIC_RINGTONE, // 来電鈴聲
        TV_PLAY, // 电视播放
        TV_CHAT, // 电视评论
        RADIO_PLAY, // 电台播放
        EMO_PREFER, // 表情中喜欢
        EMO_UNPREFER,
        EMO_PLAY, //播放
        EMO_PLAYMID,
        EMO_PLAYEND,//播放完
        
        MUSIC_COIN
    }

}
