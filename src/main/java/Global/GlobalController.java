/*
 * Holds application-wide static state: the Android context, the settings JSON, flag values, print
 * texts, helpers and the payment controllers, all set and read directly by other classes.
 * SetNetWork lets the calling thread perform network access.
 */
package Global;

import app.model.FlagValue;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.StrictMode;

import app.pay.FileLogger;
import app.pay.NetworkChecker;
import app.pay.ServerSync;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AlipaySmileController reads _Context and the _Setting keys alipayPID, terminalID, storeCode,
 * branchNo and url from here, so these must be filled before it is used.
 */
public class GlobalController {
    ///////////// Global Flag Variables  /////////////////
    public static Context _Context;
    
    public static FlagValue _ShowCheckItemBtn;
    public static FlagValue _PaymentDesc;
    public static FlagValue _Banners;
    public static FlagValue _itemBags;
    public static String MiddleWareVersion;
    /////////////////// Public Variables //////////////////////
    public static JSONObject _Setting;
    public static String _PhoneGuid;
    public static String _RunDate;
    public static JSONArray _PrintTitles;
    public static JSONArray _PrintFooters;
    
    //////////////////////Logic Helper ////////////////
    public static ServerSync _GlobalHelper  ;
    public static NetworkChecker  _CheckNetWorkHelper;
    //////////////////////////// MediaPlayer //////////////
    public static MediaPlayer mediaPlayer ;
    public static boolean isRun;
    
    public static PrintController mPrintController;

    public static String pos_zzsy_only_vip="0";
    public static String savenoamt_novip = "0";
    public static int savecard_samt_pass=9999999;
    public static String serial_no ="";
    public static String vip_autocreate_save = "0";
    /// 刷脸客户端
    public static WechatSmileController mWechatSmileController;
    //////////////////支付宝交易/////////////////////////
    public static AlipaySmileController mAlipaySmileController;
    public static NormalWechatSmileController mNormalWechatSmileController;
    
    ///////////// Logic Code ///////////////
    ////// Network
    
    public static void SetNetWork(){
        try {
            // The policy change is applied only above API level 9 (GINGERBREAD).
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                // permitAll lifts every StrictMode thread check, including network access, for the
                // current thread only; the payment callbacks rely on this before making HTTP
                // calls.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
        } catch (Exception e){
            // Failures are logged and swallowed, so callers continue with the previous policy.
            FileLogger.logError("设置主进程访问网络发生错误，错误信息：",e.toString());
        }
    }
}
