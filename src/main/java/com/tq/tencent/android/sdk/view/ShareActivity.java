/*
 * Screen where the user edits a description and shares the current game to QZone, QQ hall, or
 * both. onCreate fills the text box from the DESC_BUNDLE_KEY extra and hides the QZone box off the
 * QZone platform. It then shows game info either from the SDK's cached OpenAppInfo or by
 * requesting it through GameInfoCallHandler. That handler writes name, detail and icon URL into
 * fields here and starts the icon download. downloadFinnish caches the icon back into the SDK, and
 * viewHandler applies the text and icon to the views.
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
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.tencent.android.sdk.OpenApiSdk;
import com.tq.tencent.android.sdk.common.CommonUtil;
import com.tq.tencent.android.sdk.cp_config.AppInfoConfig;
import com.tq.tencent.android.sdk.download.StreamDownLoad;
import com.tq.tencent.android.sdk.viewutil.FaceUtil;
import com.tq.tencent.android.sdk.viewutil.OpenAppInfo;

import velsavan.etol.tencent.R;

/**
 * 分享到QQ的界面
 */
public class ShareActivity extends Activity implements View.OnClickListener, StreamDownLoad.StreamDownLoadListener
{

    /**
     * 分享界面的desc的固定key
     */
	public static final String DESC_BUNDLE_KEY = "desc_bundle_key";
	private Button backBtn;
	private Button shareBtn;
	private EditText shareContent;
	private CheckBox share2Qzone;
	private CheckBox share2Weibo;
	private String descBundle;
	
	/**
	 * Written by GameInfoCallHandler from the server reply; name and detail are also read when the
	 * downloaded icon is cached as OpenAppInfo.
	 */
	String gameIconUrl = "";
	String gameNameStr ;
	String gameDetailStr ;
	Bitmap gameIconBitmap;
	ImageView gameIcon;
	TextView gameName;
	TextView gameDetail;
	
	private static final int VIEW_GAME_ICON_WHAT = 0;
	/**
	 * GameInfoCallHandler sends the literal 1, so this value must stay 1.
	 */
	private static final int VIEW_GAME_INFO_WHAT = 1;
	//网络图片下载器
	StreamDownLoad streamDownload;
	
