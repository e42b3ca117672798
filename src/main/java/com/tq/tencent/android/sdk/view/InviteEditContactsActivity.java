/*
 * Screen for sending an install invite, a free gift or an app request to friends, with the kind
 * chosen by the style string in the intent extras. Friends picked in InviteContactListActivity sit
 * in the shared Tencent checked list. On return, onActivityResult rebuilds one clickable name chip
 * per entry in contactsViewGroup, behind the tips view at index 0. Confirm joins their openids and
 * posts them through OpenApiSdk. Its callbacks, the game-info callback and downloadFinnish route
 * view changes through viewHandler. StreamDownLoad fetches the game logo or gift image, and the
 * two results are told apart by tag.
 */
package com.tq.tencent.android.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tq.tencent.android.sdk.OpenApiSdk;
import com.tq.tencent.android.sdk.SdkCallException;
import com.tq.tencent.android.sdk.SdkCallbackHandler;
import com.tq.tencent.android.sdk.Tencent;
import com.tq.tencent.android.sdk.common.CommonUtil;
import com.tq.tencent.android.sdk.cp_config.AppInfoConfig;
import com.tq.tencent.android.sdk.download.StreamDownLoad;
import com.tq.tencent.android.sdk.viewutil.FaceUtil;
import com.tq.tencent.android.sdk.viewutil.FeedListener;
import com.tq.tencent.android.sdk.viewutil.OpenAppInfo;
import com.tq.tencent.android.sdk.viewutil.UserInfo;

import java.util.ArrayList;

import velsavan.etol.tencent.R;

import org.json.JSONObject;

/**
 * openapi 邀请界面UI处理。
 */
public class InviteEditContactsActivity extends Activity implements View.OnClickListener, StreamDownLoad.StreamDownLoadListener{
	
	private final static String TAG = InviteEditContactsActivity.class.getSimpleName();
	/**
	 * Accepted values for STYLE_BUNDLE_KEY; any value other than install or freegift is treated as
	 * an app request.
	 */
	public static final String STYLE_INSTALL = "install";
	public static final String STYLE_FREEGIFT= "freegift";
	public static final String STYLE_REQUEST = "request";
	/**
	 * Extra keys the launching intent uses to pass style, title, message, image URL and
	 * description.
	 */
	public static final String INVITE_MAP_KEY = "invite_map_key";
	public static final String STYLE_BUNDLE_KEY = "style_bundle_key";
	public static final String TITLE_BUNDLE_KEY = "title_bundle_key";
	public static final String MSG_BUNDLE_KEY = "msg_bundle_key";
	public static final String IMG_BUNDLE_KEY = "img_bundle_key";
	public static final String DESC_BUNDLE_KEY = "desc_bundle_key";
	/**
	 * Must match the case in onActivityResult, or picked contacts are never shown.
	 */
	private static final int ADD_CONTACT_REQUESTCODE = 99;
	/**
	 * Message codes for viewHandler: show the icon, show the game name and detail, and clear the
	 * chosen contacts.
	 */
	private static final int VIEW_GAME_ICON_WHAT = 0x00;
	private static final int VIEW_GAME_INFO_WHAT = 0x01;
	private static final int VIEW_CLEAR_CONTACTS_WHAT = 0x02;
	String styleBundle;
	private String titleBundle;
	private String msgBundle;
	private String imgBundle;
	private String descBundle;
	
	private TextView titleBarText;
	private Button backBtn, confirmBtn;
	private ImageButton addBtn;
	private EditText inviteContent;
	
