/*
 * One group's id, name and child count, as addAllGroups stores them.
 */
package com.tq.tencent.android.sdk.viewutil;

public class GroupInfo {
	public int groupId = -1;
	public String groupName = null;
	public int	groupChildCount = 0; 	
}
