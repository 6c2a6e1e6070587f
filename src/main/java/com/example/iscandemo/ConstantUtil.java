/*
 * Names the settings that the scanner service stores, as string keys that iScanInterface hands to
 * IDataManager's typed SetBooleanValue, SetIntValue and SetStringValue calls and their Get
 * counterparts. A key's value type is fixed only by which typed call is used with it, so a key
 * written as a boolean must be read back with GetBooleanValue. The generic setters in
 * iScanInterface accept any label, so callers can also pass keys from here to them directly.
 */
package com.example.iscandemo;

/**
 * Most fields hold a string equal to their own name, but key_scan_stop holds "key_effort",
 * key_beep_bad holds "key_fail_beep" and key_custom_import_config holds "custom_import_config".
 * When matching a stored setting, go by the string value, not the field name.
 */
public class ConstantUtil {
    public  static final String key_reset = "key_reset";
    public  static final String key_trimleft = "key_trimleft";
    public  static final String key_trimright = "key_trimright";
    public  static final String key_interval_delay = "key_interval_delay";
    public  static final String key_enter_delay = "key_enter_delay";
    public  static final String key_settemp_value = "key_settemp_value";
    public  static final String key_auto = "key_auto";
    public  static final String key_log = "key_log";
    public  static final String key_power = "key_power";
    public  static final String key_scan_config = "key_scan_config";

    /**
     * setReleaseDecode(true) writes false here and under key_beep_bad before it turns on
     * decode_enable_laseronly. setReleaseDecode(false) leaves both of those settings as they were.
     */
    public static final String key_continus_scan = "key_continus_scan"; // 连扫
    public static final String key_terminator = "key_terminator"; //结束符
    public static final String key_broadcast = "key_broadcast"; //输出方式
    public static final String key_prefix = "key_prefix"; //自定义前缀 string
    public static final String key_suffix = "key_suffix"; //自定义后缀 string
    public static final String key_light = "key_light"; //闪光灯 true/false
    public static final String key_beep = "key_beep"; //蜂鸣声 true/false
    public static final String key_vibrate = "key_vibrate"; //震动声 true/false
    public static final String key_lock_Scankey = "key_lock_Scankey"; // 禁用扫码键
    public static final String key_filter_character = "key_filter_character"; //过滤字符 string
    /**
     * iScanInterface.setIntervalTime passes the int through unchanged, so by the /100 scale noted
     * here a value of 250 stands for 2.5 s. key_outtime and key_vibrate_time use the same scale.
     */
    public static final String key_interval_time = "key_interval_time"; // 连续扫描间隔时间 0~9900s/100
    public static final String key_scan_stop = "key_effort"; // 有效扫描  true/false
    public static final String key_outtime = "key_outtime"; // 扫描超时 0~9900s/100
    public static final String key_charset = "key_charset"; //字符编码 0 =default /1 =UTF-8 /2 =UnicodeBig /3 =UnicodeBigUnmarked
    // /4 =UTF-8Unmarked /5 =ASCII /6 =GB2312 /7 =GBK /8 =GB18030
    public static final String key_deletect = "key_deletect"; //自动删除未完成数据,true/false
    public static final String key_center_mode = "key_center_mode"; //取景框模式 自动 /单框 / 自动 + 单框
    public static final String key_aim_light = "key_aim_light"; //自定义指示灯状态
    public static final String key_save_image = "key_save_image"; // 保存扫描图片模式
    public static final String key_decode_multi_enable = "key_decode_multi_enable"; //true/false  启动多条码模式
    public static final String key_decode_multy_exactlynbarcodes = "key_decode_multy_exactlynbarcodes"; //是否精确匹配多条数量，true/false
    public static final String key_multi_number = "key_multi_number"; // 多条扫描数量
    public static final String key_gs1_tag = "key_gs1_tag";//解析GS1标识符
    public static final String key_gain = "key_gain";// 增益模式
    public static final String key_LED_luminance = "key_LED_luminance";// LED亮度
    public static final String key_min_expose = "key_min_expose";// 最小曝光时间
    public static final String key_max_expose = "key_max_expose";// 最大曝光时间
    public static final String key_target_expose = "key_target_expose";// 目标曝光值
    public static final String key_scene_mode = "key_scene_mode";//场景模式
    public static final String key_batch_reading = "key_batch_reading";//批量模式
    public static final String key_read_mode = "key_read_mode";//读取模式
    public static final String key_multi_link_char = "key_multi_link_char";//多条码连接字符
    public static final String key_multi_output_mode = "key_multi_output_mode";//多条码输出方式
    public static final String key_gs1_newline = "key_gs1_newline";//GS1 打印换行控制
    /**
     * setBroadcastParam writes this key and key_broad_lable in one call, while setBroadcastAction
     * and setBroadcastExtra each write only one of them. The matching getters pass "" as the
     * fallback value.
     */
    public static final String key_broad_action = "key_broad_action";//自定义广播地址
    public static final String key_broad_lable = "key_broad_lable";//自定义广播参数

    public static final String key_decode_mode = "key_decode_mode";//扫码引擎类型

    public static final String key_barcode = "key_barcode";//条码类型
    public static final String key_enable_password = "key_enable_password";//是否启动密码,true
    public static final String key_enable_scan = "key_enable_scan"; //是否开启扫描模式。
    public static final String key_enable_aimid = "key_enable_aimid"; //是否开启码制模式。
    public static final String key_enable_code = "key_enable_code"; //是否开启自定义码制模式。
    public static final String key_custom_import_config = "custom_import_config";//自定义导入配置路径
    public static final String key_sym_dm_inverse = "key_sym_dm_inverse"; //dm码的反色模式
    public static final String web_redirection = "web_redirection"; //web 跳转
    /**
     * setSingleNoRepeat writes this key as a boolean. The repeat window is set separately, as an
     * int under custom_multi_unrepeated_time.
     */
    public static final String custom_multi_unrepeated_barcode = "custom_multi_unrepeated_barcode"; //单次不重复扫码
    public static final String custom_multi_unrepeated_time = "custom_multi_unrepeated_time"; //不重复间隔时间
    public static final String decode_enable_laseronly = "decode_enable_laseronly"; //激光模式
    public static final String key_vibrate_time = "key_vibrate_time"; //震动时间
    public static final String key_beep_bad = "key_fail_beep"; //解码失败蜂鸣
    public static final String sym_dpm_enable = "sym_dpm_enable";//dpm 开关

    public static  final  String pref_key_center = "pref_key_center";
}
