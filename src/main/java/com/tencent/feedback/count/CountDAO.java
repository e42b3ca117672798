/*
 * Saves counter records in the SQLite table "count" through DBOpenHelper and reads them back,
 * turning each CountBean into a row and each row into a new CountBean. Each public method opens
 * its own helper and writable database and closes both in a finally block, so no connection is
 * kept between calls. Failures are caught and logged, and reported as false, null or -1 instead of
 * being thrown. The bean's long[] count values are kept in one text column, written by parseToStr
 * and read by parseToArray.
 */
package com.tencent.feedback.count;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.feedback.common.ELog;
import com.tencent.feedback.common.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers and constants, with no instance state; the integer constants are the
 * values stored in the _prority and _local columns.
 */
public class CountDAO {
    /** 本地记录 */
    public static final int LocalRecord = 0;
    /** 上传记录 */
    public static final int UploadRecord = 1;
    
    /** 高优先级 */
    public static final int HightPrority = 0;
    /** 普通优先级 */
    public static final int NormalPrority = 5;
    /** 低优先级 */
    public static final int LowPrority = 9;
    
    /**
     * 插入或替换数据
     * 
     * @param context 上下文
     * @param bean 数据
     * @return 是否成功
     */
    public static boolean insert_Or_Replace(Context context, CountBean bean) {
        ELog.debug("CountDAO.insert_Or_Replace() start");
        // Only the single-bean path rejects a null countId; a valid bean is wrapped in a
        // one-element list so both entry points share one write path.
        if (context != null && bean != null && bean.getCountId() != null) {
            List<CountBean> lCountBeans = new ArrayList<CountBean>();
            lCountBeans.add(bean);
            return insert_Or_ReplaceList(context, lCountBeans);
        }
        return false;
    }
    
    /**
     * 插入或替换数据
     * 
     * @param context 上下文
     * @param lCountBeans 数据集合
     * @return 是否成功
     */
    public static boolean insert_Or_ReplaceList(Context context, List<CountBean> lCountBeans) {
        ELog.debug("CountDAO.insert_Or_ReplaceList() start");
        if (context != null && lCountBeans != null) {
            DBOpenHelper openHelper = null;
            SQLiteDatabase db = null;
            try {
                openHelper = new DBOpenHelper(context);
                db = openHelper.getWritableDatabase();
                
                for (int i  = 0; i < lCountBeans.size(); i++) {
                    CountBean bean = lCountBeans.get(i);
                    
                    ContentValues values = new ContentValues();
                    values.put("_countid", bean.getCountId());
                    // System counts are stored with priority 0 and all others with 5;
                    // parseFromCursor treats only 0 as a system count, so the two mappings must
                    // stay in step.
                    values.put("_prority", bean.isSystemCount() ? HightPrority : NormalPrority);
                    values.put("_local", bean.isLocalRecord() ? LocalRecord : UploadRecord);
                    values.put("_stime", bean.getStartTime());
                    values.put("_utime", bean.getUpdateTime());
                    values.put("_ctime", bean.getCountTime());
                    // Values {3, 15} become "%3%15", and a null array becomes "".
                    values.put("_cparams", parseToStr(bean.getCountValue()) + "");
                    
                    // SQLiteDatabase.replace does an INSERT OR REPLACE and returns the new row id,
                    // or -1 on error.
                    long ret = db.replace("count", "_id", values);
                    if (ret <= 0) {
                        ELog.error("CountDAO.insert_Or_ReplaceList() failure! return");
                        // There is no transaction, so beans earlier in the list stay written and
                        // keep their new cid when a later one fails.
                        return false;
                    }
                    ELog.debug("result id:" + ret);
                    // Writes the generated row id back into the caller's bean.
                    bean.setCid(ret);
                }
                
                return true;
                
            } catch (Throwable e) {
                ELog.debug(e.getMessage());
                e.printStackTrace();
            } finally {
                // Runs on every exit, including the early return false and the successful return
                // true.
                if (db != null && db.isOpen()) {
                    db.close();
                }
                if (openHelper != null) {
                    openHelper.close();
                }
                ELog.debug("CountDAO.insert_Or_ReplaceList() end");
            }
            
        } else {
            ELog.error("CountDAO.insert_Or_ReplaceList() have null args context " + context + " list " + lCountBeans);
        }
        return false;
    }
    
