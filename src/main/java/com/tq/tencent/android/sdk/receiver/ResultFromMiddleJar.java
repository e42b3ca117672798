/*
 * Drives a two-stage login: it receives status codes from Sdk2OpenSns, asks Sdk2OpenSns to log in
 * once the core environment is ready, and, when the base login string arrives, copies its os, st
 * and md5uin values into the shared Tencent.mOauth before posting them with the app, channel and
 * platform ids over HTTP. The HTTP reply goes to aLoginHandler, which calls back loginSuccess or
 * loginFailure here. Each failure path, when a callback handler is set, clears the stored open key
 * and open id to empty strings before calling onFailure; with no handler it only logs an error.
 */
package com.tq.tencent.android.sdk.receiver;

import android.os.Handler;
import android.os.Message;

import com.tencent.sdk.snsjar.Sdk2OpenSns;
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

/**
 * 结果处理通道，将登录消息转发给SDK回调.
 */
public class ResultFromMiddleJar extends Handler {
    

    /**
     * Built during field initialization with this as owner; it is the handler given to
     * AsyncHttpConnection in requestOpenKeyWithOS, so HTTP results come back through loginSuccess
     * and loginFailure.
     */
    Handler aLoginHandler = new LoginResultHandler(this);
    
    /**
     * 联合登陆消息接收器.
     * @param sdkHandler 登录结果回调
     */
    public ResultFromMiddleJar(SdkCallbackHandler sdkHandler) {
        super();
        // The null initializer of forwardSdkHandler, though written further down, runs before this
        // constructor body, so this assignment is not overwritten.
        forwardSdkHandler = sdkHandler;

    }
    /**
     * 关闭网络请求框.
     */
    private void dismissLoadingDialog() {
        CommonUtil.closeLodingDialog();
    }

    /**
     * 登录失败回调SDKCALL.
     * @param e 登录失败的异常
     */
    final void loginFailure(SdkCallException e) {
        // Closing the dialog opened in requestOpenKeyWithOS is attempted first, and any exception
        // is swallowed so the failure still reaches the callback.
        try {
            dismissLoadingDialog();
        } catch (Exception e2) {
            // 忽略关闭对话框时的异常
        }
        if (forwardSdkHandler != null) {
            Tencent tencent = Tencent.getInstance();
            tencent.setOpenKeyAndOpenId("", "");
            forwardSdkHandler.onFailure(e);
        } else {
            Logger.error("on ResultFromMiddleJar.handleMessage." + "login fail..");
        }
    }
    
    /**
     * 登录成功回调SDKCALL.
     * @param response 登录返回
     * @param status 状态码
     */
    final void loginSuccess(String response, int status) { 
        try {
            dismissLoadingDialog();
        } catch (Exception e) {
            // 忽略关闭对话框时的异常
        }
        if (forwardSdkHandler != null) {
            // The response is parsed as parameters, and its openid and openkey values are handed,
            // together with the callback handler, to the Tencent singleton; unlike the failure
            // path, no callback method is invoked here directly.
            OpSdkParams params = CommonUtil.getParameters(response);
            String openId = params.getValue("openid");
            String openKey = params.getValue("openkey");
            Tencent tencent = Tencent.getInstance();
            tencent.setOpenKeyAndOpenId(openKey, openId, forwardSdkHandler);
        } else {
            Logger.error("on ResultFromMiddleJar.handleMessage." + "login succ..");
        }
    }

