package com.tencent.feedback.ua;

/**
 * 事件处理接口
 */
public interface IRecordProcess {

	/**
	 * 处理一条事件
	 * @param bean 事件, null 不处理
	 * @return 是否已接收
	 */
	public boolean processUA(RecordBean bean);
}
