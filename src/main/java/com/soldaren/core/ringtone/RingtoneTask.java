/*
 * Runs one ringtone request on a background thread: it makes sure the audio has a media-store Uri,
 * lets a subclass's setRingtone apply it, and reports to the callback on the main thread. A Uri
 * already on the request is used as is; otherwise an existing local file is registered, or the URL
 * is first downloaded to a prepared path and then registered. Registration uses
 * saveAudioToMediaStore from API 29 and updateMediaStore below it, and both may rewrite the
 * request's path. A RingtoneResult carries success, ring type, callback and contact lists between
 * the two threads.
 */
package com.soldaren.core.ringtone;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenbedor.base.utils.Md5Helper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public abstract class RingtoneTask extends AsyncTask<RingtoneRequest, Void, RingtoneTask.RingtoneResult> {
    @Override
    protected RingtoneResult doInBackground(RingtoneRequest... requests) {
        final RingtoneResult result = new RingtoneResult();
        // A missing or null first request is treated as a caller error and throws, instead of
        // producing a failed result for the callback.
        if (requests == null || requests.length <= 0 || requests[0] == null) {
            throw new IllegalArgumentException("Ringtone request must not be null !");
        }
        RingtoneRequest request = requests[0]; // 只处理第一个请求
        result.callback = request.getCallback();
        result.ringType = request.getRingType();
        // A request that already has a Uri skips download and registration and goes straight to
        // setRingtone.
        if (request.getUri() != null) {
            // do nothing
        } else {
            if (Util.fileExists(request.getPath())) {
                // file is exist in local, save to media store
                // the first thing is to ensure audio exist in configured media store directory
                Uri uri;
                // From API 29 the audio is copied into a pending MediaStore entry; older releases
                // register the file path in the DATA column.
                if (Build.VERSION.SDK_INT >= 29) {
                    uri = saveAudioToMediaStore(request);
                } else {
                    uri = updateMediaStore(request);
                }
                if (uri == null) {
                    result.success = false;
                } else {
                    request.setUri(uri);
                }
            } else {
                if (!TextUtils.isEmpty(request.getUrl())) {
                    // need download from internet
                    String downloadPath = prepareDownloadPath(request);
                    // prepareDownloadPath returns null when the request has no path and there is
                    // no external cache directory.
                    if (TextUtils.isEmpty(downloadPath)) {
                        // 找不到合适的下载目录，直接退出
                        result.success = false;
                    } else {
                        // 执行网络下载
                        boolean ret = downloadRingtone(request.getUrl(), downloadPath);
                        // False covers a non-200 response, any network or IO exception, and a
                        // failed rename of the temporary file.
                        if (!ret) {
                            result.success = false;
                        } else {
                            // Both media-store methods read the audio from request.getPath(), so
                            // the path must point at the download first.
                            request.setPath(downloadPath);
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= 29) {
                                uri = saveAudioToMediaStore(request);
                            } else {
                                uri = updateMediaStore(request);
                            }
                            if (uri == null) {
                                result.success = false;
                            } else {
                                request.setUri(uri);
                            }
                        }
                    }
                } else {
                    // path is not exist in local and without url
                    // unable do anything, return error
                    result.success = false;
                }
            }
        }
        // ready to set ringtone for specific ring-type
        if (result.success) {
            // setRingtone may record the success type and contact lists through the result's
            // setters, and its return value becomes the final success flag.
            result.success = setRingtone(request, result);
        }
        return result;
    }

    /**
     * Writes to path plus .tmp and renames that file to path only after the whole body is read, so
     * a partial download never sits at path; for example, Bell.mp3 is streamed into Bell.mp3.tmp.
     * An existing file at path counts as done and no request is made. Connect and read timeouts
     * are 3000 ms each.
     */
    private boolean downloadRingtone(String url, String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File tmpFile = new File(path + ".tmp");
        HttpURLConnection connection;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // read data from input stream and save to local file
                input = connection.getInputStream();
                output = new FileOutputStream(tmpFile);
                byte[] buffer = new byte[2048];
                int len;
                while ((len = input.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
                output.flush();
                // rename tmp file to original file
                return tmpFile.renameTo(file);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every exit, after the streams are closed. A successful rename has already
            // removed the .tmp name, and after any failure the partial file is deleted so a retry
            // starts clean.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
    }

    /**
     * Uses the request's own path if set, else <external cache dir>/ringtone/<title>.<extension>;
     * for example, cache dir /c, title Bell and extension mp3 give /c/ringtone/Bell.mp3. Returns
     * null when neither is available.
     */
    private String prepareDownloadPath(RingtoneRequest request) {
        String path = null;
        if (TextUtils.isEmpty(request.getPath())) {
            File extDir = request.getContext().getExternalCacheDir();
            if (extDir != null) {
                path = extDir.getAbsolutePath()
                        + "/ringtone/"
                        + request.getTitle()
                        + "."
                        + Util.getFileExtension(request);
            }
        } else {
            path = request.getPath();
        }
        // Creates parent directories so downloadRingtone can open its .tmp file there; a directory
        // that cannot be created shows up later as a failed download.
        if (path != null && path.lastIndexOf("/") > 0) {
            String dirPath = path.substring(0, path.lastIndexOf("/"));
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return path;
    }

    /**
     * Registers request.getPath() on releases below API 29. The row whose DATA equals the path is
     * updated, or a new row is inserted, with the ringtone, notification and alarm flags set.
     * Returns that row's Uri, or null when there is no context, no matching audio collection, or a
     * failed insert.
     */
    private Uri updateMediaStore(RingtoneRequest request) {
        Context context = request.getContext();
        if (context == null) return null;
        Util.fillRingtoneInfo(request);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, request.getPath());
        values.put(MediaStore.MediaColumns.TITLE, request.getTitle());
        values.put(MediaStore.MediaColumns.SIZE, Util.getFileSize(request.getPath()));
        values.put(MediaStore.MediaColumns.ARTIST, request.getArtist());
        values.put(MediaStore.MediaColumns.DURATION, request.getDuration());
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        final Uri uri = MediaStore.Audio.Media.getContentUriForPath(request.getPath());
        if (uri == null) {
            return null;
        }

        // find uri which path equals value of 'request.getPath()'
        Uri originUri = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{request.getPath()}, null);
            if (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                // The row Uri is the collection Uri plus /<id>; for example, id 42 gives
                // .../media/42.
                originUri = Uri.parse(uri.toString() + "/" + id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        // A found row's Uri is returned even if the update below throws; a failed insert leaves
        // the result null.
        Uri result = originUri;
        try {
            if (originUri == null) {
                // insert
                result = context.getContentResolver().insert(uri, values);
            } else {
                // update
                context.getContentResolver()
                        .update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{request.getPath()});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the scoped media-store API from API 29. It reuses an entry already in the public Music
     * directory under the same display name, or it inserts a pending entry, copies the bytes in
     * and publishes it. On success request.getPath() is set to the Music-directory path for that
     * name.
     */
    private Uri saveAudioToMediaStore(RingtoneRequest request) {
        Context context = request.getContext();
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        final String originFileName = request.getTitle();
        String targetFileName = originFileName + ".mp3";
        // A name of 255 bytes or more in the default charset becomes the MD5 of title-artist plus
        // .mp3, which keeps within the common 255-byte file-name limit; an empty hash keeps the
        // long name.
        if (targetFileName.getBytes().length >= 255) {
            String md5FileName = Md5Helper.toMD5(request.getTitle() + "-" + request.getArtist());
            if (!TextUtils.isEmpty(md5FileName)) {
                targetFileName = md5FileName + ".mp3";
            }
        }
        File storeDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        if (storeDir != null) {
            String mediaFilePath = storeDir.getAbsolutePath() + File.separator + targetFileName;
            File mediaFile = new File(mediaFilePath);
            // Reuse needs both the file in Music and a media-store row with a matching
            // DISPLAY_NAME; a query error falls through to a fresh insert and copy.
            if (mediaFile.exists()) {
                // media exist
                // check if media in media store
                Cursor cursor = null;
                try {
                    cursor = resolver.query(uri, null, MediaStore.MediaColumns.DISPLAY_NAME + "=?",
                            new String[]{targetFileName}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri existUri = Uri.parse(uri.toString() + "/" + id);
                        request.setPath(mediaFilePath);
                        return existUri;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, targetFileName);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-mpeg");
        // IS_PENDING=1 hides the entry from other apps while its bytes are written; the update
        // below clears it.
        values.put(MediaStore.Audio.Media.IS_PENDING, 1);
        try {
            Uri audioUri = resolver.insert(uri, values);
            if (audioUri != null) {
                final String audioPath = request.getPath();
                // Copies the file at the request's current path into the new entry. On a copy
                // error the entry is deleted and null is returned.
                try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(audioUri, "w", null)) {
                    try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(audioPath));
                         BufferedOutputStream bos = new BufferedOutputStream(new ParcelFileDescriptor.AutoCloseOutputStream(pfd))) {
                        byte[] buffer = new byte[2048];
                        int len;
                        while ((len = bis.read(buffer)) >= 0) {
                            bos.write(buffer, 0, len);
                            bos.flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        resolver.delete(audioUri, null, null);
                        return null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    resolver.delete(audioUri, null, null);
                    return null;
                }
                // final, clear IS_PENDING flag
                values.clear();
                values.put(MediaStore.Audio.Media.IS_PENDING, 0);
                // The stored path is built from the Music directory and display name, not read
                // back from the media store.
                if (storeDir != null) {
                    String absoluteFilePath = storeDir.getAbsolutePath() + File.separator + targetFileName;
                    request.setPath(absoluteFilePath);
                }
                resolver.update(audioUri, values, null, null);
                // all SUCCESS
                return audioUri;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected abstract boolean setRingtone(RingtoneRequest request, RingtoneResult result);

    @Override
    protected void onPostExecute(RingtoneResult result) {
        if (result != null) {
            Callback callback = result.callback;
            if (callback != null) {
                if (result.success) {
                    callback.onComplete(result.ringType, result.successType);
                } else {
                    callback.onError();
                }
                if (callback instanceof ContactsCallback) {
                    ((ContactsCallback) callback).onSuccessContacts(result.orgContacts, result.successContacts);
                }
            }
        }
    }

    /**
     * success starts true and each failing step in doInBackground sets it false, which decides
     * whether setRingtone runs; the package-private setters are for setRingtone implementations.
     */
    final class RingtoneResult {
        private boolean success = true;
        private int ringType;
        private int successType;
        private Callback callback;
        private List<String> successContacts;
        private List<String> orgContacts;

        void setSuccess(boolean success) {
            this.success = success;
        }

        void setSuccessType(int successType) {
            this.successType = successType;
        }

        void setSuccessContacts(List<String> contacts) {
            successContacts = contacts;
        }

        /**
         * A null array leaves orgContacts unchanged; otherwise it becomes a fixed-size list over
         * the passed array.
         */
        void setOrgContacts(String... contacts) {
            if (contacts == null) return;
            orgContacts = Arrays.asList(contacts);
        }
    }
}
