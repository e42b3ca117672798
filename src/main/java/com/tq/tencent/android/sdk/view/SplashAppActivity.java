/*
 * Launch splash screen. onCreate resets the Tencent singleton, gives it this context and takes the
 * platform from the launch intent. It then shows the QZone or QQ hall layout and compares the
 * manifest's OpenAppId with the configured app id. After 2 seconds, message 0 hands the launch
 * intent to Tencent, starts the host activity whose action is the package name plus _main, and
 * closes the splash. Pausing cancels the pending message and resuming re-arms it, so the jump
 * happens only while the splash is visible.
 */
package com.tq.tencent.android.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tq.tencent.android.sdk.OpenApiSdk;
import com.tq.tencent.android.sdk.Tencent;
import com.tq.tencent.android.sdk.common.CommonUtil;
import com.tq.tencent.android.sdk.common.Logger;
import com.tq.tencent.android.sdk.cp_config.AppInfoConfig;

import velsavan.etol.tencent.R;

public class SplashAppActivity extends Activity
{
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                {
                    try
                    {
                        // With package com.example.game the action is com.example.game_main; the
                        // host manifest needs an activity declaring that action with the default
                        // category.
                        Intent intent=new Intent(getApplication().getPackageName()+"_main");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        //启动前将intent传给Tencent
                        Tencent.getInstance().dataIntent=getIntent();
                        startActivity(intent);
                        finish();
                    }
                    catch (Exception e)
                    {
                        // Any exception, such as no activity matching the action, is shown as a
                        // toast and the splash stays open.
                        CommonUtil.showWaningToast(SplashAppActivity.this, "出错了!!  AndroidMainfest.xml中没有配置action为"+getApplication().getPackageName()+"_main ,且category为default类型的Activity. 请参考文档进行配置");
                    }
                }
                break;
            }
        }
    };
    
    /**
     * desc:从SDK获取有关APP的信息
     * @return 返回的有关app的信息字符串
     */
    public static String getAllAppInfo()
    {
    	return AppInfoConfig.createAllAppInfo();
    }

    /**
     * desc:方法用于核对xml中的OpenAppId 与配置的AppId 是否一致,不一致时给出提示。
     */
    public void checkXMLOpenAppId()
    {
        try
        {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null)
            {
                Bundle data = appInfo.metaData;
                if (data != null)
                {
                    // 读取meta-data中的OpenAppId
                    if (data.containsKey("OpenAppId"))
                    {
                        // The meta-data value is read as an int and turned into text for the
                        // comparison, so 100 becomes "100"; a value that is not an int reads as 0.
                        String openAppId = "" + data.getInt("OpenAppId");
                        
                        if (!TextUtils.isEmpty(openAppId))
                        {
                            if(!openAppId.equals(AppInfoConfig.getAppId()))
                            {
                                CommonUtil.showWaningToast(SplashAppActivity.this,this.getString(R.string.sdk_openappid_not_same_error));
                            }
                        }
                    }
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Lookup failures are only logged; the splash continues without a warning.
            Logger.error("Failed to load meta-data, NameNotFound: "+ e.getMessage());
        }
        catch (NullPointerException e)
        {
            Logger.error("Failed to load meta-data, NullPointer: "+ e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Tencent.reset();
        Tencent.setContext(SplashAppActivity.this);
        // 在此处需要判断是qzone还是qqhall

        OpenApiSdk.setPlatformFromIntent(getIntent());

        if(OpenApiSdk.isQzone())
        {
            setContentView(R.layout.sdk_splash_qzone);
        }
        else
        {
            setContentView(R.layout.sdk_splash_qqhall);
        }
        
        // 检验xml中的openappid是否一致，不一致时提示
        checkXMLOpenAppId();
        
        // Message 0 fires after 2000 ms and triggers the jump to the main activity.
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-arms only when nothing is pending, so the message sent in onCreate followed by this
        // first onResume does not queue a second jump.
        if (!mHandler.hasMessages(0))
        {
            mHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Cancelling here keeps the jump from firing while another screen is in front.
        mHandler.removeMessages(0);
    }
}
