/*
 * Builds paged network loaders: createRequest maps a RequestType to a matching Request subclass
 * and wraps it in a new RequestDispatcher bound to the given delegate, and destroyDispather
 * detaches that delegate. RequestPara is a serializable bundle of type, parameter string and page
 * numbers. cleanCache empties the CacheMgr cache and four KwDirs directories, and getCacheSize
 * adds up the sizes of those same four directories.
 */
package com.zenbedor.ui.emojinet;

import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.ui.emojinet.base.urlrequest.AnimCommentRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.AnimRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.AnimSearchRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.AnimTagRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.ComicCommentRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.ComicInfoRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.ComicLibRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.ComicSearchRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.ComicUpdateRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.EmoLibRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.EmoMusicLibRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.FansRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.FeedCommentRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.FeedParentRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.FeedlibRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.FollowsRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.GiftInfoRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MessageRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MusicCommentRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MusicEmoSearchRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MusicLibRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MusicListInfoRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MusicListRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MusicLyricRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MusicSearchRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MusicVideoRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MyCommentRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.NovelLibRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.NovelSearchRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.PicChannelRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.PicCommentRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.PicLibRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.PicSearchRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.PrivateMsgDetailRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.PrivateMsgRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.RadioMusicRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.RadiolibRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.Request;
import com.zenbedor.ui.emojinet.base.urlrequest.SearchTipRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.SheetSearchRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.TvVideoRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.TvlibRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.UserPicRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.UserSearchRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.VipRankRequest;

import java.io.Serializable;

public class RequestorFactory {

    /**
     * The info string goes to the Request constructor for most types. PIC_CHANNEL_LIB, SEARCH_TIP,
     * NOVEL_LIB and ANIM_TAG build their requests without it. Each call returns a new dispatcher
     * with its own GaoINet, except for TYPE_NULL.
     */
    public static RequestDispatcher createRequest(RequestType ntype, String info,
            GaoINet.Delegate delegate) {
        Request request;
        switch (ntype) {
            // TYPE_NULL yields no dispatcher, so callers must check for null before using the
            // result.
            case TYPE_NULL:
                return null;
            case COMIC_LIB:
                request = new ComicLibRequest(info);
                break;
            case COMIC_SEARCH:
                request = new ComicSearchRequest(info);
                break;
            case COMIC_INFO:
                request = new ComicInfoRequest(info);
                break;
            case PIC_LIB:
                request = new PicLibRequest(info);
                break;
            case PIC_CHANNEL_LIB:
                // This type takes no parameter, so info is ignored.
                request = new PicChannelRequest();
                break;
            case PIC_SEARCH:
                request = new PicSearchRequest(info);
                break;
            case NOVEL_SEARCH:
                request = new NovelSearchRequest(info);
                break;
            case COMIC_COMMENT:
                request = new ComicCommentRequest(info);
                break;
            case ANIM_VIDEO:
                request = new AnimRequest(info);
                break;
            case COMIC_UPDATE:
                request = new ComicUpdateRequest(info);
                break;
            case USER_PIC:
                request = new UserPicRequest(info);
                break;
            case SEARCH_TIP:
                request = new SearchTipRequest();
                break;
            case NOVEL_LIB:
                request = new NovelLibRequest();
                break;
            case PIC_COMMENT:
                request = new PicCommentRequest(info);
                break;
            case ANIM_COMMENT:
                request = new AnimCommentRequest(info);
                break;
            case MUSIC_COMMENT:
                request = new MusicCommentRequest(info);
                break;
            case FANS_USER:
                request = new FansRequest(info);
                break;
            case FOLLOW_USER:
                request = new FollowsRequest(info);
                break;
            case FEED_LIB:
                request = new FeedlibRequest(info);
                break;
            case FEED_COMMENT:
                request = new FeedCommentRequest(info);
                break;
            case MESSAGE_REMIND:
                request = new MessageRequest(info);
                break;
            case MY_COMMENT:
                request = new MyCommentRequest(info);
                break;
            case VIP_RANK:
                request = new VipRankRequest(info);
                break;
            case FEED_PARENT:
                request = new FeedParentRequest(info);
                break;
            case ANIM_TAG:
                request = new AnimTagRequest();
                break;
            case ANIM_SEARCH:
                request = new AnimSearchRequest(info);
                break;
            case MUSIC_SEARCH:
                request = new MusicSearchRequest(info);
                break;
            case MUSIC_LIB:
                request = new MusicLibRequest(info);
                break;
            case MUSIC_LYRIC:
                request = new MusicLyricRequest(info);
                break;
            case MUSIC_LIST:
                request = new MusicListRequest(info);
                break;
            case MUSIC_LIST_INFO:
                request = new MusicListInfoRequest(info);
                break;
            case SHEET_SEARCH:
                request = new SheetSearchRequest(info);
                break;
            case TV_LIB:
                request = new TvlibRequest(info);
                break;
            case PRIVATE_MESSAGE:
                request = new PrivateMsgRequest(info);
                break;
            case PRIVATE_MESSAGE_DETAIL:
                request = new PrivateMsgDetailRequest(info);
                break;
            case TV_VIDEO:
                request = new TvVideoRequest(info);
                break;
            case MUSIC_VIDEO:
                request = new MusicVideoRequest(info);
                break;
            case RADIO_LIB:
                request = new RadiolibRequest(info);
                break;
            case RADIO_MUSICLIST:
                request = new RadioMusicRequest(info);
                break;
            case GIFT_INFO:
                request = new GiftInfoRequest(info);
                break;
            case EMO_LIB:
                request = new EmoLibRequest(info);
                break;
            case EMO_MUSIC_SEARCH:
                request = new MusicEmoSearchRequest(info);
                break;
            // EMO_DETAIL builds the same request class as EMO_MUSIC_SEARCH, so the two differ only
            // in the info string passed in.
            case EMO_DETAIL:
                request = new MusicEmoSearchRequest(info);
                break;
            case EMO_MUSIC_LIB:
                request = new EmoMusicLibRequest(info);
                break;
            case USER_SEARCH:
                request = new UserSearchRequest(info);
                break;
            // Reached only by FEED_FOLLOW, the one RequestType constant with no case above.
            // KwDebug.classicAssert(false) flags it, and if execution continues a ComicLibRequest
            // is built from info.
            default:
                KwDebug.classicAssert(false);
                request = new ComicLibRequest(info);
                break;
        }
        // The dispatcher keeps both the request and the delegate, and the delegate gets every
        // response of every page until it is replaced or cleared.
        RequestDispatcher dispatch = new RequestDispatcher(request, delegate);
        return dispatch;

    }

