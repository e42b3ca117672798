/*
 * Static helpers that count and clear two stores through the DAO classes: records kept by
 * RecordDAO and speed-monitor sources kept by MonitorDAO. Each method needs only a Context and
 * hands the storage work to those classes.
 */
package com.tencent.feedback;

import android.content.Context;

import com.tencent.feedback.net.MonitorDAO;
import com.tencent.feedback.net.MonitorTestBean;
import com.tencent.feedback.ua.RecordDAO;

import java.util.List;

public class DBUtils
{
    public static int getRecordNum(Context context)
    {
        return RecordDAO.countRecordNum(context);
    }

    public static void deleteRecords(Context context)
    {
        RecordDAO.deleteRecords(context, null, -1, Long.MAX_VALUE);
    }

    public static int getSMSourceNum(Context context)
    {
        // A null result from the query counts as zero sources.
        List<MonitorTestBean> sources = MonitorDAO.queryMonitorTesSource(context, 1000);
        if (sources != null)
        {
            return sources.size();
        }
        return 0;
    }

    public static void deleteSMSources(Context context)
    {
        MonitorDAO.deleteSpeedMonitorSources(context, -1, Long.MAX_VALUE);
    }

}
