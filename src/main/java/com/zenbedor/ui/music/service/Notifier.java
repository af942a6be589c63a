/*
 * Builds and posts the ongoing notification for MusicService, and reports on or opens the app's
 * notification settings. A lazily created singleton holds the service, NotificationManager and
 * package name that init() fills in. init must therefore run before showPlayInfo or
 * stopForeground, which use those fields. Each build ensures the low-importance channel exists and
 * creates a content intent that launches the app. It also creates RemoteViews whose buttons
 * broadcast ACTION_STATUS_BAR to the static NotificationReceiver.
 */
package com.zenbedor.ui.music.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.konking.App;
import com.zenbedor.konking.R;

public class Notifier {
    final private static int NOTIFICATION_ID = 273;

    private static Notifier g_instance;

    private String packageName;
    private MusicService playerService;
    private NotificationManager notificationManager;

    public static final String CHANNEL_ID = "konking_id_audio";
    public static final String CHANNEL_NAME = "konking_name_audio";

    public static final String CHANNEL_ID_DEFAULT = "channel_id_default";
    static NotificationReceiver onClickReceiver = new NotificationReceiver();

    public final static String EXTRA_NOTIFICATION =
            "com.sktcm.app.doctor.utils.audio.notification_dark";
    private boolean isDark;
    public static Notifier getInstance() {
        if (g_instance == null) {
            g_instance = new Notifier();
        }
        return g_instance;
    }

    private Notifier() {
    }

    public void init(MusicService playerService) {
        this.playerService = playerService;
        this.notificationManager =
                (NotificationManager) playerService.getSystemService(Context.NOTIFICATION_SERVICE);

        packageName = App.getInstance().getPackageName();
        registerNotifyBtnReceiver(playerService);
        // The first foreground notification is built with no item. It shows a blank title and
        // artist and the play or pause icon for the current player state. With a null item,
        // getRemoteViews returns before any button gets a click intent.
        this.playerService.startForeground(NOTIFICATION_ID, buildNotification(null));
    }

    private Notification buildNotification(MusicItem musicItem) {
        // Tapping the notification body opens the app's launch activity. A mutability flag such as
        // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 and later.
        Intent intent =
                App.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
        //抬头进入保持不变主activity
        PendingIntent pendingIntent = PendingIntent
                .getActivity(App.getInstance(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // createNotificationChannel with an existing ID does not reset the channel's importance or
        // the user's settings, so repeated calls leave the channel as the user set it.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);

        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getInstance(),
                Notifier.CHANNEL_ID).setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher).setContent(getRemoteViews(playerService, musicItem));

        return builder.build();
    }


    private RemoteViews getRemoteViews(Context context, MusicItem item) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_item);
        // A null item yields blank texts and the play or pause icon only; the early return means
        // no button has a click intent in this case.
        if (item == null) {
            remoteViews.setTextViewText(R.id.title, "");
            remoteViews.setTextViewText(R.id.artist, "");
            remoteViews.setImageViewResource(R.id.playbtn, getPlayIconRes());
            return remoteViews;
        }
        String title;
        // An empty name or artist leaves that view as the layout defines it. For example, an item
        // with name "A" and an empty artist sets only the title.
        if (!TextUtils.isEmpty(item.name)) {
            title = item.name;
            remoteViews.setTextViewText(R.id.title, title);
        }

        String artist;
        if (!TextUtils.isEmpty(item.artist)) {
            artist = item.artist;
            remoteViews.setTextViewText(R.id.artist, artist);
        }

        remoteViews.setImageViewResource(R.id.playbtn, getPlayIconRes());
        // The buttons below broadcast ACTION_STATUS_BAR, which onClickReceiver (registered in init) handles.

        Intent iPause = new Intent(NotificationReceiver.ACTION_STATUS_BAR);
        iPause.putExtra(NotificationReceiver.EXTRA, NotificationReceiver.EXTRA_PLAY);
        // Request codes 1 to 4 keep the four PendingIntents apart. They share one action and
        // differ only in extras, which PendingIntent matching ignores, so with a shared code
        // FLAG_UPDATE_CURRENT would give every button the last extra.
        PendingIntent intentPause = PendingIntent
                .getBroadcast(context, 1, iPause,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.playbtn, intentPause);

        Intent iNext = new Intent(NotificationReceiver.ACTION_STATUS_BAR);
        iNext.putExtra(NotificationReceiver.EXTRA, NotificationReceiver.EXTRA_NEXT);
        PendingIntent intentNext = PendingIntent
                .getBroadcast(context, 2, iNext,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.nextbtn, intentNext);

        Intent iPrev = new Intent(NotificationReceiver.ACTION_STATUS_BAR);
        iPrev.putExtra(NotificationReceiver.EXTRA, NotificationReceiver.EXTRA_PRE);
        PendingIntent intentPrev =
                PendingIntent
                        .getBroadcast(context, 3, iPrev,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.prebtn, intentPrev);


        Intent iClose = new Intent(NotificationReceiver.ACTION_STATUS_BAR);
        iClose.putExtra(NotificationReceiver.EXTRA, NotificationReceiver.EXTRA_CLOSE);
        PendingIntent intentClose = PendingIntent
                .getBroadcast(context, 4, iClose,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.closebtn, intentClose);

        return remoteViews;
    }

    private static void registerNotifyBtnReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NotificationReceiver.ACTION_STATUS_BAR);
        // From API 33 the receiver is registered as not exported, so only broadcasts from this
        // app, such as the button PendingIntents, reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(onClickReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(onClickReceiver, intentFilter);
        }
    }

    private int getPlayIconRes() {
        // The icon reflects AudioPlayer at build time and changes only when showPlayInfo builds a
        // new notification.
        if (AudioPlayer.getInstance().isPlaying()) {
            return R.drawable.pause_n;
        }
        return R.drawable.play_n;
    }

    public void stopForeground() {
        // Passing true also removes the notification.
        playerService.stopForeground(true);
    }

    public void showPlayInfo(MusicItem musicItem) {

        // Posting under NOTIFICATION_ID replaces the foreground notification started in init.
        notificationManager.notify(NOTIFICATION_ID, buildNotification(musicItem));
    }


    public static boolean isChannelEnabled(Context context, String channelId) {
        // Below API 26 there are no channels and the result is false. Otherwise a channel counts
        // as enabled only if it exists and its importance is not IMPORTANCE_NONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.
                    getSystemService(NotificationManager.class);
            if (manager != null) {
                NotificationChannel channel = manager.getNotificationChannel(channelId);
                return channel != null && channel.getImportance() !=
                        NotificationManager.IMPORTANCE_NONE;
            }
        }
        return false;
    }

    public boolean isNoficationEnable() {
        // API 26 and later query the platform manager, while older versions use
        // NotificationManagerCompat. Both report the app-wide setting, not any one channel's
        // state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager m = (NotificationManager) App.getInstance().getSystemService(
                    NotificationManager.class);
            return m.areNotificationsEnabled();
        } else {
            NotificationManagerCompat manager = NotificationManagerCompat.from(App.getInstance());
            if (manager.areNotificationsEnabled()) {
                return true;
            }
        }
        return false;

    }

    public void requestNofication(Activity activity) {
        // Opens this app's notification settings page. If starting it throws, the catch branch
        // opens the app details screen for a package URI instead.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, activity.getApplicationInfo().uid);

            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            activity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        }
    }
}
