/*
 * Runs a login through a separate core app. init records the context, package name, version and
 * OauthKey, and setResultHandler sets where results go. registerLoginResultReceiver listens on a
 * per-app callback action, and requestLogin starts the core app's activity with a bundle that
 * names that action. Results come back as broadcasts and reach the handler as the integer codes
 * defined here. All state lives in one shared instance, so init and setResultHandler need to run
 * before registering or requesting.
 */
package com.tencent.sdk.snsjar;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

public class Sdk2OpenSns {

	String TAG = "Sdk2OpenSns";

	public static final String SDK_VERSION_CODE = "sdkVersionCode";
	
	public static final String SDK_TYPE = "sdkType";
	
	public static final String REQUEST_TYPE_ID = "requestId";
	public static final String REQUEST_TYPE_VALUE_LOGIN = "login";
	public static final String APP_ID = "appid";
	public static final String APP_PACKAGE_NAME = "appPackage";
	public static final String CALL_BACK_ACTION = "callbackaction";
	public static final String INTENT_LOGGER_IS_TESTVERSION = "loggerEnvType";
	public static final String LOGIN_PLATFORM_ID = "loginPlatformId";
	public static final String RESULT = "result";
    public static final String BASE_LOGINSTR = "base_loginstr";
    
	/**
	 * Error codes are zero or negative and success codes run from 10 to 12; they are used directly
	 * as handler message codes.
	 */
	public static final int ERRO_LOGIN_EXCEPTION = 0;
	public static final int ERRO_GET_TOKEN_SECRET_FAIL = -1;
	public static final int ERRO_CONSUMERINFO_TOKEN_INFO_INCOMPLETE = -9000;
	public static final int ERRO_NETWORK_NOT_CONNECTED = -9001;
	public static final int ERRO_REQUESTID_CANNOT_RECOGNITION = -9002;
	
	public static final int SUCC_GET_OPENSDK_CORE_ENVIRONMENT = 10;
	public static final int SUCC_GET_BASE_LOGINSTR_SUCCEED = 11;
	public static final int SUCC_GET_OPENKEY_SUCCEED = 12;

	private LoginResultReceiver resultReceiver = null;
	private Context mContext = null;
	private String mAppPackageName = null;
	private String mSdkVersionCode = null;
	/**
	 * Package-private so LoginResultReceiver can write the returned base login string into it.
	 */
	OauthKey mOauth = null;
	
	private boolean mIsTestEnvironment = false;// 表示是否为测试版本，若不是测试版本请输入false
	private static Sdk2OpenSns instance = null;

	/**
	 * Package-private because LoginResultReceiver sends its messages through this handler.
	 */
	Handler mResultHandler = null;
	
	
	public static Sdk2OpenSns getInstance( ){
		if(instance == null){
			instance = new Sdk2OpenSns();
			
		}
		return instance;
	}
	
	public String getLoginResultAction(){
		// Both the receiver's filter and the callback extra come from here, so they match only
		// while mAppPackageName stays the same between registering and requesting.
		return String.format(ActionResString.getInstance().getOpenSnsJarIntentFilterFormat(), mAppPackageName);
	}

