package com.example.iscandemo;

import android.content.Context;
import android.os.IScanImageCallBackListener;
import android.os.IScanListener;
import android.os.IScanListener2;

import com.idata.IDataManager;

import java.lang.reflect.Method;

/**
 * Thin wrapper over the "idata" system service. Each setter writes one key through the service's
 * generic Set*Value calls and checks no range. The meaning of each int is up to the service.
 */
public class iScanInterface {
    private IDataManager iDataManager;
    private Context mContext;
    /**
     * 构造函数
     * @param context
     */
    public iScanInterface(Context context) {
        // getSystemService returns null when no service is registered under this name. Only
        // getEngineType, open, close, scan_start and scan_stop check for that; every other method
        // assumes the service is present.
        this.mContext = context;
        //生成实例化对象
       iDataManager = (IDataManager)mContext.getSystemService("idata");
    }

    /**
     * 获取扫码引擎信息
     * @return
     */
    public int getEngineType(){
        if(iDataManager != null)
         return    iDataManager.getEngineType();
        // A missing service reads as engine type 0, so 0 alone does not prove that a service
        // answered.
        return 0;
    }

    /**
     * 打开扫码服务
     */
    public void open()
    {
        if(iDataManager != null)
        iDataManager.openScan();
    }

    /**
     * 关闭扫码服务
     */
    public void close()
    {
        if(iDataManager != null)
        iDataManager.closeScan();
    }

    /**
     * 开始扫描
     */
    public void scan_start()
    {
        if(iDataManager != null)
        iDataManager.startScan();
    }

    /**
     * 停止扫描
     */
    public void scan_stop()
    {
        if(iDataManager != null)
        iDataManager.stopScan();
    }

    /**
     * 禁用当前按键扫描
     * @param enable true 禁用  false 不禁用
     */
    public void lockScanKey(boolean enable){
        // true disables the key, so the argument is the opposite of an enable flag.
        iDataManager.SetBooleanValue(ConstantUtil.key_lock_Scankey,enable);
    }

    /**
     * 设置解码成功是否需要提示音
     * @param enable true 有提示音  false 禁用提示音
     */
    public void enablePlayBeep(boolean enable){
        iDataManager.SetBooleanValue(ConstantUtil.key_beep,enable);
    }

    /**
     * 设置解码失败是否需要提示音
     * @param enable true 有提示音  false 禁用提示音
     */
    public void enableFailurePlayBeep(boolean enable){
        iDataManager.SetBooleanValue(ConstantUtil.key_beep_bad,enable);
    }

    /**
     * 设置解码成功是否需要振动
     * @param enable true 允许振动  false 禁用振动
     */
    public void enablePlayVibrate(boolean enable){
        iDataManager.SetBooleanValue(ConstantUtil.key_vibrate,enable);
    }

    /**
     * 设置扫描时闪光灯是否常亮
     * @param brightness true 常亮  false 不常亮
     */
    public void lightSet(boolean brightness){
        iDataManager.SetBooleanValue(ConstantUtil.key_light,brightness);
    }

    /**
     * 设置条码后缀，以点击键盘上enter为标志,0 表示不允许，其它不同数字表示不同含义
     * @param enable 每个条码后面是否按一下enter键
     */
    public void enableAddKeyValue(int enable){
        // Stored as an int under key_terminator, not as a boolean, although the parameter is named
        // enable.
        iDataManager.SetIntValue(ConstantUtil.key_terminator,enable);
    }

    /**
     * 设置输出模式 0 表示模拟键盘方式，1 表示广播方式
     * ，3 表示剪切板
     * @param mode
     */
    public void setOutputMode(int mode){
        iDataManager.SetIntValue(ConstantUtil.key_broadcast,mode);
    }

    /**
     * 设置条码前缀
     * @param value 设置的具体值
     */
    public void addPrefix(String value){
        iDataManager.SetStringValue(ConstantUtil.key_prefix,value);
    }
    /**
     * 设置条码后缀
     * @param value 设置的具体值
     */
    public void addSuffix(String value){
        iDataManager.SetStringValue(ConstantUtil.key_suffix,value);
    }

    /**
     * 设置条码过滤字符，在字符串中以逗号分隔
     * @param value 设置的具体值
     */
    public void filterCharacter(String value){
        iDataManager.SetStringValue(ConstantUtil.key_filter_character,value);
    }

    /**
     * 连续扫描
     * @param enable true 允许连扫  false 禁用连扫
     */
    public void continuousScan(boolean enable){
        iDataManager.SetBooleanValue(ConstantUtil.key_continus_scan,enable);
    }

