/*
 * Holds shared settings and protocol codes as public static fields: storage paths and date
 * patterns, file server and message broker endpoints, HTTP status and method codes, compression,
 * encryption and platform type codes, request and response command numbers, and default upload
 * strategy values. All fields are final except B_RETRY_LOCAL, which starts false and can be
 * changed at run time by any code that sees this class.
 */
package mqq.sdet.util;

public class Constant {

	/**
	 * 启动vm后，存放异常文件和监控数据的文件夹
	 */
	public static final String FILE_BASE_PATH = "/data/EXCEPTION_DATA";
	/**
	 * 当前是在哪一天
	 */
	public static final String DAY_DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * 默认显示时间的字符格式
	 */
	public static final String SIMPLE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * 本地文件中写入日志的固定名称
	 */
	public static final String LOG_LOCAL = "local";
	public static final String LOG_WORK = "work";
	public static final String LOG_DATA = "data";
	/**
	 * 文件服务器的URL路径
	 */
	public static final String file_url = "http://10.137.149.226:8866/fms";
	/**
	 * 请求ID
	 */
	public static final int REQUEST_ID = 1;
	
	/**
	 * Primitive and String fields given literal values are compile-time constants, so they are
	 * copied into the classes that use them; changing one means recompiling those classes as well.
	 */
	public static final String SERVER_NAME = "uploadServer";
	public static final String FUN_NAME = "analytics";
	public static final String KEY_REQUEST_DETAIL = "detail";
	/**
	 * HTTP的状态类型
	 */
	public static final int HTTP_OK = 200;
	/**
	 * HTTP_2XX holds 204 alone, so comparing a status with it matches only that code and not the
	 * whole 2xx range.
	 */
	public static final int HTTP_2XX = 204;
	public static final int HTTP_REDIRECT = 302;
	public static final int HTTP_NOT_FOUND = 404;
	
	/**
	 * 日志文件类型
	 */
	public static final int EXCEPTION_FILE_TYPE = 0; //异常无法移除的日志文件
	/**
	 * http 的类型
	 */
	public static final int HTTP_POST = 1;
	public static final int HTTP_GET = 2;
	public static final int HTTP_HEAD = 3;
	public static final int HTTP_PUT = 4;
	public static final int HTTP_DELETE = 5;
	
	/**
	 * 升级延迟时间
	 */
	public static final int AUTO_UPDATE_STRATEGY_TIME = 3600; //秒
	
	/**
	 * 压缩类型
	 */
	public static final byte TYPE_COMPRESS_ZIP = 1;
	/**
	 * Compression and encryption types both use -1 for none, so a zero byte matches neither a real
	 * type nor the none value.
	 */
	public static final byte TYPE_COMPRESS_GZIP = 2;
	public static final byte TYPE_COMPRESS_NONE = -1;
	
	/**
	 * EncryFactory switches on these codes and has a case only for TYPE_ENCRY_DES, so
	 * TYPE_ENCRY_SAX and TYPE_ENCRY_NONE both get null from it.
	 */
	public static final byte TYPE_ENCRY_DES = 1;
	public static final byte TYPE_ENCRY_SAX = 2;
	public static final byte TYPE_ENCRY_NONE = -1;
	
	public static boolean B_RETRY_LOCAL = false;
	
	// cmd
	public static final int CMD_REQUEST_QUERY = 0;
	public static final int CMD_REQUEST_UPLOAD_USER_EVENT = 1;
	public static final int CMD_REQUEST_UPLOAD_SPEEDMONITOR = 2;
	public static final int CMD_REQUEST_UPLOAD_EXCEPTIONREPORT = 3;
	public static final int CMD_REQUEST_UPLOAD_MIX = 4;
	public static final int CMD_REQUEST_QUERY_SPEED_MONITOR = 5;
	public static final int CMD_REQUEST_QUERY_UPLOAD_STRATEGY = 6;
	public static final int CMD_REQUEST_QUERY_SECURITY_STRATEGY = 7;
	public static final int CMD_REQUEST_QUERY_GRAY_STRATEGY = 8;
	
	public static final int CMD_REQUEST_UPLOAD_USER_AGREEMENT = 9;
	public static final int CMD_REQUEST_UPLOAD_USER_FEEDBACK = 10;
	public static final int CMD_REQUEST_UPLOAD_USER_EVENT_REALTIME = 11;
	
	
	//平台 type
	public static final byte PLATFORM_UNKNOW = -1;
	public static final byte PLATFORM_ANDROID = 1;
	public static final byte PLATFORM_IPHONE = 2;
	
	
	//应答码 type
	public static final byte RESULT_OK = 0;
	public static final byte RESULT_ERROR = -1;
	public static final byte RESULT_ERROR_INTERNAL = -2; 
	
	/**
	 * A response code can differ from the code of its request: the upload strategy query sends 6
	 * but its response is 8, and the gray strategy query sends 8 but its response is 11.
	 */
	public static final int CMD_RESPONSE_NO_DATA = 0; 
	public static final int CMD_RESPONSE_SECURITY_STRATEGY = 7; //安全策略
	public static final int CMD_RESPONSE_UPLOAD_STRATEGY = 8; //上报策略
	public static final int CMD_RESPONSE_SPEEDMONITOR_STRATEGY = 9; //上测速策略
	public static final int CMD_RESPONSE_ALL_STRATEGY = 10; //所有策略
	public static final int CMD_RESPONSE_GRAY_STRATEGY = 11; //灰度化策略
	
	
	//上测速策略
	public static final int TYPE_IP_SPEED_MONITOR = 1;
	public static final int TYPE_DOMAIN_SPEED_MONITOR = 2;
	
	//安全策略有关的
	public static final String SECURITY_STRATEGY_DEFAULT_ENCRY_KEY = "CHANGEME";
	public static final String SECURITY_STRATEGY_DEFAULT_PUBLIC_ENCRY_KEY = "CHANGEPK";
	
	
	//文件服务器有关的
	public static final String file_host = "10.137.149.226";
    /**
     * The proxy port 0 and the null proxy IP go with the host and port above; because file_proxyIp
     * is null, it is not a compile-time constant and is not copied into other classes.
     */
    public static final int file_port = 8866;
    public static final int file_proxyPort = 0;
    public static final String file_proxyIp = null;
    
  //ActiveMQ的路由地址
    public static final String DEFAULT_AMQ_SERVER = "tcp://10.166.128.220:8090,tcp://10.166.128.220:8090"; 
    
	//ActiveMQ异常上报的主题名称
    public static final String AMQ_CRASH_TOPIC = "VirtualTopic.ExceptionReport";
    
    
	//上传策略有关的
	public static final String UPLOAD_STRATEGY_DEFAULT_UPLOAD_SERVER = "http://monitor.uu.qq.com/analytics/upload";
	public static final int UPLOAD_STRATEGY_DEFAULT_UPLOAD_STRATEGY = 3;
	public static final int UPLOAD_STRATEGY_DEFAULT_MAX_PACKAGE = 50;
	public static final int UPLOAD_STRATEGY_DEFAULT_TEST_COUNT = 1;
	
	//模块
	public static final int MODULE_USER_EVENT = 1;//'用户行为数据';
	public static final int MODULE_SPEED_MONITOR = 2;//'测速数据',
	public static final int MODULE_EXCEPTION_UPLOAD = 3;//'异常数据',

	
	
	
}
