/*
 * Lazily created singleton that turns SDK requests into parameter maps and hands each one, with an
 * endpoint from Domain and an action path, to Tencent.getInstance().httpAsynSend, which reports
 * back through an SdkCallbackHandler. setPlatformFromIntent stores a platform id in Tencent's
 * mOauth, and isQzone reads it later to pick between the hall and Qzone actions, so the id must be
 * set before those calls. Login goes through Sdk2OpenSns. One report is sent from its own thread
 * with a blocking HTTP GET. A8 data is kept in the shared preferences under CommConfig names.
 */
package com.tq.tencent.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.tencent.sdk.snsjar.Sdk2OpenSns;
import com.tq.tencent.android.sdk.common.CommConfig;
import com.tq.tencent.android.sdk.common.CommonUtil;
import com.tq.tencent.android.sdk.common.Logger;
import com.tq.tencent.android.sdk.cp_config.AppInfoConfig;
import com.tq.tencent.android.sdk.receiver.ResultFromMiddleJar;
import com.tq.tencent.android.sdk.viewutil.OpenAppInfo;
import com.tq.tencent.android.sdk.viewutil.UserInfo;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import velsavan.etol.tencent.R;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenApiSdk {

	private static OpenApiSdk mInstance = null;
	
	public static OpenApiSdk getInstance(){
		if(mInstance == null){
			mInstance = new OpenApiSdk();
		}
		return mInstance;
	}
	
	public static String ACTION_PREFIX = "";
	public static String ACTION_QZONE_GROUP_FRIENDS = "/v3/mobile/get_friends_info";
	public static String ACTION_QZONE_FRIENDS_INFO = "/v3/user/get_multi_info";
	public static String ACTION_QZONE_INVITE_FRIENDS = "/v3/mobile/invite_friends";
	public static String ACTION_QZONE_SHARE_APP = "/v3/mobile/share";
	
	/**
	 * ACTION_PREFIX is concatenated once, when the class initializes, so reassigning it later does
	 * not change any of these derived paths.
	 */
	public static String ACTION_HALL_SELF = ACTION_PREFIX + "/v3/mobile/people/@me/@self";
	public static String ACTION_HALL_DO_PAY_PROXY = ACTION_PREFIX + "/v3/mobile/recharge";
	public static String ACTION_HALL_GAME_INFO = ACTION_PREFIX + "/v3/mobile/get_app_info";
	public static String ACTION_HALL_GROUP_FRIENDS = ACTION_PREFIX + "/v3/mobile/get_friends_info";
	public static String ACTION_HALL_SHARE_APP = ACTION_PREFIX + "/v3/mobile/share";
	public static String ACTION_HALL_INVITE_FRIENDS = ACTION_PREFIX + "/v3/mobile/invite_friends";
	public static String ACTION_HALL_ADINFO = ACTION_PREFIX + "/v3/mobile/report/smartrp";
	public static String ACTION_HALL_AD = ACTION_PREFIX + "/v3/mobile/ad/list";
	public static String ACTION_HALL_MAGIC = ACTION_PREFIX +"/v3/mobile/people/is_gamevip/@me/@self";
	public static String ACTION_HALL_SQQ = ACTION_PREFIX + "/v3/mobile/people/is_sqq/@me/@self";
	/**
	 * Used by repostInfoToServer, appended straight to the hall API endpoint.
	 */
	public static String ACTION_HALL_INVITATION_CALLBACK = "/invitation/callback";
	
	
	public static String URL_LOGIN = ACTION_PREFIX + "/v3/mobile/login/getkey";
	public static String URL_AD = "/v3/mobile/ad/list";
	
	
	private OpenAppInfo openAppInfo;
	
	/**
	 * 保存a8信息
	 * @param a8
	 * @param a8ctime
	 */
	public void setA8Info(String a8,String a8ctime){
		// Stored as one string joined by "#", e.g. a8 "x" and a8ctime "123" give "x#123";
		// getA8Info returns it unsplit.
		String a8ac = a8 + "#" + a8ctime;
		
		//不管是a8还是a8ctim置空，则清空
		if(TextUtils.isEmpty(a8) || TextUtils.isEmpty(a8ctime)){
			Logger.debug("do you want clear a8 or a8ctime ?");
			a8ac = "";
		}
		// Tencent.getContext() must be non-null here and in getA8Info, or this line throws.
		SharedPreferences pref = Tencent.getContext().getSharedPreferences(CommConfig.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE); 
		
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(CommConfig.PREFER_STORAGE_A8, a8ac);
		// commit writes synchronously before returning, so a getA8Info call right after sees the
		// new value.
		edit.commit();
	}
	
	public String getA8Info(){
		SharedPreferences pref = Tencent.getContext().getSharedPreferences(CommConfig.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE); 
		// Returns an empty string when nothing was ever stored or after a clear.
		return pref.getString(CommConfig.PREFER_STORAGE_A8, "");
	}

	
	
	private String getAdCommonJSONStr() {
		int width = Tencent.getContext().getResources().getDisplayMetrics().widthPixels;
		int height = Tencent.getContext().getResources().getDisplayMetrics().heightPixels;
		
		JSONObject jo = new JSONObject();
		try {
			// The smaller dimension always comes first, so the value is the same in either
			// orientation: 1920 wide by 1080 high goes to the else branch and gives "1080*1920".
			if(width < height)
			{
				jo.put("sr", width+"*"+height);
			}else{
				jo.put("sr", height+"*"+width);
			}
			jo.put("osv", android.os.Build.VERSION.RELEASE);
			jo.put("sdkv", "TQ.2.0");
			jo.put("mm", android.os.Build.MODEL);
			jo.put("chid", Tencent.getInstance().getCommonChId());
		} catch (JSONException e) {
			// A JSON failure is only printed, and the object built so far is still returned.
			e.printStackTrace();
		}
		return jo.toString();
	}

	public void doStartAppInGameHall() {
		
		try {
			Intent reintent = new Intent(
					CommConfig.ACTION_SDK_RECEIVER);
			reintent.putExtra(CommConfig.KEY_MSG_ID, CommConfig.MSG_ID_START_GAME);
			// A non-numeric app id makes parseInt throw; the catch below logs it and no broadcast
			// is sent.
			reintent.putExtra(CommConfig.KEY_APP_ID,
					Integer.parseInt(AppInfoConfig.getAppId()));
			reintent.putExtra(CommConfig.KEY_CP_CPID, 1);
			reintent.putExtra(CommConfig.KEY_CP_SEVID, 1);
			reintent.putExtra(CommConfig.KEY_COMSUMER_KEY, "G");
			reintent.putExtra(CommConfig.KEY_COMSUMER_SECRET, "j");
			Tencent.getContext().sendBroadcast(reintent);
		} catch (Exception e) {
			Logger.error("OpenApiSdk.doStartAppInGameHall() exception !! msg:"
					+ e.getMessage());
			Logger.error("请检查配置是否正确...");
			e.printStackTrace();
		}
	}
	
	/**
	 * Only "1002" and "1012" return true; "1003", "1013" and every other id return false. The
	 * platform id must already be set, for example by setPlatformFromIntent, because equals is
	 * called on it.
	 */
	public static boolean isQzone(){
		String platformId = Tencent.getInstance().mOauth.getPlatformId();
		if(platformId.equals("1003") || platformId.equals("1013")){
			return false;
		}
		
		if(platformId.equals("1002") || platformId.equals("1012")){
			return true;
		}
		
		return false;
	}
	
	/**
	 * 发布邀请
	 * @param handler
	 * @param receivers 接收者
	 * @param qqZoneTitle 标题
	 * @param dearMessage 留言
	 * @param qqZoneImageUrl 图片地址
	 * @param qqZoneSummary 摘要
	 * @param type 类型
	 */
	public boolean doQZoneInviteFriends(final SdkCallbackHandler handler,String receivers,String qqZoneTitle,String dearMessage,String qqZoneImageUrl,String qqZoneSummary,String type){
		
		// SdkCallException is thrown without a throws clause, so it is unchecked and reaches the
		// caller directly. The optional fields below are added only when non-null, and msg only
		// when it has non-blank text.
		if(handler==null || receivers == null ){
			throw new SdkCallException(-1,-9000,SdkCallException.ERR_MSG_PARAMATER);
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("receiver", receivers);
		if (qqZoneTitle != null) {
			params.put("title", qqZoneTitle);
		}
		if (qqZoneImageUrl != null) {
			params.put("img", qqZoneImageUrl);
		}
		if (qqZoneSummary != null) {
			params.put("desc", qqZoneSummary);
		}
		
		if (dearMessage != null && dearMessage.trim().length()>0) {
			params.put("msg", dearMessage);
		}
		
		if (type != null) {
			params.put("type", type);
		}
		
		String apiName = ACTION_HALL_INVITE_FRIENDS;
		if (isQzone()) {
			apiName = ACTION_QZONE_INVITE_FRIENDS;
		}
		
		// Uses the common endpoint from Domain.getEndPoint; only the action path depends on
		// isQzone.
		return Tencent.getInstance().httpAsynSend(Domain.getEndPoint(), apiName, "post", params,handler);
		
	}
	
	public boolean doQZoneShareApplication(final SdkCallbackHandler handler,String versionShareTitle){
		
		if(handler==null ){
			throw new SdkCallException(-1,-9000,SdkCallException.ERR_MSG_PARAMATER);
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		if (versionShareTitle != null && versionShareTitle.trim().length()>0) {
			params.put("desc", versionShareTitle);
		}
		
		// Unlike doQQHallShareApplication, this always targets the Qzone endpoint, whatever
		// isQzone says, and marks the request with bqzone=1.
		params.put("bqzone", "1");
		Tencent.getInstance().httpAsynSend(Domain.getQzoneApiEndpoint(), ACTION_QZONE_SHARE_APP, "post", params,handler);
		// Returns true once the request is handed off, whatever httpAsynSend returns.
		return true;
	}
	
	public boolean doQQHallShareApplication(final SdkCallbackHandler handler,String versionShareTitle){
		
		if(handler==null ){
			throw new SdkCallException(-1,-9000,SdkCallException.ERR_MSG_PARAMATER);
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		if (versionShareTitle != null && versionShareTitle.trim().length()>0) {
			params.put("desc", versionShareTitle);
		}
		
		Tencent.getInstance().httpAsynSend(Domain.getQQHallApiEndpoint(), ACTION_HALL_SHARE_APP, "post", params,handler);
		return true;
	}
	
	//充值
	public boolean doPayProxy(final SdkCallbackHandler handler,String payCallBackUrl,String linkId){
		
		if(handler == null)throw new SdkCallException(-1,-9000,SdkCallException.ERR_MSG_PARAMATER);
		
		// An empty or null callback URL falls back to the configured default before it is
		// URL-encoded.
		if (TextUtils.isEmpty(payCallBackUrl)) {
			payCallBackUrl = CommConfig.PAPAM_VALUE_GURL_RETURN;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("go_url", URLEncoder.encode(payCallBackUrl));
		
		params.put(CommConfig.HTTP_PARAM_TT, CommConfig.HTTP_PARAM_TT_VALUE);
		params.put("sdk", "true");
		params.put("linkId", linkId);
		params.put("channelId", "-1|1002");
		params.put("goodsid", AppInfoConfig.getGoodsId()+"");
		
		// Sent as a GET to the hall endpoint; linkId goes in as given, even when null.
		return Tencent.getInstance().httpAsynSend( Domain.getQQHallApiEndpoint(),ACTION_HALL_DO_PAY_PROXY, "get", params,handler);
	}


	/**
	 * 检测安装平台,判断要跳转到哪个平台
	 * @param data
	 */
	public static void setPlatformFromIntent(Intent data) {
		// Checks run in order and the first match sets the id and returns. With a null intent, or
		// no match, the stored platform id is left unchanged. For example, an intent with OPEN_KEY
		// and OPEN_ID but no base login string gives "1002"; a hall start with both token and
		// signature absent gives "1003"; a hall start with only a token matches neither hall
		// branch.
		if(data!=null){
			/**
			 * 优先判断qq
			 */
			String base_str = data.getStringExtra(CommConfig.BASE_LOGINSTR);
			if(!TextUtils.isEmpty(base_str)){
				Tencent.getInstance().mOauth.setPlatformId("1002");
				return ;
			}
			
			//判断玩啪
			String wanpakey = data.getStringExtra(CommConfig.OPEN_KEY);
			String wanpaoid = data.getStringExtra(CommConfig.OPEN_ID);
			if(wanpakey != null && wanpaoid != null ){
				Tencent.getInstance().mOauth.setPlatformId("1002");
				return ;
			}
		}
		
		/**
		 * 判断大厅
		 */
		if(data!=null){
			String token = data.getStringExtra(CommConfig.OPEN_AUTH_ST);
			String osig = data.getStringExtra(CommConfig.OPEN_AUTH_DATA);
			
			boolean isStartFromHall = data.getBooleanExtra(CommConfig.OPEN_KEY_START_FROM_HALL, false);

			if (token != null && osig != null && isStartFromHall) {
				Logger.error("new QQHall");
				Tencent.getInstance().mOauth.setPlatformId("1003");
				return ;
			}
			
			if(isStartFromHall && TextUtils.isEmpty(token) && TextUtils.isEmpty(osig)){
				Tencent.getInstance().mOauth.setPlatformId("1003");
				return ;
			}
			
		}
	}
	
	public void doLoginFromLogger(SdkCallbackHandler handler) {
		/**
		 * 对sdk的初始化
		 */
		
		Sdk2OpenSns sdk2jar = Sdk2OpenSns.getInstance();
		// init has to run before the receiver registration and result handler below, which rely on
		// the context and oauth passed here.
		sdk2jar.init(Tencent.getContext(),
				Tencent.getInstance().getAppPackageName(), Tencent.getVersion(),
				AppInfoConfig.getLOGIN_SCREEN_ORIATION(),
				Tencent.getInstance().mOauth,
				AppInfoConfig.isTestEnvironment());
		
		// 接受登陆结果的广播
		sdk2jar.registerLoginResultReceiver();
		// 从自定义的广播中接受结果
		sdk2jar.setResultHandler(new ResultFromMiddleJar(handler));

		// 启动登陆
		if(Sdk2OpenSns.checkOpenSnsAppExist(Tencent.getContext())){
			int version =  Sdk2OpenSns.getOpenSnsAppVersion(Tencent.getContext());
			// An app older than version 29, or a missing app, only shows an install dialog and
			// returns without requesting login. After such an install, ListenApkBroadcast calls
			// requestLogin when Tencent.mStartInstallLoginer is set.
			if(version < 29){
				Logger.debug("需要安装新登录器...");
				CommonUtil.showInstallLoggerDialog(Tencent.getContext(),Tencent.getContext().getString(R.string.sdk_need_new_loginer));
				return;
			}
			
			sdk2jar.requestLogin();
		}else{
			Logger.debug("需要安装登录器...");
			CommonUtil.showInstallLoggerDialog(Tencent.getContext(),Tencent.getContext().getString(R.string.sdk_need_loginer));
		}
	}
	
	public boolean getGameInfo(SdkCallbackHandler handler){
		HashMap<String, String> params = new HashMap<String, String>();
		return Tencent.getInstance().httpAsynSend(Domain.getQQHallApiEndpoint(), ACTION_HALL_GAME_INFO, "get", params,handler);
	}
	
	public boolean getGroupFriends(SdkCallbackHandler handler,boolean getInviteList){
		
		HashMap<String, String> params = new HashMap<String, String>();
		// The boolean becomes the text "true" or "false".
		params.put("needData", getInviteList+"");
		String apiName = ACTION_HALL_GROUP_FRIENDS;
		if (isQzone()) {
			apiName = ACTION_QZONE_GROUP_FRIENDS;
		}
		return Tencent.getInstance().httpAsynSend(Domain.getEndPoint(), apiName, "get", params,handler);
		
	}
	
	public boolean getFriendInfo(SdkCallbackHandler handler,ArrayList<UserInfo> friends){
		// Returns false without sending anything for a null or empty list.
		if(friends==null || friends.size()==0){
			return false;
		}
		
		StringBuilder allFriendOpenIds = new StringBuilder();
		
		// Joins the open ids with "_", with no separator after the last: ids a, b, c give "a_b_c".
		for (int i=0;i<friends.size();i++) {
			allFriendOpenIds.append(friends.get(i).sOpenId);
			if (i < friends.size()-1) {
				allFriendOpenIds.append("_");
			}
		}
		
		// The caller's list is emptied here, before the request is sent.
		friends.clear();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("fopenids", allFriendOpenIds.toString());
		return Tencent.getInstance().httpAsynSend(Domain.getEndPoint(), ACTION_QZONE_FRIENDS_INFO, "get", params,handler);
		
	}

	/**
	 * 上报广告信息
	 * @param adinfo
	 */
	public boolean doSmartReportInfoAsync(String adinfo){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(CommConfig.HTTP_PARAM_APPID,AppInfoConfig.getAppId() );
		params.put(CommConfig.HTTP_PARAM_REPORTID, CommConfig.HTTP_PARAM_REPORTID_AD_VALUE);
		params.put(CommConfig.HTTP_PARAM_REPORTID_AD_INFO_TYPE, CommConfig.HTTP_PARAM_REPORTID_AD_INFO_TYPE_VALUE);						
		params.put(CommConfig.HTTP_PARAM_REPORTID_AD_INFO, adinfo); 
		params.put(CommConfig.HTTP_PARAM_TT, CommConfig.HTTP_PARAM_TT_VALUE); 
		params.put(CommConfig.HTTP_PARAM_REPORTID_T_INFO,getAdCommonJSONStr()); 
		params.put(CommConfig.HTTP_PARAM_OPENID, Tencent.getInstance().getOpenId()); 
		params.put(CommConfig.HTTP_PARAM_CUR_PLATFORMID, Tencent.getInstance().mOauth.getPlatformId());		
		// Sent as "post_json" with no callback handler, so the result is not reported to any
		// caller.
		return Tencent.getInstance().httpAsynSend(Domain.getQQHallApiEndpoint(), ACTION_HALL_ADINFO, "post_json", params,null );
	}
	
	public boolean isHaveMainLauncher(Context context){
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(context.getPackageName());
		PackageManager packageManager = context.getPackageManager();
		// Returns true when at least one launcher activity is found in the context's own package.
		List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
		if(apps!=null&&apps.size()>0){
			return true;
		}
		return false;
	}
	
	/**
	 * 向sdk服务器上报相关信息
	 */
	public void repostInfoToServer() {

		// Runs on a new thread because execute blocks. The response is ignored, and protocol or IO
		// errors are only printed.
		new Thread() {
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("cid", "1002");
				params.put(CommConfig.PARAM_APPID, AppInfoConfig.getAppId());
				params.put("it", "5");
				params.put(CommConfig.HTTP_PARAM_TT, CommConfig.HTTP_PARAM_TT_VALUE);
				params.put(CommConfig.HTTP_PARAM_GT, "0");
				params.put(CommConfig.HTTP_PARAM_OPENKEY, Tencent.getInstance().getOpenKey());
				params.put(CommConfig.HTTP_PARAM_OPENID, Tencent.getInstance().getOpenId());
				
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Only the connection timeout is set here; no socket read timeout is configured.
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
						Tencent.getTimeoutForHTTPConnection());
				Tencent.getInstance().checkProxySetting(httpClient);
				httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,Tencent.getHTTPUAString());
				
				// Query parameters are built by CommonUtil.generateQueryString and appended after
				// "?".
				String queryString = CommonUtil.generateQueryString(params);
				String userInfoURL = Domain.getQQHallApiEndpoint()+ACTION_HALL_INVITATION_CALLBACK + "?" + queryString;

				HttpGet httpget = new HttpGet(userInfoURL);
				try {
					httpClient.execute(httpget);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Shutting down the connection manager in finally releases the client's
					// connections whether or not execute succeeded.
					httpClient.getConnectionManager().shutdown();
				}
				
			};
		}.start();
	}
	
	/**
	 * openAppInfo is only stored and returned here; no method in this class reads it.
	 */
	public OpenAppInfo getOpenAppInfo() {
		return openAppInfo;
	}

	public void setOpenAppInfo(OpenAppInfo openAppInfo) {
		this.openAppInfo = openAppInfo;
	}
	
}