    /**
     * 设置连续扫描间隔时间
     * @param time 时间设置值
     */
    public void setIntervalTime(int time){
        iDataManager.SetIntValue(ConstantUtil.key_interval_time,time);
    }

    /**
     * 有效扫描
     * @param enable true 开启  false 关闭
     */
    public void effortScan(boolean enable){
        // key_scan_stop is stored as "key_effort".
        iDataManager.SetBooleanValue(ConstantUtil.key_scan_stop,enable);
    }

    /**
     * 设置扫描超时
     * @param time 时间设置值
     */
    public void setTimeOut(int time){
        iDataManager.SetIntValue(ConstantUtil.key_outtime,time);
    }

    /**
     * 设置字符编码
     * @param val 设置值0~7
     */
    public void setEncodeFormart(int val){
        iDataManager.SetIntValue(ConstantUtil.key_charset,val);
    }

    /**
     * 自动删除扫描错误的字串
     * @param enable true 允许删除  false 禁用删除
     */
    public void setDelete(boolean enable){
        iDataManager.SetBooleanValue(ConstantUtil.key_deletect,enable);
    }

    /**
     * 恢复默认设置
     */
    public void resetScan(){
        iDataManager.resetScan();
    }


    /**
     * 设置取景框模式
     * @param mode 取景框模式 0 表示自动,1 表示手动，2 两者都有
     */
    public void setCenterMode(int mode){
        iDataManager.SetIntValue(ConstantUtil.key_center_mode,mode);
    }

    /**
     * 设置指示灯显示状态
     * @param mode 0 闪亮，1常亮
     */
    public void setAimLightMode(int mode){
        iDataManager.SetIntValue(ConstantUtil.key_aim_light,mode);
    }

    /**
     * 设置是否自动保存扫描的图片
     * @param mode 0 保存，不保存
     */
    public void saveImageMode(int mode){
        iDataManager.SetIntValue(ConstantUtil.key_save_image,mode);
    }

    /**
     * 设置多条码启动状态
     * @param enable true 启动多条码模式,false 单条码模式
     */
    public void setMultiBarEnable(boolean enable){
        iDataManager.SetBooleanValue(ConstantUtil.key_decode_multi_enable,enable);
    }

    /**
     * 设置多条码匹配状态
     * @param enable true 多条码精确匹配模式,false 不精确匹配
     */
    public void setMultiBarPreciseStatus(boolean enable){
        iDataManager.SetBooleanValue(ConstantUtil.key_decode_multy_exactlynbarcodes,enable);
    }

    /**
     * 设置多条扫描数量
     * @param val
     */
    public void setMultiBarNumber(int val){
        iDataManager.SetIntValue(ConstantUtil.key_multi_number,val);
    }

    /**
     * 设置解析GS1码标识符
     * @param enable true 打开
     */
    public void setGS1Identifier(boolean enable){
        iDataManager.SetBooleanValue(ConstantUtil.key_gs1_tag,enable);
    }

    /**
     * 设置条码长度
     * @param lable 设置短长度 or 长长度
     * @param val short length/long length
     */
    public void setCodeLen(String lable,int val){
        // lable is the raw setting key. Nothing is prefixed or checked, so it must match the
        // service's key exactly.
        iDataManager.SetIntValue(lable,val);
    }

    /**
     * 设置DM码反色模式
     * @param val
     */
    public void setDataMatrixMode(int val){
        iDataManager.SetIntValue(ConstantUtil.key_sym_dm_inverse,val);
    }

    /**
     * 设置解析条码功能
     * @param lable 条码类型
     * @param enable true 打开
     */
    public void setBarcodeEnable(int lable,boolean enable){
        // Goes through SetBarcodeStatus with an int symbology id rather than a string key.
        iDataManager.SetBarcodeStatus(lable,enable);
    }

    /**
     *  设置增益模式
     * @param val
     */
    public void setGain(int val){
        iDataManager.SetIntValue(ConstantUtil.key_gain,val);
    }

    /**
     *  设置LED亮度
     * @param val 0~255
     */
    public void setLEDLuminance(int val){
        iDataManager.SetIntValue(ConstantUtil.key_LED_luminance,val);
    }

    /**
     *  设置最小曝光时间
     * @param val 0~100
     */
    public void setMinExpose(int val){
        iDataManager.SetIntValue(ConstantUtil.key_min_expose,val);
    }

    /**
     *  设置最大曝光时间
     * @param val 0~100
     */
    public void setMaxExpose(int val){
        iDataManager.SetIntValue(ConstantUtil.key_max_expose,val);
    }

