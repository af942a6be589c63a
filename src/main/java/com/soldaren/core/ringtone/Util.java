/*
 * Shared static helpers for the ringtone handlers. They fill missing metadata of a request from
 * its audio file, choose a file extension, probe file size and existence, list ring sounds from
 * the media store, and copy a ringtone into a per-user settings cache. Failures are printed and
 * turned into fallback values such as empty strings, 0, false, null or "mp3", except where a
 * method declares IOException. The cache copy runs three helpers in order: the user-id lookup, the
 * uri rewrite and the ringtone opener.
 */
package com.soldaren.core.ringtone;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.IRingtonePlayer;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.FileUtils;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

final class Util {
    private Util() {
    }

    /**
     * UTF-8 encodes the string; on the checked UnsupportedEncodingException the result is an empty
     * string.
     */
    static String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Fills only the request fields that are still empty, or a duration of zero or less, by
     * reading them from the file at the request's path, so values the caller already set are kept.
     * If the data source cannot be set, nothing is filled, and the retriever is released in every
     * case.
     */
    static void fillRingtoneInfo(RingtoneRequest ringtoneRequest) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        try {
            mmr.setDataSource(ringtoneRequest.getPath());

            if (TextUtils.isEmpty(ringtoneRequest.getArtist())) {
                String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                // A missing tag becomes an empty string, so the field is filled even when the file
                // has no such tag.
                ringtoneRequest.setArtist(artist == null ? "" : artist);
            }

            if (TextUtils.isEmpty(ringtoneRequest.getTitle())) {
                String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

                ringtoneRequest.setTitle(title == null ? "" : title);
            }

            if (TextUtils.isEmpty(ringtoneRequest.getMimeType())) {
                String mime_type = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);

                // An absent or empty MIME tag falls back to "audio/mp3".
                ringtoneRequest.setMimeType(TextUtils.isEmpty(mime_type) ? "audio/mp3" : mime_type);
            }