    @Override
    public void handleMessage(Message msg) {

        int nRespcode = msg.what;
        Logger.debug("on ResultFromMiddleJar" + " msg.what:" + nRespcode);
        switch (nRespcode) {
        case Sdk2OpenSns.ERRO_GET_TOKEN_SECRET_FAIL:
            if (forwardSdkHandler != null) {
                Tencent tencent = Tencent.getInstance();
                tencent.setOpenKeyAndOpenId("", "");
                forwardSdkHandler.onFailure(new SdkCallException(-1, -1,
                        "login_gettokenErro"));
            } else {
                Logger.error("on ResultFromMiddleJar.handleMessage."
                        + "login get token fail..");
            }
            break;
        case Sdk2OpenSns.ERRO_LOGIN_EXCEPTION:
            if (forwardSdkHandler != null) {
                Tencent tencent = Tencent.getInstance();
                tencent.setOpenKeyAndOpenId("", "");
                forwardSdkHandler.onFailure(new SdkCallException(0, 0,
                        "login_exception"));
            } else {
                Logger.error("on ResultFromMiddleJar.handleMessage."
                        + "login" + "exception..");
            }
            break;
        case Sdk2OpenSns.SUCC_GET_OPENSDK_CORE_ENVIRONMENT:
            // Moves on to the login request; no callback is made for this code.
            Sdk2OpenSns.getInstance().requestLogin();
            break;
        case Sdk2OpenSns.ERRO_NETWORK_NOT_CONNECTED:
            if (forwardSdkHandler != null) {
                Tencent tencent = Tencent.getInstance();
                tencent.setOpenKeyAndOpenId("", "");
                forwardSdkHandler.onFailure(new SdkCallException(-9001, -9001,
                        "login_network_error"));
            } else {
                Logger.error("on ResultFromMiddleJar.handleMessage."
                        + "login" + "networkerror..");
            }
            break;
        case Sdk2OpenSns.SUCC_GET_BASE_LOGINSTR_SUCCEED:
            Tencent tencent = Tencent.getInstance();
            // Reads the base login string already stored in mOauth and saves its os, st and md5uin
            // fields back there, because requestOpenKeyWithOS reads them from mOauth rather than
            // taking arguments.
            OpSdkParams params = CommonUtil.getParameters(tencent.mOauth.getBaseLoginString());
            tencent.mOauth.setOs(params.getValue("os"));
            tencent.mOauth.setSt(params.getValue("st"));
            tencent.mOauth.setMd5Uin(params.getValue("md5uin"));
            requestOpenKeyWithOS();
            break;
        default:
            // Any code not listed above, including unknown ones, is reported like a token failure,
            // with code -1 and the same message.
            if (forwardSdkHandler != null) {
                Tencent tencent2 = Tencent.getInstance();
                tencent2.setOpenKeyAndOpenId("", "");
                forwardSdkHandler.onFailure(new SdkCallException(-1, -1,
                        "login_gettokenErro"));
            } else {
                Logger.error("on ResultFromMiddleJar.handleMessage."
                        + "login get token fail..");
            }
            break;
        }
    }
    
    
    
	private SdkCallbackHandler forwardSdkHandler = null;
    
    
    /**
     * Builds the form body from mOauth values, the fixed tt and lt constants, the app id, channel
     * id and platform id, then shows the logging-in dialog and posts to the QQ hall API endpoint
     * plus URL_LOGIN; the reply is delivered to aLoginHandler, which closes the dialog through
     * loginSuccess or loginFailure.
     */
    public void requestOpenKeyWithOS() {
        HashMap<String, String> params = new HashMap<String, String>();

        Tencent tencent = Tencent.getInstance();
        params.put(CommConfig.HTTP_PARAM_ST, tencent.mOauth.getSt());
        params.put(CommConfig.HTTP_PARAM_OS, tencent.mOauth.getOs());
        params.put(CommConfig.HTTP_PARAM_MD5UIN, tencent.mOauth.getMd5Uin());
        params.put(CommConfig.HTTP_PARAM_TT, CommConfig.HTTP_PARAM_TT_VALUE);
        params.put(CommConfig.HTTP_PARAM_LT, CommConfig.HTTP_PARAM_LT_VALUE_SKEY);
        params.put(CommConfig.HTTP_PARAM_APPID, AppInfoConfig.getAppId());
        params.put(CommConfig.HTTP_PARAM_CHID, tencent.getCommonChId());
        params.put(CommConfig.HTTP_PARAM_PLATFORMID, tencent.mOauth.getPlatformId());

        CommonUtil.showLoadingDialog(Tencent.getContext(), Tencent.getContext()
                .getString(R.string.sdk_logining));
        AsyncHttpConnection conn = new AsyncHttpConnection(aLoginHandler);
        conn.post(
                Domain.getQQHallApiEndpoint()
                        + OpenApiSdk.URL_LOGIN, CommonUtil
                        .generateQueryString(params));
    }

    }