    /**
     *  设置目标曝光时间
     * @param val 0~100
     */
    public void setTargetExpose(int val){
        iDataManager.SetIntValue(ConstantUtil.key_target_expose,val);
    }

    /**
     *  设置场景模式
     * @param val
     */
    public void setSceneMode(int val){
        iDataManager.SetIntValue(ConstantUtil.key_scene_mode,val);
    }

    /**
     * 设置读取数据模式
     * @param val
     */
    public void setReadMode(int val){
        iDataManager.SetIntValue(ConstantUtil.key_read_mode,val);
    }

    /**
     * 设置读取数据模式
     * @param val
     */
    public void getReadMode(int val){
        iDataManager.SetIntValue(ConstantUtil.key_read_mode,val);
    }


    /**
     * 设置多条码连接字符
     * @param val
     */
    public void setMultiBarcodeLink(int val){
        iDataManager.SetIntValue(ConstantUtil.key_multi_link_char,val);
    }

    /**
     * 设置多条码输出方式
     * @param val
     */
    public void setMultiBarcodeOutput(int val){
        iDataManager.SetIntValue(ConstantUtil.key_multi_output_mode,val);
    }

    /**
     * 设置GS1码打印换行
     * @param enable
     */
    public void setGS1NewlineShow(boolean enable){
        iDataManager.SetBooleanValue(ConstantUtil.key_gs1_newline,enable);
    }

    /**
     * 设置广播action 和lable
     * @param action  广播地址
     * @param lable  广播参数
     */
    public void  setBroadcastParam(String action,String lable){
        // These are two independent writes, action first. If the second call throws, the new
        // action is kept with the old label.
        iDataManager.SetStringValue(ConstantUtil.key_broad_action,action);
        iDataManager.SetStringValue(ConstantUtil.key_broad_lable,lable);
    }

    /**
     * 设置web 页面跳转。
     * @param enable
     */
    public void  setWebRedirection(boolean enable){
        iDataManager.SetBooleanValue(ConstantUtil.web_redirection,enable);
    }

    /**
     * 设置单次不重复扫码设置
     * @param enable
     */
    public void  setSingleNoRepeat(boolean enable){
        iDataManager.SetBooleanValue(ConstantUtil.custom_multi_unrepeated_barcode,enable);
    }


    /**
     * 设置不重复间隔时间
     * @param time 0~255
     */
    public void  setNoRepeatTime(int time){
        iDataManager.SetIntValue(ConstantUtil.custom_multi_unrepeated_time,time);
    }

    /**
     * 设置震动时间  0~9900/100 /s
     * @param time
     */
    public void  setVibrateTime(int time){
        iDataManager.SetIntValue(ConstantUtil.key_vibrate_time,time);
    }

    /**
     * 设置开启或关闭dpm 模式  0 dpm 关闭 1 dpm 开启   >1 optical dpm 开启
     * @param time
     */
    public void  setDPMEnable(int time){
        iDataManager.SetIntValue(ConstantUtil.sym_dpm_enable,time);
    }

    /**
     * 开启关闭back 按键
     * @param enable
     */
    public void  enableBackKey(Boolean enable ){
        // enable is a boxed Boolean, so passing null throws NullPointerException on unboxing.
        if (enable){
            // Written as a system property rather than a scanner setting. Android keeps persist.*
            // properties across reboots.
            iDataManager.SetSystemProperties("persist.sys.udef.backkey", "1");
        }
        else {
            iDataManager.SetSystemProperties("persist.sys.udef.backkey", "0");
        }
    }

    /**
     * 设置广播的action
     */
    public void setBroadcastAction(String value) {
        iDataManager.SetStringValue(ConstantUtil.key_broad_action,value);
    }

    /**
     * 设置广播的lable
     */
    public void setBroadcastExtra(String value) {
        iDataManager.SetStringValue(ConstantUtil.key_broad_lable,value);
    }

    /**
     * 获取广播的action
     */
    public String getBroadcastAction() {
        // The second argument is the fallback returned when the key holds no value.
        return iDataManager.GetStringValue(ConstantUtil.key_broad_action,"");
    }

    /**
     * 获取广播的lable
     */
    public String getBroadcastExtra() {
        return iDataManager.GetStringValue(ConstantUtil.key_broad_lable,"");
    }

    public String getDecodeVersion(int type){
        return iDataManager.getDecodeVersion(type);
    }

