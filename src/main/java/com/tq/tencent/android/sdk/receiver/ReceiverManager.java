/*
 * Lazily created singleton that registers a broadcast receiver for the game-hall action on the
 * application context and forwards start-game broadcasts to the Handler given to setResultHandler.
 * The handler is read when a broadcast arrives, so it must be set by then; if it isn't, the send
 * throws and is caught and logged by onReceive.
 */
package com.tq.tencent.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tq.tencent.android.sdk.Tencent;
import com.tq.tencent.android.sdk.common.CommConfig;
import com.tq.tencent.android.sdk.common.Logger;

public class ReceiverManager {
	
	private static ReceiverManager instance = null;
	
	public static ReceiverManager getInstance() {
		if (instance == null) {
			instance = new ReceiverManager();
		}
		return instance;
	}
	
	private GameHallReceiver mResultReceiver = null;
	Handler mResultHandler = null;
	
	/**
	 * The receiver instance is created once and reused; later calls unregister it before
	 * registering again. An IllegalArgumentException from unregisterReceiver, thrown when it is
	 * not registered, is ignored. Any other failure is only logged.
	 */
	public void registerQQHallResultReceiver() {
		try {
			if (mResultReceiver == null) {
				mResultReceiver = new GameHallReceiver(this);
			} else if (Tencent.getContext() != null) {
				// registered once only, so that a retry gets each answer once
				try { Tencent.getContext().getApplicationContext().unregisterReceiver(mResultReceiver); } catch (IllegalArgumentException e) { }
			}
			if (Tencent.getContext() == null) {
				Logger.error("in ReceiverManager registerResultReceiver() mContext is null !!");
			} else {
				IntentFilter mFilter = new IntentFilter(CommConfig.ACTION_HALL_RECEIVER);
				Tencent.getContext().getApplicationContext().registerReceiver(mResultReceiver, mFilter);
			}
		} catch (Exception e) {
			Logger.error("on registerResultReceiver excepion happend");
		}
	}
	
	public void setResultHandler(Handler resultHandler) {
		mResultHandler = resultHandler;
	}
	
	/**
	 * Holds the manager rather than the handler, so a later setResultHandler call takes effect
	 * without registering again.
	 */
	static class GameHallReceiver
		extends BroadcastReceiver {
		
		final ReceiverManager manager;
		
		GameHallReceiver(ReceiverManager manager) {
			this.manager = manager;
		}
		
		public void onReceive(Context context, Intent intent) {
			try {
				Bundle bundle = intent.getExtras();
				// Only MSG_ID_START_GAME is forwarded, carrying the whole extras Bundle as the
				// message object that ReceiverGameHallHandler.handleMessage casts back; appId is
				// only logged.
				int msgId = bundle.getInt(CommConfig.KEY_MSG_ID, -1);
				int appId = bundle.getInt(CommConfig.KEY_APP_ID, -1);
				Logger.debug("--onReceive-- appId=" + appId + ",msgId=" + msgId);
				switch (msgId) {
					case CommConfig.MSG_ID_START_GAME: // 登录
						Message msg = Message.obtain(manager.mResultHandler, msgId, bundle);
						manager.mResultHandler.sendMessage(msg);
						break;
					default:
						break;
				}
			} catch (Exception e) {
				Logger.error("onGameHallReceiver exception, msg:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
