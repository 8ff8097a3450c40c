/*
 * Constants shared across the camera app. They cover guide type codes, enums for connection,
 * alarm, PTZ, settings and playback states, message codes, sample tables, resolution tables,
 * storage paths and file suffixes, and the string keys used for XML attributes and name/value
 * parameters. Several lookup tables are indexed by position, so their order must stay in step with
 * the enums and with each other. The arrays are public and not final, so other code can change
 * their contents.
 */
package com.solbevex.utils;

public class ConstantValue {
    /**
     * Setup guide choices, numbered from 0.
     */
    public static final int GUIDE_AP = 0;
    public static final int GUIDE_WPS = 1;
    public static final int GUIDE_LINE = 2;
    public static final int GUIDE_QRCODE = 3;

    /**
     * Connection progress, from DISCONNECTED through CONNECTING and VERIFYING to CONNECTED.
     */
    public enum CAMERA_STATUS {
        DISCONNECTED,   //未连接
        CONNECTING,     //正在连接
        VERIFYING,      //正在验证用户名和密码
        CONNECTED       //连接成功
    }

    /**
     * Package-private, so only classes in the utils package can name it.
     */
    enum ALARM_STATUS {
        NONE,               // 未监视
        MOTION_DETECTING,   // 移动侦测
        TRIGGER_DETECTING,  // 触发侦测
        SOUND_DETECTING     // 声音侦测
    }

    /**
     * Each axis group has a STOP entry beside its moves, so a move is ended by sending the
     * matching stop.
     */
    public enum PTZ_COMMAND {                 
        T_STOP,             // 上下停止

        T_UP,               // 向上
        T_DOWN,             // 向下

        P_STOP,             // 左右停止

        P_LEFT,             // 向左
        P_RIGHT,            // 向右

        PT_STOP,            // 停止

        PT_UP_LEFT,         // 左上
        PT_UP_RIGHT,        // 右上
        PT_DOWN_LEFT,       // 左下
        PT_DOWN_RIGHT,      // 右下

        PT_CALIBRATION,     // 校准
        PT_CENTER,          // 移动到中央位置

        T_PATROL,           // 上下巡航
        P_PATROL,           // 左右巡航

        TRACK_PATROL,       // 自动巡航

        SET_PRESET,         // 设置云台预设位
        GO_PRESET,          // 寻找预设位
        Z_STOP,             // 变倍停止
        Z_WIDE,             // 放大
        Z_TELE,             // 缩小
        I_STOP,             // 停止
        I_OPEN,             // 光圈放大
        I_CLOSE,            // 光圈缩小
        IR_SWITCH,          // 打开、关闭红外线
        ALARM_IOOUT,        // I/O输出报警
        F_STOP,             // 聚焦停止
        F_NEAR,             // 焦距拉近
        F_FAR               // 焦距拉远
    }

    /**
     * Package-private outcome codes for a settings request.
     */
    enum CAMERA_SET_RESULT {
        SET_OK,                 // 设置成功
        SET_VERIFY_FAIL,        // 验证失败
        SET_NO_PERMISSION,      // 权限不足
        SET_PARAM_ERROR,        // 参数错误
        SET_NO_RESPONE,         // 摄像机没有应答
        SET_NET_ERROR           // 设备网络错误
    }

    enum PLAY_STATUS {
        STOPPED,
        REQUESTING,
        PLAYING
    }

    public enum CAM_ERROR {
        ERROR_OK        // 正常
    }

    public enum CAMERA_MODEL {
        RC9264,
        RC2409M,
        RC2409H
    }

    public enum CAMERA_CONNECT_MODE
    {
        CONNECT_TO_CAMERA,
        CONNECT_BY_CAMERA,
        P2P
    }

    public enum VIDEO_CODEC
    {
        MJPG,
        MP4S,
        H264
    }

    /**
     * Twelve entries that line up by position with the first twelve rows of width_height_table and
     * RESOLUTION_TABLE.
     */
    public enum RESOLUTION {
        SQCIF,          // (128x 96)
        QQVGA_H112,     // (160x112) 
        QQVGA,          // (160x120) 
        QCIF,           // (176x144)
        QVGA,           // (320x240)
        CIF,            // (352x288)
        VGA,            // (640x480)
        D1_W704,        // (704x576)
        D1,             // (720x576)
        SVGA,           // (800x600)
        XGA,            // (1024x768)
        H720P           // (1280x720)
    };

    /**
     * Message codes count up by one from 100.
     */
    public static final int MONITORED_STATUS_CHANGED = 100;
    public static final int CAMERA_STATISTIC = 101;
    public static final int SET_PARAMETERS_RESULT = 102;
    public static final int GET_PARAMETERS_RESULT = 103;
    public static final int GET_PROPERTIES_RESULT = 104;
    public static final int MONITORED_STATUS_RESULT = 105;
    public static final int PTZ_CONTROL_RESULT = 106;

    public static final int AUDIO_BUFFER_SIZE = 640;
    /**
     * The largest positive int, 2^31 - 1.
     */
    public static final int SEQ_MAX_VALUE = 0x7fffffff;
    public static final int AUDIO_BUF_SIZE = 50;

    public static final int BIT_TO_BYTE = 1024;

