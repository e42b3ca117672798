/*
 * Handles the server response to an IP list refresh. On HTTP 200 with a zero result code, it first
 * checks that the returned list is not empty for its layout. It then tags the JSON with the
 * handler's type and test flag. Finally it rewrites the file as this entry plus every stored entry
 * with a different type or status, so the refreshed entry replaces the old one with the same key.
 * A failed request shows a warning toast.
 */
package com.Dallavan;

import android.content.Context;
import android.util.Log;

import com.Dallavan.Utils.CommonUtil;
import com.Dallavan.common.LOG;
import com.Dallavan.common.SchedulingConfig;
import com.Dallavan.communication.ScheAPNUtil;
import com.EvvaNo.ScheSdkCallException;
import com.EvvaNo.ScheSdkHandler;
import com.EvvaNo.ipListUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class refreshIpHandler implements ScheSdkHandler {
	private String TAG = getClass().getName();
	private String jsonType = null;
	private boolean isTestStatus = false;
	private Context mContext = null;

	public refreshIpHandler (Context context, String sJsonType, boolean isTest)
	{
		mContext = context;
		jsonType = sJsonType;
		isTestStatus = isTest;
	}

	public void onSuccess(String rspContent, int statusCode) {
		if (200 == statusCode) {
			try {
				JSONObject aJsonObject = new JSONObject(rspContent);
				int ret = aJsonObject.getInt(SchedulingConfig.getParamRet());
				if (ret != 0) {
					LOG.e("", "ERR_CODE = " + ret + " ERR_MSG = " + ScheSdkCallException.getErrMessageByErrCode(ret));
				}
				else{
					// In the sort layout, ipLists is an object keyed by APN type. Each of the 12
					// normal types, once mapped through NormalapnTypeTojceApnType, must have a
					// non-empty array. If one is empty, the whole response is dropped and the file
					// stays as it was. A missing key makes getJSONArray throw, and the catch below
					// logs it.
					if (jsonType.equals(SchedulingConfig.getJsonTypeSort()))
					{
						JSONObject tempJs = aJsonObject.getJSONObject(SchedulingConfig.getParamIPLists());
						for (int i = 1; i <= 12; i++)
						{
							int iApnType = ScheAPNUtil.NormalapnTypeTojceApnType(i);
							JSONArray jsArr = tempJs.getJSONArray(String.valueOf(iApnType));
							if (jsArr == null || jsArr.length() == 0)
							{
								Log.e(TAG, "获取的ipList为空，不更新");
								return;
							}
						}
					}
					else if (jsonType.equals(SchedulingConfig.getJsonTypeDisort()))
					{
						// In the disort layout, ipLists is one flat array; an empty array drops
						// the response. A type matching neither layout skips validation.
						JSONArray tempJsArr = aJsonObject.getJSONArray(SchedulingConfig.getParamIPLists());
						if (tempJsArr == null || tempJsArr.length() == 0)
						{
							Log.e(TAG, "获取的ipList为空，不更新");
							return;
						}
					}


					aJsonObject.put(SchedulingConfig.getParamJsonType(), jsonType);
					aJsonObject.put(SchedulingConfig.getParamStatus(), isTestStatus);

					// getInstance reloads the file before the merge, so the merge sees the current
					// contents. A null result means a stored entry lacked a type or status field,
					// and nothing is written in that case.
					String writeMessage = ipListUtil.getInstance().getOtherIpList(aJsonObject);
					if (writeMessage != null)
					{
						generateConfigFile.writeIpFileData(writeMessage);
					}
				}

			} catch (Exception e) {
				LOG.e(TAG, e.getMessage());
			}
		}

	}

	public void onFailure(ScheSdkCallException exp) {
		LOG.e(TAG, "ErrRet = [" + exp.getErrorCode() + "] ErrMsg = [" + exp.getErrorMessage() + "]");
		String msg = " 刷新ip列表失败  错误码：" + exp.getInternalErrorCode();
		CommonUtil.showWaningToast(mContext, msg);
	}
}
