/*
 * Holds shared string and int constants: preference file names and keys, extra keys and broadcast
 * actions exchanged between the small app and the hall, HTTP parameter names and values, and
 * result codes. The class has no state or methods, and every value is a compile-time constant.
 * Other classes read the values directly, so a sender and its receiver only agree when both use
 * the same constant.
 */
package com.tq.tencent.android.sdk.common;

/**
 * 公共参数配置
 */
public class CommConfig {

    public static final String LOGGER_VERSION_CODE = "loggerVersionCode";
    /**
     * Reading a key from the wrong one of these two preference files finds nothing, so each caller
     * must pair a key with the file it was written to.
     */
    public static final String SHAREDPREFERENCES_NAME = "tq_sdk_prefname";

    public static final String SHAREDPREFERENCES_AD_NAME = "ad_prefname";//用于 广告SDK 信息的 持久化存储。

    public static final String CHANNELID = "channelId";

    //存储在 沙盒中的 key
    public static final String PREFER_STORAGE_A8 = "pref_a8";
    public static final String PREFER_STORAGE_COMMON_CHANNELID = "pref_common_channelid";

    /**
     * 小号 跳转 大号 的 公共参数
     */
    public static final String KEY_APP_ID = "GAME_ID";
    /**
     * The spelling COMSUMER is part of the key value itself, and the receiving side looks up these
     * exact strings, so changing it in only one place would break the lookup.
     */
    public static final String KEY_COMSUMER_KEY = "COMSUMER_KEY";
    public static final String KEY_COMSUMER_SECRET = "COMSUMER_SECRET";
    public static final String KEY_CP_CPID = "CP_CPID";
    public static final String KEY_CP_SEVID = "CP_SEVID";

    public static final String KEY_HALL_MSF_D3A_ST = "HALL_MSF_D3A_ST";


    public static final String OPEN_ID = "oid";
    public static final String OPEN_KEY = "okey";
    public static final String OPEN_AUTH_ST = "OPEN_AUTH_ST";
    public static final String OPEN_AUTH_DATA = "OPEN_AUTH_DATA";


    /*********************************** 小号 开始游戏的 同步参数 **************************************************/
    public static final String KEY_RESULT_ID = "RESULT_ID";
    public static final String KEY_MSG_ID = "MSG_ID";
    public static final String KEY_STARTGAME_USERID = "STARTGAME_USERID";
    /**
     * This int is carried under KEY_MSG_ID and shares the number 2 with
     * SIGN_VERIFY_CODE_FAIL_GAMEID, so what a 2 means depends on which key or response it came
     * from.
     */
    public static final int MSG_ID_START_GAME = 2;

    /**
     * 大号 (A8密文的TYPE)
     * 值为 1的 type 说明是 大号上的 权限校验。
     */
    public static final String A8_ENCODE_TYPE_HALL_SECRET = "1";

    /**************************************** hall 到 小号的广播  action 定义。 ******************************************************/
    public static final String BASE_LOGINSTR = "base_loginstr";


    /**
     * A receiver only gets an intent whose action equals one of these strings exactly, so the
     * filter and the sender must use the same constant.
     */
    public static final String ACTION_SDK_RECEIVER = "com.tencent.qqgame.action.sdkreceiver";

    /**************************************** 小号 到 hall的广播  action 定义。 ******************************************************/
    public static final String ACTION_HALL_RECEIVER = "com.tencent.qqgame.action.hallreceiver";
    public static final String KEY_HALL_encryptA8AuthData = "HALL_encryptA8AuthData";

    /******************************************  常用  error code 定义。 ***********************************************************/
    public static final int COMMON_UNKNOWN = -1;//未知 异常。
    public static final int COMMON_ERROR_TIMEOUT = 1000;//超时
    public static final int COMMON_ERROR_NETWORK = 1001;//网络异常
    public static final int COMMON_ERROR_INVALIDPARAMETER = 1002;//参数错误
    public static final int COMMON_ERROR_OAUTHFAILURE = 401;//token 失效
    public static final int COMMON_ERROR_PLATFORMERROR = 500;//服务器内部异常
    public static final int COMMON_ERROR_NODATA = 404;//没有 返回数据 (比如 查询没有符合不符合 查询条件的 用户)

    public static final String PARAM_APPID = "appId";


    /*********************************** 验证 游戏ID 和 comsumerkey 等 返回的  错误 code 定义。***********************************************/
    public static final int SIGN_VERIFY_CODE_FAIL_GAMEID = 2;//说明 ID 不存在。
    public static final int SIGN_VERIFY_CODE_FAIL_COMSUMERKEY = 3;//说明 key 不存在
    public static final int SIGN_VERIFY_CODE_FAIL_COMSUMERSECRET = 4;//说明 secret 不存在


    public static final String OPEN_KEY_START_FROM_HALL = "KEY_START_FROM_HALL";


    public static final String HTTP_PARAM_APPID = "appid";
    public static final String HTTP_PARAM_SIG = "sig";
    public static final String HTTP_PARAM_CHID = "chid";
    public static final String HTTP_PARAM_A8INFO = "a8info";
    public static final String HTTP_PARAM_CUR_PLATFORMID = "curpfid";    // 当前用户登陆的平台类型 ： 1 是手Q， 2 是微信。

    public static final String HTTP_PARAM_PLATFORMID = "platformid";     // 点击平台类型 ：  1 是手Q， 2 是微信。

    public static final String HTTP_PARAM_GT = "gt";
    public static final String HTTP_PARAM_LT = "lt";
    /**
     * The values for the lt parameter are kept as strings so they go into the request unchanged,
     * and the constant names pair 4 with A8 and 7 with SKEY.
     */
    public static final String HTTP_PARAM_LT_VALUE_A8 = "4";
    public static final String HTTP_PARAM_LT_VALUE_SKEY = "7";
    public static final String HTTP_PARAM_MD5UIN = "md5uin";
    public static final String HTTP_PARAM_ST = "st";
    public static final String HTTP_PARAM_OPENKEY = "openkey";
    public static final String HTTP_PARAM_OPENID = "openid";
    public static final String HTTP_PARAM_PF = "pf";
    public static final String HTTP_PARAM_PF_VALUE = "qzone";
    public static final String HTTP_PARAM_TT = "tt";

    public static final String PAPAM_VALUE_GURL_RETURN = "http://android-ret";

    public static final String HTTP_PARAM_REPORTID = "reportid";
    public static final String HTTP_PARAM_REPORTID_AD_VALUE = "ad";
    public static final String HTTP_PARAM_REPORTID_T_INFO = "tinfo";

    public static final String HTTP_PARAM_REPORTID_AD_INFO = "adinfo";
    public static final String HTTP_PARAM_REPORTID_AD_INFO_TYPE = "info";
    /**
     * The value contains an ampersand, so if it is appended to a query string without encoding it
     * splits into the pair info=0 and a separate ad_succ token.
     */
    public static final String HTTP_PARAM_REPORTID_AD_INFO_TYPE_VALUE = "0&ad_succ";

    public static final String PREFER_REPORT_AD_INFO = "pref_report_ad_info";

    public static final String HTTP_PARAM_TT_VALUE = "0";

    public static final String HTTP_PARAM_OS = "os";
}
