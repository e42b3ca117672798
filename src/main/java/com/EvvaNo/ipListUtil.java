/*
 * Keeps an in-memory list of JSON entries parsed from the lines that FileService.readIpFile
 * returns, and answers lookups keyed by entry type (sort or disort) and test status. getInstance
 * rebuilds that shared static list from the file on every call, so each lookup that goes through
 * it sees the current file. Sort entries hold ipLists as an object keyed by APN type, while disort
 * entries hold a flat array of objects with ip, APN and port fields. When a requested entry is
 * missing, the list getters ask EvvaNo for a refresh and return -1. getOtherIpList builds the text
 * that the refresh handler writes back.
 */
package com.EvvaNo;

import android.util.Log;

import com.Dallavan.Utils.CommonUtil;
import com.Dallavan.Utils.Pair;
import com.Dallavan.Utils.StrBinaryTurn;
import com.Dallavan.common.FileService;
import com.Dallavan.common.LOG;
import com.Dallavan.common.SchedulingConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ipListUtil
{
	private static ipListUtil ipListUtilInstance = null;
	/**
	 * Static and shared by every instance; filled only by reloadIpFile.
	 */
	private static List<JSONObject> jsonObjList = null;
	private static String TAG = "ipListUtil";

	public static ipListUtil getInstance()
	{
		if (null == ipListUtilInstance) {
			ipListUtilInstance = new ipListUtil();
			jsonObjList = new ArrayList<JSONObject>();
		}
        // Clearing first keeps repeated calls from stacking duplicate entries.
        jsonObjList.clear();
		reloadIpFile();

        if (jsonObjList.size() == 0)
        {
            LOG.e(TAG, "ip配置文件错误");
        }

		return ipListUtilInstance;
	}

	/**
	 * Only the instance reference is dropped; the next getInstance call creates a new instance and
	 * a fresh list.
	 */
	public static void reset()
	{
		ipListUtilInstance = null;
	}

	/**
	 * A line that fails to parse is logged and skipped, so one bad line does not hide the others.
	 */
	private static void reloadIpFile()
	{
		List<String> ipStrList = FileService.readIpFile();
		for (String tempStr:ipStrList)
		{
			try
			{
				JSONObject tempObj = new JSONObject(tempStr);
				jsonObjList.add(tempObj);
			}
			catch (JSONException e)
			{
				LOG.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Returns the version of the first entry that matches both type and status. A JSON error on
	 * any entry it visits ends the scan with null, whereas getJsonObjByTypeAndStatus skips such an
	 * entry and keeps going.
	 */
	public String getVersionByTypeAndStatus(String strJsType, boolean isTestStatus)
	{
		for (JSONObject tempObj:jsonObjList)
		{
			try
			{
				if (tempObj.getString(SchedulingConfig.getParamJsonType()).equals(strJsType))
				{
					if (tempObj.getBoolean(SchedulingConfig.getParamStatus()) == isTestStatus)
					{
						return tempObj.getString(SchedulingConfig.getParamVersion());
					}
				}
			}
			catch (JSONException e)
			{
				LOG.e(TAG, e.getMessage());
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Reads the list as loaded, without reloading it, so callers reach it through getInstance() to
	 * get fresh data.
	 */
	public JSONObject getJsonObjByTypeAndStatus(String strJsType, boolean isTestStatus)
	{
		
		for (JSONObject tempObj:jsonObjList)
		{
			try
			{
				if (tempObj.getString(SchedulingConfig.getParamJsonType()).equals(strJsType))
				{
					if (tempObj.getBoolean(SchedulingConfig.getParamStatus()) == isTestStatus)
					{
						return tempObj;
					}
				}
			}
			catch (JSONException e)
			{
				LOG.e(TAG, e.toString());
			}
		}
		return null;
	}

    /**
     * On success, appends the text of the sort entry's ipLists object to retStr and returns 0. If
     * no entry matches, it requests a refresh only when app type, id and key are all set, and
     * returns -1 either way.
     */
    public int getIpListSort(StringBuffer retStr, boolean isTestStatus)
    {
        JSONObject retJsonObj = getInstance().getJsonObjByTypeAndStatus(SchedulingConfig.getJsonTypeSort(), isTestStatus);
        if (null == retJsonObj)
        {
	        if (EvvaNo.getAppType() != null &&
			        EvvaNo.getAppId() != null &&
			        EvvaNo.getAppKey() != null) {
		        EvvaNo.getInstance().refreshIpList(EvvaNo.getAppType(),
				        EvvaNo.getAppId(),
				        EvvaNo.getAppKey(),
				        SchedulingConfig.getJsonTypeSort(),
				        null);
	        }

            return -1;
        }
        else
        {
            try
            {
                JSONObject retObj = retJsonObj.getJSONObject((SchedulingConfig.getParamIPLists()));
	            retStr.append(retObj.toString());
                return 0;
            }
            catch (JSONException e)
            {
                LOG.e(TAG, e.toString());
                return -1;
            }
        }
    }

    /**
     * Works like getIpListSort but for the disort entry, whose ipLists is appended as array text.
     */
    public int getIpListDisort(StringBuffer retStr, boolean isTestStatus)
    {
        JSONObject retJsonObj = getInstance().getJsonObjByTypeAndStatus(SchedulingConfig.getJsonTypeDisort(), isTestStatus);

        if (null == retJsonObj)
        {
	        if (EvvaNo.getAppType() != null &&
			        EvvaNo.getAppId() != null &&
			        EvvaNo.getAppKey() != null) {
		        EvvaNo.getInstance().refreshIpList(EvvaNo.getAppType(), EvvaNo.getAppId(),
				        EvvaNo.getAppKey(), SchedulingConfig.getJsonTypeDisort(), null);

	        }
            return -1;
        }
        else
        {
            try
            {
                JSONArray retArray = retJsonObj.getJSONArray(SchedulingConfig.getParamIPLists());
                retStr.append(retArray.toString());
                return 0;
            }
            catch (JSONException e)
            {
                LOG.e(TAG, e.toString());
                return -1;
            }
        }
    }


	/**
	 * Takes the first entry in the flat array whose ip is not in denyIpList and whose APN equals
	 * iJceApnType. It writes that ip and port into IpPortPair. Returns -1 if none
	 * qualifies or a field is missing.
	 */
	public int getIpPortByDisortType(Pair<String, String> IpPortPair, List<String> denyIpList, int iJceApnType, boolean isTestStatus)
	{
		JSONObject jsonObjDisort = getInstance().getJsonObjByTypeAndStatus(SchedulingConfig.getJsonTypeDisort(), isTestStatus);
		if (jsonObjDisort != null)
		{
			try
			{
				// IpPortPair is changed only when a match is found, and earlier array entries take
				// priority; the port is stored as its decimal string.
				JSONArray ipJsonArray = jsonObjDisort.getJSONArray(SchedulingConfig.getParamIPLists());
				for (int i = 0; i < ipJsonArray.length(); i++) {
					JSONObject tempJsObj = ipJsonArray.getJSONObject(i);
					if (!CommonUtil.strIsInList(tempJsObj.getString(SchedulingConfig.getParamIp()),denyIpList)
							&& tempJsObj.getInt(SchedulingConfig.getParamAPN()) ==   iJceApnType)
					{
						IpPortPair.first = tempJsObj.getString(SchedulingConfig.getParamIp());
						IpPortPair.second = String.valueOf(tempJsObj.getInt(SchedulingConfig.getParamPort()));
						return 0;
					}
				}
			}
			catch (JSONException e)
			{
				LOG.e("", e.getMessage());
				return -1;
			}
		}
		else
		{
			Log.i("TAG", "222 jsonObjSort = null");
		}

		return -1;
	}

	/**
	 * Searches only the array stored under the key String.valueOf(iJceApnType); for example, APN
	 * type 3 reads ipLists["3"]. Each entry must also carry that same APN. The first entry whose
	 * ip is not denied wins, and a missing key or field returns -1.
	 */
	public int getIpPortBySortType(Pair<String, String> IpPortPair, List<String> denyIpList, int iJceApnType, boolean isTestStatus)
	{
		JSONObject jsonObjSort = getInstance().getJsonObjByTypeAndStatus(SchedulingConfig.getJsonTypeSort(), isTestStatus);
		if (jsonObjSort != null)
		{
			try
			{
				JSONObject ipJsonObj = jsonObjSort.getJSONObject(SchedulingConfig.getParamIPLists());
				JSONArray ipJsonArray = ipJsonObj.getJSONArray(String.valueOf(iJceApnType));
				for (int i = 0; i < ipJsonArray.length(); i++) {
					JSONObject tempJsObj = ipJsonArray.getJSONObject(i);
					if (!CommonUtil.strIsInList(tempJsObj.getString(SchedulingConfig.getParamIp()),denyIpList)
							&& tempJsObj.getInt(SchedulingConfig.getParamAPN()) ==   iJceApnType)
					{
						IpPortPair.first = tempJsObj.getString(SchedulingConfig.getParamIp());
						IpPortPair.second = String.valueOf(tempJsObj.getInt(SchedulingConfig.getParamPort()));
						return 0;
					}
				}
			}
			catch (JSONException e)
			{
				LOG.e("", e.getMessage());
				return -1;
			}
		}
		else
		{
			Log.i(TAG, "jsonObjSort is null");
		}

		return -1;
	}


    /**
     * Returns -2 for an unknown type. A null type tries sort first, then disort. For example, if
     * sort is missing, it returns -1 and requests a refresh; if disort is then present, the result
     * is 0 with the disort text. Because retStr is appended only on success, it holds at most one
     * list.
     */
    public int getIpListByType(StringBuffer retStr, String jsonType, boolean isTestStatus)
    {
        if (null != jsonType)
        {
            if (jsonType.equals(SchedulingConfig.getJsonTypeSort()))
            {
                LOG.d(TAG, "getJsonTypeSort");
	            return getIpListSort(retStr, isTestStatus);
            }
            else if (jsonType.equals(SchedulingConfig.getJsonTypeDisort()))
            {
                LOG.d(TAG, "getJsonTypeDisort");
	            return getIpListDisort(retStr, isTestStatus);
            }
            else
            {
                return -2;
            }

        }
        else
        {
            if (getIpListSort(retStr, isTestStatus) == 0)
            {
                return 0;
            }
            else if (getIpListDisort(retStr, isTestStatus) == 0)
            {
                return 0;
            }
        }

        return -1;
    }

	/**
	 * Returns the ips under this APN in the sort entry that are also in paraList, in stored order.
	 * If the entry is missing, the result is empty. If a JSON error occurs, the ips gathered
	 * before it are still returned.
	 */
	public List<String> getIpListByAPN(int iApnType, boolean isTestStatus, List<String> paraList)
	{
		List<String> retList = new ArrayList<String>();
		JSONObject retJsonObj = getInstance().getJsonObjByTypeAndStatus(SchedulingConfig.getJsonTypeSort(), isTestStatus);
		if (null == retJsonObj)
		{
			return retList;
		}
		try {
			JSONObject IPJson = retJsonObj.getJSONObject(SchedulingConfig.getParamIPLists());
			JSONArray ipJsonArray = IPJson.getJSONArray(String.valueOf(iApnType));
			for (int i = 0; i < ipJsonArray.length(); i++) {
				JSONObject tempJsObj = ipJsonArray.getJSONObject(i);
				if (CommonUtil.strIsInList(tempJsObj.getString(SchedulingConfig.getParamIp()),paraList)
						&& tempJsObj.getInt(SchedulingConfig.getParamAPN()) ==   iApnType)
				{
					retList.add(tempJsObj.getString(SchedulingConfig.getParamIp()));
				}
			}
			return retList;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return retList;
	}

	/**
	 * Starts with the encoded jsObj, then adds each stored entry whose type and status pair
	 * differs, one per line. For example, given sort/live with stored sort/test, sort/live and
	 * disort/live, the result is jsObj, sort/test, disort/live. It returns null if a visited entry
	 * lacks either field, and it relies on a prior getInstance call having loaded the list.
	 */
	public String getOtherIpList(JSONObject jsObj)
	{

		String retStr = StrBinaryTurn.StrToBinstr(jsObj.toString());

		for (JSONObject tempObj:jsonObjList)
		{
			try
			{
				if (!(tempObj.getString(SchedulingConfig.getParamJsonType()).equals(jsObj.getString(SchedulingConfig.getParamJsonType())) &&
					  tempObj.getBoolean(SchedulingConfig.getParamStatus()) == jsObj.getBoolean(SchedulingConfig.getParamStatus())))
				{
					retStr = retStr + "\n" + StrBinaryTurn.StrToBinstr(tempObj.toString());
				}
			}
			catch (JSONException e)
			{
				LOG.e(TAG, e.toString());
				return null;
			}
		}

		return retStr;
	}

}
