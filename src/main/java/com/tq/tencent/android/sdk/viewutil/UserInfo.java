/*
 * One friend's record, which FriendsProvider writes keyed by sOpenId.
 */
package com.tq.tencent.android.sdk.viewutil;

public class UserInfo {
	public String sOpenId = null;
	
	public String sNickName = null;
	public String sIconUrl = null;
	public long	  iIconTime = 0;
	public int	  groupId;
	
}
