/*
 * Throws a NullPointerException on demand so crash capture can be exercised.
 */
package com.tencent.feedback;

/**
 * 模拟crash 类
 * 
 */
public class CrashCreator
{
    public void doCrash()
    {
        crash();
    }

    void crash()
    {
        throw new NullPointerException("testing!");
    }
}
