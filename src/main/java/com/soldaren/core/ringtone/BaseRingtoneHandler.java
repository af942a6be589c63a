/*
 * Default ringtone handler: the setters write one system default sound (ringtone, notification or
 * alarm) through RingtoneManager, or a contact's custom ringtone through the contacts provider,
 * and the fetchers read the current default URI and turn it into a RingInfo. The slot argument is
 * ignored here, so the dual-SIM subclasses can call these methods as a fallback. Reading goes from
 * fetchRingInfoWithType to getRingInfoFromUri, which sends file URIs to a MediaStore search by
 * path and other URIs to a direct provider query. Failures are caught, printed and reported as
 * false or null.
 */
package com.soldaren.core.ringtone;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * 描述： 铃声处理器基类
 */
class BaseRingtoneHandler implements IRingtoneSetter, IRingtoneFetcher {

    /**
     * The slot is ignored: the single system ringtone default is written whatever slot is given.
     * Path and title are unused.
     */
    @Override
    public boolean setRingtoneUri(int slot, @NonNull Context context, @NonNull Uri ringUri, @NonNull String path, String title) {
        return setDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringUri);
    }

    /**
     * Same as the ringtone setter but for the notification default; slot, path and title are
     * unused.
     */
    @Override
    public boolean setMessageRingUri(int slot, @NonNull Context context, @NonNull Uri ringUri, @NonNull String path, String title) {
        return setDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, ringUri);
    }

    @Override
    public boolean setAlarmRingUri(@NonNull Context context, @NonNull Uri ringUri) {
        return setDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, ringUri);
    }

    /**
     * Writes ringtone, then notification, then alarm. The && chain stops at the first failure, so
     * a failed ringtone write leaves the notification and alarm defaults untouched and returns
     * false.
     */
    @Override
    public boolean setAllRingUri(@NonNull Context context, @NonNull Uri ringUri, @NonNull String path, String title) {
        boolean res = setDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringUri);
        res = res && setDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, ringUri);
        res = res && setDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, ringUri);
        return res;
    }

    @Override
    public boolean setRingUriByContactId(@NonNull Context context, String contactId, @NonNull Uri ringUri) {
        // A null or empty contact id fails at once without touching the provider.
        if (TextUtils.isEmpty(contactId)) {
            return false;
        }
        try {
            // Targets one contact row by appending the id to the Contacts content URI, e.g. id
            // "42" gives .../contacts/42, and stores the ring URI as a string in its custom
            // ringtone column.
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                    contactId);
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.CUSTOM_RINGTONE, ringUri.toString());
            context.getContentResolver().update(uri, values, null, null);
            // The row count returned by update is not read, so true means only that the call did
            // not throw, including when no row matched.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shared write path for every default-sound setter. Any exception from RingtoneManager is
     * printed and turned into false instead of reaching the calling task.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    protected boolean setDefaultRingtoneUri(@NonNull Context context, int type, @NonNull Uri ringUri) {
        try {
            RingtoneManager.setActualDefaultRingtoneUri(context, type, ringUri);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public RingInfo fetchRingtoneInfo(int slot, @NonNull Context context) {
        return fetchRingInfoWithType(context, RingtoneManager.TYPE_RINGTONE);
    }

    @Override
    public RingInfo fetchMessageRingInfo(int slot, @NonNull Context context) {
        return fetchRingInfoWithType(context, RingtoneManager.TYPE_NOTIFICATION);
    }

    @Override
    public RingInfo fetchAlarmRingInfo(@NonNull Context context) {
        return fetchRingInfoWithType(context, RingtoneManager.TYPE_ALARM);
    }

    /**
     * Reads the current system default URI for the given type and resolves it; a null default
     * leads to a null result.
     */
    private RingInfo fetchRingInfoWithType(@NonNull final Context context, final int type) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
        return getRingInfoFromUri(context, uri, type);
    }

    /**
     * Chooses the lookup by URI form. A null URI returns null. A URI starting with "file" and
     * longer than eight characters loses its first seven characters and is searched as a
     * filesystem path. Anything else is queried as a content URI.
     */
    RingInfo getRingInfoFromUri(@NonNull Context context, Uri uri, int type) {
        if (uri == null) {
            return null;
        }
        RingInfo info;
        if (uri.toString().startsWith("file") && uri.toString().length() > 8) {
            info = getRingInfoFromPath(context, uri.toString().substring(7), type);
        } else {
            info = getRingInfoFromContentUri(context, uri);
        }
        return info;
    }

    //从contentUri中查询
    private RingInfo getRingInfoFromContentUri(@NonNull Context context, Uri uri) {
        // Asks the provider behind the URI for id, title, file path, artist and duration.
        String[] mcursor_cols = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, mcursor_cols, null, null, null);
            if (cursor == null) {
                return null;
            }
            // Builds a RingInfo from the first row and returns at once; an empty cursor falls
            // through to null. The finally block closes the cursor on every path, including this
            // early return.
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                String singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                long duration = cursor
                        .getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                return new RingInfo(id, name, path, singer, duration);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //通过文件路径查询
    private RingInfo getRingInfoFromPath(@NonNull Context context, String path, int type) {
        RingInfo info = null;
        ContentResolver resolver = context.getContentResolver();
        String selection;
        // The selection keeps only audio rows flagged for the requested kind. It binds 0, so the
        // flag must differ from zero. TYPE_ALL matches rows flagged for any of the three kinds and
        // so binds three zeros.
        switch (type) {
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
                selection = MediaStore.Audio.Media.IS_RINGTONE + " != ? or " +
                        MediaStore.Audio.Media.IS_NOTIFICATION + " != ? or " +
                        MediaStore.Audio.Media.IS_ALARM + " != ?";
                break;
            default:
                selection = "";
        }
        String[] mCursorCols = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION
        };
        Cursor cursor = null;
        Cursor internalCursor = null;
        // External storage is searched before internal, each ordered by ascending id, so when
        // several rows share the path the external row with the lowest id wins.
        try {
            if (type == RingtoneManager.TYPE_ALL) {
                cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        mCursorCols, selection, new String[]{
                                String.valueOf(0), String.valueOf(0), String.valueOf(0)
                        }, MediaStore.Audio.Media._ID + " asc");
            } else {
                cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        mCursorCols, selection, new String[]{String.valueOf(0)},
                        MediaStore.Audio.Media._ID + " asc");
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String temp = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // The match is exact string equality on the DATA column, and rows with empty
                    // paths are skipped. Util.getRingInfoFromCursor receives the cursor positioned
                    // on the matching row.
                    if (!TextUtils.isEmpty(temp) && temp.equals(path)) {
                        return Util.getRingInfoFromCursor(cursor);
                    }
                }
            }

            // Reached only when no external row matched or the external cursor was null.
            if (type == RingtoneManager.TYPE_ALL) {
                internalCursor = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                        mCursorCols, selection, new String[]{
                                String.valueOf(0), String.valueOf(0), String.valueOf(0)
                        }, MediaStore.Audio.Media._ID + " asc");
            } else {
                internalCursor = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                        mCursorCols, selection, new String[]{String.valueOf(0)},
                        MediaStore.Audio.Media._ID + " asc");
            }

            if (internalCursor != null) {
                while (internalCursor.moveToNext()) {
                    String temp = internalCursor.getString(internalCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    if (!TextUtils.isEmpty(temp) && temp.equals(path)) {
                        return Util.getRingInfoFromCursor(internalCursor);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both cursors are closed here on every exit, including the early returns inside the
            // loops. This is why both are declared outside the try.
            if (internalCursor != null) {
                internalCursor.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reaching here means no row matched or a query threw, and null is returned.
        return info;
    }
}
