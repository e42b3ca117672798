/*
 * Test screen for the analytics library, where buttons initialise it, record user actions and
 * request uploads, and key presses reach some of the same calls or throw deliberate errors. Both
 * init buttons delete the database before enabling the library, so records start from an empty
 * store. The two init paths differ only in the IS_USETESTSERVER flag they set. onCreate also
 * builds a WebView view with two toast buttons that loads Constants.DEMO_WEB_URL.
 */
package com.tencent.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.feedback.common.CommonInfo;
import com.tencent.feedback.common.Constants;
import com.tencent.feedback.common.ELog;
import com.tencent.feedback.common.Setting;
import com.tencent.feedback.common.db.DBOpenHelper;

public class MainActivity extends Activity
{

    /**
     * Each button stays null until initButton looks it up in the main layout during onCreate.
     */
    Button      initrqdf            = null;
    Button      initrqd             = null;
    Button      createeup           = null;

    Button      uploadeup           = null;
    Button      maxinsert           = null;                              // 拼满common缓存
    Button      cominsert           = null;
    Button      comupload           = null;

    Button      realtimeupload      = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Must follow setContentView, because findViewById searches the content set there and
        // would otherwise return null for every button.
        initButton();

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent, so this view is not attached to the activity's own layout.
        View view = inflater.inflate(R.layout.webviewlayout, null);

