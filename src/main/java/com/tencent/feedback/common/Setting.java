/*
 * Keeps one current, process-wide instance of each of six reporting-settings types in static
 * volatile fields, each seeded with built-in defaults when the class loads. Every settings object
 * has only final fields set in its constructor, so a setting is never edited in place. Instead, an
 * Update overload swaps in a whole new object, and a getter hands back whichever object is
 * current. Callers that keep a returned object keep its old values after an Update, so code that
 * must follow new settings should call the getter again each time. Null passed to an Update is
 * logged and ignored, leaving the previous object in place.
 */
package com.tencent.feedback.common;

/**
 * 控制上报设置
 */
public class Setting {

    /**
     * Defaults by constructor position: store at most 10 records locally, handle up to 10 per pass
     * on wifi and 3 otherwise, and upload at most 10 times a day.
     */
    private static volatile ExceptionSetting mExceptionSetting = new ExceptionSetting(10, 10, 3, 10);

    /**
     * Defaults by position: 50 records per upload, 60000 on wifi and 30000 off wifi as per-upload
     * size limits, 12 records per insert, a 30000 ms insert interval, and 2097152 (2 × 1024 ×
     * 1024) as the daily consumption cap.
     */
    private static volatile CommonRecordSetting mCommonRecordSetting = new CommonRecordSetting(50, 60000, 30000, 12, 30000,
            2097152);
    
    /**
     * Defaults: up to 12 records per real-time upload and a 60000 ms (one minute) interval.
     */
    private static volatile RealTimeRecordSetting mRealTimeRecordSetting = new RealTimeRecordSetting(12, 60000);

    /**
     * Defaults: a database size limit of 60000 and records kept for 7 days.
     */
    private static volatile DBSetting mDBSetting = new DBSetting(60000, 7);

    /**
     * Defaults: query every 28800000 ms (8 hours). Both the query trigger and the upload trigger
     * use a 60000 ms (one minute) idle period and a call-count threshold of 1.
     */
    private static volatile GraySetting mGraySetting = new GraySetting(28800000, 60000, 1, 60000, 1);

    /**
     * Default query interval of 21600000 ms, which is 6 hours.
     */
    private static volatile RQDSetting mRQDSetting = new RQDSetting(21600000);

    /**
     * 获取ExceptionSetting对象
     * 
     * @return ExceptionSetting
     */
    public static ExceptionSetting getExceptionSetting() {

        // The method only reads the volatile field, so the result is whatever object the last
        // Update stored. It is never null, because the field starts non-null and Update rejects
        // null.
        synchronized (mExceptionSetting) {

            return mExceptionSetting;
        }
    }

    /**
     * 获取CommonRecordSetting对象
     * 
     * @return CommonRecordSetting
     */
    public static CommonRecordSetting getCommonRecordSetting() {

        synchronized (mCommonRecordSetting) {

            return mCommonRecordSetting;
        }
    }

    /**
     * 获取mRealTimeRecordSetting对象
     * 
     * @return RealTimeRecordSetting
     */
    public static RealTimeRecordSetting getRealTimeRecordSetting() {

        synchronized (mRealTimeRecordSetting) {

            return mRealTimeRecordSetting;
        }
    }

    /**
     * 获取DBSetting对象
     * 
     * @return DBSetting
     */
    public static DBSetting getDBSetting() {

        synchronized (mDBSetting) {

            return mDBSetting;
        }
    }

    /**
     * 获取GraySetting对象
     * 
     * @return GraySetting
     */
    public static GraySetting getGraySetting() {
        synchronized (mGraySetting) {
            return mGraySetting;
        }
    }

    /**
     * 获取RQDSetting对象
     * 
     * @return RQDSetting
     */
    public static RQDSetting getRQDSetting() {
        synchronized (mRQDSetting) {
            return mRQDSetting;
        }
    }

    /**
     * 更新设置
     * 
     * @param setting
     *            ExceptionSetting
     */
    public static void Update(ExceptionSetting setting) {

        // Logged before the null check, so a null argument still produces a line reading "Update
        // null". None of these settings classes declares toString, so a non-null argument logs in
        // the default class-name@hash form.
        ELog.info("Update " + setting);

        // A null setting is dropped with nothing beyond that log line, keeping the current object
        // and so keeping every getter's result non-null.
        if (setting != null) {

            synchronized (mExceptionSetting) {

                ELog.debug("update ExceptionSetting");
                // Only the reference changes. Readers that already fetched the old object keep its
                // values, while the volatile write lets later getter calls on any thread see the
                // new one.
                mExceptionSetting = setting;
            }
        }
    }

