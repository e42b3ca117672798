/*
 * Receives a request's result: success data with a flag, or an SdkCallException.
 */
package com.tq.tencent.android.sdk;

public interface SdkCallbackHandler{
	public void onSuccess(String data,int flag);
	public void onFailure(SdkCallException e);
}
