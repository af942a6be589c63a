/*
 * File and path helpers built on java.io.File that report failure through return values. Recursive
 * size and delete walk directories depth-first through listFiles. All stream work goes through
 * readStream or an 8 KB copy loop, and close() releases the streams in finally blocks.
 */
package com.zenbedor.base.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

// 文件操作，失败时返回false/null/0，不抛异常
public final class KwFileUtils {
	private KwFileUtils() {
	}

	// 扩展名，不带点，如 "mp4"；URL的?参数不算；没有时返回""
	public static String getFileExtension(String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		int dot = path.lastIndexOf('.');
		int slash = path.lastIndexOf('/');
		// A dot before the last slash belongs to a folder name, e.g. "/sd/v1.2/file" gives ""; a
		// trailing dot also gives "".
		if (dot < 0 || dot < slash) {
			return "";
		}
		return path.substring(dot + 1);
	}

	// 路径或URL的最后一段（带扩展名）
	public static String getFileNameByPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		int slash = path.lastIndexOf('/');
		// Unlike getFileExtension, query text is kept here, and a path ending in "/" gives "".
		return slash < 0 ? path : path.substring(slash + 1);
	}

	public static boolean isExist(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	public static long getFileSize(String path) {
		if (TextUtils.isEmpty(path)) {
			return 0;
		}
		File f = new File(path);
		return f.isFile() ? f.length() : 0;
	}

	// 文件或目录（含子目录）的大小，unit: 1 B, 2 KB, 3 MB, 4 GB
	public static double getFileOrFilesSize(String path, int unit) {
		long size = TextUtils.isEmpty(path) ? 0 : sizeOf(new File(path));
		switch (unit) {
		case 2:
			// Divides by 1024 per step, e.g. 1536 bytes with unit 2 gives 1.5; an unknown unit
			// returns bytes.
			return size / 1024.0;
		case 3:
			return size / 1048576.0;
		case 4:
			return size / 1073741824.0;
		default:
			return size;
		}
	}

	private static long sizeOf(File f) {
		if (f.isFile()) {
			return f.length();
		}
		long total = 0;
		// listFiles returns null for a missing path or a plain file, so such a path adds 0.
		File[] subs = f.listFiles();
		if (subs != null) {
			for (File s : subs) {
				total += sizeOf(s);
			}
		}
		return total;
	}

	// 删除文件，或连同内容删除目录
	public static boolean deleteFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return delete(new File(path));
	}

	private static boolean delete(File f) {
		File[] subs = f.listFiles();
		if (subs != null) {
			for (File s : subs) {
				// Children go first because File.delete fails on a non-empty directory. Their
				// results are ignored, and only the top-level delete is returned.
				delete(s);
			}
		}
		return f.delete();
	}

	public static boolean mkdir(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File f = new File(path);
		// An existing directory counts as success; an existing plain file makes mkdirs fail, so
		// the result is false.
		return f.isDirectory() || f.mkdirs();
	}

	public static String fileRead(String path) {
		byte[] data = readBytes(path);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] readBytes(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		try {
			return readStream(new FileInputStream(path));
		} catch (IOException e) {
			// A missing file throws FileNotFoundException, which is an IOException, so the result
			// is null.
			return null;
		}
	}

	/** All the bytes of a stream, which is closed after. */
	public static byte[] readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The stream is closed even when read throws, and the exception still reaches the
			// caller.
			close(in);
		}
	}

	// 覆盖写入，父目录不存在时创建
	public static boolean writeFile(String path, byte[] data) {
		if (TextUtils.isEmpty(path) || data == null) {
			return false;
		}
		File f = new File(path);
		File parent = f.getParentFile();
		if (parent != null && !parent.exists()) {
			// The mkdirs result is not checked; if it fails, opening the stream throws and the
			// method returns false.
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			// FileOutputStream truncates an existing file, so old content is replaced rather than
			// appended to.
			out = new FileOutputStream(f);
			out.write(data);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(out);
		}
	}

	public static boolean fileCopy(String src, String dest) {
		if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dest)) {
			return false;
		}
		return fileCopy(new File(src), new File(dest));
	}

	public static boolean fileCopy(File src, File dest) {
		if (src == null || dest == null || !src.isFile()) {
			return false;
		}
		File parent = dest.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// Both streams are closed here whether or not copying finished; close skips a stream
			// that never opened.
			close(in);
			close(out);
		}
	}

	// 目录下的文件（不含子目录）；目录不存在时返回null
	public static File[] getFiles(String dir) {
		return getFiles(dir, null);
	}

	// exts如 {".mp3", ".m4a"}，不区分大小写
	public static File[] getFiles(String dir, String[] exts) {
		if (TextUtils.isEmpty(dir)) {
			return null;
		}
		File[] all = new File(dir).listFiles();
		if (all == null) {
			return null;
		}
		ArrayList<File> ret = new ArrayList<File>();
		for (File f : all) {
			if (!f.isFile()) {
				continue;
			}
			if (exts == null) {
				ret.add(f);
				continue;
			}
			String name = f.getName().toLowerCase();
			for (String ext : exts) {
				// Matching uses endsWith on lower-cased names, so entries must include the dot:
				// ".mp3" matches "A.MP3".
				if (name.endsWith(ext.toLowerCase())) {
					ret.add(f);
					break;
				}
			}
		}
		// No match gives an empty array, while null means the folder could not be listed.
		return ret.toArray(new File[ret.size()]);
	}

	// 目录下的子目录；目录不存在时返回空列表
	public static ArrayList<File> getDirs(String dir) {
		if (TextUtils.isEmpty(dir)) {
			// An empty path gives null, but a missing folder gives an empty list.
			return null;
		}
		File[] all = new File(dir).listFiles();
		ArrayList<File> ret = new ArrayList<File>();
		if (all == null) {
			// a missing folder has no subfolders (the Weibo scan walks the list unchecked)
			return ret;
		}
		for (File f : all) {
			if (f.isDirectory()) {
				ret.add(f);
			}
		}
		return ret;
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
