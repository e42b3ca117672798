/*
 * Reports the result of a share request started by ShareActivity. A JSON reply with ret 0 shows a
 * success toast and, if one is registered, notifies the feed listener held by Tencent. Other ret
 * values show the code, and parse errors or call failures show a generic error toast.
 */
package com.tq.tencent.android.sdk.view;

import com.tq.tencent.android.sdk.SdkCallException;
import com.tq.tencent.android.sdk.SdkCallbackHandler;
import com.tq.tencent.android.sdk.Tencent;
import com.tq.tencent.android.sdk.common.CommonUtil;
import com.tq.tencent.android.sdk.viewutil.FeedListener;

import velsavan.etol.tencent.R;

import org.json.JSONObject;

class ShareAppCallHandler implements SdkCallbackHandler{
	final ShareActivity activity;

	ShareAppCallHandler(final ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response, int responseCode) {
		try {

			JSONObject obj = new JSONObject(response);

			int ret = obj.getInt("ret");


			if (ret == 0) {
				CommonUtil.showWaningToast(activity, activity.getString(R.string.sdk_title_share_success));
				
				//通知分享成功
				FeedListener feedListener=Tencent.getInstance().getFeedListener();
				// The feed listener is optional; without one, a successful share only produces the
				// toast.
				if(feedListener!=null){
					feedListener.shareAppSucceedNotify();
				}
			} else {
				CommonUtil.showWaningToast(activity, activity.getString(
						R.string.sdk_openapi_errorcode_tips, ret));
			}

		} catch (Exception e) {

			CommonUtil.showWaningToast(activity, activity.getString(R.string.sdk_openapi_error_tips));
		}
	}

	@Override
	public void onFailure(SdkCallException callEx) {
		// 填充错误信息
		CommonUtil.showWaningToast(activity, activity.getString(R.string.sdk_openapi_error_tips));
	}

}
