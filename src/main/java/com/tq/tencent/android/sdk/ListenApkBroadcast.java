/*
 * Watches for package-added and package-replaced broadcasts. It acts only when the installed
 * package matches the Sdk2OpenSns core package name and Tencent.mStartInstallLoginer is set. In
 * that case it either posts a delayed message whose handler calls requestLogin, or kills the
 * current process when Tencent has no context. It then clears the flag, so one install triggers
 * this once.
 */
package com.tq.tencent.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.tencent.sdk.snsjar.Sdk2OpenSns;
import com.tq.tencent.android.sdk.common.Logger;

public class ListenApkBroadcast extends BroadcastReceiver{

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Sdk2OpenSns.getInstance().requestLogin();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
				String packageName = intent.getDataString();
				// getDataString yields a "package:" URI string, so contains is used rather than
				// equals; a null string throws here and the catch below only logs it.
				if (packageName.contains(Sdk2OpenSns.getOpenSnsCorePackageName())
						&& Tencent.mStartInstallLoginer) {
	
					Logger.error("~~~~~ListenApkBroadcast~~~~~~onReceive = "
							+ intent);
	
					if (Tencent.getContext() != null) {
						Log.d("ListenApkBroadcast", "received installed logger...");
	
						mHandler.sendEmptyMessageDelayed(0, 1000);
	
					} else {
						Process.killProcess(Process.myPid());
					}
					Tencent.mStartInstallLoginer = false;
				}
			}
		} catch (Exception e) {
			Logger.error("on ListenApkBroadcast.onReceive exception, msg:"+e.getMessage());
		}

	}

}
