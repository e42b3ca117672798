/*
 * Handles the server response to a request. On HTTP 200 with a zero result code, it tags the
 * returned JSON with this handler's type and test flag, encodes it with StrBinaryTurn, and stores
 * it ahead of the file's existing contents. A non-zero result code or a parse error is only
 * logged. Other status codes are ignored. A failed request shows a warning toast that carries the
 * internal error code.
 */
package com.Dallavan;

import android.content.Context;

import com.Dallavan.Utils.CommonUtil;
import com.Dallavan.Utils.StrBinaryTurn;
import com.Dallavan.common.LOG;
import com.Dallavan.common.SchedulingConfig;
import com.EvvaNo.ScheSdkCallException;
import com.EvvaNo.ScheSdkHandler;

import org.json.JSONObject;

public class generateConfigHandler implements ScheSdkHandler {

	private String TAG = getClass().getName();
	private String jsonType = null;
	private boolean isTestStatus = false;
	private Context mContext = null;

	public generateConfigHandler (Context context, String sJsonType, boolean isTest)
	{
		mContext = context;
		jsonType = sJsonType;
		isTestStatus = isTest;
	}

	public void onSuccess(String rspContent, int statusCode) {
		LOG.d(TAG, "rspContent = [" + rspContent + "]  statusCode = [" + statusCode + "]");
		if (200 == statusCode) {
			try {
				JSONObject aJsonObject = new JSONObject(rspContent);
				int ret = aJsonObject.getInt(SchedulingConfig.getParamRet());
				if (ret != 0) {
					LOG.e("", "ERR_CODE = " + ret + " ERR_MSG = " + ScheSdkCallException.getErrMessageByErrCode(ret));
				}
				else
				{
					// These two tags are the keys that ipListUtil matches on when it looks up an
					// entry by type and test status.
					aJsonObject.put(SchedulingConfig.getParamJsonType(), jsonType);
					aJsonObject.put(SchedulingConfig.getParamStatus(), isTestStatus);

					String writeMes = StrBinaryTurn.StrToBinstr(aJsonObject.toString());
					// The new entry goes on the first line, followed by the old contents. Older
					// entries with the same type and status are kept rather than replaced; if the
					// read fails, only the new entry is written.
					String otherJsonObjStr = generateConfigFile.readIpFileData();
					if (otherJsonObjStr != null)
					{
						writeMes = writeMes + "\n" + otherJsonObjStr;
					}
					generateConfigFile.writeIpFileData(writeMes);
				}

			} catch (Exception e) {
				LOG.e(TAG, e.getMessage());
			}
		}

	}

	/**
	 * Reached when the request itself fails; mContext is used only here, to show the toast.
	 */
	public void onFailure(ScheSdkCallException exp) {
		LOG.e(TAG, "ErrRet = [" + exp.getErrorCode() + "] ErrMsg = [" + exp.getErrorMessage() + "]");
		String msg = " 刷新ip列表失败  错误码：" + exp.getInternalErrorCode();
		CommonUtil.showWaningToast(mContext, msg);
	}
}
