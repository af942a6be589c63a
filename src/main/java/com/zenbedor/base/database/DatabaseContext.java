/*
 * Context wrapper for database code that redirects one database name to a directory from KwDirs
 * once useSDCard is called. Both openOrCreateDatabase overloads resolve the file through
 * getDatabasePath, so the redirect applies to every open made through this context.
 */
package com.zenbedor.base.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.utils.KwDirs;

import java.io.File;

/**
 * 数据库用的Context：平时数据库在应用的数据目录；useSDCard()之后改放到存储卡上的应用目录
 * （应用目录里打不开数据库时的退路）。
 */
public class DatabaseContext extends ContextWrapper {
	/**
	 * Static and volatile: one call switches every instance on all threads, and nothing shown sets
	 * it back.
	 */
	private static volatile boolean useSDCard = false;
	private final String m_dbName;

	public DatabaseContext(Context base, String dbName) {
		super(base);
		m_dbName = dbName;
	}

	public static void useSDCard() {
		useSDCard = true;
	}

	@Override
	public File getDatabasePath(String name) {
		// Only the name given at construction is redirected; other databases keep the default
		// path.
		if (useSDCard && name != null && name.equals(m_dbName)) {
			return new File(KwDirs.getDir(0), name);
		}
		return super.getDatabasePath(name);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
	}
}
