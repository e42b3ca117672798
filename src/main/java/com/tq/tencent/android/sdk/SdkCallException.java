package com.tq.tencent.android.sdk;

/**
 * Error handed to SdkCallbackHandler.onFailure, or thrown when a call gets a missing parameter:
 * the HTTP status, the error code of the open API (or the SDK's own negative code) and a message.
 */
public class SdkCallException extends RuntimeException {

	public static final String ERR_MSG_PARAMATER = "参数错误";

	private int httpStatusCode;
	private int errorCode;

	public SdkCallException(int httpStatusCode, int errorCode, String msg) {
		super(msg);
		this.httpStatusCode = httpStatusCode;
		this.errorCode = errorCode;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
