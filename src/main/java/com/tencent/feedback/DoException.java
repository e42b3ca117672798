/*
 * Provokes a StackOverflowError through recursion that has no stopping case.
 */
package com.tencent.feedback;

public class DoException
{
    public void createStackOverFlow()
    {
        createStackOverFlow();
    }

    public void createOOM()
    {
    }
}
