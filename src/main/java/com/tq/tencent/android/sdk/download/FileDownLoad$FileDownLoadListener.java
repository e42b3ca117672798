package com.tq.tencent.android.sdk.download;

/**
 * Told by FileDownLoad's worker thread how each download goes.
 */
public interface FileDownLoad$FileDownLoadListener {

	public void fileDownloadFinnish(FileDownLoad$FDownLoadItem item);

	public void fileDownloadUpdate(long size, long max, FileDownLoad$FDownLoadItem item);

	public void fileDownloadError(String s, FileDownLoad$FDownLoadItem item);

	public void fileDownloadStart(long size, FileDownLoad$FDownLoadItem item);
}