    /**
     * 更新设置
     * 
     * @param setting
     *            CommonSetting
     */
    public static void Update(CommonRecordSetting setting) {

        ELog.info("Update " + setting);

        if (setting != null) {

            synchronized (mCommonRecordSetting) {

                ELog.debug("update CommonSetting");
                // Same whole-object swap as the other overloads, with no field-by-field merge. A
                // caller changing one value must still supply all six, copying the rest from the
                // current object.
                mCommonRecordSetting = setting;
            }
        }
    }
    
    /**
     * 更新设置
     * 
     * @param setting
     *            RealTimeRecordSetting
     */
    public static void Update(RealTimeRecordSetting setting) {

        ELog.info("Update " + setting);

        if (setting != null) {

            synchronized (mRealTimeRecordSetting) {

                ELog.debug("update CommonSetting");
                mRealTimeRecordSetting = setting;
            }
        }
    }

    /**
     * 更新设置
     * 
     * @param setting
     *            DBSetting
     */
    public static void Update(DBSetting setting) {

        ELog.info("Update " + setting);

        if (setting != null) {

            synchronized (mDBSetting) {

                ELog.debug("update mDBSetting");
                mDBSetting = setting;
            }
        }
    }

    /**
     * 更新设置
     * 
     * @param setting
     *            GraySetting
     */
    public static void Update(GraySetting setting) {

        ELog.info("Update " + setting);

        if (setting != null) {

            synchronized (mGraySetting) {

                ELog.debug("update GraySetting");
                mGraySetting = setting;
            }
        }
    }

    /**
     * 更新设置
     * 
     * @param setting
     *            RQDSetting
     */
    public static void Update(RQDSetting setting) {

        ELog.info("Update " + setting);

        if (setting != null) {

            synchronized (mRQDSetting) {

                ELog.debug("update mRQDSetting");
                mRQDSetting = setting;
            }
        }
    }

    /**
     * 
     * 上报设置类
     */
    public static class ExceptionSetting {

        /**
         * 每天最多上传次数
         */
        public final int eupMaxUploadTimesDaily;

        /**
         * 本地最多存储记录条数
         */
        public final int storeMaxNum;

        /**
         * 最多一次处理记录条数，wifi环境
         */
        public final int uploadNum_Wifi;

        /**
         * 最多一次处理记录条数，非wifi环境
         */
        public final int uploadNum_NotWifi;

        /**
         * 构造函数
         * 
         * @param storeMaxNum
         *            本地最多存储记录条数
         * @param uploadNumWifi
         *            最多一次处理记录条数，wifi环境
         * @param uploadNumNotWifi
         *            最多一次处理记录条数，非wifi环境
         * @param eupMaxTimesDaily
         *            每天最多上传次数
         */
        public ExceptionSetting(int storeMaxNum, int uploadNumWifi, int uploadNumNotWifi, int eupMaxTimesDaily) {

            // Parameters run store limit, wifi count, non-wifi count, daily limit, which differs
            // from the order the fields are declared in. Positional calls such as the default (10,
            // 10, 3, 10) must follow this signature, not the field order.
            this.storeMaxNum = storeMaxNum;
            this.uploadNum_Wifi = uploadNumWifi;
            this.uploadNum_NotWifi = uploadNumNotWifi;
            this.eupMaxUploadTimesDaily = eupMaxTimesDaily;
        }
    }

    /**
     * 
     * 上报数据处理类
     */
    public static class CommonRecordSetting {
        /**
         * 每次上报最多记录数
         */
        public final int MaxNumToUpload;

        /**
         * wifi环境下上报最大数据长度
         */
        public final long MaxSizeToUpload_Wifi;

        /**
         * 非wifi环境下上报最大数据长度
         */
        public final long MaxSizeToUpload_NotWifi;

        /**
         * 单条插入最大数据
         */
        public final int MaxNumToInsert;

        /**
         * 最多处理时间间隔，单位：ms
         */
        public final long TimeOutToInsert;

        /**
         * 每日最多消耗的流量数
         */
        public final long MaxDailyConsume;

        /**
         * 构造函数
         * 
         * @param MaxNumToUpload
         *            每次上报最多记录数
         * @param MaxSizeToUploadOnWifi
         *            wifi环境下每次上报最大数据
         * @param MaxSizeToUploadOnNotWifi
         *            非wifi环境下每次上报最大数据
         * @param MaxNumToInsert
         *            一次最多插入记录数
         * @param TimeOutToInsert
         *            最多处理时间间隔，单位：ms
         * @param MaxDailyConsume
         *            最大日流量消耗
         */
        public CommonRecordSetting(int MaxNumToUpload, long MaxSizeToUploadOnWifi, long MaxSizeToUploadOnNotWifi,
                int MaxNumToInsert, long TimeOutToInsert, long MaxDailyConsume) {
            // Assignments run in a different order than the parameters, but each goes to its
            // namesake field. The positional order to follow is records per upload, wifi size,
            // non-wifi size, records per insert, insert interval, daily cap.
            this.MaxNumToInsert = MaxNumToInsert;
            this.MaxNumToUpload = MaxNumToUpload;
            this.MaxSizeToUpload_NotWifi = MaxSizeToUploadOnNotWifi;
            this.MaxSizeToUpload_Wifi = MaxSizeToUploadOnWifi;
            this.TimeOutToInsert = TimeOutToInsert;
            this.MaxDailyConsume = MaxDailyConsume;
        }
    }
    