    /**
     * Only clears the dispatcher's delegate. A fetch already in flight still completes and clears
     * the dispatcher's busy flag, but its result is not forwarded.
     */
    public static void destroyDispather(RequestDispatcher dispath) {
        dispath.setDelegate(null);
    }

    /**
     * Serializable holder, with serialVersionUID fixed at 1, for a request type, its parameter
     * string, its current page and its total page count.
     */
    public static class RequestPara implements Serializable {
        private static final long serialVersionUID = 1L;
        public RequestType ntype;
        public String strPara;
        public int npage;
        public int ntotalpage;

    }

    /**
     * Each constant except TYPE_NULL and FEED_FOLLOW selects a Request subclass in createRequest.
     * FEED_FOLLOW falls into the default branch there.
     */
    public enum RequestType {
        TYPE_NULL, COMIC_LIB, COMIC_INFO, COMIC_SEARCH, PIC_SEARCH, PIC_LIB, PIC_CHANNEL_LIB, // 图片频道
        COMIC_COMMENT, PIC_COMMENT, ANIM_VIDEO, COMIC_UPDATE, USER_PIC, SEARCH_TIP, NOVEL_LIB, NOVEL_SEARCH, ANIM_COMMENT, MUSIC_COMMENT, MESSAGE_REMIND, // 消息提醒
        PRIVATE_MESSAGE, // 私信
        PRIVATE_MESSAGE_DETAIL, // 私信详细
        FANS_USER, FOLLOW_USER, FEED_LIB, // 个性中心动态
        FEED_COMMENT, // 动态评论
        FEED_FOLLOW,
        MY_COMMENT, VIP_RANK, FEED_PARENT, ANIM_TAG, ANIM_SEARCH, MUSIC_SEARCH, // 声音库搜索结果
        MUSIC_LIB, // 声音库
        MUSIC_LYRIC, MUSIC_VIDEO, // 声音库专辑内容
        MUSIC_LIST, // 声单中心 我的声单 关注声单 收藏声单
        MUSIC_LIST_INFO, // 声单中心 声音包内容
        SHEET_SEARCH, // 声单搜索结果
        TV_LIB, TV_VIDEO, RADIO_LIB, RADIO_MUSICLIST, GIFT_INFO,// 礼物中心
        EMO_LIB, // 表情中心
        EMO_MUSIC_SEARCH, // 表情搜索结果
        EMO_MUSIC_LIB, // 属于某一个声音的大家做的所有表情
        EMO_DETAIL,// 表情详情
        USER_SEARCH;// 用户搜索

    }

    /**
     * Each directory is deleted and then recreated, so it exists again and is empty when this
     * returns.
     */
    public static void cleanCache() {
        CacheMgr.getInstance().cleanCategory(null); // 清除所有category类别的缓存
        String path = KwDirs.getDir(17);
        KwFileUtils.deleteFile(path);
        KwFileUtils.mkdir(path);
        path = KwDirs.getDir(4);
        KwFileUtils.deleteFile(path);
        KwFileUtils.mkdir(path);
        path = KwDirs.getDir(21);
        KwFileUtils.deleteFile(path);
        KwFileUtils.mkdir(path);
        path = KwDirs.getDir(23);
        KwFileUtils.deleteFile(path);
        KwFileUtils.mkdir(path);
    }

    /**
     * Measures the same four directories that cleanCache deletes, each with unit argument 3, and
     * returns the sum. CacheMgr contents are not measured separately here.
     */
    public static double getCacheSize() {
        double total = 0;
        String path = KwDirs.getDir(17);
        total = KwFileUtils.getFileOrFilesSize(path, 3);
        path = KwDirs.getDir(4);
        total += KwFileUtils.getFileOrFilesSize(path, 3);
        path = KwDirs.getDir(21);
        total += KwFileUtils.getFileOrFilesSize(path, 3);
        path = KwDirs.getDir(23);
        total += KwFileUtils.getFileOrFilesSize(path, 3);
        return total;
    }

}
