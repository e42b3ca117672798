/*
 * Raises an ArithmeticException from a division by zero after recursing from 10 down to 0, so the
 * stack trace holds eleven doCrashInLooper frames under crash.
 */
package com.tencent.feedback;

import android.util.Log;

import com.tencent.feedback.common.ELog;

/**
 * 模拟异常和Crash
 * 
 */
public class ExceptionHappen
{
    public void crash()
    {
        ELog.debug("crash");
        doCrashInLooper(10);
    }

    protected void doCrashInLooper(int count)
    {
        if (count <= 0)
        {
            int a = 1 / 0;
            Log.i(ELog.TAG, "" + a);
        }
        else
        {
            doCrashInLooper(count - 1);
        }
    }

}
