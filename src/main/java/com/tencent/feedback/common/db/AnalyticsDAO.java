/*
 * Stores, counts, deletes and reads analytics records in the "ao" table through DBOpenHelper,
 * converting between AnalyticsBean objects and rows. Every public method opens its own helper and
 * writable database and closes them in a finally block, so no connection or other state is kept
 * between calls. The inserts write each row's generated _id back into the bean as its cid, and
 * that cid is what deleteList and insertOrUpdate later use to address the row. The query family
 * builds one WHERE clause from types, key, count and time bounds. When a total size limit applies,
 * it first reads only ids and lengths, then lets Algorithm.greedyPicker choose which ids to load
 * in full.
 */
package com.tencent.feedback.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.feedback.common.Algorithm;
import com.tencent.feedback.common.ELog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 用于上报数据库的DAO类
 * 负责数据库操作
 * @see AnalyticsBean
 * @see DBOpenHelper
 */
public class AnalyticsDAO {
	
	/**
	 * 插入一条记录
	 * @param context 上下文{@link Context}
	 * @param aBean 插入的数据bean{@link AnalyticsBean}
	 * @return 成功插入true 失败false
	 */
	public static boolean insert(Context context , AnalyticsBean aBean){
		if(context == null || aBean == null){
			ELog.info("AnalyticsDAO.insert() have null args");
			return false;
		}
		
		// Wraps the single bean in a list so that it follows the same path as a batch insert,
		// including having its cid set.
		ArrayList<AnalyticsBean> list = new ArrayList<AnalyticsBean>();
		list.add(aBean);
		
		return insert(context, list);
	}

	/**
	 * 插入一个列表
	 * @param context 上下文{@link Context}
	 * @param list 插入的列表
	 * @return 成功true 失败false
	 */
	public static boolean insert(Context context , List<AnalyticsBean> list){
		ELog.debug("AnalyticsDAO.insert() start");
		
		if(context == null || list == null){
			ELog.error("AnalyticsDAO.insert() have null args");
			return false;
		}
		
		// An empty list counts as success and returns before any database is opened.
		if(list.size() <= 0){
			ELog.debug("list size == 0 return true");
			return true;
		}
		
		DBOpenHelper helper = null;
		SQLiteDatabase db = null;
		try {
	        helper = new DBOpenHelper(context);
			db = helper.getWritableDatabase();
			
			for(int i = 0 ; i < list.size() ; i ++){
				AnalyticsBean bean = list.get(i);
				ContentValues values = parseContentValues(bean);
				// SQLiteDatabase.insert returns -1 on error, so the check below treats any
				// non-positive id as a failure.
				long cid = db.insert("ao", 
						"_id", values);
				// Beans are inserted one at a time without a transaction. On a failure the rows
				// already written stay in the table, and their beans keep the cids they were
				// given.
				if(cid <= 0 ){
					ELog.error("AnalyticsDAO.insert() failure! return");
					return false;
				}
				// Storing the row id in the bean lets later deleteList or insertOrUpdate calls
				// address this exact row.
				bean.setCid(cid);
			}
			
			return true;
		} catch (Throwable e) {
			ELog.debug(e.getMessage());
			e.printStackTrace();
			return false;
		}finally{
			// The database is closed before the helper that opened it.
			if(db != null && db.isOpen()){
				db.close();
			}
			if(helper != null){
				helper.close();
			}
			ELog.debug("AnalyticsDAO.insert() end");
		}
	}
	
