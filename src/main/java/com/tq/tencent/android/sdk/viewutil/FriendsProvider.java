/*
 * Keeps a SQLite cache of friend groups and friends for a grouped friend list, in a separate
 * database for each name given to the constructor. Callers load a full snapshot with addAllGroups
 * and addAllFriends, patch icon data with updateListUserInfo, and read it back through
 * getGroupCursor and getChildrenCursorByGroupId. The provider owns the cursors it hands out: a new
 * request for the group list, or for the same group id, closes the cursor returned before it, so
 * callers must stop using the older one. Every data method except clearUserInfoByUin is
 * synchronized on the provider, so writes and cursor swaps do not interleave.
 */
package com.tq.tencent.android.sdk.viewutil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Vector;

public class FriendsProvider extends SQLiteOpenHelper{
	private static final String TAG = "ProfileModeProvider";
	
	private static final String TABLE_GROUPS = "groups";
	private static final String TABLE_ALL_FRIENDS = "allfriends";
	
	public static final String ID_COL = "_id";
	//所有分组表的字段
	public static final String GROUP_ID_COL = "group_id";
	public static final String GROUP_NAME_COL = "group_name";
	public static final String GROUP_CHILD_COUNT_COL = "group_child_count";
	//全部好友表的字段
	public static final String OPENID_COL = "open_id";
	public static final String NICK_COL = "nick";
	public static final String ICON_URL_COL = "icon_url";
	public static final String ICON_TIME_COL = "icon_time";
	public static final String INFO_TIME_COL = "info_time";
	
	
	/**
	 * The projection of getGroupCursor, so the GROUPS_*_INDEX constants below fit that cursor.
	 */
	public static final String[] GROUPS_COLUMS = new String[]
	{
		ID_COL,
		GROUP_ID_COL,
		GROUP_NAME_COL,
		GROUP_CHILD_COUNT_COL
	};
	/**
	 * Projection used by getChildrenCursorByGroupId. It leaves out info_time and puts group_id
	 * last, although group_id is the fourth column in the table, so the ALLFRIENDS_*_INDEX values
	 * follow this array and not the table order.
	 */
	public static final String[] ALLFRIENDS_COLUMS = new String[]
 	{
 		ID_COL,OPENID_COL,NICK_COL,ICON_URL_COL,ICON_TIME_COL,GROUP_ID_COL
 	};  	

	
	public static final int GROUPS_ID_INDEX = 0;
	public static final int GROUPS_GROUNP_ID_COL_INDEX = 1;
	public static final int GROUPS_GROUP_NAME_COL_INDEX = 2;
	public static final int GROUP_CHILD_COUNT_COL_INDEX = 3;
	
	public static final int ALLFRIENDS_ID_INDEX = 0;
	public static final int ALLFRIENDS_OPENID_INDEX = 1;
	public static final int ALLFRIENDS_NICK_INDEX = 2;
	public static final int ALLFRIENDS_ICON_URL_INDEX = 3;
	public static final int ALLFRIENDS_ICON_TIME_INDEX = 4;
	public static final int ALLFRIENDS_GROUP_ID_INDEX = 5;
 	
 	
 	
	/**
	 * The constructor appends its name argument, so the name "123" gives the database friends_123
	 * and each name gets its own cache.
	 */
	public static final String FRIEND_DB_BASE_NAME = "friends_";
 	/**
 	 * Any version change drops both tables in onUpgrade, so raising this number discards all
 	 * cached data.
 	 */
 	public static final int FRIEND_DB_VERSION = 3;
 	
 	/**
 	 * The last cursor from getGroupCursor, kept so that the next call can close it.
 	 */
 	private Cursor groupCursor;
 	/**
 	 * Maps a boxed Integer group id to the last child cursor returned for that group, so a repeat
 	 * request can close the old cursor.
 	 */
 	private HashMap childCursorMap = new HashMap();

	
	
