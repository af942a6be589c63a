/*
 * Keeps an in-memory list of RadioItem objects for one list ID and records each edit so it can be
 * written to the "radiotable" table later. New items carry storage ID 0 and are inserted on save.
 * Removing a stored item queues its storage ID for deletion, and setModify queues an item for an
 * update. save hands a job to KwThreadPool that holds the list lock and the DatabaseCenter lock
 * while it applies deletes, inserts and updates in one transaction. load fills the list from rows
 * with a given list ID and fixes the ID that later inserts and updates write.
 */
package com.zenbedor.mod.list;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.RadioItem;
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

public class RadioList
implements Iterable<RadioItem>, Cloneable, Serializable{
	public static final String TAG = "RadioList";
	
    private static final long serialVersionUID = 1L;
    /**
     * Backing list. The mutating methods change it while holding lock, and the save job reads it
     * under the same lock.
     */
    protected ArrayList<RadioItem> tvArray = new ArrayList<RadioItem> ();
    private Lock lock = new ReentrantLock(); 
    
    /**
     * Set by any change that needs writing. save does nothing while it is false, and only a
     * committed transaction clears it.
     */
    private boolean novelSaveFlag = false;
    /**
     * True from the moment save schedules a job until that job finishes, so repeated save calls do
     * not queue a second job.
     */
    private boolean saveRun;
    /**
     * Hash values of the items, added as rows are loaded and rebuilt by resetHashCodeEx.
     */
    private Collection<Integer> hashCodeEx = new HashSet<Integer>();
    /**
     * Items to update and storage IDs of rows to delete on the next save. Both are emptied only
     * after a commit.
     */
    private Collection<RadioItem> modifyAnim = new HashSet<RadioItem>();
    private Collection<Long> deleteAnim = new HashSet<Long>();
    /**
     * List ID set by load and passed to getContentValues for every insert and update.
     */
    private int mListid;
    
    public Iterator<RadioItem> iterator() {
		return tvArray.iterator();
	}
    
    public int size() {
    	return tvArray.size();
    }

    public boolean isEmpty()
    {
        return tvArray.isEmpty();
    }

    public RadioItem get(int index) {
        return tvArray.get(index);
    }
    
    public boolean contains(RadioItem arrayInfo)
    {
        return tvArray.contains(arrayInfo);
    }

    public int indexOf(RadioItem arrayInfo) {
    	return tvArray.indexOf(arrayInfo);
    }

    /**
     * Matches on the item's id field instead of equals, so a different object for the same radio
     * is found. Returns -1 when nothing matches.
     */
    public int indexOfEx(RadioItem info)
    {
        if (info == null) {
            KwDebug.classicAssert(false);
        }
        for (int i = 0; i < tvArray.size(); i++) {
            RadioItem tmpinfo = tvArray.get(i);
            if (tmpinfo.id == info.id) {
                return i;
            }
        }
        return -1;
    }

    public boolean add(RadioItem arrayInfo) {
        if (arrayInfo == null) {
            KwDebug.classicAssert(false);
            return false;
        }
        // An item added here must count as new. Storage ID 0 is what makes saveAnim insert it, so
        // a leftover ID is cleared after the assertion.
        if (arrayInfo.getStorageID() != 0) {
            KwDebug.classicAssert(false);
            arrayInfo.setStorageID(0);
        }
        
        
        lock.lock();
        try{
        	tvArray.add(arrayInfo);
            novelSaveFlag = true;
        }finally{
        	lock.unlock();
        }
        return true;
    }
    
    
    /**
     * Replaces the whole content without queuing deletes for the replaced items. Incoming items
     * that already carry a storage ID are not inserted again.
     */
    public boolean addall(ArrayList<RadioItem> array) {

        lock.lock();
        try{
        	tvArray.clear();
        	tvArray.addAll(array);
            resetHashCodeEx();
        
        	novelSaveFlag = true;
        }finally{
        	lock.unlock();
        }
        return true;
    }

    /**
     * Ignores items that are not in the list and items that are already queued, so each item is
     * updated at most once per save.
     */
    public void setModify(RadioItem arrayInfo) {

        lock.lock();
        try{
            if (!contains(arrayInfo)) {
                return;
            }
            if (modifyAnim.contains(arrayInfo)) {
                return;
            }
            modifyAnim.add(arrayInfo);
            novelSaveFlag = true;
        }finally{
            lock.unlock();
        }
    }

    
    public RadioItem remove(int index) {
        if (0 <= index  && index < size()) {
            
        	
            RadioItem info = null;
            
        	lock.lock();
        	
        	try{
        		 info = tvArray.get(index);
                 // Only rows already in the database need a delete. An unsaved item just leaves
                 // the list, and any pending update for it is dropped.
                 if (info.getStorageID() > 0) {
                     novelSaveFlag = true;
                     deleteAnim.add(info.getStorageID());
                     modifyAnim.remove(info);
                 }
                 tvArray.remove(index);
                 // Resetting the ID lets the returned item be added again later as a fresh insert.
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
     * Queues a delete for every stored item before clearing, so their rows are removed on the next
     * save.
     */
    public void removeall() {
        lock.lock();
        try{
        	for (RadioItem info : tvArray) {
                if (info.getStorageID() > 0) {
                    novelSaveFlag = true;
                    deleteAnim.add(info.getStorageID());
                    modifyAnim.remove(info);
                }
            }
        	
            tvArray.clear();
            resetHashCodeEx();
            
        }finally{
        	lock.unlock();
        }
    }

    private void resetHashCodeEx() {
        // Rebuilds the set only when it has more than 50 entries and more than twice as many as
        // the list. With 120 codes and 40 items, 60 > 40 triggers a rebuild from the current
        // items.
        if (hashCodeEx.size() > 50
                && hashCodeEx.size() / 2 > tvArray.size()) {
            hashCodeEx.clear();
            for (RadioItem info : tvArray) {
                hashCodeEx.add(info.hashCodeEx());
            }
        }
    }

    /**
     * Used for rows read by load. The item must already have a positive storage ID, and
     * novelSaveFlag stays unchanged because the row is already stored.
     */
    public boolean addFromDatabase(RadioItem arrayInfo) {

        if (arrayInfo == null || arrayInfo.getStorageID() <= 0) {
            KwDebug.classicAssert(false);
            return false;
        }
        lock.lock();
        try{
        	tvArray.add(arrayInfo);
            hashCodeEx.add(arrayInfo.hashCodeEx());
        }finally{
        	lock.unlock();
        }
        return true;
    }

    private boolean saveAnim(SQLiteDatabase db) {
        if (tvArray.size() == 0) {
            return true;
        }
        for (RadioItem info : tvArray) {
            // Only items without a storage ID are new and get inserted.
            if (info.getStorageID() == 0) {
                try {
                    long ret = db.insert("radiotable", null, info.getContentValues(mListid));
                    if (ret == -1) {
                        LogMgr.e(TAG, "saveAnim(error): insert 1");
                    }
                    // insert returns the new row ID, or -1 when it fails, and that value becomes
                    // the storage ID.
                    info.setStorageID(ret);
                } catch (SQLException e) {
                    e.printStackTrace();
                    LogMgr.e(TAG, "saveAnim(error):" + e.getMessage());
                }
            }
        }
        return true;
    }

    private boolean deleteAnim(SQLiteDatabase db) {
        if (deleteAnim.size() == 0) {
            return true;
        }
        Iterator<Long> iter = deleteAnim.iterator();
        while (iter.hasNext()) {
            try {
                String sql = "id = ?";
                String[] args = new String[]{ Long.toString(iter.next()) };
                int ret = db.delete("radiotable", sql, args);
                // Each queued ID names one row, so any count other than 1 is logged. The loop goes
                // on with the next ID.
                if (ret != 1) {
                    LogMgr.e(TAG, "deleteAnim(error):ret = " + ret);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                LogMgr.e(TAG, "deleteAnim(error):" + e.getMessage());
            }
        }
        return true;
    }

    private boolean modifyAnim(SQLiteDatabase db) {
        if (modifyAnim.size() == 0) {
            return true;
        }
        for (RadioItem info : modifyAnim) {
            // An item without a storage ID has no row to update and is skipped.
            if (info.getStorageID() == 0) {
                LogMgr.e(TAG, "modifyAnim(error):no id");
                continue;
            }
            try {
                String sql = "id = ?";
                String[] args = new String[]{ Long.toString(info.getStorageID()) };
                long ret = db.update("radiotable", info.getContentValues(mListid), sql, args);
                if (ret != 1) {
                    LogMgr.e(TAG, "modifyAnim(error):" + ret);
                }
            } catch(SQLException e) {
                e.printStackTrace();
                LogMgr.e(TAG, "modifyAnim(error):" + e.getMessage());
            }
        }
        return true;
    }
    
    
    
    /**
     * Returns true at once on every path. The write happens later on a pool thread, and its
     * outcome is only logged.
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
				// Holds the items that had no storage ID when the transaction began. If the
				// transaction does not commit, the IDs that saveAnim gave them are reset to 0 so
				// the next save inserts them again.
				ArrayList<RadioItem> unsaved = new ArrayList<RadioItem>();
				lock.lock();
				try{
					// The job runs after save has returned, so the flag is checked again while the
					// lock is held.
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
					DatabaseCenter.getInstance().lock("RadioList.save");
					db.beginTransaction();
					try {
						for (RadioItem item : tvArray) {
							if (item.getStorageID() == 0) {
								unsaved.add(item);
							}
						}
						// Deletes, inserts and updates run in this order inside one transaction.
						// Because inserts come before updates, a new item that was also marked
						// modified already has its storage ID when modifyAnim reaches it.
						deleteAnim(db);
						saveAnim(db);
						modifyAnim(db);
						db.setTransactionSuccessful();
						saved = true;
					} catch (Exception e) {
						e.printStackTrace();
						LogMgr.e(TAG, "save(error):" + e.getMessage());
						KwDebug.classicAssert(false, e);
					} finally {
						try {
							// A failure while ending the transaction counts as not saved, so the
							// pending changes and the reset of storage IDs still apply.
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
	                    deleteAnim.clear();
	                    modifyAnim.clear();
	                } else {
	                    for (RadioItem item : unsaved) {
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
     * Sets mListid before querying. Rows that getInfoFromDatabase rejects are skipped, and true is
     * returned even after an SQLException.
     */
    boolean load(SQLiteDatabase db, int lisitd) {
        Cursor c = null;
        try {
            String sql = "listid = ?";
            String[] args = new String[]{ lisitd+"" };
            mListid = lisitd;
            c = db.query("radiotable", null, sql, args, null, null, null);
            while (c != null && c.moveToNext()) {
            	RadioItem info = new RadioItem();
                if (info.getInfoFromDatabase(c)) {
                    addFromDatabase(info);
                }
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            LogMgr.e(TAG, "loadAnim:" + e.getMessage());
            KwDebug.classicAssert(false);
        } finally {
            if (c != null && !c.isClosed()){
                c.close();
            }
        }
        return true;
    }
}