    /**
     * Eight adjustments picked by a 3-bit value: values 0 to 3 lower an index by one, values 4 to
     * 7 raise it by 2, 4, 6 or 8.
     */
    public static int index_adjust[] = {-1, -1, -1, -1, 2, 4, 6, 8};
    /**
     * 89 ascending step sizes from 7 to 32767, the largest signed 16-bit value, so valid indexes
     * run from 0 to 88.
     */
    public static int step_table[] = {
                7,    8,    9,   10,   11,   12,   13,   14,   16,   17,
               19,   21,   23,   25,   28,   31,   34,   37,   41,   45,
               50,   55,   60,   66,   73,   80,   88,   97,  107,  118,
              130,  143,  157,  173,  190,  209,  230,  253,  279,  307,
              337,  371,  408,  449,  494,  544,  598,  658,  724,  796,
              876,  963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
             2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358,
             5894, 6484, 7132, 7845, 8630, 9493,10442,11487,12635,13899,
            15289,16818,18500,20350,22385,24623,27086,29794,32767};

    /**
     * Width and height pairs; rows 0 to 11 follow the RESOLUTION order and rows 12 to 18 add 16:9
     * sizes from 256x144 to 1024x576.
     */
    public static int width_height_table[][] = {
        {128,  96},  {160, 112},  {160, 120},  {176, 114},  {320, 240},
        {352, 288},  {640, 480},  {704, 576},  {720, 576},  {800, 600},
        {1024, 768}, {1280, 720}, {256, 144},  {384, 216},  {512, 288},
        {640, 360},  {768, 432},  {896, 504},{1024, 576}
    };

    /**
     * Display labels, one per row of width_height_table at the same index, 19 in all.
     */
    public static String RESOLUTION_TABLE[] = {
        "128*96", "160*112", "160*120", "176 * 114", "320*240", "352*288","640*480", "704*576", "720*576",
        "800*600", "1024*768", "1280*720",
        "256*144", " 384*216", "512* 288 ", "640*360", "768*432",
        "896*504", "1024*576 "
    };

    /**
     * Codec labels indexed in the same order as VIDEO_CODEC.
     */
    public static String VIDEO_CODE_TABLE[] = {
        "MJPEG",
        "MPEG",
        "H264"
    };

	public static final String SUFFIX_AVI = ".avi";
	public static final String SUFFIX_MOV = ".mov";
	public static final String SUFFIX_3GP = ".3gp";
	
	public static final String SUFFIX_JPG = ".jpg";
	
	/**
	 * Absolute app folder on external storage; it ends in a slash, so CamUtils appends camera ids
	 * and file names directly.
	 */
	public static final String SOSOCAM_PATH = "/mnt/sdcard/DCIM/OMGuard Lite/";
	public static final String DCIM_PATH = "/mnt/sdcard/DCIM";
	
	/**
	 * One mebibyte, 1,048,576 bytes.
	 */
	public static final long SIZE_M = 0x100000L;
	
	
	public static final String IMAGE_PATH = "image_path";
	public static final String IMAGE_ID = "image_id";
	
	
	public static final String STR_STREAM="stream";
	
	public static final String  STR_BUFFER_TIMER="buffer_time";
	
	
    //login
    public static final String REMEMBER_PWD = "remeber_pwd";
    public static final String ENCRYPTION = "encryption";
    public static final String REMEMBER_USERNAME = "remeber_username";

	//account info
	
	public static final String STR_NAME_LIST = "name_list";
	/**
	 * Keys under which get_name_value_list stores its two parallel lists.
	 */
	public static final String STR_VALUE_LIST = "value_list";
	
	public static final String STR_ACCOUNT = "accout";
	public static final String STR_ACCOUNT_INFO = "account_info";
	
	/**
	 * Element name that CamConfigFile matches to open and close each camera; the device keys below
	 * share their text with that element's attributes.
	 */
	public static final String STR_CAMERA="camera";
	
	//device
	public static final String STR_ID="id";
	public static final String STR_ALIAS="alias";
	public static final String STR_PATH="path";
	public static final String STR_MODEL="model";
	public static final String STR_USER="user";
	public static final String STR_PWD="pwd";
	public static final String STR_KEY="key";
	public static final String STR_MODE="mode";
	public static final String STR_CLASS="class";
	public static final String STR_INTERNET_MODE="internet_mode";
	public static final String STR_SSL="ssl";
	
	//ddns
	
	public static final String STR_DDNS_HOST="ddns_host";
	/**
	 * Together with STR_DDNS_HOST, names the attributes CamConfigFile decodes into ddns_host and
	 * ddns_port.
	 */
	public static final String STR_DDNS_PORT="ddns_port";
	
	//live view
	public static final String STR_HOST="host";
	public static final String STR_PORT="port";
	
	public static final String STR_POSITION="position";
	
	//image parameter
	public static final String STR_HUE="hue";
	public static final String STR_SATURATION="saturation";
	public static final String STR_BRIGHT="brightness";
	public static final String STR_CONTRAST="contrast";
	public static final String STR_SHARPNESS="sharpness";

    public static final String STR_KEY_TYPE = "key_type";
    public static final String STR_MANUAL_ADD = "munual_add";
    public static final String STR_TITLE = "title";
    public static final String STR_WIFI = "wifi";
    /**
     * 用于存放二维码解析getString之后的数据
     */
    public static final String STR_QR_INFO = "content";
    public static final String STR_TF_FILE="tf_file";
    public static final String STR_INTENT="intent";
    public static final String STR_GUIDE_TYPE="guide";
    public static final String STR_UID="uid";
    public static final String STR_SID="sid";
    public static final String STR_VIDEO_MODE="video_mode";
    
    public static final String STR_WIFI_PWD = "wifi_pwd";
    public static final String SSID = "ssid";
    
    public static final String WIFI_TEXT="wifi_text";
    public static final String STR_SEARCHED_INFO = "searched_info";
    
    /**
     *初始化属性
     */
    public static final String STR_INIT_PROPERTIES = "model" + "\0" + "resolution_capability" + "\0";
    public static final String STR_VERSION="version";
}
