/*
 * Holds the incremental schema steps that DatabaseCenter.onUpgrade applies in order, each run
 * against the database being upgraded.
 */
package com.zenbedor.base.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.utils.KwDebug;

public class DatabaseUpdateManager {
	
	private static DatabaseUpdateManager mDBUpdateManager;
	private DatabaseUpdateManager(){
		
	}
	
	/**
	 * Created lazily under the class lock, so concurrent first calls still get one instance.
	 */
	public static synchronized DatabaseUpdateManager getInstance(){
		if (mDBUpdateManager == null) {
			mDBUpdateManager = new DatabaseUpdateManager();
		}
		return mDBUpdateManager;		
	}
	
	public void updateLevel1(SQLiteDatabase db){
		// Level 1 adds the down column to music; SQL errors inside addColumn are swallowed, so the
		// later levels still run.
		addColumn(db, "music", "down", "INTEGER");
	}
	
	public void updateLevel2(SQLiteDatabase db){
		// Levels 2 to 4 reuse DatabaseCenter's IF NOT EXISTS statements, so running one on a file
		// that already has that table changes nothing.
		execSQL(db, DatabaseCenter.CREATE_MUSICLIST);
	}
	
	
	public void updateLevel3(SQLiteDatabase db){
		execSQL(db, DatabaseCenter.CREATE_TV);
	}
	
	public void updateLevel4(SQLiteDatabase db){
		execSQL(db, DatabaseCenter.CREATE_RADIO);
	}
	private void execSQL(SQLiteDatabase db, String sql){
		try{
			db.execSQL(sql);
		}catch(SQLException e){
			KwDebug.classicAssert(false, e);
		}
	}
	
	
	private void addColumn(SQLiteDatabase db, String table, String column, String type) {
		// drop any existing column first, failures are ignored
		try {
			db.execSQL("ALTER TABLE " + table + " DROP COLUMN " + column + ";");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + ";");
			
		} catch (SQLException e) {
		}		
		
	}
  
}
