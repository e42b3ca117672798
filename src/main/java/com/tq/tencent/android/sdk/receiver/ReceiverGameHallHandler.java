/*
 * Turns a game-hall start-game message into an SDK login. handleMessage reads the hall's result
 * code from the message's Bundle. For a known error code it shows a toast and fails the login
 * through the forwarded SdkCallbackHandler. Otherwise it stores the hall user id as the openId,
 * builds the A8 info, and calls doGetNewAccessTokenInfo, which shows a loading dialog and posts
 * the login form asynchronously. Replies come back to the inner aLoginHandler, which routes them
 * to loginSuccess or loginFailure; both close the dialog first.
 */
package com.tq.tencent.android.sdk.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tq.tencent.android.sdk.Domain;
import com.tq.tencent.android.sdk.OpenApiSdk;
import com.tq.tencent.android.sdk.SdkCallException;
import com.tq.tencent.android.sdk.SdkCallbackHandler;
import com.tq.tencent.android.sdk.Tencent;
import com.tq.tencent.android.sdk.common.CommConfig;
import com.tq.tencent.android.sdk.common.CommonUtil;
import com.tq.tencent.android.sdk.common.Logger;
import com.tq.tencent.android.sdk.common.OpSdkParams;
import com.tq.tencent.android.sdk.communicator.AsyncHttpConnection;
import com.tq.tencent.android.sdk.cp_config.AppInfoConfig;

import java.util.HashMap;

import velsavan.etol.tencent.R;

