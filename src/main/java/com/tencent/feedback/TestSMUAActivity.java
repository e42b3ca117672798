/*
 * Drives a manual test screen for the analytics SDK's user-action and speed-test recording.
 * onCreate first calls doTest to set the debug and test-server flags and start analytics, then
 * ties each of six buttons to one scenario. The four timed scenarios set the switches, clear
 * tables through DBUtils and fire events via UserActionRecord. Each then posts a delayed check
 * that compares a row count with its baseline and shows the verdict in a Toast. The last two
 * buttons drive RecordDAO directly, one with a bulk delete and one with four concurrent threads.
 */
package com.tencent.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.feedback.common.Constants;
import com.tencent.feedback.common.ELog;
import com.tencent.feedback.common.Setting;
import com.tencent.feedback.ua.RecordBean;
import com.tencent.feedback.ua.RecordDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 主动测速和用户操作的测试类
 */
public class TestSMUAActivity extends Activity {

    Button testComUB;
    Button testRealUB;
    Button testSpeedUB;
    Button testCloseB;
    Button testDeleteList;
    Button testPress;

    boolean isUAOpen = false;
    boolean isSpeedM = false;

    File file = new File("/data/data/com.tencent.feedback/");

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.smualayout);

        // doTest runs before any button is wired, so analytics is already enabled, with its
        // switches in a known state, when the first scenario starts.
        doTest();

        testComUB = (Button) findViewById(R.id.comua);
        testComUB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                testCommonUA();
            }

        });

        testRealUB = (Button) findViewById(R.id.realua);
        testRealUB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                testRealTimeUA();
            }

        });

        testSpeedUB = (Button) findViewById(R.id.speed);
        testSpeedUB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                testSpeedMonitor();
            }

        });

        testCloseB = (Button) findViewById(R.id.closeall);
        testCloseB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                testNoSMNoUA();
            }

        });

        testDeleteList = (Button) findViewById(R.id.deletelist);
        
        testDeleteList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                testDeleteAll();
            }

        });
        
        
        testPress = (Button) findViewById(R.id.press);
        testPress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                testThreadPress();
            }

        });
        
    }

    /**
     * The global debug and test-server flags are set before enableAnalytics is called; crash and
     * user-action recording are then turned off so that each scenario chooses its own switches.
     */
    protected void doTest() {
        Constants.IS_DEBUG = true;
        Constants.IS_CORE_DEBUG = true;
        Constants.IS_USETESTSERVER = true;

        Analytics.enableAnalytics(this, "1111", false, Analytics.getDefaultUpload(this));
        Analytics.enableCrashRecord(false);
        Analytics.enableUserActionRecord(false);
        Analytics.enableUserActionRecord(false);

    }

    /**
     * openOrCloseUA and openOrCloseSM wrap the two SDK switches that the timed scenarios set
     * before firing events.
     */
    protected void openOrCloseUA(boolean isOpen) {
        Analytics.enableUserActionRecord(isOpen);

    }

    protected void openOrCloseSM(boolean isOpen) {
        Analytics.enableSpeedRecord(isOpen);
    }

    /**
     * Passes when the record count after the delay differs from the one taken before the event, so
     * any change, up or down, counts as success.
     */
    public void testCommonUA() {

        Toast.makeText(this, "打开用户事件开关，添加一个普通事件，检查数据表中记录是否改动", Toast.LENGTH_SHORT).show();

        openOrCloseUA(true);

        int countBefore = DBUtils.getRecordNum(this);

        // The last argument false marks a common event, unlike the real-time events fired in the
        // other scenarios.
        UserActionRecord.onUserAction("refresh", true, 100, 100, null, false);

        // A common event is cached and written TimeOutToInsert later, so the table is read after that.
        new Handler().postDelayed(() -> {
            // Runs on the UI thread, since the Handler was created in this click callback, so the
            // Toasts are shown from the main thread; the wait is TimeOutToInsert plus a 1000 ms
            // margin.
            int countAfter = DBUtils.getRecordNum(this);

            Toast.makeText(this, "事件前[" + countBefore + "],事件后[" + countAfter + "]", Toast.LENGTH_SHORT).show();

            if (countBefore == countAfter) {
                Toast.makeText(this, "数值没变，事件出错！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "数值变化，应该成功了！", Toast.LENGTH_SHORT).show();
            }
        }, Setting.getCommonRecordSetting().TimeOutToInsert + 1000);

    }

    /**
     * Checks that a real-time event with speed testing off still brings in speed-test sources;
     * passes only when the source count after the delay exceeds the count read right after
     * clearing.
     */
    public void testRealTimeUA() {
        Toast.makeText(this, "打开事件开关，关闭测速开关，删除测速源，添加一个实时事件，等待3分钟后，观察测速源表中是否有记录",
        Toast.LENGTH_SHORT).show();

        openOrCloseUA(true);
        openOrCloseSM(false);

        // Sources are cleared first, so the baseline below starts from an emptied table and a rise
        // points to sources that arrived after this event.
        DBUtils.deleteSMSources(this);

        int sum1 = DBUtils.getSMSourceNum(this);

        Toast.makeText(this, "清除测速源，当前为：" + sum1, Toast.LENGTH_SHORT).show();

        UserActionRecord.onUserAction("login", true, 100, 100, null, true);

        // The count is taken 3 * 60 * 1000 = 180000 ms later on the UI thread, which stays free
        // meanwhile.
        new Handler().postDelayed(() -> {
            int sum2 = DBUtils.getSMSourceNum(this);
            Toast.makeText(this, "实时时间发生3分钟后，应该下发了测试列表，当前" + sum2, Toast.LENGTH_SHORT).show();
            if (sum2 > sum1) {
                Toast.makeText(this, "测试成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "测试失败", Toast.LENGTH_SHORT).show();
            }
        }, 3 * 60 * 1000);

    }

    /**
     * Like testRealTimeUA, but with speed testing on and records cleared too; it waits 4 * 60 *
     * 1000 = 240000 ms and passes only if the record count grew.
     */
    public void testSpeedMonitor() {
        Toast.makeText(this, "打开事件开关，打开测速开关，删除测速源和记录，添加一个实时事件，等待3分钟后，观察测Record表中是否有记录",
        Toast.LENGTH_SHORT).show();

        openOrCloseUA(true);
        openOrCloseSM(true);

        // Sources and records are both cleared, so the count taken next is a fresh baseline.
        DBUtils.deleteSMSources(this);
        DBUtils.deleteRecords(this);

        int sum1 = DBUtils.getRecordNum(this);

        Toast.makeText(this, "清除Record，当前为：" + sum1, Toast.LENGTH_SHORT).show();

        UserActionRecord.onUserAction("login", true, 100, 100, null, true);

        new Handler().postDelayed(() -> {
            int sum2 = DBUtils.getRecordNum(this);
            Toast.makeText(this, "实时时间发生4分钟后，应该下发了测试列表,并且发生了测速，应该有结果了，当前" + sum2, Toast.LENGTH_SHORT).show();
            if (sum2 > sum1) {
                Toast.makeText(this, "测试成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "测试失败", Toast.LENGTH_SHORT).show();
            }
        }, 4 * 60 * 1000);

    }

    /**
     * Inverse check: with both switches off, success means the record count is unchanged after
     * 240000 ms.
     */
    public void testNoSMNoUA() {
        Toast.makeText(this, "关闭测速和用户事件", Toast.LENGTH_SHORT).show();
        openOrCloseUA(false);
        openOrCloseSM(false);

        DBUtils.deleteSMSources(this);
        DBUtils.deleteRecords(this);
        int sum1 = DBUtils.getRecordNum(this);

        Toast.makeText(this, "清除Record，当前为：" + sum1, Toast.LENGTH_SHORT).show();

        // One real-time and one common event are fired, so both paths are exercised while the
        // switches are off.
        UserActionRecord.onUserAction("login", true, 100, 100, null, true);
        UserActionRecord.onUserAction("start", true, 100, 100, null, false);

        new Handler().postDelayed(() -> {
            int sum2 = DBUtils.getRecordNum(this);
            Toast.makeText(this, "开关被关应该无结果，当前" + sum2, Toast.LENGTH_SHORT).show();
            if (sum2 == sum1) {
                Toast.makeText(this, "测试成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "测试失败", Toast.LENGTH_SHORT).show();
            }
        }, 4 * 60 * 1000);
    }
    
    /**
     * Builds 1000 beans that carry only a timestamp taken at creation and hands the whole list to
     * deleteRecordList in one call; no result is read.
     */
    public void testDeleteAll(){
        List<RecordBean> datas = new ArrayList<RecordBean>();
        
        for (int i = 0; i < 1000; i++) {
            RecordBean bean = new RecordBean();
            bean.setTime(new Date().getTime());
            datas.add(bean);
        }
        
        RecordDAO.deleteRecordList(this, datas);
        
    }
    
    
    /**
     * Load test: starts four threads at once that share this Activity as context and hit the
     * record table together; none is joined, so the method returns at once while they keep
     * running.
     */
    public void testThreadPress(){
        
        // First writer: 1000 UA-type records named test0 to test999, one every 200 ms, about 200 s
        // in all.
        new Thread(){
            public void run() {
                
                ELog.info("add1 thread");
                
                for (int i = 0; i < 1000; i++) {
                    RecordBean record = new RecordBean();
                    record.setName("test"+i);
                    record.setType(RecordDAO.RECORD_TYPE_UA);
                    record.setTime(new Date().getTime());
                    RecordDAO.insert(TestSMUAActivity.this, record);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        // An interrupt only prints its stack trace; the loop goes on with the next
                        // record.
                        e.printStackTrace();
                    }
                }
            };
        }.start();
        
        // Second writer, the same as the first, so each name from test0 to test999 is inserted
        // twice while both threads write at the same time.
        new Thread(){
            public void run() {
                
                for (int i = 0; i < 1000; i++) {
                    ELog.info("add2 thread");
                    
                    RecordBean record = new RecordBean();
                    record.setName("test"+i);
                    record.setType(RecordDAO.RECORD_TYPE_UA);
                    record.setTime(new Date().getTime());
                    RecordDAO.insert(TestSMUAActivity.this, record);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
        }.start();
        
        // Deleter: 50 passes two seconds apart, about 100 s, each calling deleteRecords with the
        // current time as its last argument and logging what it returns.
        new Thread(){
            public void run() {
                
                for (int i = 0; i < 50; i++) {
                    ELog.info("detele Thread");
                    
                    ELog.info("detele "+RecordDAO.deleteRecords(TestSMUAActivity.this,null,-1,new Date().getTime()));
                    
                    try {
                        
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                
            };
        }.start();
        
        
        // Counter: logs the record count 100 times two seconds apart, about 200 s, so the logged
        // counts track the table while the other threads insert and delete.
        new Thread(){
            public void run() {
                
                ELog.info("sum Thread");
                
                for (int i = 0; i < 100; i++) {
                    ELog.info("sum:"+RecordDAO.countRecordNum(TestSMUAActivity.this));
                    
                    try {
                        
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                
            };
        }.start();
        
    }
}
