/*
 * Holds the app credentials and one sign-in's login data as plain mutable strings. The SDK reads
 * appId and platformId from it to build the login request, and the result receiver fills in
 * baseLoginString.
 */
package com.tencent.sdk.snsjar;

public class OauthKey {
	private String appId;
	private String appKey;
	private String baseLoginString;
	private String md5Uin;
	private String os;
	private String st;
	private String platformId;

	public String getAppId() {
		return appId;
	}
	public String getAppKey() {
		return appKey;
	}
	public String getBaseLoginString() {
		return baseLoginString;
	}
	public String getMd5Uin() {
		return md5Uin;
	}
	public String getOs() {
		return os;
	}
	public String getPlatformId() {
		return platformId;
	}
	public String getSt() {
		return st;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public void setBaseLoginString(String baseLoginString) {
		this.baseLoginString = baseLoginString;
	}
	public void setMd5Uin(String md5Uin) {
		this.md5Uin = md5Uin;
	}
	public void setOs(String os) {
		this.os = os;
	}
	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}
	public void setSt(String st) {
		this.st = st;
	}
	
	/**
	 * True only when md5Uin, baseLoginString, os and st are all non-null. It does not check appId,
	 * appKey or platformId, and empty strings count as present.
	 */
	public boolean checkLoginDataExist(){
		return (this.md5Uin != null && 
				this.baseLoginString != null && 
				this.os != null &&this.st != null);
	}
}
