/*
 * One named counter in the form CountProccessImp keeps it: an element-wise running sum, the number
 * of count calls, and the first and last update times.
 */
package com.tencent.feedback.count;

/**
 * 一个计数: 累加的计数值, 次数, 开始和更新时间
 */
public class CountBean {
	private final boolean isSystemCount;
	private final String countId;
	private final boolean isLocalRecord;
	/**
	 * -1 marks a bean that has no cid assigned.
	 */
	private long cid = -1;
	private long startTime = 0;
	private long updateTime = 0;
	/**
	 * Number of count calls; it is incremented even when a call brings no values.
	 */
	private int countTime = 0;
	/**
	 * Null until the first call with values; CountProccessImp replaces the array with a new summed
	 * one on each call rather than changing it in place.
	 */
	private long[] countValue = null;

	public CountBean(boolean isSystemCount, String countId, boolean isLocalRecord) {
		this.isSystemCount = isSystemCount;
		this.countId = countId;
		this.isLocalRecord = isLocalRecord;
	}

	public String getCountId() {
		return countId;
	}

	public boolean isSystemCount() {
		return isSystemCount;
	}

	public boolean isLocalRecord() {
		return isLocalRecord;
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getCountTime() {
		return countTime;
	}

	public void setCountTime(int countTime) {
		this.countTime = countTime;
	}

	public long[] getCountValue() {
		return countValue;
	}

	public void setCountValue(long[] countValue) {
		this.countValue = countValue;
	}
}
