/*
 * One strategy: two user-event switches, both open by default, and an optional server address.
 * Every accessor locks the bean, so reads and writes of one bean shared through StrategyHolder do
 * not interleave.
 */
package com.tencent.feedback.common.strategy;

import com.tencent.feedback.common.Constants;

/**
 * 上报策略: 用户事件的服务器开关和用户开关, 上报地址
 */
public class UploadStrategyBean {

	private boolean userEventServerOpen = true;

	private boolean userEventUserOpen = true;

	/**
	 * Null until a strategy sets it; toString prints this raw field, so it shows null even while
	 * getUploadServer returns a default address.
	 */
	private String uploadServer = null;

	public synchronized boolean isUserEventServerOpen() {
		return userEventServerOpen;
	}

	public synchronized void setUserEventServerOpen(boolean userEventServerOpen) {
		this.userEventServerOpen = userEventServerOpen;
	}

	public synchronized boolean isUserEventUserOpen() {
		return userEventUserOpen;
	}

	public synchronized void setUserEventUserOpen(boolean userEventUserOpen) {
		this.userEventUserOpen = userEventUserOpen;
	}

	/**
	 * @return 策略下发的地址; 未下发时按 Constants.IS_USETESTSERVER 取测试或正式地址
	 */
	public synchronized String getUploadServer() {
		if (uploadServer != null) {
			return uploadServer;
		}
		return Constants.IS_USETESTSERVER ? Constants.TEST_UPLOAD_SERVER : Constants.UPLOAD_SERVER;
	}

	public synchronized void setUploadServer(String uploadServer) {
		this.uploadServer = uploadServer;
	}

	@Override
	public synchronized String toString() {
		return "server open " + userEventServerOpen + " user open " + userEventUserOpen + " server " + uploadServer;
	}
}