	public FriendsProvider(Context context, SQLiteDatabase.CursorFactory factory,
			String name) {
		super(context, FRIEND_DB_BASE_NAME + name, factory, FRIEND_DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建所有分组的表
		db.execSQL("CREATE TABLE " + TABLE_GROUPS + " ("
				+ ID_COL + " INTEGER PRIMARY KEY,"
				+ GROUP_ID_COL + " INTEGER,"
				+ GROUP_NAME_COL + " TEXT,"
				+ GROUP_CHILD_COUNT_COL + " INTEGER"
				+ ");");
		//创建所有好友的表
		db.execSQL("CREATE TABLE " + TABLE_ALL_FRIENDS + " ("
				+ ID_COL + " INTEGER PRIMARY KEY,"
				+ OPENID_COL + " TEXT,"
				+ NICK_COL + " TEXT,"
				+ GROUP_ID_COL + " INTEGER,"
				+ ICON_URL_COL + " TEXT,"
				+ ICON_TIME_COL+ " INTEGER,"
				+ INFO_TIME_COL + " INTEGER"
				+ ");");
	
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// There is no migration: both tables are dropped and recreated empty, and the data returns
		// only with the next full load.
		if(oldVersion != newVersion)
		{
			db.beginTransaction();
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUPS + ";");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALL_FRIENDS + ";");
			db.setTransactionSuccessful();
			db.endTransaction();
			this.onCreate(db);
		}
		
	}
	
	//全量更新好友信息
	public synchronized void addAllFriends(Vector friends)
	{
		// A null or empty list returns before the stale-row delete, so the rows already stored are
		// kept.
		if (friends == null || friends.size() == 0)
		{
			return;
		}
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();
			int size = friends.size();
			// The whole batch gets one stamp. With infoTime = 1000, every listed friend is written with
			// info_time 1000, and a row left at 900 from an earlier load is then deleted.
			long infoTime  = System.currentTimeMillis();
			for (int i = 0;i < size;i ++)
			{
				UserInfo userInfo = 
						(UserInfo)friends.get(i);	
				addOrUpdateUserInfoWithDB(db,userInfo,infoTime);
			}
			// 删除本次未更新到的旧好友
			db.delete(TABLE_ALL_FRIENDS, INFO_TIME_COL + " <> ?", 
					new String[]{infoTime + ""});
			// This line is reached only if every upsert and the delete finished without throwing,
			// so they are committed together.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	//下面全量更新所有分组的数据
	public synchronized void addAllGroups(Vector groups)
	{
		if (groups == null || groups.size() == 0)
		{
			return;
		}
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();
			// Groups are replaced wholesale: all rows are deleted and then each GroupInfo is
			// inserted. group_id comes from the input, while SQLite assigns _id.
			db.delete(TABLE_GROUPS,null,null);
			int size = groups.size();
			for (int i = 0;i < size;i ++)
			{
				GroupInfo group = 
						(GroupInfo)groups.get(i);
				ContentValues value = new ContentValues();
				value.put(GROUP_ID_COL,group.groupId);
				value.put(GROUP_NAME_COL,group.groupName);
				value.put(GROUP_CHILD_COUNT_COL,group.groupChildCount);
				
				db.insert(TABLE_GROUPS, null, value);
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Upsert keyed on open_id: it updates an existing row or inserts a new one. A null nick, a
	 * null icon URL or an icon time of zero or less is left out, so an update keeps the stored
	 * value. open_id, group_id and info_time are always written. A duplicate open_id within one
	 * batch updates the row made by the earlier entry. Returns true whenever it does not throw.
	 */
	private boolean addOrUpdateUserInfoWithDB(SQLiteDatabase db, UserInfo ui ,long time)
	{

			ContentValues value = new ContentValues();
			
			value.put(OPENID_COL, ui.sOpenId);
			if(ui.sNickName != null)
			{
				value.put(FriendsProvider.NICK_COL, ui.sNickName);				
			}
			value.put(FriendsProvider.GROUP_ID_COL,ui.groupId);
			if(ui.sIconUrl != null)
			{
				value.put(FriendsProvider.ICON_URL_COL, ui.sIconUrl);				
			}
			if(ui.iIconTime > 0)
			{
				value.put(FriendsProvider.ICON_TIME_COL, ui.iIconTime);						
			}
			value.put(FriendsProvider.INFO_TIME_COL, time);
			
			// The null projection is harmless because only the row count is used.
			Cursor cursor = db.query(TABLE_ALL_FRIENDS, 
						null, 
						OPENID_COL + " = ? ", 
						new String[]{ui.sOpenId}, 
						null, 
						null, 
						null);
			if(cursor.getCount() > 0)
			{
				db.update(TABLE_ALL_FRIENDS, value, OPENID_COL + " = ?", 
	            		new String[]{ui.sOpenId});
			}
			else
			{
				db.insert(TABLE_ALL_FRIENDS, null, value);
			}
			cursor.close();
			return true;	
	}
	
	/**
	 * Empties only the friends table and leaves the groups table untouched.
	 */
	public void clearUserInfoByUin()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		db.delete(TABLE_ALL_FRIENDS,null,null);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();		
	}
	
	/**
	 * Closes the previous cursor for this group before it runs the new query, which returns the
	 * group's friends ordered by _id ascending.
	 */
	public synchronized Cursor getChildrenCursorByGroupId(int groupId) 
	{
		Cursor tmpCursor = (Cursor) childCursorMap.get(groupId);
		if (tmpCursor != null && !tmpCursor.isClosed())
		{
			tmpCursor.close();
		}
		tmpCursor =
			getReadableDatabase().query(FriendsProvider.TABLE_ALL_FRIENDS, 
					FriendsProvider.ALLFRIENDS_COLUMS, 
					FriendsProvider.GROUP_ID_COL + " = ?", 
					new String[]{groupId + ""}, 
					null, 
					null, 
					FriendsProvider.ID_COL + " asc");
		childCursorMap.put(groupId, tmpCursor);
		return tmpCursor;
	}

	/**
	 * Works the same way as the child query: it closes the old cursor, then returns all groups
	 * sorted by group_id.
	 */
	public synchronized Cursor getGroupCursor()
	{
		if (groupCursor != null && !groupCursor.isClosed())
		{
			groupCursor.close();
		}
		groupCursor = getReadableDatabase().query(FriendsProvider.TABLE_GROUPS, 
				FriendsProvider.GROUPS_COLUMS, 
				null, null, null, null, 
				FriendsProvider.GROUP_ID_COL + " asc");
		return groupCursor;
	}
	
	
	/**
	 * Patches only the icon columns of friends that are already stored, matched by open_id. An
	 * unknown open_id updates no rows, and info_time is not changed. An empty URL counts as null:
	 * for example, sIconUrl "" with iIconTime 500 updates only icon_time.
	 */
	public synchronized void updateListUserInfo(Vector infoList)
	{
		if (infoList == null || infoList.size() == 0)
		{
			return;
		}
		
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();
			int size = infoList.size();
			for (int i = 0;i < size;i ++)
			{
				UserInfo userInfo = 
						(UserInfo)infoList.get(i);
				ContentValues value = new ContentValues();
				if(userInfo.sIconUrl != null)
				{
					if(userInfo.sIconUrl.length() > 0)
					{
						value.put(ICON_URL_COL, userInfo.sIconUrl);
					}
				}
				if(userInfo.iIconTime > 0)
				{
					value.put(ICON_TIME_COL, userInfo.iIconTime);					
				}
				// An entry with neither a usable URL nor a positive icon time issues no update.
				if(value.size() > 0)
				{
					db.update(TABLE_ALL_FRIENDS, value, OPENID_COL + " = ?", 
							new String[]{userInfo.sOpenId});
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			// left open: the friend list's cursors read from it while icons come in
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
}
