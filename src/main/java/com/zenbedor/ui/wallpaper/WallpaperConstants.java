/*
 * Shared names for the wallpaper settings store: the provider authority and path that form its
 * content URI, the database file and version, and the table and column names used by
 * WPSettingsProvider.
 */
package com.zenbedor.ui.wallpaper;

import android.net.Uri;

public class WallpaperConstants {
    public static final String AUTOHORITY = "com.zenbedor.ui.wallpaper.providerkon";
    public static final String DB_NAME = "duoshow.db";
    public static final int DB_VERSION_1 = 1;
    public static final String PATH_WP_SETTINGS = "wp_settings";
    public static final Uri WP_SETTINGS_URI = Uri.parse("content://" + AUTOHORITY + "/" + PATH_WP_SETTINGS);
    /**
     * String forms for boolean setting values.
     */
    public static final String BOOL_TRUE = "true";
    public static final String BOOL_FALSE = "false";

    /**
     * TABLE_NAME equals PATH_WP_SETTINGS, so the URI path and the table share one name; the WP_
     * constants are further string keys next to the column names.
     */
    public interface Settings{
        static final String TABLE_NAME = "wp_settings";

        static final String COLUMN_ID = "setting_id";
        static final String COLUMN_NAME = "setting_name";
        static final String COLUMN_VALUE = "setting_value";
        static final String COLUMN_EXT = "setting_ext";

        static final String WP_ID = "wp_id";
        static final String WP_TITLE = "wp_title";
        static final String WP_DESCRIPTION = "wp_description";
        static final String WP_TYPE = "wp_type";
        static final String WP_DATA = "wp_data";
        static final String WP_COVER_IMG = "wp_cover_img";
        static final String WP_MUTE ="wp_mute"; //视频壁纸是否静音
        static final String WP_VIDEO_MODE = "wp_video_mode"; //视频壁纸模式,预览模式,自动填充,全屏显示
        static final String WP_VIDEO_MODE_FULL = "wp_video_mode_full"; //表示全屏显示
        static final String WP_VIDEO_MODE_AUTO = "wp_video_mode_auto"; //表示自动填充
    }


}
