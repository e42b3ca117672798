package com.tq.tencent.android.sdk.download;

/**
 * One file download of FileDownLoad: from filesURL to fileName, with the caller's own object.
 */
public class FileDownLoad$FDownLoadItem {
	public String filesURL;
	public String fileName;
	public Object listenObject;

	public FileDownLoad$FDownLoadItem(String filesURL, String fileName, Object listenObject) {
		this.filesURL = filesURL;
		this.fileName = fileName;
		this.listenObject = listenObject;
	}
}