            if (ringtoneRequest.getDuration() <= 0) {
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long duration = 0;

                // A missing or non-numeric duration leaves 0; for example, a tag of "183000" sets
                // 183000.
                try {
                    duration = Long.parseLong(durationStr);
                } catch (final NumberFormatException e) {
                    e.printStackTrace();
                }

                ringtoneRequest.setDuration(duration);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries the MIME type first, then the URL, then "mp3". For instance, an empty MIME type with a
     * URL ending in "tone.ogg" gives "ogg", and when neither source yields anything the result is
     * "mp3".
     */
    static String getFileExtension(RingtoneRequest request) {
        String extension = "";

        try {
            if (!TextUtils.isEmpty(request.getMimeType())) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(request.getMimeType());
            }

            if (TextUtils.isEmpty(extension) && !TextUtils.isEmpty(request.getUrl())) {
                extension = MimeTypeMap.getFileExtensionFromUrl(request.getUrl());
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(extension)) {
            extension = "mp3";
        }

        return extension;
    }

    /**
     * A null or empty path gives 0 without touching the file system.
     */
    static int getFileSize(final String aFilePath) {
        if (TextUtils.isEmpty(aFilePath)) {
            return 0;
        }

        return getFileSize(new File(aFilePath));
    }

    /**
     * Reports available() from a freshly opened stream. A missing or unreadable file gives 0, and
     * the stream is closed whenever it was opened.
     */
    static int getFileSize(final File aFile) {
        int fileSize = 0;
        FileInputStream input = null;

        try {
            input = new FileInputStream(aFile);
            fileSize = input.available();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return fileSize;
    }

    static boolean fileExists(final String aFilePath) {
        // A null or empty path reports false.
        if (TextUtils.isEmpty(aFilePath)) {
            return false;
        }

        final File file = new File(aFilePath);

        return file.exists();
    }

    /**
     * Lists ring sounds from the internal or external audio table in ascending id order, keeping
     * rows whose flag for the requested type is not "0". For TYPE_ALL the three flags are joined
     * with "or", so a row flagged as any of ringtone, notification or alarm matches.
     */
    static List<RingInfo> getSysAvailableRingList(final Context aContext, final int aRingType, final boolean aIsInternal) {
        final List<RingInfo> list = new ArrayList<>();
        final ContentResolver cr = aContext.getContentResolver();
        String selection = "";
        final String sort = MediaStore.Audio.Media._ID + " asc";

        switch (aRingType) {
            case RingtoneManager.TYPE_RINGTONE:
                selection = MediaStore.Audio.Media.IS_RINGTONE + " != ?";
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                selection = MediaStore.Audio.Media.IS_NOTIFICATION + " != ?";
                break;
            case RingtoneManager.TYPE_ALARM:
                selection = MediaStore.Audio.Media.IS_ALARM + " != ?";
                break;
            case RingtoneManager.TYPE_ALL:
                selection = MediaStore.Audio.Media.IS_RINGTONE + " != ?" + " or " + MediaStore.Audio.Media.IS_NOTIFICATION + " != ?" + " or " + MediaStore.Audio.Media.IS_ALARM + " != ?";
                break;
            default:
                break;
        }

        final String[] columns = new String[]{
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION
        };

        Cursor cursor = null;

        try {
            if (aRingType != RingtoneManager.TYPE_ALL) {
                cursor = cr.query(aIsInternal ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, selection,
                        new String[]{
                                "0"
                        }, sort);
            } else {
                // Three placeholders in the TYPE_ALL selection need three bound "0" arguments, one
                // per flag.
                cursor = cr.query(aIsInternal ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, selection,
                        new String[]{
                                "0", "0", "0"
                        }, sort);
            }

            if (null == cursor) {
                // A null cursor yields null, whereas an exception yields the partial list.
                return null;
            } else {
                while (cursor.moveToNext()) {
                    // Rows that cannot be read come back null and are skipped.
                    final RingInfo ring = getRingInfoFromCursor(cursor);

                    if (null != ring) {
                        list.add(ring);
                    }
                }

                return list;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // On a failed query or read, whatever was collected so far is returned
        return list;
    }

    /**
     * Builds a RingInfo from the cursor's current row using the id, title, data path, artist and
     * duration columns. Any read failure, such as a column missing from the projection, gives
     * null.
     */
    static RingInfo getRingInfoFromCursor(final Cursor aCursor) {
        if (null == aCursor) {
            return null;
        }

        RingInfo info = null;

        try {
            final String id = aCursor.getString(aCursor.getColumnIndex(MediaStore.Audio.Media._ID));
            final String title = aCursor.getString(aCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            final String songPath = aCursor.getString(aCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            final String artist = aCursor.getString(aCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            final long duration = aCursor.getLong(aCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

            info = new RingInfo(id, title, songPath, artist, duration);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Copies the ringtone at aUri into the settings cache for aKey. The settings uri is rewritten
     * with the user id, the ringtone is opened (falling back to the ringtone player), and its
     * bytes are copied. Both streams are closed by try-with-resources. Only IOException is caught,
     * so other exceptions from opening the output reach the caller.
     */
    static void upgradeRingtoneSim2CacheOverQ(Context context, final Uri aUri, final String aKey) {
        try {
            final Uri cacheUri = Util.maybeAddUserId(Settings.System.getUriFor(aKey), Util.getUserId(context));
            if (cacheUri != null) {
                try (InputStream in = Util.openRingtone(context, aUri)) {
                    try (OutputStream out = context.getContentResolver().openOutputStream(cacheUri)) {
                        if (in != null && out != null) {
                            FileUtils.copy(in, out);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefixes the authority of a content uri with the given user id, unless the id is -2
     * (current user) or the uri already carries user info.
     *
     * @param url the uri to adjust
     * @return the adjusted uri, or null if url is null
     */
    public static Uri maybeAddUserId(Uri url, int userId) {
        if (url == null) return null;

        if (userId != -2) {
            // Only content uris without user info are changed. For example, user 10 turns the
            // authority "settings" into "10@settings".
            if ("content".equals(url.getScheme()) && TextUtils.isEmpty(url.getUserInfo())) {
                Uri.Builder builder = url.buildUpon();
                builder.encodedAuthority(userId + "@" + url.getEncodedAuthority());
                url = builder.build();
            }
        }

        return url;
    }

    /**
     * Reads the user id through reflection on Context. If the call fails, -2 is returned, which
     * maybeAddUserId treats as leaving the uri unchanged.
     */
    private static int getUserId(Context context) {
        try {
            Method getUserId = Context.class.getMethod("getUserId");
            getUserId.setAccessible(true);

            // invoke returns a boxed Integer, which the cast unboxes.
            return (int) getUserId.invoke(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -2;
    }

    /**
     * Try opening the given ringtone locally first, but fail over to
     * {@link IRingtonePlayer} if it can't be accessed directly.
     */
    private static InputStream openRingtone(Context context, Uri uri) throws IOException {
        final ContentResolver resolver = context.getContentResolver();
        try {
            return resolver.openInputStream(uri);
        } catch (SecurityException | IOException e) {
            // Reached when direct access throws. The player is fetched through reflection, and its
            // descriptor is wrapped so that closing the stream also closes the descriptor. Any
            // failure here is rethrown as an IOException wrapping the cause.
            try {
                final AudioManager audioManager = context.getSystemService(AudioManager.class);
                Method getRingtonePlayer = AudioManager.class.getMethod("getRingtonePlayer");
                getRingtonePlayer.setAccessible(true);

                final IRingtonePlayer player = (IRingtonePlayer) getRingtonePlayer.invoke(audioManager);

                return new ParcelFileDescriptor.AutoCloseInputStream(player.openRingtone(uri));
            } catch (Exception ex) {
                throw new IOException(ex);
            }
        }
    }
}
