/*
 * One user event, made of a name, a time, a type and a map of values, converted to and from the
 * EventRecord form used in upload packages and stored rows.
 */
package com.tencent.feedback.ua;

import eventrecord.EventRecord;

import java.util.Map;

/**
 * 一条用户事件记录
 */
public class RecordBean {
	/**
	 * -1 for an event never stored; RecordDAO sets it from the table row.
	 */
	private long cid = -1;
	private String name = "";
	private long time = 0;
	private String type = "";
	private Map<String, String> valueMap = null;

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Map<String, String> getValueMap() {
		return valueMap;
	}

	public void setValueMap(Map<String, String> valueMap) {
		this.valueMap = valueMap;
	}

	/**
	 * @return 上报和存储用的 EventRecord
	 */
	public EventRecord toEventRecord() {
		return new EventRecord(name, time, type, valueMap);
	}

	/**
	 * EventRecord carries no cid, so a parsed bean keeps -1 until the caller sets it, as
	 * RecordDAO.parseRecordBean does.
	 */
	public static RecordBean parseEventRecord(EventRecord record) {
		RecordBean bean = new RecordBean();
		bean.setName(record.name);
		bean.setTime(record.time);
		bean.setType(record.type);
		bean.setValueMap(record.valueMap);
		return bean;
	}
}