	/**
	 * 删除一个列表中的数据
	 * @param context 上下文{@link Context}
	 * @param cidLst 需要删除的cid数组
	 * @return 成功 > 0 ,表示删除的个数,0 ,表示列表为空，无需删除 失败 -1
	 */
	public static int deleteList(Context context , Long[] cidLst){
		ELog.debug("AnalyticsDAO.deleteList() start!");
		
		if(context == null){
			ELog.error("deleteList() have null args!");
			return -1;
		}
		
		// A null or empty id array returns 0 without opening the database, which is the same value
		// as "nothing matched".
		if(cidLst == null || cidLst.length <= 0){
			return 0;
		}
		
		DBOpenHelper helper = null;
		SQLiteDatabase db = null;
		try {
			helper = new DBOpenHelper(context);
			db = helper.getWritableDatabase();
			
			StringBuffer idClauseSB = new StringBuffer();
  		
			int deleteNum = 0;
  		
			// Ids are ORed together and flushed when pos is a nonzero multiple of 50. The first
			// DELETE therefore covers positions 0 to 50 (51 ids), the next covers 51 to 100 (50
			// ids), and any remainder is handled after the loop.
			for(int pos = 0 ; pos < cidLst.length ; pos++){
  			long cid = cidLst[pos];
  			idClauseSB.append(" or  _id = " + cid);
  			
  			// 每50条执行一次删除
  			if(pos > 0 && pos%50 == 0){
  				ELog.debug("current " + pos);
  				
  				// Drops the leading " or ", so the ids 7 and 9 give the clause " _id = 7 or  _id =
  				// 9".
  				String whereStr = idClauseSB.substring(" or ".length());
  				deleteNum += db.delete("ao", whereStr, null);
  				
  				idClauseSB.setLength(0);
  				ELog.debug("current deleteNum: " + deleteNum);
  			}
  		}
  		// Deletes the ids gathered since the last flush, unless the array ended exactly at a flush
  		// point.
  		if(idClauseSB.length() > 0){
  			String whereStr = idClauseSB.substring(" or ".length());
  			deleteNum += db.delete("ao", whereStr, null);
  			idClauseSB.setLength(0);
  		}
  		
  		ELog.info("total deleteNum: " + deleteNum);
  		
  		// This is the number of rows SQLite actually removed. Ids that are not in the table add
  		// nothing, so it can be lower than cidLst.length.
  		return deleteNum;
		} catch (Throwable e) {
			e.printStackTrace();
			ELog.error(e.getMessage());
			// Any error returns -1, but rows removed by batches that already ran stay deleted.
			return -1;
		}finally{
			if(db != null && db.isOpen()){
				db.close();
			}
			if(helper != null){
				helper.close();
			}
			ELog.debug("AnalyticsDAO.deleteList() end!");
		}
	}
	
	/**
	 * 删除一个时间窗口内，某类型的数据
	 * @param context 上下文
	 * @param typeSelectedLst 需要删除的列表
	 * @param timeFrom 起始时间
	 * @param timeEnd 终止时间
	 * @return 成功 > 0 ,表示删除的个数,0 ,表示列表为空，无需删除 失败 -1
	 */
	public static int delete(Context context ,int[] typeSelectedLst ,
			long timeFrom , long timeEnd
			) {
		ELog.debug("AnalyticsDAO.delete() start");
		
		if(context == null){
			ELog.info("deleteEup() context is null arg");
			return -1;
		}
		
		// A reversed window returns 0 without touching the database.
		if(timeFrom > timeEnd){
			return 0;
		}
		
		// Both bounds are inclusive. For example, timeFrom 100 and timeEnd 200 give "_time >= 100
		// and _time <= 200".
		String whereStr = "_time >= " + timeFrom 
				 + " and _time <= " + timeEnd;
		
		if(typeSelectedLst != null && typeSelectedLst.length > 0){
			String typeSelectionStr = "";
			for(int i = 0 ; i < typeSelectedLst.length ; i ++){
				typeSelectionStr += " or _type = "
									 + typeSelectedLst[i];
			}
			// The types {1, 3} become "_type = 1 or _type = 3". This is placed in parentheses so
			// that the ORs do not loosen the time bounds.
			typeSelectionStr = typeSelectionStr.substring(" or ".length());
			
			whereStr += " and ( " + typeSelectionStr + " )";
		}
		
		ELog.debug("delete where: " + whereStr);
		
		DBOpenHelper helper = null;
		SQLiteDatabase db = null;
		try {
	        helper = new DBOpenHelper(context);
			db = helper.getWritableDatabase();
			
			// When typeSelectedLst is null or empty, every row in the time window is deleted,
			// whatever its type.
			int deleteNum = db.delete("ao", whereStr, null);
			ELog.debug("deleted num: " + deleteNum);
			
			return deleteNum;
		} catch (Throwable e) {
			ELog.debug(e.getMessage());
			e.printStackTrace();
			return -1;
		}finally{
			if(db != null && db.isOpen()){
				db.close();
			}
			if(helper != null){
				helper.close();
			}
			ELog.debug("AnalyticsDAO.delete() end");
		}
	}
	