public class ReceiverGameHallHandler
	extends Handler {
	
	public ReceiverGameHallHandler(SdkCallbackHandler forwardSdkHandler) {
		super();
		this.forwardSdkHandler = forwardSdkHandler;
	}
	
	private SdkCallbackHandler forwardSdkHandler = null;
	
	private void dismissLoadingDialog() {
		CommonUtil.closeLodingDialog();
	}
	
	/**
	 * Returns true only for the codes listed, after showing a warning toast with the code appended
	 * in parentheses; handleMessage treats every other code as a go-ahead to log in.
	 */
	private boolean handleError(int iReslutID) {
		String toastInfo;
		switch (iReslutID) {
			case CommConfig.COMMON_UNKNOWN:
				toastInfo = "未知错误，请重试";
				break;
			case CommConfig.COMMON_ERROR_INVALIDPARAMETER:
				toastInfo = "请求参数不合法，请重试";
				break;
			case CommConfig.COMMON_ERROR_PLATFORMERROR:
				toastInfo = "内部错误，请重试";
				break;
			case CommConfig.COMMON_ERROR_NETWORK:
				toastInfo = "网络异常，请稍后再试";
				break;
			case CommConfig.COMMON_ERROR_TIMEOUT:
				toastInfo = "请求超时，请重试";
				break;
			case CommConfig.SIGN_VERIFY_CODE_FAIL_COMSUMERKEY:
				toastInfo = "COMSUMERKEY异常，请检查";
				break;
			case CommConfig.SIGN_VERIFY_CODE_FAIL_COMSUMERSECRET:
				toastInfo = "COMSUMERSECRET异常，请检查";
				break;
			case CommConfig.SIGN_VERIFY_CODE_FAIL_GAMEID:
				toastInfo = "游戏ID错误";
				break;
			case CommConfig.COMMON_ERROR_NODATA:
				toastInfo = "没有数据，请重试";
				break;
			case CommConfig.COMMON_ERROR_OAUTHFAILURE:
				toastInfo = "签名验证错误，请重试";
				break;
			default:
				return false;
		}
		toastInfo += "(" + iReslutID + ")";
		CommonUtil.showWaningToast(Tencent.getContext(), toastInfo);
		return true;
	}
	
	/**
	 * A failure while closing the dialog is swallowed so the failure is still forwarded. The
	 * stored openKey and openId are reset to empty strings before onFailure, and without a forward
	 * handler the failure is only logged.
	 */
	final void loginFailure(SdkCallException erro) {
		try {
			dismissLoadingDialog();
		} catch (Exception e) {
		}
		if (forwardSdkHandler != null) {
			Tencent.getInstance().setOpenKeyAndOpenId("", "");
			forwardSdkHandler.onFailure(erro);
		} else {
			Logger.error("on " + "ReceiverGameHallHandler.handleMessage" + ".login fail..");
		}
	}
	
	/**
	 * Parses the response body as parameters and hands openkey, openid and the forward handler to
	 * Tencent; this method calls no callback on forwardSdkHandler itself, and status is not used.
	 */
	final void loginSuccess(String result, int status) {
		try {
			dismissLoadingDialog();
		} catch (Exception e) {
		}
		
		if (forwardSdkHandler != null) {
			OpSdkParams params = CommonUtil.getParameters(result);
			String openId = params.getValue("openid");
			String openkey = params.getValue("openkey");
			Tencent.getInstance().setOpenKeyAndOpenId(openkey, openId, forwardSdkHandler);
		} else {
			Logger.error("on " + "ReceiverGameHallHandler.handleMessage" + ".login succ..");
		}
	}
	
	/**
	 * A null handler throws, since there is nowhere to report to. Empty a8Info or uin is reported
	 * through onFailure instead. uin is only checked; the openid sent comes from Tencent.
	 */
	public void doGetNewAccessTokenInfo(SdkCallbackHandler handler, String a8Info, String uin) {
		if (handler == null) {
			throw new SdkCallException(-1, -9000, SdkCallException.ERR_MSG_PARAMATER);
		}
		if (TextUtils.isEmpty(a8Info) || TextUtils.isEmpty(uin)) {
			Logger.error("on doGetNewAccessTokenInfo error, [a8Info,uin] at least is empty !!");
			handler.onFailure(new SdkCallException(-1, -9000, SdkCallException.ERR_MSG_PARAMATER));
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(CommConfig.HTTP_PARAM_APPID, AppInfoConfig.getAppId());
		params.put(CommConfig.HTTP_PARAM_LT, CommConfig.HTTP_PARAM_LT_VALUE_A8);
		params.put(CommConfig.HTTP_PARAM_A8INFO, a8Info);
		params.put(CommConfig.HTTP_PARAM_OPENID, Tencent.getInstance().getOpenId());
		params.put(CommConfig.HTTP_PARAM_TT, CommConfig.HTTP_PARAM_TT_VALUE);
		params.put(CommConfig.HTTP_PARAM_PLATFORMID, "" + 1003);
		params.put(CommConfig.HTTP_PARAM_CHID, Tencent.getInstance().getCommonChId());
		params.put(CommConfig.HTTP_PARAM_GT, "" + AppInfoConfig.getLONG_CONNECT_TYPE());
		// This dialog is closed by loginSuccess or loginFailure once aLoginHandler gets what 1, 2
		// or 3.
		CommonUtil.showLoadingDialog(Tencent.getContext(), Tencent.getContext().getString(R.string.sdk_logining));
		// Replies are delivered to aLoginHandler, not to this handler.
		AsyncHttpConnection urlConnection = new AsyncHttpConnection(aLoginHandler);
		urlConnection.post(Domain.getQQHallApiEndpoint() + OpenApiSdk.URL_LOGIN, CommonUtil.generateQueryString(params));
	}
	
	public void handleMessage(Message msg) {
		int msgID = msg.what;
		Logger.debug("on " + "ReceiverGameHallHandler" + ", msg.what:" + msgID);
		switch (msgID) {
			case CommConfig.MSG_ID_START_GAME:
				Bundle bundle = (Bundle) msg.obj;
				// The default -1 applies when the bundle has no result id.
				boolean isHandleErro = handleError(bundle.getInt(CommConfig.KEY_RESULT_ID, -1));
				if (isHandleErro) {
					Logger.error("ReceiverHandler iReslutID indicate some erro happened..");
					// The hall's code becomes the error code of the exception passed to onFailure.
					loginFailure(new SdkCallException(-1, bundle.getInt(CommConfig.KEY_RESULT_ID, -1), "hall refused"));
				} else {
					// Must come before doGetNewAccessTokenInfo, which reads this openId both for
					// its uin check and for the openid parameter.
					Tencent.getInstance().setOpenId(bundle.getString(CommConfig.KEY_STARTGAME_USERID));
					// A8 info is the hex of the D3A ST bytes, then '#', then the hex of the
					// encrypted A8 auth data, stored under the hall-secret encode type.
					OpenApiSdk.getInstance().setA8Info(
							CommConfig.A8_ENCODE_TYPE_HALL_SECRET,
							CommonUtil.bytes2HexString(bundle.getByteArray(CommConfig.KEY_HALL_MSF_D3A_ST)) + "#"
									+ CommonUtil.bytes2HexString(bundle.getByteArray(CommConfig.KEY_HALL_encryptA8AuthData)));
					if (forwardSdkHandler != null) {
						doGetNewAccessTokenInfo(forwardSdkHandler, OpenApiSdk.getInstance().getA8Info(), Tencent
								.getInstance().getOpenId());
					} else {
						Logger.error("on "
								+ "ReceiverGameHallHandler.handleMessage"
								+ " erro!! msg: 传入的转发handler为空，请检查....");
					}
				}
				break;
			default:
				// Any other message id goes to the default Handler behaviour.
				super.handleMessage(msg);
				break;
		}
	}
	
	/**
	 * Receives the async login replies, whose obj is a String array of status then body. For what
	 * 2, a status of 200 or 201 with a non-empty body counts as success, and any other status goes
	 * through parseErrRsp. Any exception, such as a non-numeric status or a missing body entry,
	 * becomes a generic failure.
	 */
	Handler aLoginHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					boolean isError = false;
					try {
						String[] response = (String[]) msg.obj;
						if (response.length > 0) {
							int ret = Integer.valueOf(response[0]);
							if ((ret == 200 || ret == 201) && !TextUtils.isEmpty(response[1])) {
								loginSuccess(response[1], ret);
							} else {
								SdkCallException erro = CommonUtil.parseErrRsp(ret, response[1]);
								loginFailure(erro);
							}
						}
					} catch (Exception e) {
						isError = true;
					}
					if (isError) {
						SdkCallException erro = new SdkCallException(-1, -1, "请求异常");
						loginFailure(erro);
					}
					break;
				// Treated as an error reply: with at least two entries the body goes through
				// parseErrRsp, while an empty array or any exception yields a 401 failure.
				case 3:
					try {
						String[] response = (String[]) msg.obj;
						if (response.length > 0) {
							int ret = Integer.valueOf(response[0]);
							if (response != null && response.length >= 2) {
								SdkCallException erro = CommonUtil.parseErrRsp(ret, response[1]);
								loginFailure(erro);
							}
						} else {
							SdkCallException erro = new SdkCallException(401, -1, "请求异常");
							loginFailure(erro);
						}
					} catch (Exception e) {
						e.printStackTrace();
						SdkCallException erro = new SdkCallException(401, -1, "请求异常");
						loginFailure(erro);
					}
					break;
				// A generic failure, without looking at msg.obj.
				case 1: {
					SdkCallException erro = new SdkCallException(-1, -1, "请求异常");
					loginFailure(erro);
					break;
				}
				default:
					break;
			}
		}
	};
	
}
