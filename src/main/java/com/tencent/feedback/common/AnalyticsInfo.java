/*
 * Supplies fixed SDK identity strings: the package name, and the build label returned as version.
 */
package com.tencent.feedback.common;

public class AnalyticsInfo {
    private static final String SDK_BuildNum = "testbuildnum";

    public static String getAnalyticsInfo() {
        return "com.tencent.feedback";
    }
    
    public static String getAnalyticsVersion() {
        return SDK_BuildNum;
    }
}
