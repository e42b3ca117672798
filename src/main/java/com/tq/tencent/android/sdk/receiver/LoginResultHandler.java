/*
 * Turns the results of the asynchronous login request into calls on the owning
 * ResultFromMiddleJar: message code 2 carries a status-and-body string array that becomes
 * loginSuccess or loginFailure, while codes 1 and 3 and any parsing exception end in loginFailure.
 */
package com.tq.tencent.android.sdk.receiver;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tq.tencent.android.sdk.SdkCallException;
import com.tq.tencent.android.sdk.common.CommonUtil;

class LoginResultHandler extends Handler {
    final ResultFromMiddleJar owner;
    
    LoginResultHandler(ResultFromMiddleJar receiver) {
        super();
        owner = receiver;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            owner.loginFailure(new SdkCallException(-1, -1, "请求异常"));
            break;
        case 2:
            try {
                // Element 0 must be a numeric status and element 1 the body; a non-numeric status,
                // a one-element array or a non-array obj throws and falls to the generic -1
                // failure below, while an empty array reports nothing at all.
                String response[] = (String[]) msg.obj;
                if (response.length > 0) {
                    Integer resposeCode = Integer.valueOf(response[0]);
                    // Only 200 or 201 with a non-empty body counts as success; for example, status
                    // 200 with an empty body goes to parseErrRsp instead.
                    if ((resposeCode == 200 || resposeCode == 201)
                            && !TextUtils.isEmpty(response[1])) {
                        owner.loginSuccess(response[1], resposeCode);
                    } else {
                        owner.loginFailure(CommonUtil.parseErrRsp(resposeCode, response[1]));
                    }
                }
            } catch (Exception e) {
                owner.loginFailure(new SdkCallException(-1, -1, "请求异常"));
            }
            break;
        case 3:
            try {
                final String http_response[] = (String[]) msg.obj;
                // Any exception in this branch, including a missing or non-numeric status, is
                // reported as a 401 failure rather than -1.
                Integer httpStatusCode = Integer.valueOf(http_response[0]);
                if (http_response != null && http_response.length >= 2) {
                    	owner.loginFailure(CommonUtil.parseErrRsp(httpStatusCode,  http_response[1]));
                }else {
                    owner.loginFailure(new SdkCallException(401, -1, "请求异常"));
                }
            } catch (Exception e){
                e.printStackTrace();
                owner.loginFailure(new SdkCallException(401, -1, "请求异常"));
            }
            break;
        default:
            break;
        }
    }
    
}
