package com.tq.tencent.android.sdk.viewutil;

import java.util.ArrayList;

//最爱游戏邀请分享界面的回调通知
public interface FeedListener {
	
	//分享朋友圈成功回调
	void shareAppSucceedNotify() ;
	//选朋友成功进入游戏的回调
	void inviteInstallSucceedNotify(ArrayList arrayList);
	//选朋友赠送礼品成功的回调
	void freeGiftSucceedNotify(ArrayList arrayList);
	//同意游戏请求成功的回调
	void appRequestSucceedNotify(ArrayList arrayList);
}
