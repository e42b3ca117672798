/*
 * Shows the test layout and turns on both debug flags in Constants when created, logging creation
 * and destruction through ELog.
 */
package com.tencent.feedback;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.feedback.common.Constants;
import com.tencent.feedback.common.ELog;

public class EmptyActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        ELog.testinfo("#EmptyActivity onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testlayout);

        // These are static, so they stay on for every later reader in the process.
        Constants.IS_DEBUG = true;
        Constants.IS_CORE_DEBUG = true;
    }

    @Override
    protected void onDestroy()
    {
        ELog.testinfo("#EmptyActivity onDestroy");
        super.onDestroy();
    }
}