	String gameNameStr, gameDetailStr;
	ImageView gameIcon;
	TextView gameName, gameDetail;
	InviteContactsViewGroup contactsViewGroup;
	StreamDownLoad streamDownload = null;
	/**
	 * Rounded icon built in downloadFinnish and shown by the VIEW_GAME_ICON_WHAT message.
	 */
	Bitmap gameIconBitmap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_invite_contacts);
		// The intent must carry extras with a style string, since styleBundle.equals is called on
		// it below.
		Bundle bundle = this.getIntent().getExtras();			
		styleBundle = bundle.getString(STYLE_BUNDLE_KEY);
		titleBundle = bundle.getString(TITLE_BUNDLE_KEY);
		msgBundle = bundle.getString(MSG_BUNDLE_KEY);
		imgBundle = bundle.getString(IMG_BUNDLE_KEY);		
		descBundle = bundle.getString(DESC_BUNDLE_KEY);
				
		titleBarText =(TextView) findViewById(R.id.textView1);
		backBtn = (Button) findViewById(R.id.Button2);
		addBtn = (ImageButton) findViewById(R.id.addImageButton);
		confirmBtn = (Button) findViewById(R.id.Button1);
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		
		contactsViewGroup = (InviteContactsViewGroup) findViewById(R.id.MyViewGroup);
		final LayoutInflater inflater = LayoutInflater.from(this);
		TextView viewTV = (TextView) inflater.inflate(R.layout.sdk_edit_contact_item_tips, null);
		// The tips view is always child 0; later clears remove only from index 1 on, so it stays.
		contactsViewGroup.addView(viewTV);
				
		inviteContent = (EditText) findViewById(R.id.editText1);
		gameIcon = (ImageView) findViewById(R.id.imageView2);
		gameName = (TextView) findViewById(R.id.textView3);
		gameDetail = (TextView) findViewById(R.id.textView4);
		
		streamDownload = new StreamDownLoad();
		streamDownload.setDownLoadListener(this);
		
		if(styleBundle.equals(STYLE_INSTALL)){//邀请好友安装游戏
			titleBarText.setText(R.string.sdk_title_invite);
			confirmBtn.setText(R.string.sdk_title_invite_btn);
			// In install mode the box is hidden but still holds the hint text, and
			// postInviteFriends sends that text as the message.
			inviteContent.setEnabled(false);
			inviteContent.setVisibility(View.INVISIBLE);
			inviteContent.setText(R.string.sdk_edit_hints);
			//获取游戏icon信息
			getGameInfo();
			
		}else if(styleBundle.equals(STYLE_FREEGIFT)){//赠送礼品
			titleBarText.setText(R.string.sdk_title_freegift);
			confirmBtn.setText(R.string.sdk_title_freegift_btn);
			//intent过来的消息
			inviteContent.setEnabled(true);
			inviteContent.setText(msgBundle);
			
			// Gift mode shows the title and description from the intent and downloads imgBundle as
			// the icon, instead of looking up game info.
			setGiftInfo();
			
		}else{//好友协助
			titleBarText.setText(R.string.sdk_title_apprequest);
			confirmBtn.setText(R.string.sdk_title_apprequest_btn);
			//intent过来的消息
			inviteContent.setEnabled(true);
			inviteContent.setText(msgBundle);
			//获取游戏icon信息
			getGameInfo();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ADD_CONTACT_REQUESTCODE:
			if(resultCode == Activity.RESULT_OK){
				ArrayList checkedList = Tencent.getInstance().getCheckedList();
				//清除已经内容
				if(contactsViewGroup.getChildCount() >= 2){
					int count = contactsViewGroup.getChildCount();
					contactsViewGroup.removeViews(1, count - 1);
				}
				final LayoutInflater inflater = LayoutInflater.from(this);
				int nSize = checkedList.size();
				for(int i = 0; i < nSize; i++){
					TextView viewTV = (TextView) inflater.inflate(R.layout.sdk_edit_contact_item, null);
					UserInfo ui = (UserInfo)checkedList.get(i);
					// The openid in the tag lets a click on the chip find and remove the matching
					// list entry; ids start at 100.
					viewTV.setTag(ui.sOpenId);
					viewTV.setId(100 + i);
					viewTV.setOnClickListener(this);
					// An empty or missing nickname falls back to showing the openid.
					if(ui.sNickName != null && ui.sNickName.length() > 0){
						viewTV.setText(ui.sNickName);
					}else{
						StringBuffer strBuf = new StringBuffer();
						strBuf.append(ui.sOpenId);
						viewTV.setText(strBuf.toString());
					}
					contactsViewGroup.addView(viewTV);
				}
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		// Leaving clears the shared list, so the next visit starts with no friends picked.
		if(v == backBtn){
			Tencent.getInstance().getCheckedList().clear();
			this.finish();
		}else if(v == addBtn){
			Intent intent = new Intent();
			intent.setClass(this, InviteContactListActivity.class);
			this.startActivityForResult(intent, ADD_CONTACT_REQUESTCODE);
		}else if(v == confirmBtn){
			//确认事件
			//判断不为空
			if(Tencent.getInstance().getCheckedList().size() == 0){
				Toast.makeText(this, this.getString(R.string.sdk_invite_empty),Toast.LENGTH_LONG).show();
			}else{
				StringBuilder strBuilder = new StringBuilder();
				int size = Tencent.getInstance().getCheckedList().size();
				// Example: openids "a", "b" and "c" become "a,b,c", with no comma after the last
				// one.
				for(int i = 0; i < size; i++){
					UserInfo userInfo = (UserInfo) Tencent.getInstance().getCheckedList().get(i);
					strBuilder.append(userInfo.sOpenId);
					if(i < size - 1){
						strBuilder.append(",");
					}
				}
				//调用qzoneInviteFriends
				postInviteFriends(strBuilder.toString());
				// The activity finishes at once; the result arrives later in the callbacks below.
				this.finish();
			}			
		}else if(v instanceof TextView){
			//删除联系人
			String uin = (String) v.getTag();
			contactsViewGroup.removeView(v);
			final int index = getItemIndexByUin(uin);
			// Chips are added in checked-list order, so the index found by openid selects that
			// friend's entry.
			Tencent.getInstance().getCheckedList().remove(index);
		}
		
	}
	
	/**
	 * 根据openid获取在已选列表中的位置，找不到时返回0
	 * */
	private int getItemIndexByUin(String uin){
		int nCount = Tencent.getInstance().getCheckedList().size();
		for(int i = 0; i < nCount; i++){
			UserInfo info = (UserInfo) Tencent.getInstance().getCheckedList().get(i);
			if(info.sOpenId.equals(uin)){
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * 获取游戏信息及icon
	 * */
	private void getGameInfo(){
		// A cached OpenAppInfo skips the network request; otherwise the response fills gameNameStr
		// and gameDetailStr, and the logo download fills the cache.
		OpenAppInfo info = OpenApiSdk.getInstance().getOpenAppInfo();
		if(info == null){
			SdkCallbackHandler handler = new SdkCallbackHandler(){
				@Override
				public void onFailure(SdkCallException e) {
					CommonUtil.showWaningToast(InviteEditContactsActivity.this, InviteEditContactsActivity.this.getString(R.string.sdk_openapi_error_tips));
				}
				
				@Override
				public void onSuccess(String response, int statusCode) {
					try{
						JSONObject respObj = new JSONObject(response);
						int ret = respObj.getInt("ret");
						// A ret of 0 means success; any other ret is shown in an error toast, and
						// a malformed response lands in the catch.
						if(ret == 0){
							//get icon
							String logoUrl = CommonUtil.htmlDecode(respObj.optString("logourl", ""));
							gameNameStr = respObj.optString("title", "");
							gameDetailStr = respObj.optString("description", "");
							viewHandler.sendEmptyMessage(VIEW_GAME_INFO_WHAT);//更新游戏名称
							// The app id tag marks this download as the game logo for
							// downloadFinnish.
							streamDownload.addDownload(logoUrl, AppInfoConfig.getAppId());
							
						}else{
							String errorTips = InviteEditContactsActivity.this.getString(R.string.sdk_openapi_errorcode_tips, ret);							
							CommonUtil.showWaningToast(InviteEditContactsActivity.this, errorTips);
						}						
					}catch(Exception e){
						CommonUtil.showWaningToast(InviteEditContactsActivity.this, InviteEditContactsActivity.this.getString(R.string.sdk_openapi_error_tips));
					}
				}
			};
			OpenApiSdk.getInstance().getGameInfo(handler);
		}else{
			gameIcon.setBackgroundDrawable( new BitmapDrawable(info.appIcon));
			gameName.setText(info.appName);
			gameDetail.setText(info.appDetail);
		}	
	}
	
	/**
	 * 赠送礼品类设置
	 * */
	private void setGiftInfo(){
		gameName.setText(titleBundle);
		gameDetail.setText(descBundle);
		// The URL doubles as its tag, which downloadFinnish matches against imgBundle.
		streamDownload.addDownload(imgBundle, imgBundle);
	}
	
	/**
	 * 调用接口发送邀请
	 */
	private void postInviteFriends(String friends) {
		// On success, the feed listener matching the style gets the checked list before the clear
		// message empties it. The clear message is sent for any ret, but not when parsing throws.
		SdkCallbackHandler handler = new SdkCallbackHandler(){
			@Override
			public void onFailure(SdkCallException e) {
				CommonUtil.showWaningToast(InviteEditContactsActivity.this, InviteEditContactsActivity.this.getString(R.string.sdk_openapi_error_tips));
			}

			@Override
			public void onSuccess(String response, int statusCode) {
				try{
					JSONObject respObj = new JSONObject(response);
					int ret = respObj.getInt("ret");
					if(ret == 0){
						String titleTips = "";
						FeedListener listener = Tencent.getInstance().getFeedListener();
						if(styleBundle.equals(STYLE_INSTALL)){
							titleTips = InviteEditContactsActivity.this.getString(R.string.sdk_title_invite);
							if(listener != null){
								
								listener.inviteInstallSucceedNotify(Tencent.getInstance().getCheckedList());
							}
							
						}else if(styleBundle.equals(STYLE_FREEGIFT)){
							titleTips = InviteEditContactsActivity.this.getString(R.string.sdk_title_freegift);
							
							if(listener != null){
								
								
								listener.freeGiftSucceedNotify(Tencent.getInstance().getCheckedList());
							}
						}else{
							titleTips = InviteEditContactsActivity.this.getString(R.string.sdk_title_apprequest);
						
							if(listener != null){
								
								
								listener.appRequestSucceedNotify(Tencent.getInstance().getCheckedList());
							}
						}
						// The toast reads as the style's title followed by the word for success.
						titleTips +=  "成功";
						CommonUtil.showWaningToast(InviteEditContactsActivity.this, titleTips);
					}else{
						String errorTips = InviteEditContactsActivity.this.getString(R.string.sdk_openapi_errorcode_tips, ret);					
						CommonUtil.showWaningToast(InviteEditContactsActivity.this, errorTips);
					}
					//清除页面内容
					viewHandler.sendEmptyMessage(VIEW_CLEAR_CONTACTS_WHAT);
				}catch(Exception e){
					CommonUtil.showWaningToast(InviteEditContactsActivity.this, InviteEditContactsActivity.this.getString(R.string.sdk_openapi_error_tips));
				}
			}
		};
		OpenApiSdk sdk = OpenApiSdk.getInstance();
		String msg = inviteContent.getText().toString();
		// Sends the comma-joined openids with the intent's title, image, description and style,
		// plus the text currently in the message box.
		sdk.doQZoneInviteFriends(handler,friends, titleBundle, msg,imgBundle,descBundle,styleBundle);
		
	}
	
	/**
	 * Created with the activity, so its messages run on the thread that created it, the main
	 * thread. Background results reach the views through it.
	 */
	Handler viewHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case VIEW_GAME_ICON_WHAT:
				gameIcon.setImageBitmap(gameIconBitmap);
				break;
			case VIEW_GAME_INFO_WHAT:
				gameName.setText(gameNameStr);
				gameDetail.setText(gameDetailStr);
				break;
			case VIEW_CLEAR_CONTACTS_WHAT:
				Tencent.getInstance().getCheckedList().clear();
				int count = contactsViewGroup.getChildCount();
				// Keeps child 0, the tips view, and removes every contact chip.
				contactsViewGroup.removeViews(1, count - 1);
				break;
			default:
				break;
			}
		}
		
	};

	@Override
	public void downloadError(String url, StreamDownLoad.SDownLoadItem item) {
	}

	@Override
	public void downloadFinnish(byte[] fileInBytes, StreamDownLoad.SDownLoadItem item) {
		if(fileInBytes == null || fileInBytes.length == 0){
			return;
		}else{
			// The tag tells the game-logo download, keyed by app id, apart from the gift image,
			// keyed by its URL; other tags are ignored.
			String tag = (String) item.listener;
			if(tag.equals(AppInfoConfig.getAppId())){
				//应用图标
				try {
					Bitmap bitMap = BitmapFactory.decodeByteArray(fileInBytes, 0, fileInBytes.length);
					
					//save sigleton
					
					if(bitMap != null){
						// Caching the decoded logo lets getGameInfo skip the request on the next
						// visit.
						OpenAppInfo appInfo = new OpenAppInfo(bitMap,gameNameStr,gameDetailStr);
						OpenApiSdk.getInstance().setOpenAppInfo(appInfo);
					}
					gameIconBitmap = FaceUtil.getRoundedCornerBitmap(bitMap, 10);
					viewHandler.sendEmptyMessage(VIEW_GAME_ICON_WHAT);
					
				} catch (Throwable e) {
					e.printStackTrace();
					System.gc();
				}
			}else if(tag.equals(imgBundle)){
				//赠送礼品图标
				try {
					gameIconBitmap = FaceUtil.getRoundedCornerBitmap(fileInBytes, 10);
					viewHandler.sendEmptyMessage(VIEW_GAME_ICON_WHAT);
				} catch (Throwable e) {
					e.printStackTrace();
					System.gc();
				}
			}
		}
	}

	@Override
	public void downloadStart(long size, StreamDownLoad.SDownLoadItem item) {
		
	}

	@Override
	public void downloadUpdate(long size, long max, StreamDownLoad.SDownLoadItem item) {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any pending download when the screen closes.
		if(streamDownload != null){
			streamDownload.stop();
		}
	}
}
