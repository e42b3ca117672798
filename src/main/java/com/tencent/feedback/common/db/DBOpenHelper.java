package com.tencent.feedback.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.feedback.common.ELog;

/**
 * 数据库 eup_db: 表 ao (AnalyticsDAO) 和 count (CountDAO)
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "eup_db";

	public static final int DB_VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/** Each DAO call makes its own helper: one at a time opens eup_db, so only the first makes it. */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		synchronized (DBOpenHelper.class) {
			return super.getWritableDatabase();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		ELog.debug("DBOpenHelper.onCreate()");
		db.execSQL("CREATE TABLE ao ( _id INTEGER PRIMARY KEY AUTOINCREMENT , _prority INTEGER , _time INTEGER , "
				+ "_type INTEGER , _datas BLOB , _length INTEGER , _key TEXT , _count INTEGER , _alltimes TEXT )");
		// _countid is unique, so CountDAO's replace() keeps one row per count.
		db.execSQL("CREATE TABLE count ( _id INTEGER PRIMARY KEY , _countid TEXT UNIQUE , _prority INTEGER , "
				+ "_local INTEGER , _stime INTEGER , _utime INTEGER , _ctime INTEGER , _cparams TEXT )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ELog.debug("DBOpenHelper.onUpgrade() " + oldVersion + " to " + newVersion);
		db.execSQL("DROP TABLE IF EXISTS ao");
		db.execSQL("DROP TABLE IF EXISTS count");
		onCreate(db);
	}
}
