package com.EvvaNo;

/** Gets the config server's reply to a refresh, on the main thread. */
public interface ScheSdkHandler {
	/** The server answered: its body and HTTP status, whatever the status. */
	void onSuccess(String rspContent, int statusCode);

	/** No answer came. */
	void onFailure(ScheSdkCallException exp);
}
