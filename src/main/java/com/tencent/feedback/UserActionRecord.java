/*
 * Records user-action events and counters for one module instance and hands them to upload paths.
 * A static singleton owns two record processors and two matching upload-data sources. The
 * processors are common and real-time, and the constructor creates all four disabled.
 * setEnableModule switches them together, and the upload strategy drives it through
 * onUploadStrategyChange. Each event passes through onUserAction, which checks the global power
 * switch, the enabled instance, query completion and today's traffic limit before it builds a
 * RecordBean and routes it to one processor. Lifecycle callbacks purge old records, start an
 * initial upload, post delayed launch and display events, and flush and drop the instance on exit.
 */
package com.tencent.feedback;

import android.content.Context;
import android.util.DisplayMetrics;

import com.tencent.feedback.common.AsyncTaskHandlerAbs;
import com.tencent.feedback.common.CommonInfo;
import com.tencent.feedback.common.Constants;
import com.tencent.feedback.common.DetailUserInfo;
import com.tencent.feedback.common.DeviceInfo;
import com.tencent.feedback.common.ELog;
import com.tencent.feedback.common.NetConsumeUtil;
import com.tencent.feedback.common.NetStateUtil;
import com.tencent.feedback.common.SDKModule;
import com.tencent.feedback.common.Setting;
import com.tencent.feedback.common.Utils;
import com.tencent.feedback.common.strategy.StrategyHolder;
import com.tencent.feedback.common.strategy.UploadStrategyBean;
import com.tencent.feedback.count.CountDAO;
import com.tencent.feedback.count.CountProccessAbs;
import com.tencent.feedback.count.OnUploadCountImp;
import com.tencent.feedback.net.HttpConnUtil;
import com.tencent.feedback.net.OnSpeedMonitorReceivedImp;
import com.tencent.feedback.ua.CommonProcess;
import com.tencent.feedback.ua.CommonRecordUploadDatas;
import com.tencent.feedback.ua.IRecordProcess;
import com.tencent.feedback.ua.RealTimeProcess;
import com.tencent.feedback.ua.RealTimeRecordUploadDatas;
import com.tencent.feedback.ua.RecordBean;
import com.tencent.feedback.ua.RecordDAO;
import com.tencent.feedback.upload.AbstractUploadDatas;
import com.tencent.feedback.upload.UploadHandler;
import com.tencent.feedback.upload.UploadHandlerRQDImp;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserActionRecord extends SDKModule 
{
	/**
	 * Age in days past which onInitByQuery deletes stored records; it becomes 7*24*3600*1000 =
	 * 604800000 ms there.
	 */
	private static final int DAYSAGOSHOULDDELETE = 7;

	/**
	 * 启动事件
	 */
	public static final String AppLaunchedEvent  = "rqd_applaunched";
	
	/**
	 * 退出事件
	 */
	public static final String AppExited = "rqd_appexited";
	
	/**
	 * 显示像素事件
	 */
	public static final String DisplayEvent = "rqd_display";
	
	
	/**
	 * 测试ip测速
	 */
	public static final String TestIpSpeed = "rqd_ipSpeed";
	
	/**
	 * Parameter key under which both speed tests store the tested ip:port or domain string.
	 */
	public static final String IpSpeed_Dest = "A29";
	
	/**
	 * wifi流量
	 */
	public static final String Count_WifiConsumed = "rqd_upload_wifi_consumed";
	
	/**
	 * 非wifi流量
	 */
	public static final String Count_NotWifiConsumed = "rqd_upload_nowifi_consumed";
	
	/**
	 * 超过当日流量控制阈值
	 */
	public static final String Today_ConsumedTooMuch = "rqd_upload_maxdayflow_reached";

	
	/**
	 * Processor for events that are not real-time; replaced on each construction and read by the
	 * static methods under the class lock.
	 */
	private static CommonProcess commonRecorder = null;

	/**
	 * Processor for real-time events; it also receives the daily-limit event from
	 * isConsumeOverControl and is wrapped by realTimeUplaodDatas.
	 */
	protected static RealTimeProcess realTimeRecorder = null;
	
	/**
	 * Upload source for common records; getCommonUploadDatas returns it only while it is enabled
	 * and no required startup query is pending.
	 */
	private static  CommonRecordUploadDatas commonUploadDatas = null;
	
	private static RealTimeRecordUploadDatas realTimeUplaodDatas  = null;
	
	
	/**
	 * Current singleton; read and written under the class lock, and cleared by onAppExited through
	 * setInstance(null).
	 */
	protected static UserActionRecord instance = null;
	
	/**
	 * Whether the daily traffic limit currently allows uploads; because isConsumeOverControl flips
	 * it, the limit event fires only on the change from open to closed.
	 */
	private static boolean isOpenUpload = false; 
	
	/**
	 * Daily traffic ceiling, compared against the sum of wifi and non-wifi consumption; it stays
	 * Long.MAX_VALUE, so no limit applies, until the constructor loads it from the common record
	 * settings.
	 */
	private static long mMaxDailyConsume = Long.MAX_VALUE;
	

	
    /**
     * 获取本模块单例
     * @param context context
     * @param userId 用户id
     * @param isStartAfterQuery 是否构造后查库
     * @param uploadHandler 上传实现
     * @return 本模块单例
     */
    public synchronized static UserActionRecord getInstance(Context context,String userId,boolean isStartAfterQuery,UploadHandler uploadHandler)
    {
    	// Only the first call constructs; later calls return the existing instance and ignore
    	// every argument.
    	if(instance == null)
    	{
    		ELog.info("create UserActionRecord instance");
    		// The constructor already stores itself in instance, so this assignment writes the
    		// same object again.
    		instance = new UserActionRecord(context, userId, isStartAfterQuery, uploadHandler);
    	}
    	return instance;
    }
    
    /**
     * 手动配置Instance，如果以前有则会移除
     * @param uaInstance 本模块单例
     */
    public synchronized static void setInstance(UserActionRecord uaInstance)
    {
    	ELog.info("UserActionRecord setInstance "+uaInstance);
    	
    	// Closing the previous instance before replacing it keeps only one live module; passing
    	// the current instance again skips the close.
    	if(instance!=null && instance != uaInstance)
    	{
    		ELog.info("close old one,to permit no mutiple instances in memory!");
    		instance.closeSDKModule();
    	}
    	
    	instance = uaInstance;
    	
    	ELog.info("UserActionRecord setInstance end");
    }
    
    /**
     * 配置上传实现，需在初始化后调用生效
     * @param upload 上传实现
     */
	public synchronized static void setMyUpload(UploadHandler upload)
    {
		ELog.info("UserActionRecord.setMyUpload() start");
		// Without an instance the handler is dropped, so this has to run after getInstance.
		if(instance == null)
		{
			ELog.error("instance == null , return!");
			return;
		}
		
		instance.setUploadHandler(upload);

		ELog.info("UserActionRecord.setMyUpload() end");
			
    }
	
	
	/**
	 * 获取实现的上传方法
	 * @return 上传方法
	 */
	public synchronized static UploadHandler getMyUpload()
    {
		ELog.debug("UserActionRecord.getMyUpload() start");
		
		if(instance == null)
		{
			ELog.error("instance == null , return!");
			return null;
		}
		
		return instance.getUploadHandler();
			
    }
	
	/**
	 * 获取缺省的上传类
	 * @param context context
	 * @return 上传类
	 */
	public static UploadHandler getDefaultUpload(Context context)
    {
		ELog.debug("UserActionRecord.getDefaultUpload() start");
		
		// Does not touch the singleton, so it works before getInstance has been called.
		return UploadHandlerRQDImp.getInstance(context);
    }
	
    /**
     * 
     * @return true开启
     */
    protected synchronized static boolean isOpenUpload()
    {
    	return isOpenUpload;
    }
    
    /**
     * 设置开启上传
     * @param isOpenUpload true开启
     */
    protected synchronized static void setOpenUpload(boolean isOpenUpload)
    {
    	UserActionRecord.isOpenUpload = isOpenUpload;
    }
    
    /**
     * 是否当日流量耗费过多
     * @param context context
     * @return true为当日流量耗费过多
     */
    protected synchronized static boolean isConsumeOverControl(Context context)
    {
    	boolean result = false;
    	NetConsumeUtil.NetConsumeBean bean = NetConsumeUtil.getTodayConsume(context);
    	// Over the limit when wifi plus non-wifi usage reaches the ceiling: with a ceiling of
    	// 5000, 3000 wifi plus 2000 non-wifi gives 5000 >= 5000 and blocks. A null bean counts as
    	// under the limit.
    	if(bean != null && (bean.notWifiConsume + bean.wifiConsume) >= mMaxDailyConsume)
    	{
    		ELog.error("too much daily Consume , close upload until tomorrow!");
    		// The limit event is recorded only on the first call after crossing, because
    		// isOpenUpload stays false until a later call finds usage back under the ceiling.
    		if(isOpenUpload())
    		{
    			setOpenUpload(false);
        		if(realTimeRecorder != null)
        		{
        			ELog.error("temp close upload , fire error event first");
        			
        			Map<String, String> params = new HashMap<String, String>();
        			params.put("downConsumed", Long.toString(bean.downConsume));
        			params.put("counts", Long.toString(bean.uploadTimes));
        			// Goes straight to the real-time processor instead of onUserAction, which
        			// would refuse it now that the limit is reached; upload bytes travel as size,
        			// with download bytes and upload count as params.
        			realTimeRecorder.processUA(createdRecordBean(Today_ConsumedTooMuch, true, 0, bean.uploadConsume, params));
        		}
    		}
    		result = true;
    	}
    	else
    	{
    		// Any under-limit check reopens uploading, so the block lifts on its own once today's
    		// totals fall below the ceiling.
    		setOpenUpload(true);
    	}
    	
    	return result;
    }
    
    /**
     * 用户使用统计事件
     * @param eventName 事件名
     * @param isSucceed 是否成功
     * @param elapse 时间
     * @param size 大小
     * @param params 其它参数
     * @param isRealTime 是否需要实时上传
     */
    public static void onUserAction(String eventName,boolean isSucceed,long elapse,long size,Map<String, String> params,boolean isRealTime)
    {
    	ELog.debug("UserActionRecord.onUserAction() start");
    	// Checks run in order: global power switch, enabled instance, finished query when startup
    	// waits for one, then the daily traffic limit; any failure drops the event without error.
    	if(Constants.isAllFunctionPowerOff())
        {
        	ELog.debug("UserActionRecord function close");
        	return;
        }
    	
    	IRecordProcess processor = null;
    	// Only the processor choice happens under the class lock; building the bean and processing
    	// it run outside the lock, so other callers are not held up by processing.
    	synchronized(UserActionRecord.class)
    	{
    		if(instance == null || !instance.isEnableModule())
    		{
    			ELog.error("UserActionRecord SDKModule instance == null || !instance.isEnableModule() , return!");
    			return;
    		}
    		
    		if(instance.isStartAfterQuery() && !instance.isQueryFinish())
    		{
    			ELog.info("waiting for query fininsh,so return");
    			return;
    		}
    		
    		// Runs while this thread holds the class lock; isConsumeOverControl is synchronized on
    		// the same class, which the thread simply re-enters.
    		if(isConsumeOverControl(instance.mContext))
    		{
    			ELog.error("isConsumeOverControl");
    			return;
    		}
    		
    		if(isRealTime)
    		{
    			processor = realTimeRecorder;

    		}
    		else
    		{
    			processor = commonRecorder;

    		}
    	}
    	
		if(processor != null)
		{
	        processor.processUA(createdRecordBean(eventName, isSucceed, elapse, size, params));
	    	ELog.debug("UserActionRecord.onUserAction() end");
		}
    }
    
    /**
     * 事件计数记录
     * @param eventName 事件名
     * @param coutValues 计数值
     * @return 是否已计数
     */
    public static boolean onCountUserAction(String eventName,long[] coutValues)
    {
    	if(Constants.isAllFunctionPowerOff())
        {
        	ELog.debug("UserActionRecord function close");
        	return false;
        }
    	
    	CountProccessAbs processor = null;
    	UserActionRecord current = null;
    	synchronized(UserActionRecord.class)
    	{
    		// Only the instance check is locked; current keeps a reference, so the context stays
    		// usable if another thread replaces the singleton meanwhile.
    		if(instance == null || !instance.isEnableModule())
    		{
    			ELog.error("UserActionRecord SDKModule instance == null || !instance.isEnableModule() , return!");
    			return false;
    		}
    		current = instance;
    	}
    	
    	// Blank or whitespace-only names return false; this happens after the enabled check, and
    	// unlike onUserAction no query or traffic check applies to counts.
    	if(eventName == null || eventName.trim().length() <= 0)
    	{
    		ELog.error("eventName == null || eventName.trim().length() <= 0");
    		return false;
    	}
    	
    	processor = CountProccessAbs.getInstance(current.getContext());
    	
		if(processor == null)
		{
			return false;
		}

		// true is returned as soon as count has been called.
		processor.count(eventName, coutValues, false, false);
		return true;

    }
    
    /**
     * 创建用户事件
     * @param eventName
     * @param isSucceed
     * @param elapse
     * @param size
     * @param params
     * @return
     */
    protected static RecordBean createdRecordBean(String eventName,boolean isSucceed,long elapse,long size,Map<String, String> params)
    {

    	UserActionRecord current = null;
    	// Snapshots the singleton under the lock, so the rest of the method works on one instance
    	// without holding the lock.
    	synchronized(UserActionRecord.class)
    	{
    		current = instance;
    	}
    	
    	if(current == null)
    	{
    		ELog.error("instance == null , return!");
    		return null;
    	}
    	
    	if(eventName == null)
    	{
    		return null;
    	}
    	
        CommonInfo info = CommonInfo.getCommonInfo();
        
        if(info == null)
        {
        	ELog.error("CommonInfo have not been Created return null!");
        	return null;
        }
        
        String userid = info.getUserid();
        // Event time is the current time shifted by the server time gap kept in CommonInfo.
        long time = Utils.parseCurrentToServerTime(info.getServerTimeGap());
        String srcIp = info.getGateIP();
        String apn = NetStateUtil.getNetworkName(current.getContext());
        
        
        // Caller params are copied first, so the standard keys written next replace any caller
        // value under the same key: a caller's own isok would be overwritten by isSucceed.
        Map<String, String> map = new HashMap<String, String>();
        if(params != null)
        {
        	map.putAll(params);
        }
        // Concatenating with an empty string turns a null value into the text "null" rather than
        // storing null in the map.
        map.put("A1", "" + userid);
        map.put("apn", "" + apn);
        map.put("srcip", "" + srcIp);
        map.put("isok", "" + isSucceed);
        map.put("elapse", "" + elapse);
        map.put("size", "" + size);
        map.put("A2", "" + info.getImei());
        
        RecordBean bean = new RecordBean();
        bean.setName("" + eventName);
        bean.setTime(time);
        bean.setType(RecordDAO.RECORD_TYPE_UA);
        bean.setValueMap(map);
        return bean;
        
    }
    
    /**
     * 构造一般上传接口
     * @return 上传接口 注意判空
     */
    public synchronized static AbstractUploadDatas getCommonUploadDatas()
    {
    	ELog.info("UserActionRecord.getCommonUploadDatas() start");
    	if(Constants.isAllFunctionPowerOff())
        {
        	ELog.debug("UserActionRecord function close");
        	return null;
        }
    	
    	if(instance == null || !instance.isEnableModule())
		{
			ELog.error("UserActionRecord SDKModule instance == null || !instance.isEnableModule() , return!");
			return null;
		}
    	
    	// Returns null while the source is disabled, which setEnableModule controls, or while a
    	// required startup query is still pending; callers must check for null.
    	if(commonUploadDatas == null || !commonUploadDatas.isEnable())
    	{
    		ELog.debug("commonUploadDatas == null || !commonUploadDatas.isEnable()");
    		return null;
    	}
    	else
    	{
        	if(instance.isStartAfterQuery() && !instance.isQueryFinish())
        	{
        		ELog.debug("waiting for query fininsh,so return");
        		return null;
        	}
        	else
        	{
        		return commonUploadDatas;
        	}
    	}
    }
    
    /**
     * 构造实时上传接口
     * @return 上传接口，注意判空
     */
    public synchronized static AbstractUploadDatas getRealTimeDatas()
    {
    	ELog.info("UserActionRecord.getRealTimeDatas() start");
    	if(Constants.isAllFunctionPowerOff())
        {
        	ELog.debug("UserActionRecord function close");
        	return null;
        }
    	
    	if(instance == null || !instance.isEnableModule())
		{
			ELog.error("UserActionRecord SDKModule instance == null || !instance.isEnableModule() , return!");
			return null;
		}
    	
    	// Same gating as getCommonUploadDatas, applied to the real-time source.
    	if(realTimeUplaodDatas == null || !realTimeUplaodDatas.isEnable())
    	{
    		ELog.debug("realTimeUplaodDatas == null || !realTimeUplaodDatas.isEnable()");
    		return null;
    	}
    	else
    	{
        	if(instance.isStartAfterQuery() && !instance.isQueryFinish())
        	{
        		ELog.info("waiting for query fininsh,so return");
        		return null;
        	}
        	else
        	{
        		return realTimeUplaodDatas;
        	}
    	}
    }
    
    /**
     * 手动执行上传
     */
    public static void doUploadRecentCommonData()
    {
    	ELog.info("UserActionRecord.doUploadRecentCommonData() start");
    	UserActionRecord current = null;
    	synchronized(UserActionRecord.class)
    	{
    		current = instance;
    	}
    	if(current == null || !current.isEnableModule())
		{
			ELog.error("UserActionRecord SDKModule instance == null || !instance.isEnableModule() , return!");
			return;
		}
    	
    	// The traffic check runs here and again in doUploadRecentCommonDataOnSize; the second one
    	// does not refire the limit event because isOpenUpload is already false.
    	if(isConsumeOverControl(current.mContext))
    	{
    		return;
    	}
    	
    	try
    	{
    		// Manual uploads always use the non-wifi size cap, whatever network is active.
    		doUploadRecentCommonDataOnSize(Setting.getCommonRecordSetting().MaxSizeToUpload_NotWifi);
    	}
    	catch(Exception e)
    	{
    		ELog.error("UserActionRecord.doUploadRecentCommonData error");
    		e.printStackTrace();
    	}
    	ELog.info("UserActionRecord.doUploadRecentCommonData() end");
    }
    
    /**
     * 按照一定的上限上传
     * @param maxSize 大小上限
     */
    protected static void doUploadRecentCommonDataOnSize(long maxSize)
    {
    	ELog.info("UserActionRecord.doUploadRecentCommonDataOnSize() start");
    	if(Constants.isAllFunctionPowerOff())
        {
        	ELog.debug("UserActionRecord function close");
        	return;
        }
    	UserActionRecord current = null;
    	synchronized(UserActionRecord.class)
    	{
    		current = instance;
    	}
    	if(current == null || !current.isEnableModule())
		{
			ELog.error("UserActionRecord SDKModule instance == null || !instance.isEnableModule() , return!");
			return;
		}
    	
    	// Waits for the startup query as well; onInitByQuery sets the query flag before posting
    	// its upload, so that upload gets past this check.
    	if(current.isStartAfterQuery() && !current.isQueryFinish())
    	{
    		ELog.info("waiting for query fininsh,so return");
    		return;
    	}
    	
    	if(isConsumeOverControl(current.mContext))
    	{
    		return;
    	}

		UploadHandler uploader =  current.getUploadHandler();
		if(uploader == null)
		{
			ELog.debug("uploader == null return");
			return;
		}

		ELog.debug("get IUpload to start doUpload");
		try
		{
			AbstractUploadDatas uploadDatas = getCommonUploadDatas();
			// Only the common source is uploaded here, and only when it is a
			// CommonRecordUploadDatas, the type that carries a size cap.
			if(uploadDatas != null && CommonRecordUploadDatas.class.isInstance(uploadDatas))
			{
				CommonRecordUploadDatas commonDatas = CommonRecordUploadDatas.class.cast(uploadDatas);
				// Holding the data object's lock keeps the temporary cap away from other code that
				// also locks it. The finally block restores the old cap even if doUpload throws.
				// With a stored cap of 100 and maxSize 300, this upload runs at 300 and the object
				// returns to 100.
				synchronized(commonDatas)
				{
					long backup = commonDatas.getMaxSize();
					commonDatas.setMaxSize(maxSize);
					try
					{
						uploader.doUpload(uploadDatas,null,null);
					}
					finally
					{
						commonDatas.setMaxSize(backup);
					}
				}
			}
		}
		catch(Throwable thr)
		{
			thr.printStackTrace();
			ELog.error("UserActionRecord.doUploadRecentCommonDataOnSize error");
		}
		ELog.debug("UserActionRecord.doUploadRecentCommonDataOnSize() end");
    }
    
    /**
     * 构造方法
     * @param context
     * @param userId
     * @param isStartAfterQuery
     * @param uploadHandler
     */
    protected UserActionRecord(Context context,String userId,boolean isStartAfterQuery,UploadHandler uploadHandler)
    {
    	super(context, userId, isStartAfterQuery, uploadHandler);
    	
    	// Attaches traffic-counting and speed-monitor callbacks to the shared default upload
    	// handler, whichever handler the caller passed in.
    	UploadHandlerRQDImp defaultUploadImp = UploadHandlerRQDImp.getInstance(context);
		if(defaultUploadImp != null)
		{
			defaultUploadImp.setOnUploadConsume(new OnUploadCountImp(context));
			defaultUploadImp.setSpeedMonitorReceived(new OnSpeedMonitorReceivedImp(context));
		}
    	
    	// All four components start disabled, and only setEnableModule turns them on. Building
    	// them under the class lock means readers see either the old set or the new one.
    	synchronized(UserActionRecord.class)
    	{
    		commonRecorder = new CommonProcess(context);
        	commonRecorder.setEnable(false);
        	commonUploadDatas = new CommonRecordUploadDatas(context);
        	commonUploadDatas.setEnable(false);
        	
        	realTimeRecorder = new RealTimeProcess(context);
        	realTimeRecorder.setEnable(false);
        	realTimeUplaodDatas = new RealTimeRecordUploadDatas(context,realTimeRecorder);
        	realTimeUplaodDatas.setEnable(false);
        	
        	mMaxDailyConsume = Setting.getCommonRecordSetting().MaxDailyConsume;
        	
        	// Publishes this object as the singleton and replaces any earlier one without closing
        	// it; setInstance is the path that closes the old instance.
        	instance = this;
    	}
    }
    
	public void setIsUserActionOpen(boolean isOpen)
	{
    	ELog.info("setIsUserActionOpen start!");
    	if(Constants.isAllFunctionPowerOff())
        {
        	ELog.debug("Analytics function close");
        	return;
        }
    	if(mContext == null)
    	{
    		ELog.error("mContext == null ,return");
    		return;
    	}
    	
    	ELog.info("user action :" + isOpen);
    	
    	// Stores the user-side switch in the persisted upload strategy; onUploadStrategyChange
    	// enables the module only when both this user switch and the server switch are on.
    	StrategyHolder holder = StrategyHolder.getStrategyHolder(mContext);
    	
    	UploadStrategyBean bean = holder.getUploadStrategy(mContext);
    	
    	bean.setUserEventUserOpen(isOpen);
    	
    	holder.updateUploadStrategyBean(mContext, bean);
    	
    	ELog.info("setIsUserActionOpen end!");
    	
    	
	}
    
    @Override
    public void setEnableModule(boolean isEnableModule)
    {
    	super.setEnableModule(isEnableModule);
    	// Keeps the four components in step with the module flag; the constructor has already
    	// created all four fields.
    	synchronized(UserActionRecord.class)
    	{
    		commonRecorder.setEnable(isEnableModule);
        	realTimeRecorder.setEnable(isEnableModule);
    		commonUploadDatas.setEnable(isEnableModule);
    		realTimeUplaodDatas.setEnable(isEnableModule);
    	}

    }
    
    @Override
    public void onUploadStrategyChange(UploadStrategyBean bean)
    {
    	super.onUploadStrategyChange(bean);
    	ELog.debug("UserActionRecord.onUploadStrategyChange() start");
    	if(bean != null)
    	{
    		// Both switches must be on: server on and user off gives false, which disables
    		// recording and both upload sources. A null bean leaves the state unchanged.
    		boolean fixUserActionRecord = bean.isUserEventServerOpen() && bean.isUserEventUserOpen();
    		ELog.debug("fixUserActionRecord :"+ fixUserActionRecord);
    		this.setEnableModule(fixUserActionRecord);
    		
    		ELog.debug("UserActionRecord.onUploadStrategyChange() end");
    	}
    }
    
    @Override
    public void onInitByQuery()
    {
    	super.onInitByQuery();

    	ELog.debug("UserActionRecord.onInitByQuery() start");

    	// Marks the query as done first, so the methods gated on isQueryFinish stop returning
    	// early, including the upload posted below.
    	this.setQueryFinish(true);

    	if(mContext == null)
    	{
    		ELog.error("mContext == null!, return");
    		return;
    	}

    	CommonInfo info = CommonInfo.getCommonInfo();

    	if(info == null)
    	{
    		ELog.error("info == null!, return");
    		return;
    	}
    	
    	// Cutoff is seven days before the server-adjusted now, 604800000 ms back; records up to
    	// that time are deleted.
    	long delEndDate = Utils.parseCurrentToServerTime(info.getServerTimeGap()) - DAYSAGOSHOULDDELETE*24*3600*1000;
    	
    	int delSum = RecordDAO.deleteRecords(mContext, null, -1, delEndDate);
    	
    	ELog.debug("del old sum:"+ delSum);


    	ELog.info("init common upload start!");

    	// The first upload runs on the shared async handler, so this callback returns without
    	// waiting for the network.
    	AsyncTaskHandlerAbs.getDefault().postANomalTask(new Runnable(){

			@Override
			public void run()
			{
				try
				{
					// On wifi the wifi size cap from the common record settings applies; otherwise
					// the non-wifi cap applies.
					if(NetStateUtil.isOnWifi(mContext))
					{
						ELog.debug("RQD_UAInitUPThread on wifi double");
						UserActionRecord.doUploadRecentCommonDataOnSize(Setting.getCommonRecordSetting().MaxSizeToUpload_Wifi);
					}
					else
					{
						ELog.debug("RQD_UAInitUPThread on notwifi");
						UserActionRecord.doUploadRecentCommonDataOnSize(Setting.getCommonRecordSetting().MaxSizeToUpload_NotWifi);
					}
				}
				catch(Throwable ex)
				{
					ELog.error("RQD_UAInitUPThread error");
					ex.printStackTrace();
					return;
				}
				
			}
    		
    	});
    	
    }
    
    @Override
    public void onLocalVersionChanged(String oldVersion,String newVersion)
    {
    	super.onLocalVersionChanged(oldVersion,newVersion);
    	
    	ELog.info("UserActionRecord.onLocalVersionChanged from "+ oldVersion +" to " + newVersion);
    	
    	if(mContext == null)
    	{
    		ELog.error("mContext == null!, return");
    		return;
    	}
    	
    	//清除本地数据库中的记录
    	ELog.debug("deleted old UserRecord");
    	
    	
    	try
    	{
    		// Passing the current device time as the end date clears every stored record up to
    		// now. Unlike onInitByQuery, this cutoff is not adjusted for the server gap.
    		ELog.debug("deleted UserRecord :"+ RecordDAO.deleteRecords(mContext, null, -1, new Date().getTime()));
    	}
    	catch(Throwable thr)
    	{
    		ELog.error("deleted old userRecord Error error");
    		thr.printStackTrace();
    	}
    	
    	ELog.debug("deleted old count bean");
    	
    	// The count processor singleton is dropped before the count table is cleared and is
    	// created again afterwards, so the new processor starts from the emptied storage.
    	CountProccessAbs.setInstance(null);
    	
    	try
    	{
    		ELog.debug("deleted countbean :"+ CountDAO.deleteCounts(mContext));
    	}
    	catch(Throwable thr)
    	{
    		ELog.error("deleted old userRecord Error error");
    		thr.printStackTrace();
    	}
    	
    	ELog.debug("recreate countprocess");
    	CountProccessAbs.getInstance(mContext);
        
    	ELog.info("UserActionRecord.onLocalVersionChanged end");
    	
//    	上报分辩率
    	final DisplayMetrics display = DeviceInfo.getDisplayMetrics(mContext);
		// The display event is posted five seconds later through onUserAction on the common path,
		// so the enabled, query and traffic checks apply when it runs.
		if (display != null)
        {
			ELog.info("UserActionRecord onAppLauched start insert DisplayEvent");
			
			Runnable insertDisplayEvent = new Runnable(){

				@Override
				public void run()
				{
					 Map<String, String> map = new HashMap<String, String>();
	                    map.put("density", "" + display.density);
	                    map.put("widthPixels", "" + display.widthPixels);
	                    map.put("heightPixels", "" + display.heightPixels);
	                    map.put("scaledDensity", "" + display.scaledDensity);
	                    map.put("xdpi", "" + display.xdpi);
	                    map.put("ydpi", "" + display.ydpi);

	                    onUserAction(DisplayEvent, true, 0, 0, map, false);
				}
				
			};
			AsyncTaskHandlerAbs.getDefault().postANomalTaskDelay(insertDisplayEvent,5000);
        }
    }
    
    @Override
    public void onAppLauched(Context context)
    {
    	super.onAppLauched(context);
    	
    	// Posted with a five-second delay, so the enabled check happens when the task runs, not at
    	// launch. If CommonInfo or the detailed user info is missing, the event is dropped.
    	Runnable insertAppLaunchedEvent = new Runnable(){

			@Override
			public void run()
			{
				if(isEnableModule())
				{
					ELog.info("UserActionRecord create launched event");
					CommonInfo info = CommonInfo.getCommonInfo();
					
					if(info == null)
					{
						ELog.warn("launched even common info == null?,return");
						return;
					}
					
					DetailUserInfo userInfo = info.getDetailUserInfo();
					if(userInfo == null)
					{
						ELog.warn("launched even common userInfo == null?,return");
						return;
					}
					
					 Map<String, String> userDetail = new HashMap<String, String>();
                     userDetail.put("A23", userInfo.getChannel());
                     userDetail.put("A9", userInfo.getBrand());
                     userDetail.put("A10", userInfo.getModel());
                     userDetail.put("A17", userInfo.getResolution());
                     userDetail.put("A16", userInfo.getCpu());
                     userDetail.put("A18", userInfo.getGpu());
                     userDetail.put("A14", userInfo.getRomSize());
                     userDetail.put("A15", userInfo.getRamSize());
                     userDetail.put("A13", userInfo.getSensor());

                     userDetail.put("A1", info.getUserid());
                     userDetail.put("A2", userInfo.getImei());
                     userDetail.put("A4", userInfo.getImsi());
                     userDetail.put("A7", userInfo.getAndroidId());

                     userDetail.put("A11", userInfo.getCountry());
                     userDetail.put("A12", userInfo.getLanguage());
                     userDetail.put("A20", userInfo.getMac());
                     
                     // createdRecordBean writes A1 and A2 itself, so the values put here under
                     // those keys are overwritten. The event takes the real-time path with the
                     // usual gating.
                     onUserAction(AppLaunchedEvent, true, 0, 0, userDetail, true);
                     ELog.info("UserActionRecord insert launched event");
				}
			}
    	};
    	
    	AsyncTaskHandlerAbs.getDefault().postANomalTaskDelay(insertAppLaunchedEvent, 5000);
    	ELog.info("UserActionRecord onAppLauched end");
    }
    
    @Override
    public void onAppExited(Context context)
    {
    	ELog.info("UserActionRecord onAppExited start");
    	
    	if(isEnableModule())
    	{
     		// Disabling first makes onUserAction and the upload getters return early while the
     		// processors are being closed.
     		setEnableModule(false);
    		
     		ELog.info("onAppExited , start to do sync event to db");
    		
	    	synchronized (UserActionRecord.class)
	    	{
	    		if(commonRecorder != null)
	    		{
	    			commonRecorder.close();
	    		}
	    		
	    		if(realTimeRecorder != null)
	    		{
	    			realTimeRecorder.close();
	    		}
	    	}
	    	
	    	ELog.info("onAppExited , end to do sync event to db");
    		
    		ELog.info("UserActionRecord insert app exit event");
    		// The exit event is inserted directly through RecordDAO, because the module is now
    		// disabled and onUserAction would drop it.
    		RecordBean bean = UserActionRecord.createdRecordBean(AppExited, true, 0, 0, null);
    		RecordDAO.insert(context, bean);
    		
    		ELog.info("onAppExited , sync countbean to db");
    		CountProccessAbs process = CountProccessAbs.getInstance(null);
    		if(process != null)
    		{
    			process.stopProcess();
    		}
    	}
    	
    	ELog.info("UserActionRecord onAppExited end");
    	super.onAppExited(context);
    	
    	// setInstance(null) calls closeSDKModule on this instance and then clears the singleton,
    	// so every static entry point returns early until getInstance builds a new one.
    	setInstance(null);
    }
    
    /**
     * 测试多个Ip+Port的网速，生成网速事件，操作异步进行
     * @param ipList ip+port 的串列表
     */
    public static void testSpeedIp(List<String> ipList)
    {
    	ELog.info("testSpeedIp start");
    	if(Constants.isAllFunctionPowerOff())
        {
        	ELog.debug("UserActionRecord function close");
        	return;
        }
    	
    	synchronized(UserActionRecord.class)
    	{
    		if(instance == null || !instance.isEnableModule())
    		{
    			ELog.error("UserActionRecord SDKModule instance == null || !instance.isEnableModule() , return!");
    			return;
    		}
    	}
    	
    	// Null or empty lists stop here; copying the list into an array keeps later changes to the
    	// list out of the posted task.
    	if(ipList == null || ipList.size() <= 0)
    	{
    		ELog.warn("ipList == null || ipList.size() <= 0");
    		return;
    	}
    	
    	final String[] ipArray = ipList.toArray(new String[0]);
    	
    	Runnable runTest = new Runnable(){

			@Override
			public void run()
			{
				if(ipArray != null)
				{
					ELog.debug("start to ip test:");
					
					for(String ip:ipArray)
					{
						ELog.debug("ip:" + ip);
						
						long elapse = -1;
						
						try
						{
							String[] spArrays = ip.split(":");
							// Only entries with exactly one colon are timed: host:80 splits into
							// two parts, while a bare host or an address with more colons keeps
							// elapse at -1.
							if(spArrays != null && spArrays.length == 2)
							{
								// A non-numeric port throws NumberFormatException, which the catch
								// below absorbs, leaving elapse at -1.
								elapse = HttpConnUtil.getSocketConnectionTime(spArrays[0], Integer.parseInt(spArrays[1]));
							}
							else
							{
								ELog.warn("ip wrong format ,not ip:port " + ip);
							}
							
						}
						catch(Throwable thr)
						{
							thr.printStackTrace();
						}
						ELog.debug("elapse:" + elapse);
						
						Map<String, String> map = new HashMap<String, String>(1);
						map.put(IpSpeed_Dest, ip);
						
						// Each entry produces one real-time event, and success means elapse > 0,
						// so failed or zero timings are recorded as unsuccessful along with their
						// raw elapse.
						UserActionRecord
								.onUserAction(TestIpSpeed, elapse > 0, elapse, 0, map, true);
					}
				}
			}
    		
    	};
    	
    	ELog.info("post the test task");
    	
    	AsyncTaskHandlerAbs.getDefault().postANomalTask(runTest);
    }
    
    /**
     * 测试多个域名的网速，生成网速事件，操作异步进行
     * @param dnsList 域名列表
     */
    public static void testSpeedDomain(List<String> dnsList)
    {
    	ELog.info("testSpeedDomain start");
    	if(Constants.isAllFunctionPowerOff())
        {
        	ELog.debug("UserActionRecord function close");
        	return;
        }
    	
    	synchronized(UserActionRecord.class)
    	{
    		if(instance == null || !instance.isEnableModule())
    		{
    			ELog.error("UserActionRecord SDKModule instance == null || !instance.isEnableModule() , return!");
    			return;
    		}
    	}
    	
    	if(dnsList == null || dnsList.size() <= 0)
    	{
    		ELog.warn("dnsList == null || dnsList.size() <= 0");
    		return;
    	}
    	
    	final String[] dnsArray = dnsList.toArray(new String[0]);
    	
    	Runnable runTest = new Runnable(){

			@Override
			public void run()
			{
				if(dnsArray != null)
				{
					ELog.debug("start domain test:");
					
					for(String dns:dnsArray)
					{
						ELog.debug("dns:" + dns);

						// Uses the total of the request timing for each domain and reports it
						// under the same event name and key as the IP test, so both kinds of
						// result arrive as TestIpSpeed events.
						long elapse = HttpConnUtil.getRequestElapse(dns).getTotalSum();
						
						ELog.debug("elapse:" + elapse);
						
						Map<String, String> map = new HashMap<String, String>(1);
						map.put(IpSpeed_Dest, dns);
						
						UserActionRecord
								.onUserAction(TestIpSpeed, elapse > 0, elapse, 0, map, true);
					}
				}
			}
    		
    	};
    	
    	ELog.info("post the test task");
    	
    	AsyncTaskHandlerAbs.getDefault().postANomalTask(runTest);
    	
    }

}