    /**
     * 查询数据
     * 
     * @param context  上下文
     * @return 数据集合
     */
    public static List<CountBean> query(Context context) {
        ELog.debug("CountDAO.query() start");
        
        if (context == null) {
            return null;
        }
        DBOpenHelper openHelper = null;
        SQLiteDatabase db = null;
        Cursor db_cursor = null;
        try {
            openHelper = new DBOpenHelper(context);
            db = openHelper.getWritableDatabase();
            
            // Reads every column of every row with no filter or sort order.
            db_cursor = db.query("count", null, null, null, null, null, null);
            
            List<CountBean> lCountBeans = new ArrayList<CountBean>();
            
            while (db_cursor.moveToNext()) {
                lCountBeans.add(parseFromCursor(db_cursor));
            }
            
            ELog.debug("size:" + lCountBeans.size());
                                   
            return lCountBeans;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (db_cursor != null && !db_cursor.isClosed()) {
                db_cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
            if (openHelper != null) {
                openHelper.close();
            }
            ELog.debug("CountDAO.query() end");
        }
        
        // Reached only after an exception, so null means an error, while an empty table gives an
        // empty list.
        return null;
    }
    
    /**
     * 删除所有数据
     * 
     * @param context 上下文
     * @return 删除数量
     */
    public static int deleteCounts(Context context) {
        ELog.debug("CountDAO.deleteCounts() start");
        if (context != null) {
            DBOpenHelper openHelper = null;
            SQLiteDatabase db = null;
            try {
                openHelper = new DBOpenHelper(context);
                db = openHelper.getWritableDatabase();
                
                // A null where clause deletes all rows, and the return value is the number
                // removed.
                return db.delete("count", null, null);
            } catch (Throwable e) {
                ELog.error("db deleted error!");
                e.printStackTrace();
            } finally {
                if (db != null && db.isOpen()) {
                    db.close();
                }
                if (openHelper != null) {
                    openHelper.close();
                }
                ELog.debug("CountDAO.deleteCounts() end");
            }
        } else {
            ELog.error("CountDAO.insert_Or_ReplaceList() have null args context " + context);
        }
        // -1 means a null context or a failed delete, never a row count.
        return -1;
    }
    
    /**
     * 解析Cursor实例
     * 
     * @param db_cursor cursor
     * @return 解析出实例
     */
    protected static CountBean parseFromCursor(Cursor db_cursor) {
        ELog.debug("CountDAO.parseFromCursor() start");
        // Only a cursor placed on an actual row can be read; a cursor before the first row or past
        // the last one gives null.
        if (db_cursor == null || db_cursor.isAfterLast() || db_cursor.isBeforeFirst()) {
            return null;
        }
        
        boolean isSystemCount = db_cursor.getInt(db_cursor.getColumnIndex("_prority")) == HightPrority;
        // Only 0 means a local record, so any other stored value reads back as an upload record.
        boolean isLocalRecord = db_cursor.getInt(db_cursor.getColumnIndex("_local")) == LocalRecord;
        
        String countId = db_cursor.getString(db_cursor.getColumnIndex("_countid"));
        
        CountBean bean = new CountBean(isSystemCount, countId, isLocalRecord);
        
        bean.setCid(db_cursor.getLong(db_cursor.getColumnIndex("_id")));
        
        // The count time is read with getInt, while both timestamps are read with getLong.
        bean.setCountTime(db_cursor.getInt(db_cursor.getColumnIndex("_ctime")));
        
        bean.setStartTime(db_cursor.getLong(db_cursor.getColumnIndex("_stime")));
        
        bean.setUpdateTime(db_cursor.getLong(db_cursor.getColumnIndex("_utime")));
        
        String valueStr = db_cursor.getString(db_cursor.getColumnIndex("_cparams"));
        bean.setCountValue(parseToArray(valueStr));
        
        ELog.debug("CountDAO.parseFromCursor() end");
        return bean;
    }
    
    protected static String parseToStr(long[] values) {
        ELog.debug("CountDAO.parseToStr()");
        if (values != null) {
            String temp = "";
            
            // Every value gets a leading '%', so the string starts with the separator.
            for (long s : values)
                temp += "%" + s;
            
            return temp;
        }
        return "";
    }
    
    protected static long[] parseToArray(String str) {
        ELog.debug("CountDAOparseToArray()");
        if (str != null && str.trim().length() > 0) {
            try {
                // For "%3%15" the split gives ["", "3", "15"]; the leading empty piece is skipped
                // below.
                String[] set = str.split("%");
                if (set != null) {
                    // Counts blank pieces so the result array fits the numeric pieces exactly; in
                    // the example, 3 pieces minus 1 blank gives length 2.
                    int noStrNum = 0;
                    for (int i = 0; i < set.length; i++) {
                        if (set[i] == null || set[i].trim().length() <= 0) {
                            noStrNum++;
                        }
                    }
                    long[] values = new long[set.length - noStrNum];
                    for (int i = 0, j = 0; i < set.length && j < values.length; i++)
                        if (set[i] != null && set[i].trim().length() > 0) {
                            // A piece that is not a plain long, such as one with padding spaces or
                            // letters, throws here, and the catch below makes the whole parse
                            // return null.
                            values[j] = Long.parseLong(set[i]);
                            j++;
                        }
                    
                    return values;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                ELog.error(str + "");
            }
        }
        // null stands for null or blank input as well as a parse failure.
        return null;
    }
    
}
