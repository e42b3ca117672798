/*
 * Plain holder for one row of table ao, with a getter and setter per field and no checks.
 */
package com.tencent.feedback.common.db;

/**
 * 表 ao 的一行
 */
public class AnalyticsBean {
	/**
	 * Starts at -1, while the other numbers start at 0 and the references at null.
	 */
	private long cid = -1;
	private int priority = 0;
	private long time = 0;
	private int type = 0;
	/**
	 * setDatas stores the array as given and getDatas returns that same array, so a caller's later
	 * changes show in the bean.
	 */
	private byte[] datas = null;
	/**
	 * Set on its own, not derived from datas, so the two agree only if the caller sets both.
	 */
	private long dataLength = 0;
	private String key = null;
	private int count = 0;
	private String allTimes = null;

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public byte[] getDatas() {
		return datas;
	}

	public void setDatas(byte[] datas) {
		this.datas = datas;
	}

	public long getDataLength() {
		return dataLength;
	}

	public void setDataLength(long dataLength) {
		this.dataLength = dataLength;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getAllTimes() {
		return allTimes;
	}

	public void setAllTimes(String allTimes) {
		this.allTimes = allTimes;
	}
}