    public void  setReleaseDecode(boolean enable){
        // Enabling laser-only mode turns these two settings off first. Disabling it restores
        // neither, so they stay off until set again.
        if (enable){ //关闭续扫和解码失败声音
            iDataManager.SetBooleanValue(ConstantUtil.key_continus_scan,false); //关闭连扫
            iDataManager.SetBooleanValue(ConstantUtil.key_beep_bad,false); //关闭解码失败声音
        }
        iDataManager.SetBooleanValue(ConstantUtil.decode_enable_laseronly,enable);
    }

    public void setOCREnable(boolean enable,int mode){
        if (enable){
            // 启动OCR
            iDataManager.setProperty(3009,1);
           // 设置了OCR模式
            iDataManager.setProperty(3008,mode);
        }
        else {
            // Disabling also zeroes property 3008, so the earlier mode is lost and must be passed
            // again when OCR is re-enabled.
            iDataManager.setProperty(3009,0);
            iDataManager.setProperty(3008,0);
        }
    }

/*
    * 通过通用接口赋值boolean 参数
    * */
    public void setBooleanValue(String lable, boolean value){
        iDataManager.SetBooleanValue(lable,value);
    }

    /*
     * 通过通用接口获取boolean 参数
     * */
    public boolean getBooleanValue(String lable){
        // An unset key reads as false, which cannot be told apart from one stored as false.
        return iDataManager.GetBooleanValue(lable,false);
    }

    /**
     * 设置int 参数 通过通用接口赋值
     * @param lable
     * @param value
     */
    public void setIntValue(String lable, int value){
        iDataManager.SetIntValue(lable,value);
    }
    /**
     * int 参数 通过通用接口获取
     * @param lable
     */
    public int getIntValue(String lable){
        // An unset key reads as 0.
        return iDataManager.GetIntValue(lable,0);
    }

    /**
     * 设置string 参数 通过通用接口
     * @param lable
     * @param value
     */
    public void setStringValue(String lable, String value){
        iDataManager.SetStringValue(lable,value);
    }

    /**
     * string 参数 通过通用接口获取
     * @param lable
     */
    public String getStringValue(String lable){
        return iDataManager.GetStringValue(lable,"");
    }

    /**
     * 设置解码返回接口
     * @param listener
     */
    public void registerScan(IScanListener listener){
        // IScanListener and IScanListener2 are registered separately, and each must be removed
        // with its own unregister method.
        iDataManager.registerScanListener(listener);
    }

    /**
     * 注销解码返回接口
     * @param listener
     */
    public void unregisterScan(IScanListener listener){
        iDataManager.unregisterScanListener(listener);
    }

    /**
     * 设置解码返回接口
     * @param listener
     */
    public void registerScan2(IScanListener2 listener){
        iDataManager.registerScanListener2(listener);
    }

    /**
     * 注销解码返回接口
     * @param listener
     */
    public void unregisterScan2(IScanListener2 listener){
        iDataManager.unregisterScanListener2(listener);
    }

    /**
     * 设置图片返回调用接口
     * @param callBackListener
     */
    public void registerScanImage(IScanImageCallBackListener callBackListener){
        iDataManager.registerScanImageListener(callBackListener);
    }

    /**
     * 注销图片返回调用接口
     * @param callBackListener
     */
    public void unregisterScanImage(IScanImageCallBackListener callBackListener){
        iDataManager.unregisterScanImageListener(callBackListener);
    }

    /**
     * 判断Java 层是否是IscanPlus
     * @return
     */
    public boolean isIScanPlus(){
        try {
            // Both class lookups must succeed. A missing class, a missing method or a security
            // refusal all land in the catch and yield false.
            Class<?> idataManager = Class.forName("com.idata.IDataManager");
            Method registerScanResultListener = idataManager.getMethod("registerScanResultListener",Class.forName("android.os.IScanResultListener"));
            // getMethod throws rather than returning null, so reaching this line already means the
            // method exists.
            return registerScanResultListener!=null;
        } catch (Exception e) {
            // 找不到该类或方法时视为非IscanPlus
        }
        return false;
    }

    /**
     *
     * @param lable
     * @param value
     * set System Properties to Native
     */
    private  void setProperty(String lable ,String value){
        // Goes to the native system property store, the same path enableBackKey uses, not to the
        // scanner key store.
        iDataManager.SetSystemProperties( lable,value);
    }
    // import Config data from path
    private boolean userImportConfig(String path) {
        boolean result = false;
        // Only -1 counts as failure; any other return value, including other negatives, is treated
        // as success.
        int mode = iDataManager.importConfig(path);
        if (mode != -1)
            result = true;
        return result;
    }
    private boolean userExportConfig(String path) {
        boolean result = false;
        // Same rule as import: only -1 is failure.
        int i = iDataManager.exportConfig(path);
        if (i != -1)
            result = true;
        return result;
    }
}
