package com.tencent.feedback.upload;

/**
 * 上传接口
 */
public interface UploadHandler {

	/**
	 * 上传数据, 在调用线程上完成
	 * @param datas 待上传数据
	 * @param requestHandler 网络实现, null 用默认的
	 * @param lifeHandler 请求过程回调, null 用上传实现自己的
	 * @return 服务器是否已接收
	 */
	public boolean doUpload(AbstractUploadDatas datas, RequestHandlerAbs requestHandler,
			RequestHandlerAbs.RequestLifecycleHandler lifeHandler);
}