	/**
	 * Bound to the thread that creates the activity, so messages sent from network or download
	 * callbacks change the views on that thread; what 0 sets the icon from gameIconBitmap, what 1
	 * sets the name and detail.
	 */
	Handler viewHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case VIEW_GAME_ICON_WHAT:
				{
					gameIcon.setBackgroundDrawable(new BitmapDrawable(gameIconBitmap));
				}
				break;
				case VIEW_GAME_INFO_WHAT:
				{
					gameName.setText(gameNameStr);
					gameDetail.setText(gameDetailStr);
				}
				break;
			}
			
		}
	};
	
	/**
	 * desc:获得当前游戏的信息（包括游戏icon，name，detail）
	 * 先尝试从缓存中获得，如果没有再去网络获取
	 */
	private void getGameInfo()
	{
		OpenAppInfo appInfo=OpenApiSdk.getInstance().getOpenAppInfo();
		// With no cached info, the server is asked and its reply fills the views and starts the
		// icon download; with cached info, the views are set at once and nothing is downloaded.
		if(appInfo==null){
			GameInfoCallHandler intenralHandler=new GameInfoCallHandler(this);
			OpenApiSdk.getInstance().getGameInfo(intenralHandler);
		}else{
			gameIcon.setBackgroundDrawable(new BitmapDrawable(appInfo.appIcon));
			gameName.setText(appInfo.appName);
			gameDetail.setText(appInfo.appDetail);
		}
	}
	
	//分享app到qq动态,qqhall动态
	private void postShareApp(String desc)
	{
		ShareAppCallHandler intenralHandler=new ShareAppCallHandler(this);
		OpenApiSdk instance = OpenApiSdk.getInstance();
		// Each checked box sends its own request through the same handler, so two checked boxes
		// give two requests and two result callbacks; the activity closes right after sending,
		// without waiting for results.
		if(share2Qzone.isChecked() || share2Weibo.isChecked() )
		{
				if(share2Qzone.isChecked())
				{
					instance.doQZoneShareApplication(intenralHandler,desc);
				}
				if(share2Weibo.isChecked())
				{
					instance.doQQHallShareApplication(intenralHandler,desc);
				}
				
				finish();
		}else
		{
			// With nothing checked, the user is warned and the screen stays open.
			CommonUtil.showWaningToast(this, this.getString(R.string.sdk_share_not_choose));
		}
		
	}
	
	@Override
	public void downloadError(String error, StreamDownLoad.SDownLoadItem item)
	{
		
	}

	@Override
	public void downloadFinnish(byte[] fileInBytes, StreamDownLoad.SDownLoadItem item)
	{
		// Ignores missing or empty data, and any item whose listener value is not the app id
		// string.
		if(fileInBytes == null || fileInBytes.length == 0 || !((String)item.listener).equals(AppInfoConfig.getAppId()))
		{
			return;
		}
		try
		{
			// 下载的appIcon，设置到游戏相关的信息
			Bitmap bitmap = BitmapFactory.decodeByteArray(fileInBytes, 0, fileInBytes.length);
			// Only a decodable image is cached in the SDK, which lets a later getGameInfo skip the
			// network request.
			if(bitmap!=null){
				OpenAppInfo openAppInfo=new OpenAppInfo(bitmap, gameNameStr, gameDetailStr);
				OpenApiSdk.getInstance().setOpenAppInfo(openAppInfo);
			}
			// The icon is rounded with radius 10, and the result is shown through message 0.
			gameIconBitmap = FaceUtil.getRoundedCornerBitmap(bitmap, 10);
			//替换掉当前加载到的图片
			viewHandler.sendEmptyMessage(VIEW_GAME_ICON_WHAT);
		}
		catch (Throwable e)
		{
			// Throwable is caught so that decode failures, including running out of memory, are
			// logged and followed by a GC request instead of ending the app.
			e.printStackTrace();
			System.gc();
		}
	}
	
	@Override
	public void downloadStart(long size, StreamDownLoad.SDownLoadItem item)
	{
		
	}

	@Override
	public void downloadUpdate(long size, long max, StreamDownLoad.SDownLoadItem item)
	{
		
	}

	@Override
	public void onClick(View v)
	{
		// Back closes the screen; Share posts the current text, which the user may have edited
		// from the extra.
		if(v==backBtn)
		{
			this.finish();
		}else if(v==shareBtn)
		{
			postShareApp(shareContent.getText().toString());
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_share);
        Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
        // getExtras() returns null for an intent without extras, so callers must pass
        // DESC_BUNDLE_KEY.
        descBundle = bundle.getString(DESC_BUNDLE_KEY);
        backBtn = (Button) findViewById(R.id.Button2);
        backBtn.setOnClickListener(this);
        shareBtn = (Button) findViewById(R.id.Button1);
        shareBtn.setOnClickListener(this);
        
        shareContent = (EditText) findViewById(R.id.editText1);
        shareContent.setText(descBundle);
        
        gameIcon = (ImageView) findViewById(R.id.imageView2);
        gameName = (TextView)findViewById(R.id.textView3);
        gameDetail = (TextView)findViewById(R.id.textView4);
        
        share2Qzone = (CheckBox)findViewById(R.id.checkBox1);
        share2Weibo = (CheckBox)findViewById(R.id.checkBox2);
        
        //判断是qzone才显示复选框，否则只显示微博的
        if (OpenApiSdk.isQzone())
        {
        	share2Qzone.setVisibility(View.VISIBLE);
        	share2Weibo.setVisibility(View.VISIBLE);
        }
        else
        {
        	// Off QZone the box is unchecked as well as hidden, so postShareApp cannot post to
        	// QZone there.
        	share2Qzone.setChecked(false);
        	share2Qzone.setVisibility(View.GONE);
        	share2Weibo.setVisibility(View.VISIBLE);
        }
        
      //获取当前游戏的信息
        getGameInfo();

        // GameInfoCallHandler reads this field when a successful reply arrives, so it must be set
        // by then.
        streamDownload =  new StreamDownLoad();
        streamDownload.setDownLoadListener(this);
        
        
    }

}
