/*
 * Receives the broadcast that the core app sends back and forwards its integer result code to the
 * SDK's handler as an empty message. On a base-login-string success, it first stores the returned
 * string in the shared OauthKey.
 */
package com.tencent.sdk.snsjar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class LoginResultReceiver extends BroadcastReceiver {

	final Sdk2OpenSns sdk;

	LoginResultReceiver(Sdk2OpenSns sdk) {
		this.sdk = sdk;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		try {

			// A missing extra defaults to 0, which equals ERRO_LOGIN_EXCEPTION, so such an intent
			// is reported as a login exception.
			int result = intent.getIntExtra(Sdk2OpenSns.RESULT, 0);
			Log.d("request result:", ""+result);
			switch (result) {
			case Sdk2OpenSns.ERRO_LOGIN_EXCEPTION:
				sdk.mResultHandler.sendEmptyMessage(Sdk2OpenSns.ERRO_LOGIN_EXCEPTION);
				break;
			case Sdk2OpenSns.SUCC_GET_BASE_LOGINSTR_SUCCEED:
				// Without an OauthKey the string is dropped, but the success code is still sent.
				if(sdk.mOauth!=null){
					String str = intent.getStringExtra(Sdk2OpenSns.BASE_LOGINSTR);
					sdk.mOauth.setBaseLoginString(str);
				}
				sdk.mResultHandler.sendEmptyMessage(Sdk2OpenSns.SUCC_GET_BASE_LOGINSTR_SUCCEED);
				
				break;
			
			case Sdk2OpenSns.ERRO_GET_TOKEN_SECRET_FAIL:
				sdk.mResultHandler.sendEmptyMessage(Sdk2OpenSns.ERRO_GET_TOKEN_SECRET_FAIL);
				break;
			case Sdk2OpenSns.ERRO_REQUESTID_CANNOT_RECOGNITION:
				sdk.mResultHandler.sendEmptyMessage(Sdk2OpenSns.ERRO_REQUESTID_CANNOT_RECOGNITION);
				break;
			case Sdk2OpenSns.SUCC_GET_OPENSDK_CORE_ENVIRONMENT:
				sdk.mResultHandler.sendEmptyMessage(Sdk2OpenSns.SUCC_GET_OPENSDK_CORE_ENVIRONMENT);
				break;
			// Other codes, for example SUCC_GET_OPENKEY_SUCCEED (12), produce no message.
			default:
				break;
			}
		} catch (Exception e) {
			// A null mResultHandler (setResultHandler not yet called) ends up here as a logged
			// exception.
			Log.e(sdk.TAG, "LoginResultReceiver excepton,msg:"+e.getMessage());
		}
	}
}
