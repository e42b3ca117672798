/*
 * One speed-test target, made of a type constant and a target string, plus the table cid, which is
 * -1 for a bean not read from storage.
 */
package com.tencent.feedback.net;

/**
 * 一个测速源: 类型(ip 或域名)和目标
 */
public class MonitorTestBean {
	private long cid = -1;
	private int type = 0;
	private String target = "";

	public MonitorTestBean() {
	}

	public MonitorTestBean(int type, String target) {
		this.type = type;
		this.target = target;
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