    /**
     * 
     * 实时上报数据处理类
     */
    public static class RealTimeRecordSetting {
        /**
         * 每次上报最多记录数
         */
        public final int MaxNumToUpload;

        /**
         * 最多处理时间间隔，单位：ms
         */
        public final long TimeOutToUpload;

        /**
         * 构造函数
         * 
         * @param MaxNumToUpload
         *            每次上报最多记录数
         * @param TimeOutToUpload
         *            最多处理时间间隔，单位：ms
         */
        public RealTimeRecordSetting(int MaxNumToUpload, long TimeOutToUpload) {
            // Both values are stored as given with no range check, so a zero or negative count or
            // interval is accepted unchanged.
            this.MaxNumToUpload = MaxNumToUpload;
            this.TimeOutToUpload = TimeOutToUpload;
        }
        
    }

    /**
     * 数据库相关设置
     */
    public static class DBSetting {
        /**
         * 数据库最大值
         */
        public final long DBMaxSize;

        /**
         * 数据保留天数
         */
        public final int DBRecordKeptDays;

        /**
         * 构造函数
         * 
         * @param DBMaxSize
         *            数据库最大值
         * @param DBRecordKeptDays
         *            数据保留天数
         */
        public DBSetting(long DBMaxSize, int DBRecordKeptDays) {

            // The size is a long and the day count an int, so the default call (60000, 7) passes
            // the size first and the number of days second.
            this.DBMaxSize = DBMaxSize;
            this.DBRecordKeptDays = DBRecordKeptDays;
        }
    }

    /**
     * 灰度设置
     */
    public static class GraySetting {
        /**
         * 查询灰度服间隔，单位：ms
         */
        public final long QueryLoopPeriod;

        /**
         * 超出最大间隔未调用则触发查询，单位：ms
         */
        public final long DoQueryMaxCalledPeriod;

        /**
         * 超出最大调用次数触发查询
         */
        public final int DoQueryMaxTimesCalled;

        /**
         * 超出最大未上报间隔触发上报，单位：ms
         */
        public final long DoUploadMaxCalledPeriod;

        /**
         * 超出最大调用次数触发上报
         */
        public final int DoUploadMaxTimesCalled;

        /**
         * 构造函数
         * 
         * @param QueryLoopPeriod
         *            查询灰度服间隔，单位：ms
         * @param DoQueryMaxCalledPeriod
         *            超出最大间隔未调用则触发查询，单位：ms
         * @param DoQueryMaxTimesCalled
         *            超出最大调用次数触发查询
         * @param DoUploadMaxCalledPeriod
         *            超出最大未上报间隔触发上报，单位：ms
         * @param DoUploadMaxTimesCalled
         *            超出最大调用次数触发上报
         */
        public GraySetting(long QueryLoopPeriod, long DoQueryMaxCalledPeriod, int DoQueryMaxTimesCalled,
                long DoUploadMaxCalledPeriod, int DoUploadMaxTimesCalled) {
            // The three periods are longs in milliseconds and the two counts are ints, so
            // positions alternate period, period, count, period, count, as in the default
            // (28800000, 60000, 1, 60000, 1).
            this.QueryLoopPeriod = QueryLoopPeriod;
            this.DoQueryMaxCalledPeriod = DoQueryMaxCalledPeriod;
            this.DoQueryMaxTimesCalled = DoQueryMaxTimesCalled;
            this.DoUploadMaxCalledPeriod = DoUploadMaxCalledPeriod;
            this.DoUploadMaxTimesCalled = DoUploadMaxTimesCalled;
        }
    }

    /**
     * rqd设置
     */
    public static class RQDSetting {
        /**
         * 查询间隔，单位：ms
         */
        public final long QueryLoopPeriod;

        /**
         * 构造函数
         * 
         * @param QueryLoopPeriod
         *            查询间隔，单位：ms
         */
        public RQDSetting(long QueryLoopPeriod) {
            // A single long in milliseconds, stored without validation.
            this.QueryLoopPeriod = QueryLoopPeriod;
        }
    }
}