        WebView mWebView = (WebView) view.findViewById(R.id.webview);
        view.findViewById(R.id.button_left).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                Toast.makeText(MainActivity.this, "点击了左按钮", Toast.LENGTH_LONG).show();
            }
        });
        view.findViewById(R.id.button_right).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                Toast.makeText(MainActivity.this, "点击了右按钮", Toast.LENGTH_LONG).show();
            }
        });
        // JavaScript and built-in zoom are enabled before the page starts loading.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.loadUrl(Constants.DEMO_WEB_URL);
        mWebView.setWebViewClient(new WebViewClient(){
            // Loading the URL in the same view and returning true keeps link navigation inside
            // this WebView instead of passing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
              view.loadUrl(url);
              return true;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // With cancelable false, back presses and outside taps would not dismiss a dialog built
        // from this builder.
        builder.setCancelable(false);
    }

    /**
     * Initialises the library with the same steps as doInitRQD, except that IS_USETESTSERVER is
     * set to false.
     */
    private void doInitRQDF()
    {
        // Removing the database first means record counts for this run start at zero.
        deleteDatabase(DBOpenHelper.DB_NAME);
        Log.i(ELog.TAG, "init");
        // 设置是否打开调试模式
        Constants.IS_DEBUG = true;
        Constants.IS_CORE_DEBUG = true;
        Constants.IS_ZHUANTEST = false;
        // This is the only line that differs from doInitRQD.
        Constants.IS_USETESTSERVER = false;
        CommonInfo.createCommonInfo(this, "userid", null);
        CommonInfo.getCommonInfo().setProductId("com.tencent.qqphoto_1");
        // 启动eup模块
        Analytics.enableAnalytics(this, "test", true, Analytics.getDefaultUpload(this));
        // The three record types are switched on only after enableAnalytics has run.
        Analytics.enableCrashRecord(true);
        Analytics.enableSpeedRecord(true);
        Analytics.enableUserActionRecord(true);
    }

    private void doInitRQD()
    {
        deleteDatabase(DBOpenHelper.DB_NAME);
        Log.i(ELog.TAG, "init");
        // 设置是否打开调试模式
        Constants.IS_DEBUG = true;
        Constants.IS_CORE_DEBUG = true;
        Constants.IS_ZHUANTEST = false;
        // Set to true here, unlike doInitRQDF, which sets it to false.
        Constants.IS_USETESTSERVER = true;
        CommonInfo.createCommonInfo(this, "userid", null);
        CommonInfo.getCommonInfo().setProductId("com.tencent.qqphoto_1");
        // 启动eup模块
        Analytics.enableAnalytics(this, "test", true, Analytics.getDefaultUpload(this));

        Analytics.enableCrashRecord(true);
        Analytics.enableSpeedRecord(true);
        Analytics.enableUserActionRecord(true);
    }

    private void initButton()
    {

        /**
         * 初始化
         */
        initrqdf = (Button) findViewById(R.id.initrqdf);
        initrqdf.setOnClickListener(new View.OnClickListener() { // 建立监听

                    public void onClick(View v)
                    {
                        doInitRQDF();
                    }
                });
        initrqd = (Button) findViewById(R.id.initrqd);
        initrqd.setOnClickListener(new View.OnClickListener() { // 建立监听

                    public void onClick(View v)
                    {
                        doInitRQD();
                    }
                });

        uploadeup = (Button) findViewById(R.id.uploadeup);
        uploadeup.setOnClickListener(new View.OnClickListener() { // 建立监听

            public void onClick(View v)
            {
                // Sends a synthetic U key-down event through this activity's onKeyDown, so the
                // button and the key share one handler.
                MainActivity.this.onKeyDown(KeyEvent.KEYCODE_U, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_U));
            }
        });

        /**
         * 测试配置量上报
         */
        maxinsert = (Button) findViewById(R.id.maxinsert);
        maxinsert.setOnClickListener(new View.OnClickListener() { // 建立监听

            public void onClick(View v)
            {
                // Inserts MaxNumToInsert non-real-time actions (last argument false), 200 ms
                // apart; a value of 50 keeps this loop sleeping for about 10 s on the thread that
                // delivers the click.
                for (int i = 0; i < Setting.getCommonRecordSetting().MaxNumToInsert; i++)
                {
                    UserActionRecord.onUserAction("test", true, 111, 11111, null, false);
                    try
                    {
                        Thread.sleep(200);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt is only printed, and the loop goes on with the next insert.
                        e.printStackTrace();
                    }
                }
            }
        });
        cominsert = (Button) findViewById(R.id.cominsert);
        cominsert.setOnClickListener(new View.OnClickListener() { // 建立监听

                    public void onClick(View v)
                    {
                        // Records a single action with the same arguments as one pass of the
                        // maxinsert loop.
                        UserActionRecord.onUserAction("test", true, 111, 11111, null, false);
                    }
                });
        /**
         * 测试配置量上报
         */
        comupload = (Button) findViewById(R.id.comupload);
        comupload.setOnClickListener(new View.OnClickListener() { // 建立监听

                    public void onClick(View v)
                    {
                        // The same upload call that the N key triggers in onKeyDown.
                        UserActionRecord.doUploadRecentCommonData();
                    }
                });

        /**
         * 实时上报
         */
        realtimeupload = (Button) findViewById(R.id.realtimeupload);
        realtimeupload.setOnClickListener(new View.OnClickListener() { // 建立监听

            public void onClick(View v)
            {
                // Uses MaxNumToUpload from the real-time setting and passes true as the last
                // argument, the only difference from the maxinsert call; a value of 10 spends
                // about 2 s sleeping.
                for (int i = 0; i < Setting.getRealTimeRecordSetting().MaxNumToUpload; i++)
                {
                    UserActionRecord.onUserAction("test", true, 111, 11111, null, true);
                    try
                    {
                        Thread.sleep(200);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Maps K, O, S and N to test actions and reports them as handled; every other key goes to the
     * default Activity handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isCaughtKey = false;
        if (keyCode == KeyEvent.KEYCODE_K)
        {
            Log.i(ELog.TAG, "test catch StackOverF");
            UserActionRecord.onUserAction("test", true, 10, 100, null, false);
            isCaughtKey = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_O)
        {
            Log.i(ELog.TAG, "test catch OOM");
            DoException ce = new DoException();
            ce.createOOM();
            isCaughtKey = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_S)
        {
            Log.i(ELog.TAG, "test catch StackOverF");
            DoException ce = new DoException();
            // createStackOverFlow never returns, so the error propagates out of onKeyDown before
            // isCaughtKey is set.
            ce.createStackOverFlow();
            isCaughtKey = true;
        }

        else if (keyCode == KeyEvent.KEYCODE_N)
        {
            Log.i(ELog.TAG, "test doUploadRecentCommonData");
            UserActionRecord.doUploadRecentCommonData();
            isCaughtKey = true;
        }

        // Returning true marks the key as consumed, so the default handling does not also run;
        // unmatched keys keep standard behaviour such as Back.
        if (isCaughtKey)
        {
            return isCaughtKey;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

}
