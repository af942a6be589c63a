/*
 * Opens and owns the app's single SQLite database, defines five tables (anim, music, musiclist,
 * tvtable, radiotable) and creates them on first open. The one instance is built in a static
 * initializer, and its constructor opens the writable database at once, so onCreate or onUpgrade
 * run during class loading; both getter overrides then return that cached handle. If opening
 * fails, the constructor gathers diagnostics, retries once after DatabaseContext.useSDCard(), and
 * rethrows the first error if the retry also fails. Upgrades re-run table creation, notify app
 * observers, and apply DatabaseUpdateManager steps chosen by the old version.
 */
package com.zenbedor.base.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwExceptionHandler;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IAppObserver;
import com.zenbedor.konking.App;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DatabaseCenter extends SQLiteOpenHelper{
	private static final int CURRENT_VERSION = 11;// upgrading the database notifies the IAppObserver
	public static String DB_FILE_NAME = "funvcomic.db";	
    public static final String ANIM_TABLE = "anim";
    

	/**
	 * The CREATE statements are package-visible so DatabaseUpdateManager can reuse them; IF NOT
	 * EXISTS lets them run again on every upgrade without touching tables that already exist.
	 */
	static final String CREATE_ANIM = "CREATE TABLE IF NOT EXISTS [anim] ("
			+ "[id] " + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " //自增
			+ "[listid] INTEGER, " //播放序号
			+ "[animid] INTEGER NOT NULL, " //视频id
			+ "[thumb] TEXT NOT NULL, " //视频封面
			+ "[url] TEXT NOT NULL, " //视频链接
			+ "[localtag] TEXT NOT NULL)" //视频标志
					;	
	
	public static final String MUSIC_TABLE ="music";

  static final String CREATE_MUSIC = "CREATE TABLE IF NOT EXISTS [music] ("
			+ "[id] " + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " //自增
			+ "[listid] INTEGER, " //播放序号
			+ "[musicid] INTEGER NOT NULL, " //音乐id
			+ "[thumb] TEXT NOT NULL, " //音乐封面
			+ "[url] TEXT NOT NULL, " //音乐链接
			+ "[artist] TEXT NOT NULL, " //歌手艺人名
			+ "[name] TEXT NOT NULL, " //歌名
			+ "[des] TEXT NOT NULL, " //des
			+ "[h] INTEGER, "
			+ "[w] INTEGER,"
			+ "[dur] INTEGER," //总时长
			+ "[down] INTEGER," //是否下载
			+ "[uname] TEXT , " //获得音乐的用户
			+ "[upic] TEXT , " //获得音乐的用户头像
			+ "[uid] INTEGER)" //获得音乐的用户id
			;		
	
	//音乐歌单
	public static final String MUSICLIST_TABLE ="musiclist";
	  static final String CREATE_MUSICLIST = "CREATE TABLE IF NOT EXISTS [musiclist] ("
				+ "[id] " + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " //自增
				+ "[typeid] INTEGER, " //歌手分类id或歌手id
				+ "[listid] INTEGER NOT NULL, " //播放列表id
				+ "[thumb] TEXT NOT NULL, " //封面
				+ "[title] TEXT NOT NULL, " //歌单或歌手名字
				+ "[num] INTEGER)" //总首数
				;				
	

	//tv音乐电台
	  public static final String TV_TABLE ="tvtable";
	  static final String CREATE_TV = "CREATE TABLE IF NOT EXISTS [tvtable] ("
				+ "[id] " + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " //自增
				+ "[listid] INTEGER, " //播放序号
				+ "[playtime] INTEGER, " //播放时间
				+ "[tvid] INTEGER NOT NULL, " //音乐id
				+ "[title] TEXT NOT NULL, " //歌名
				+ "[des] TEXT NOT NULL, " //des
				+ "[thumb] TEXT NOT NULL)" //音乐封面
							;

	  //radio音乐电台
  public static final String RADIO_TABLE ="radiotable";
  static final String CREATE_RADIO = "CREATE TABLE IF NOT EXISTS [radiotable] ("
			+ "[id] " + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " //自增
			+ "[listid] INTEGER, " //播放序号
			+ "[playtime] INTEGER, " //播放时间
			+ "[rid] INTEGER NOT NULL, " //音乐id
			+ "[uid] INTEGER NOT NULL, " //用户id
			+ "[upic] TEXT NOT NULL, " //头像
			+ "[uname] TEXT NOT NULL, " //昵称
			+ "[title] TEXT NOT NULL, " //歌名  标题
			+ "[des] TEXT NOT NULL, " //des
			+ "[thumb] TEXT NOT NULL)" //音乐封面
						;

	
	/**
	 * The database calls here don't take this lock; callers use it to bracket their own work
	 * through lock and unLock.
	 */
	private Lock lock = new ReentrantLock();
	
	/**
	 * Must be set before the instance block runs, because the constructor passes it to
	 * SQLiteOpenHelper; static blocks run in textual order, so this one comes first.
	 */
	private static Context dbContext = null;
	
	static {
		try {
			dbContext = new DatabaseContext(
					App.getInstance().getApplicationContext(), DB_FILE_NAME);
		} catch (Throwable t) {
			// Any Throwable from building DatabaseContext falls back to the plain application
			// context.
			dbContext = App.getInstance().getApplicationContext();
		}
	}	
	
	private static DatabaseCenter instance = null;
	
	
	
	public static DatabaseCenter getInstance(){
		return instance;
	}	

	static{
		// Created eagerly at class load, so an open failure surfaces as an
		// ExceptionInInitializerError when the class first initializes rather than from
		// getInstance.
		instance = new DatabaseCenter();
	}

	private SQLiteDatabase db;
	private DatabaseCenter() {
		super(dbContext, DB_FILE_NAME, null, CURRENT_VERSION);
		// Seeded from the clock and used only to pick a probe file name between test0.db and
		// test9999.db below.
		Random rand = new Random(System.currentTimeMillis());
		StringBuilder sbError = new StringBuilder();
		
		try {
			// The superclass getter opens or creates the file and triggers onCreate or onUpgrade;
			// the overrides below only return this cached handle.
			db = super.getWritableDatabase();
		} catch (SQLException e) {
			sbError.append(KwDebug.throwable2String(e));
			
			File dbFile = App.getInstance().getApplicationContext()
					.getDatabasePath(DB_FILE_NAME);
			// The probes below only add text to sbError; they don't decide whether the retry
			// happens.
			boolean bExist = dbFile.exists();
			// If exist, just report it;
			if (bExist) {
				sbError.append("\ndbfile exist:").append(dbFile.getPath())
						.append(" size:").append(dbFile.length());
			// not exist, try to create it or use a rand name to create
			} else {
				// testID1, we try to create the dbfile
				boolean bCreate = true;
				try {
					// Creating and then deleting an empty file checks whether the database
					// directory is writable without leaving anything behind.
					dbFile.createNewFile();
					dbFile.delete();
					sbError.append("\ncreate new file success");
				} catch (IOException e1) {
					sbError.append("\ncreate new file fail:").append(
							KwDebug.throwable2String(e1));
					bCreate = false;
				}
				
				// testID2, we try to create the rand dbfile
				if (!bCreate) {
					dbFile = App.getInstance().getApplicationContext()
							.getDatabasePath(String.format("test%d.db", rand.nextInt(10000)));
					try {
						dbFile.createNewFile();
						dbFile.delete();
						sbError.append("\ncreate new rand file success");
					} catch (IOException e2) {
						sbError.append("\ncreate new rand file fail:").append(KwDebug.throwable2String(e2));
					}
				}
			}
			
			boolean bRetryFailed = false;
			try {
				// Retries once after calling useSDCard(); on success db holds the new handle and
				// construction carries on as normal.
				DatabaseContext.useSDCard();
				db = super.getWritableDatabase();
				sbError.append("\nuse sdcard success");
			} catch (SQLException t) {
				sbError.append("\nretry failed:").append(t);
				bRetryFailed = true;
			}
			
			// Both attempts failed: after a 5 second pause, the collected text goes to
			// KwExceptionHandler and the first SQLException e, not the retry's, is rethrown, so
			// construction fails.
			if (bRetryFailed) {
				try {
					Thread.sleep(5000L);
				} catch (InterruptedException e1) {
				}
				KwExceptionHandler.setAdditionalInfo(sbError.toString());
				throw e;
			}
		}

		// debug, copy the db file out for inspection
		if (AppInfo.IS_DEBUG) {
			File dbFile = App.getInstance().getApplicationContext()
					.getDatabasePath(DB_FILE_NAME);
			// Debug builds only: replaces any earlier copy in KwDirs.getDir(0) with the current
			// file.
			if (dbFile.exists()){
				File desFile = new File(KwDirs.getDir(0), DB_FILE_NAME);
				KwFileUtils.deleteFile(desFile.getPath());
				KwFileUtils.fileCopy(dbFile, desFile);
			}
		}
	}
	
	/**
	 * A ReentrantLock must be released by the thread that took it, so callers pair lock and unLock
	 * on the same thread; unlocking without holding it throws IllegalMonitorStateException.
	 */
	public void lock(String function){
		lock.lock();
	}
	
	public void unLock(){
		lock.unlock();
	}

	/**
	 * Both getters hand out the one handle opened in the constructor, so readers and writers share
	 * a single connection.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		return db;
	}
	
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		return db;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		execSQL(db, CREATE_ANIM);			
		execSQL(db, CREATE_MUSIC);
		execSQL(db, CREATE_MUSICLIST);
		execSQL(db, CREATE_TV);
		execSQL(db, CREATE_RADIO);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Because every CREATE uses IF NOT EXISTS, this adds any tables an older file lacks and
		// leaves existing tables and their rows alone.
		onCreate(db);  //重建数据库 
		
		LogMgr.i("升级", "升级oldVersion:"+oldVersion+"  newVersion:"+newVersion);
		// Observers are notified asynchronously, so their handler is not guaranteed to run before
		// or after the steps below.
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP,
				new MessageManager.Caller<IAppObserver>() {
					@Override
					public void call() {
						ob.IAppObserver_OnUpdateDatabase();
					}
				});
		
		// Steps accumulate from the old version: a version 7 file gets levels 1 to 4, version 8
		// gets 2 to 4, version 9 gets 3 and 4, and version 10 gets none beyond the onCreate call
		// above.
		if (newVersion == CURRENT_VERSION) {
			if (oldVersion < 8) {
				DatabaseUpdateManager.getInstance().updateLevel1(db);
				DatabaseUpdateManager.getInstance().updateLevel2(db);
				DatabaseUpdateManager.getInstance().updateLevel3(db);
				DatabaseUpdateManager.getInstance().updateLevel4(db);
			} else if (oldVersion == 8) {
				DatabaseUpdateManager.getInstance().updateLevel2(db);
				DatabaseUpdateManager.getInstance().updateLevel3(db);
				DatabaseUpdateManager.getInstance().updateLevel4(db);
			} else if (oldVersion == 9) {
				DatabaseUpdateManager.getInstance().updateLevel3(db);
				DatabaseUpdateManager.getInstance().updateLevel4(db);
			} else if (oldVersion == 9) {
				DatabaseUpdateManager.getInstance().updateLevel4(db);
			}
			
		}
	}
	
	/**
	 * 导出数据库
	 * @param dbName 导出数据库名，如果为空则是DB_FILE_NAME
	 * @return 是否成功
	 */
	public boolean copyDatabaseToSdcard(String dbName){
		if (TextUtils.isEmpty(dbName)) {
			dbName = DB_FILE_NAME;
		}
		// The source is always DB_FILE_NAME; dbName only names the copy, so null or empty gives a
		// copy with the same name.
		File dbFile = App.getInstance().getApplicationContext()
				.getDatabasePath(DB_FILE_NAME);
		if (dbFile.exists()){
			File desFile = new File(KwDirs.getDir(0), dbName);
			KwFileUtils.deleteFile(desFile.getPath());
			// Returns false when the source file is absent, otherwise whatever
			// KwFileUtils.fileCopy reports.
			return KwFileUtils.fileCopy(dbFile, desFile);
		} else {
			return false;
		}
	}
	
	private void execSQL(SQLiteDatabase db, String sql){
		try{
			// A SQLException goes to KwDebug.classicAssert instead of propagating, so onCreate
			// carries on to the remaining tables after one statement fails.
			db.execSQL(sql);
		}catch(SQLException e){
			KwDebug.classicAssert(false, e);
		}
	}
}