	/**
	 * 统计一个时间窗口内，某类型的num
	 * @param context 上下文
	 * @param typeSelectedLst 需要统计的列表
	 * @param timeFrom 起始时间
	 * @param timeEnd 终止时间
	 * @return 成功 > == 0 为num,失败 -1
	 */
	public static int querySum(Context context ,int[] typeSelectedLst ,
			long timeFrom , long timeEnd
			) {
		ELog.debug("AnalyticsDAO.querySum() start");
		
		if(context == null){
			ELog.info("querySum() context is null arg");
			return -1;
		}
		
		// A reversed window reports a count of 0 instead of an error.
		if(timeFrom > timeEnd){
			return 0;
		}
		
		String whereStr = "_time >= " + timeFrom 
				 + " and _time <= " + timeEnd;
		
		if(typeSelectedLst != null && typeSelectedLst.length > 0){
			String typeSelectionStr = "";
			for(int i = 0 ; i < typeSelectedLst.length ; i ++){
				typeSelectionStr += " or _type = "
									 + typeSelectedLst[i];
			}
			typeSelectionStr = typeSelectionStr.substring(" or ".length());
			
			whereStr += " and ( " + typeSelectionStr + " )";
		}
		
		ELog.debug("query where: " + whereStr);
		
		DBOpenHelper helper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
	        helper = new DBOpenHelper(context);
			db = helper.getWritableDatabase();
			
			String columns[] = { 
					"count(*) as sum"
				};
			cursor = db.query("ao", columns, whereStr, null, null, null, null );
			// count(*) always yields exactly one row, so a single moveToNext positions the cursor
			// on it, even when no records match.
			cursor.moveToNext();
			int sum = cursor.getInt(cursor.getColumnIndex("sum"));
			
			ELog.debug("query sum: " + sum);
			
			return sum;
		} catch (Throwable e) {
			ELog.debug(e.getMessage());
			e.printStackTrace();
			return -1;
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			if(db != null && db.isOpen()){
				db.close();
			}
			if(helper != null){
				helper.close();
			}
			ELog.debug("AnalyticsDAO.querySum() end");
		}
	}
	
	/**
	 * 获取多个数据类型的根据优先级，使时间最早/最晚的条目，总长度最限制在 totalSizeLmit
	 * @param context 上下文 {@link Context}
	 * @param typeSelectedLst 需要 查询的类型数组 , null 不限类型
	 * @param orderTypeOfPrority 根据priority排序 ORDER_NONE , ORDER_ASC , ORDER_DESC
	 * @param orderTypeOfTime 根据时间排序 ORDER_NONE , ORDER_ASC , ORDER_DESC
	 * @param totalSizeLimit 总长度限制 > 0 正常限制 < 0 不限制 == 0 返回null 
	 * @return 失败 null ,成功 内容为需要的各数据的list
	 */
	public static List<AnalyticsBean> query(Context context ,int[] typeSelectedLst , int orderTypeOfPrority ,int orderTypeOfTime,
			long totalSizeLimit){
		// Passes ORDER_NONE (-1) for numLimit and for the count and time bounds. The full query
		// treats any negative value there as "no bound".
		return query( context ,typeSelectedLst ,  orderTypeOfPrority , orderTypeOfTime,
				 totalSizeLimit, ORDER_NONE, null,
				 ORDER_NONE, ORDER_NONE, ORDER_NONE, ORDER_NONE
				);
	}
	 
	/**
	 * 获取多个数据类型的根据优先级，使时间最早/最晚的最多numLimit个条目的list
	 * @param context 上下文 {@link Context}
	 * @param typeSelectedLst 需要 查询的类型数组 , null 不限类型
	 * @param orderTypeOfPrority 根据priority排序 ORDER_NONE , ORDER_ASC , ORDER_DESC
	 * @param orderTypeOfTime 根据时间排序 ORDER_NONE , ORDER_ASC , ORDER_DESC
	 * @param numLimit 数据条数限制 > 0 正常限制 < 0 不限制  == 0 返回null
	 * @return 失败 null ,成功 内容为需要的各数据的list
	 */
	public static List<AnalyticsBean> queryNumLimit(Context context ,int[] typeSelectedLst , int orderTypeOfPrority ,int orderTypeOfTime,
			int numLimit){
		// A totalSizeLimit of -1 turns into Long.MAX_VALUE in the full query, so only numLimit
		// restricts the result here, as the SQL LIMIT of the candidate query.
		return query( context ,typeSelectedLst ,  orderTypeOfPrority , orderTypeOfTime,
				-1 , numLimit, null,
				 ORDER_NONE, ORDER_NONE, ORDER_NONE, ORDER_NONE
				);
	}
	

	
	/**
	 * 查询函数
	 * @param context 上下文 {@link Context}
	 * @param typeSelectedLst 需要 查询的类型数组 , null 不限类型
	 * @param orderTypeOfPrority 根据priority排序 ORDER_NONE , ORDER_ASC , ORDER_DESC
	 * @param orderTypeOfTime 根据时间排序 ORDER_NONE , ORDER_ASC , ORDER_DESC
	 * @param totalSizeLimit 总大小的限制
	 * @param numLimit 条目数量限制
	 * @param key 根据键值查询
	 * @param miniCount 最小计数
	 * @param maxCount 最大计数
	 * @param timeStart 最小时间
	 * @param timeEnd 最大时间
	 * @return 失败 null 成功 不为null
	 */
	public static List<AnalyticsBean> query(Context context ,int[] typeSelectedLst , int orderTypeOfPrority ,int orderTypeOfTime,
			long totalSizeLimit ,int numLimit ,String key, 
			int miniCount, int maxCount,
			long timeStart , long timeEnd
			){
		ELog.debug("in AnalyticsDAO.query() start");
		
		// These argument combinations return null, the same value as a failure. A bound only
		// counts as set when it is positive, so timeEnd -1 never makes timeStart look greater.
		if(context == null
				|| totalSizeLimit == 0
				|| (timeEnd > 0 && timeStart > timeEnd)
				|| (maxCount > 0 && miniCount > maxCount)){
			ELog.error("query() args context == null or totalSizeLimit == 0 "
					+ "|| timeStart > timeEnd || miniCount > maxCount " + ",pls check");
			return null;
		}
		
		// A negative limit means unlimited. Mapping it to Long.MAX_VALUE sends the call through
		// the same size-limited path below.
		if(totalSizeLimit < 0 ){
			totalSizeLimit = Long.MAX_VALUE;
		}
		
		String whereStr = "";
		String[] whereArgs = null;
		
		if(typeSelectedLst != null && typeSelectedLst.length > 0){
			String typeSelectionStr = "";
			for(int i = 0 ; i < typeSelectedLst.length ; i ++){
				typeSelectionStr += " or _type = "
									 + typeSelectedLst[i];
			}
			typeSelectionStr = typeSelectionStr.substring(" or ".length());
			
			whereStr += typeSelectionStr;
		}
		
		if(whereStr.length() > 0){
			// The parentheses make the type ORs bind before the AND conditions added next.
			whereStr = " ( " + whereStr + " ) ";
		}
		
		if(key != null){
			// Only the key is passed as a bound argument; every other condition is written into
			// the SQL as a number. Example: types {1,3}, key "k" and miniCount 2 give " ( _type =
			// 1 or _type = 3 )  and _key = ?  and _count >= 2 ".
			whereStr += (whereStr.length() > 0 ? " and " : "") + "_key = ? ";
			whereArgs = new String[]{key};
		}
		
		// A negative miniCount, such as ORDER_NONE, leaves this bound out. Zero still adds "_count
		// >= 0".
		if(miniCount >= 0){
			whereStr += (whereStr.length() > 0 ? " and " : "") + "_count >= "
					 + miniCount + " ";
		}
		if(maxCount >= 0){
			whereStr += (whereStr.length() > 0 ? " and " : "") + "_count <= "
					 + maxCount + " ";
		}
		
		if(timeStart >= 0){
			whereStr += (whereStr.length() > 0 ? " and " : "") + "_time >= "
					 + timeStart + " ";
		}
		
		// timeEnd 0 or more adds an upper bound, even though the earlier argument check only
		// compares the times when timeEnd is positive.
		if(timeEnd >= 0){
			whereStr += (whereStr.length() > 0 ? " and " : "") + "_time <= "
					 + timeEnd + " ";
		}
		
		String sortOrderStr = "";
		
		switch(orderTypeOfPrority){
			case ORDER_ASC:
				sortOrderStr += "_prority ASC " + " , ";
				break;
			case ORDER_DESC:
				sortOrderStr += "_prority DESC " + " , ";
				break;
			default:
				break;
		}
		
		switch(orderTypeOfTime){
			case ORDER_ASC:
				sortOrderStr += "_time ASC "  ;
				break;
			case ORDER_DESC:
				sortOrderStr += "_time DESC " ;
				break;
			default:
				break;
		}
		
		// With priority DESC and time ASC the order is "_prority DESC  , _time ASC ". If time
		// ordering is ORDER_NONE, the trailing " , " is removed so that only the priority term is
		// left.
		if(sortOrderStr.endsWith(" , ")){
			sortOrderStr = sortOrderStr.substring(0, sortOrderStr.length() - " , ".length());
		}
		
		DBOpenHelper helper = null;
		SQLiteDatabase db = null;
		Cursor result = null;
		List<AnalyticsBean> list = null;
		try {
	        helper = new DBOpenHelper(context);
			db = helper.getWritableDatabase();
			
			if(totalSizeLimit > 0){
				if(sortOrderStr.length() > 0){
					// The separator is added only when an earlier term exists, so "_length ASC"
					// can stand alone as the whole ORDER BY.
					sortOrderStr += " , ";
				}

				sortOrderStr += "_length ASC " ;
				
				// The first pass reads only _id and _length, using the full filter, its arguments
				// and the LIMIT. The picker therefore sees the candidates in the requested order
				// with the shortest records first among ties.
				result = db.query("ao", new String[]{"_id" , "_length"} , whereStr, whereArgs, null, null, 
						sortOrderStr , numLimit >= 0 ? ""+numLimit : null);
				
				List<AnalyticsBean> tList = new ArrayList<AnalyticsBean>();
				
				int cid_Index = result.getColumnIndex("_id");
				int size_Index = result.getColumnIndex("_length");
				
				// A LinkedHashMap keeps the cursor's row order for the picker, keyed by row id.
				LinkedHashMap<Long , Long> cidTosizeHashMap = new LinkedHashMap<Long, Long>();
				
				while(result.moveToNext()){
					long cid = result.getLong(cid_Index);
					long size = result.getLong(size_Index);
					
					cidTosizeHashMap.put(cid, size);
				}
				
				result.close();
				
				// 在总长度限制内挑选条目
				Long[] cidsArray = Algorithm.greedyPicker(cidTosizeHashMap, totalSizeLimit);
				// When greedyPicker returns null or no ids, the method returns null, the same
				// value as a failure, not an empty list.
				if(cidsArray != null && cidsArray.length > 0){
					ELog.info("cids num :" + cidsArray.length);
				}else{
					return null;
				}
				
				int addNum = 0;
		  		StringBuffer idClauseSB = new StringBuffer();
		  		// The chosen ids are loaded in full using the same batching as deleteList: 51 ids
		  		// in the first query, then groups of 50. This is safe because ids alone identify
		  		// the rows, so whereArgs is no longer needed.
		  		for(int pos = 0 ; pos < cidsArray.length ; pos++){
		  			long cid = cidsArray[pos];
		  			idClauseSB.append(" or  _id = " + cid);
		  			
		  			// 每50条查询一次
		  			if(pos > 0 && pos%50 == 0){
		  				ELog.debug("current " + pos);
		  				
		  				whereStr = idClauseSB.substring(" or ".length());
		  				idClauseSB.setLength(0);
		  				

		  				// Each batch is sorted on its own by sortOrderStr and appended to tList,
		  				// so the order is guaranteed only within a batch, not across the whole
		  				// list.
		  				result = db.query("ao", null , whereStr, null, null, null, 
		  						sortOrderStr);
		  				list = paserCursor(result);
		  				
		  				if(list != null && list.size() > 0){
		  					tList.addAll(list);
		  					ELog.debug("current addNum: " + addNum);
		  				}
		  				result.close();
		  			}
		  		}
		  		if(idClauseSB.length() > 0){
		  			whereStr = idClauseSB.substring(" or ".length());
		  			idClauseSB.setLength(0);

	  				result = db.query("ao", null , whereStr, null, null, null, 
	  						sortOrderStr);
	  				list = paserCursor(result);
	  				
	  				if(list != null && list.size() > 0){
	  					tList.addAll(list);
	  					ELog.debug("current addNum: " + addNum);
	  				}
		  		}
		  		
		  		ELog.info("total num: " + tList.size());
		  		return tList;
			}else{
				
				// Reads every column with the full filter and its arguments, with no LIMIT and no
				// size selection.
				result = db.query("ao", null , whereStr, whereArgs, null, null, 
						sortOrderStr);
				list = paserCursor(result);
			
				return list;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			ELog.debug(e.getMessage());
			// Any exception returns null. The finally block still closes whichever cursor,
			// database and helper were opened.
			return null;
		}finally{
			if(result != null && !result.isClosed()){
				result.close();
			}
			if(db != null && db.isOpen()){
				db.close();
			}
			if(helper != null){
				helper.close();
			}
			
			ELog.debug("in AnalyticsDAO.query() end");
		}
		
	}

	/**
	 * 解析cursor
	 * @param result 需要解析的cursor
	 * @return 条目 list
	 */
	protected static List<AnalyticsBean> paserCursor(Cursor result) {
		// Reads columns by name, so it needs a cursor over all columns, like the null-projection
		// queries in this class. A null cursor returns null, and a cursor with no rows returns an
		// empty list.
		ELog.debug("in AnalyticsDAO.paserCursor() start");
		if(result != null ){
			List<AnalyticsBean> list = new ArrayList<AnalyticsBean>();
			
			int cid_Index = result.getColumnIndex("_id");
			int priority_Index = result.getColumnIndex("_prority");
			int time_Index = result.getColumnIndex("_time");
			int type_Index = result.getColumnIndex("_type");
			int datas_Index = result.getColumnIndex("_datas");
			int length_Index = result.getColumnIndex("_length");
			
			int count_Index = result.getColumnIndex("_count");
			int alltime_Index = result.getColumnIndex("_alltimes");
			int key_Index = result.getColumnIndex("_key");
			
			while(result.moveToNext()){
				AnalyticsBean bean = new AnalyticsBean();
				// The table's _id becomes the bean's cid, which ties the bean back to its row for
				// later deletes and replaces.
				bean.setCid(result.getLong(cid_Index));
				bean.setDatas(result.getBlob(datas_Index));
				bean.setPriority(result.getInt(priority_Index));
				bean.setTime(result.getLong(time_Index));
				bean.setType(result.getInt(type_Index));
				bean.setDataLength(result.getLong(length_Index));
				bean.setKey(result.getString(key_Index));
				bean.setCount(result.getInt(count_Index));
				bean.setAllTimes(result.getString(alltime_Index));
				
				list.add(bean);
			}
			
			ELog.debug("in AnalyticsDAO.paserCursor() end");
			return list;
		}
		
		return null;
	}
	

	/**
	 * 插入或者更新
	 * 
	 * @param context 上下文
	 * @param beans 需要插入或者更新bean列表{@link AnalyticsBean}
	 * @return 成功 true 失败 false
	 */
	public static boolean insertOrUpdate(Context context ,List<AnalyticsBean> beans) {

		ELog.debug("insertOrUpdate alyticsBeans start!");

		// Unlike insert, an empty list here counts as a failure.
		if (context == null || beans == null || beans.size() <= 0) {
			ELog.error("context == null || list == null|| list.size() <= 0 ? " + "pls check!");
			return false;
		}

		DBOpenHelper helper = null;
		SQLiteDatabase db = null;
		try {
			helper = new DBOpenHelper(context);
			db = helper.getWritableDatabase();
			
			for(AnalyticsBean bean : beans){
				
				ContentValues values = parseContentValues(bean);
				if(values == null){
					return false;
				}
				
				// SQLiteDatabase.replace overwrites the row whose _id matches when the bean
				// already has a cid. A bean with cid 0 gets a new row. Earlier beans stay written
				// if a later one fails.
				long cid = db.replace("ao", 
						"_id", values);
				if(cid <= 0 ){
					ELog.error("insertOrUpdate alyticsBeans failure! return");
					return false;
				}
				
				ELog.debug("result id:" + cid);
				// For a new row, the generated id is recorded so the next call replaces this row
				// instead of adding another.
				bean.setCid(cid);
			}
			
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		} finally {

			if (db != null && db.isOpen()) {
				db.close();
			}
			if (helper != null) {
				helper.close();
			}

			ELog.debug("insertOrUpdate alyticsBeans end");
		}
	}
	
	/**
	 * 将bean转换为数据库的ContentValues
	 * @param bean 需要转换的bean
	 * @return 对应的ContentValues
	 */
	public static ContentValues parseContentValues(AnalyticsBean bean){
		ContentValues values = new ContentValues();
		
		// _id is written only for a positive cid, so that SQLite assigns a new id to beans that
		// were never stored.
		if(bean.getCid() > 0){
			values.put("_id", bean.getCid());
		}
		values.put("_prority", bean.getPriority());
		values.put("_time", bean.getTime());
		values.put("_type", bean.getType());
		values.put("_datas", bean.getDatas());
		values.put("_length", bean.getDataLength());
		
		values.put("_key", bean.getKey());
		values.put("_count", bean.getCount());
		values.put("_alltimes", bean.getAllTimes());
		
		return values;
	}

	/**不排序 */
	public static final int ORDER_NONE = -1;
	/**从小到大的排序 */
	public static final int ORDER_ASC = 1;
	/**从大到小的排序 */
	public static final int ORDER_DESC = 2;
	
}
