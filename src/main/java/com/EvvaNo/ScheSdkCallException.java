package com.EvvaNo;

/**
 * A failed call to the config server. The error codes are those of the server's "ret", plus
 * ERR_NETWORK for a request that got no answer; the internal code then tells why.
 */
public class ScheSdkCallException extends Exception {
	public static final int ERR_NETWORK = -1;
	public static final int ERR_PARAMETER = 1;
	public static final int ERR_APP_UNKNOWN = 2;
	public static final int ERR_NO_IPLIST = 3;

	public static final int ERR_INTERNAL_TIMEOUT = -101;
	public static final int ERR_INTERNAL_IO = -102;

	private int errorCode;
	private int internalErrorCode;
	private String errorMessage;

	public ScheSdkCallException(int errorCode, int internalErrorCode, String errorMessage) {
		super(errorMessage);
		this.errorCode = errorCode;
		this.internalErrorCode = internalErrorCode;
		this.errorMessage = errorMessage;
	}

	public static String getErrMessageByErrCode(int errCode) {
		switch (errCode) {
			case ERR_NETWORK:
				return "网络请求失败";
			case ERR_PARAMETER:
				return "请求参数错误";
			case ERR_APP_UNKNOWN:
				return "应用不存在或密钥错误";
			case ERR_NO_IPLIST:
				return "没有该类型的ip列表";
		}
		return "未知错误";
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getInternalErrorCode() {
		return internalErrorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