	public static boolean checkOpenSnsAppExist(Context ctx) {
		PackageInfo packageInfo = null;
		boolean result = false;
		try {
			String openSnsPackageName = getOpenSnsCorePackageName();
			// NameNotFoundException, thrown when the package is not installed, is caught and
			// leaves packageInfo null, so the method returns false.
			packageInfo = ctx.getPackageManager().getPackageInfo(openSnsPackageName, 0);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if(packageInfo!=null ){
			result = true;
		}
		return result;
	}
	
	public static int getOpenSnsAppVersion(Context ctx) {
		PackageInfo packageInfo = null;
		// Stays 0 when the core app is not installed.
		int versionCode = 0;
		try {
			String openSnsPackageName = getOpenSnsCorePackageName();
			packageInfo = ctx.getPackageManager().getPackageInfo(openSnsPackageName, 0);
			versionCode  = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionCode;
	}

	public static String getOpenSnsCorePackageName() {
		return ActionResString.getInstance().getOpenSnsCorePackageName();
	}

	
	
	/**
	 * init the instance
	 * @param ctx context of upper layer app
	 * @param AppPackageName packageName defined by upper layer app
	 * @param SdkVersionCode version code of the sdk
	 */
	public void init(Context ctx, String AppPackageName, String SdkVersionCode,int sdkType,
			OauthKey oauth,	boolean isTestEnvironment) {
		
		// Only stores references; nothing is registered or sent until the register and request
		// calls read these fields.
		mContext = ctx;
		mAppPackageName = AppPackageName;
		mSdkVersionCode = SdkVersionCode;
		mOauth = oauth;
		mIsTestEnvironment = isTestEnvironment;

	}


	public void setResultHandler(Handler handler) {
		mResultHandler = handler;
		
	}


	/**
	 * put the base login info into the given bundle
	 * @param bundle bundle which will receive the info
	 */
	public void parseBaseInfo2Intent(Bundle bundle) {
		// Needs a non-null mOauth; requestLogin checks this before calling.
		bundle.putString(Sdk2OpenSns.APP_ID, mOauth.getAppId());
		bundle.putString(Sdk2OpenSns.APP_PACKAGE_NAME, mAppPackageName);
		bundle.putString(Sdk2OpenSns.SDK_VERSION_CODE, mSdkVersionCode);
		bundle.putString(Sdk2OpenSns.LOGIN_PLATFORM_ID, mOauth.getPlatformId());
		bundle.putString(Sdk2OpenSns.CALL_BACK_ACTION, getLoginResultAction());
		bundle.putInt(Sdk2OpenSns.SDK_TYPE, 1);
		bundle.putBoolean(Sdk2OpenSns.INTENT_LOGGER_IS_TESTVERSION, mIsTestEnvironment);
	}


	
	/** 处理openSNS返回的结果至LoginResultReceiver，这些结果是正常登录过程中所反馈的不一样的情况 */
	
	public void registerLoginResultReceiver() {
		
		try {
			// The first call only creates the receiver; later calls unregister it first. The
			// IllegalArgumentException raised when it was never registered is ignored.
			if (resultReceiver == null) {
				resultReceiver = new LoginResultReceiver(this);
			} else if (mContext != null) {
				// registered once only, so that a retry gets each result once
				try { mContext.getApplicationContext().unregisterReceiver(resultReceiver); } catch (IllegalArgumentException e) { }
			}
			// The receiver object is kept even when there is no context, so a call after init can
			// still register it.
			if(mContext == null){
				Log.e(TAG, "on jar.registerResultReceive mContext is null !!");
				return;
			}
			Log.d(TAG, "on jar.registerResultReceiver.registerReceiver");
			IntentFilter filter = new IntentFilter(getLoginResultAction());
			// Registering on the application context ties the receiver to the process rather than
			// to the calling Activity.
			mContext.getApplicationContext().registerReceiver(resultReceiver, filter);

		} catch (Exception e) {
			Log.e(TAG, "on registerResultReceiver excepion happend");
		}
	}
	
	
	public void setOauthKey(OauthKey oauth){
		mOauth = oauth;
	}
	
	/**
	 * 调用open.sns.app的登录接口
	 */
	public void requestLogin() {
		try{
			// A missing OauthKey or an empty appId is reported to the handler as -9000 instead of
			// starting the core app.
			if(mOauth == null || TextUtils.isEmpty(mOauth.getAppId())){
				mResultHandler.sendEmptyMessage(ERRO_CONSUMERINFO_TOKEN_INFO_INCOMPLETE);
				return;
			}
			
			
			// No handler message is sent in this case; it is only logged.
			if(mContext == null){
				Log.e(TAG, "requestLogin mContext is null !!");
				return;
			}
			// An implicit intent: whichever activity declares the core app's action with the
			// default category handles it.
			Intent i = new Intent(ActionResString.getInstance().getOpenSnsCoreIntentFilterName());
			i.addCategory(Intent.CATEGORY_DEFAULT);

			Bundle bundle = new Bundle();
			bundle.putString(REQUEST_TYPE_ID, REQUEST_TYPE_VALUE_LOGIN);
			parseBaseInfo2Intent(bundle);
			i.putExtras(bundle);
			// Required because the activity is started from the application context, which has no
			// task of its own.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Log.d("jar", "requestLogin ...");
			mContext.getApplicationContext().startActivity(i);
			
		}catch(Exception e){
			// Failures, such as no activity matching the action, are only logged, and the handler
			// receives nothing.
			Log.d(TAG, "on Sdk2OpenSns.requestLogin exception, msg:"+e.getMessage());
		}
	
	}
	
}
