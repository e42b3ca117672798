/*
 * Handles the reply to the game-info request that ShareActivity makes when the SDK has no cached
 * app info. When the JSON reply has ret 0, it stores the icon URL, title and description on the
 * activity. It then asks the activity's handler to show the name and description, and queues the
 * icon download tagged with the app id. Any other ret, a parse error or a failed call shows a
 * warning toast instead.
 */
package com.tq.tencent.android.sdk.view;

import com.tq.tencent.android.sdk.SdkCallException;
import com.tq.tencent.android.sdk.SdkCallbackHandler;
import com.tq.tencent.android.sdk.common.CommonUtil;
import com.tq.tencent.android.sdk.cp_config.AppInfoConfig;

import velsavan.etol.tencent.R;

import org.json.JSONObject;

class GameInfoCallHandler implements SdkCallbackHandler{

	final ShareActivity activity;
	
	GameInfoCallHandler(final ShareActivity activity){
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response, int responseCode) {
		try {
			JSONObject obj = new JSONObject(response);
			int ret = obj.getInt("ret");
			if (ret == 0) {
				// The logo URL is HTML-decoded before it is stored, so the downloader below
				// receives the decoded string.
				activity.gameIconUrl = CommonUtil.htmlDecode(obj.optString("logourl", ""));
				activity.gameNameStr = obj.optString("title", "");
				activity.gameDetailStr = obj.optString("description", "");
				// 获得信息后，设置界面（游戏名称和描述）
				activity.viewHandler.sendEmptyMessage(1);
				// 下载游戏图标
				activity.streamDownload.addDownload(activity.gameIconUrl, AppInfoConfig.getAppId());
			} else {
				CommonUtil.showWaningToast(activity, activity.getString(R.string.sdk_openapi_errorcode_tips, ret));
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWaningToast(activity, activity.getString(R.string.sdk_openapi_error_tips));
		}
	}

	@Override
	public void onFailure(SdkCallException callEx) {
		CommonUtil.showWaningToast(activity, activity.getString(R.string.sdk_openapi_error_tips));
	}

}
