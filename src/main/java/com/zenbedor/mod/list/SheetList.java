/*
 * Keeps an in-memory list of MusicList entries taken from "musiclist" rows whose typeid matches,
 * and records each edit so it can be written back later. Entries with storage ID 0 are inserted on
 * save. Removing a stored entry queues its storage ID for deletion, and setModify queues an
 * update. save schedules a job on KwThreadPool that holds the list lock and the DatabaseCenter
 * lock while it applies deletes, inserts and updates in one transaction. During load, a further
 * row with a serverlistid that was already read is not added but queued for deletion.
 */
package com.zenbedor.mod.list;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.database.DatabaseCenter;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwThreadPool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SheetList
implements Iterable<MusicList>, Cloneable, Serializable{
	public static final String TAG = "SheetList";
	
	public int serverlistid;   //服务器端列表ID  

    /**
     * Returns the backing list itself, so changes made through it skip the lock and set no
     * pending-save state.
     */
    public ArrayList<MusicList> getSheetArr() {
		return musicArray;
	}


	private static final long serialVersionUID = 1L;
    /**
     * Backing list. Every mutating method and the save job touch it only while holding lock.
     */
    protected ArrayList<MusicList> musicArray = new ArrayList<MusicList> ();
    private Lock lock = new ReentrantLock(); 
    
    /**
     * Marks that there are changes to write. Only a committed save clears it.
     */
    private boolean novelSaveFlag = false;
    /**
     * Stops save from scheduling a second job while one is still pending or running.
     */
    private boolean saveRun;
    /**
     * serverlistid values of the loaded entries, rebuilt by resetHashCodeEx.
     */
    private Collection<Integer> hashCodeEx = new HashSet<Integer>();
    /**
     * Entries awaiting an update and storage IDs of rows awaiting deletion, both kept until a
     * commit succeeds.
     */
    private Collection<MusicList> modifyMusic = new HashSet<MusicList>();
    private Collection<Long> deleteMusic = new HashSet<Long>();
    /**
     * Type ID given to load. It is written into every inserted or updated row through
     * getContentValues.
     */
    private int mListid;
    
    public Iterator<MusicList> iterator() {
		return musicArray.iterator();
	}
    
    public int size() {
    	return musicArray.size();
    }

    public boolean isEmpty()
    {
        return musicArray.isEmpty();
    }

    public MusicList get(int index) {
        return musicArray.get(index);
    }
    
    public boolean contains(MusicList arrayInfo)
    {
        return musicArray.contains(arrayInfo);
    }

    public int indexOf(MusicList arrayInfo) {
    	return musicArray.indexOf(arrayInfo);
    }

    /**
     * Matches on serverlistid, so two objects for the same server list count as one. Returns -1
     * when none matches, and addFromDatabase relies on this to spot duplicate rows.
     */
    public int indexOfEx(MusicList info)
    {
        if (info == null) {
            KwDebug.classicAssert(false);
        }
        for (int i = 0; i < musicArray.size(); i++) {
        	MusicList tmpinfo = musicArray.get(i);
            if (tmpinfo.serverlistid == info.serverlistid) {
                return i;
            }
        }
        return -1;
    }

    public boolean add(MusicList arrayInfo) {
        if (arrayInfo == null) {
            KwDebug.classicAssert(false);
            return false;
        }
        // Storage ID 0 marks the entry as new so saveMusic inserts it. A nonzero ID is asserted on
        // and then cleared.
        if (arrayInfo.getStorageID() != 0) {
            KwDebug.classicAssert(false);
            arrayInfo.setStorageID(0);
        }
        
        
        lock.lock();
        try{
        	musicArray.add(arrayInfo);
            novelSaveFlag = true;
        }finally{
        	lock.unlock();
        }
        return true;
    }
    
    
    /**
     * Swaps in the given entries without queuing deletes for the ones it drops. Entries that
     * already have a storage ID will not be inserted again.
     */
    public boolean addall(ArrayList<MusicList> array) {

        lock.lock();
        try{
        	musicArray.clear();
        	musicArray.addAll(array);
            resetHashCodeEx();
        
        	novelSaveFlag = true;
        }finally{
        	lock.unlock();
        }
        return true;
    }

    /**
     * Only entries present in the list are queued, and each at most once until the next commit.
     */
    public void setModify(MusicList arrayInfo) {

        lock.lock();
        try{
        if (!contains(arrayInfo)) {
            return;
        }
        if (modifyMusic.contains(arrayInfo)) {
            return;
        }
        modifyMusic.add(arrayInfo);
        novelSaveFlag = true;
        }finally{
        	lock.unlock();
        }
    }

    public MusicList remove(int index) {
        if (0 <= index  && index < size()) {
            
        	
            MusicList info = null;
            
        	lock.lock();
        	
        	try{
        		 info = musicArray.get(index);
                 // Only entries with a row get a queued delete, and any pending update for them is
                 // dropped. Clearing the ID afterwards lets the entry be re-added as a new insert.
                 if (info.getStorageID() > 0) {
                     novelSaveFlag = true;
                     deleteMusic.add(info.getStorageID());
                     modifyMusic.remove(info);
                 }
                 musicArray.remove(index);
                 info.setStorageID(0);
        	}finally{
        		lock.unlock();
        	}
            return info;
        }
        else {
            KwDebug.classicAssert(false);
        }
        return null;
    }

    /**
     * Queues a delete for every stored entry, then empties the list.
     */
    public void removeall() {
        lock.lock();
        try{
        	for (MusicList info : musicArray) {
                if (info.getStorageID() > 0) {
                    novelSaveFlag = true;
                    deleteMusic.add(info.getStorageID());
                    modifyMusic.remove(info);
                }
            }
        	
        	musicArray.clear();
        	resetHashCodeEx();
            
        }finally{
        	lock.unlock();
        }
    }

    private void resetHashCodeEx() {
        // Rebuilds from current entries only when the set exceeds 50 and is more than twice the
        // list size. For example, 80 values and 30 entries give 40 > 30, so a rebuild happens.
        if (hashCodeEx.size() > 50
                && hashCodeEx.size() / 2 > musicArray.size()) {
            hashCodeEx.clear();
            for (MusicList info : musicArray) {
                hashCodeEx.add(info.serverlistid);
            }
        }
    }

    /**
     * Accepts only rows that already have a positive storage ID. If rows 7 and 9 both carry
     * serverlistid 5 and row 7 is read first, only row 7 is kept and row 9 is deleted on the next
     * save.
     */
    public boolean addFromDatabase(MusicList arrayInfo) {

        if (arrayInfo == null || arrayInfo.getStorageID() <= 0) {
            KwDebug.classicAssert(false);
            return false;
        }
        lock.lock();
        try{
        	if(indexOfEx(arrayInfo)<0)
        	{
        		musicArray.add(arrayInfo);
        		hashCodeEx.add(arrayInfo.serverlistid);
        	}
        	else if (arrayInfo.getStorageID() > 0) {
                 // duplicate row for the same server list: schedule it for deletion
                 novelSaveFlag = true;
                 deleteMusic.add(arrayInfo.getStorageID());
            }
        }finally{
        	lock.unlock();
        }
        return true;
    }

    private boolean saveMusic(SQLiteDatabase db) {
        if (musicArray.size() == 0) {
            return true;
        }
        for (MusicList info : musicArray) {
            // Entries with storage ID 0 are inserted. The returned row ID, or -1 on failure, is
            // stored back on the entry.
            if (info.getStorageID() == 0) {
                try {
                    long ret = db.insert("musiclist", null, info.getContentValues(mListid));
                    if (ret == -1) {
                        LogMgr.e(TAG, "saveMusic(error): insert 1");
                    }
                    info.setStorageID(ret);
                } catch (SQLException e) {
                    e.printStackTrace();
                    LogMgr.e(TAG, "saveMusic(error):" + e.getMessage());
                }
            }
        }
        return true;
    }

    private boolean deleteMusic(SQLiteDatabase db) {
        if (deleteMusic.size() == 0) {
            return true;
        }
        Iterator<Long> iter = deleteMusic.iterator();
        while (iter.hasNext()) {
            try {
                String sql = "id = ?";
                String[] args = new String[]{ Long.toString(iter.next()) };
                int ret = db.delete("musiclist", sql, args);
                // One row is expected per ID. Other counts are logged and the loop continues.
                if (ret != 1) {
                    LogMgr.e(TAG, "deleteMusic(error):ret = " + ret);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                LogMgr.e(TAG, "deleteMusic(error):" + e.getMessage());
            }
        }
        return true;
    }

    private boolean modifyMusic(SQLiteDatabase db) {
        if (modifyMusic.size() == 0) {
            return true;
        }
        for (MusicList info : modifyMusic) {
            // Entries lacking a storage ID have no row to update, so they are logged and skipped.
            if (info.getStorageID() == 0) {
                LogMgr.e(TAG, "modifyMusic(error):no id");
                continue;
            }
            try {
                String sql = "id = ?";
                String[] args = new String[]{ Long.toString(info.getStorageID()) };
                long ret = db.update("musiclist", info.getContentValues(mListid), sql, args);
                if (ret != 1) {
                    LogMgr.e(TAG, "modifyMusic(error):" + ret);
                }
            } catch(SQLException e) {
                e.printStackTrace();
                LogMgr.e(TAG, "modifyMusic(error):" + e.getMessage());
            }
        }
        return true;
    }
    
    
    
    /**
     * Always returns true. The work runs later on a pool thread, and failures are only logged.
     */
    public boolean save()
    {
        if (saveRun) {
            return true;
        }
        if (!novelSaveFlag) {
            return true;
        }
        Runnable runn = new Runnable() {
			public void run() {
				boolean saved = false;
				// Entries that were unsaved when the transaction began. If the commit fails, the
				// IDs they received are cleared so a later save inserts them again.
				ArrayList<MusicList> unsaved = new ArrayList<MusicList>();
				lock.lock();
				try{
					// Rechecked under the lock because the job runs some time after save returned.
					if(!novelSaveFlag)
					{
						return;
					}
					SQLiteDatabase db = DatabaseCenter.getInstance()
							.getWritableDatabase();
					if (!db.isOpen()) {
						KwDebug.classicAssert(false);
						return;
					}
					DatabaseCenter.getInstance().lock("MusicList.save");
					db.beginTransaction();
					try {
						for (MusicList item : musicArray) {
							if (item.getStorageID() == 0) {
								unsaved.add(item);
							}
						}
						// Runs the delete, insert and update passes in one transaction. Inserting
						// first gives a new entry that is also in modifyMusic its ID before the
						// update pass checks it.
						deleteMusic(db);
						saveMusic(db);
						modifyMusic(db);
						db.setTransactionSuccessful();
						saved = true;
					} catch (Exception e) {
						e.printStackTrace();
						LogMgr.e(TAG, "save(error):" + e.getMessage());
						KwDebug.classicAssert(false, e);
					} finally {
						try {
							// If ending the transaction throws, the save counts as failed and the
							// pending changes stay queued.
							db.endTransaction();
						} catch (Exception e) {
							saved = false;
						}
						DatabaseCenter.getInstance().unLock(); 
					}
				}finally{
					// Runs on every exit. Pending changes are cleared only after a commit; on
					// the closed-database and failed-transaction paths they are kept for the next
					// save.
					saveRun = false;
	                if (saved) {
	                    novelSaveFlag = false;
	                    deleteMusic.clear();
	                    modifyMusic.clear();
	                } else {
	                    for (MusicList item : unsaved) {
	                        item.setStorageID(0);
	                    }
	                }
	                lock.unlock();
				}
               
            }
        };
        saveRun = true;
        KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, runn);
        return true;
    }

    

    /**
     * Filters rows on typeid and remembers the ID for later writes. Duplicate serverlistid rows
     * are handled by addFromDatabase, and true is returned even after an SQLException.
     */
    boolean load(SQLiteDatabase db, int lisitd) {
        Cursor c = null;
        try {
            String sql = "typeid = ?";
            String[] args = new String[]{ lisitd+"" };
            mListid = lisitd;
            c = db.query("musiclist", null, sql, args, null, null, null);
            while (c != null && c.moveToNext()) {
            	MusicList info = new MusicList();
                if (info.getInfoFromDatabase(c)) {
                    addFromDatabase(info);
                }
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            LogMgr.e(TAG, "loadMusic:" + e.getMessage());
            KwDebug.classicAssert(false);
        } finally {
            if (c != null && !c.isClosed()){
                c.close();
            }
        }
        return true;
    }
}
