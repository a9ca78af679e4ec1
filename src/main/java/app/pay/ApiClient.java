/*
 * Client for the middleware HTTP endpoints and for device and flow identifiers. Each request
 * method reads the host and, as needed, softType, branchNo and terminalID from
 * GlobalController._Setting, builds a form-style body, posts it through HttpClient.post to a path
 * under the configured host's MiddleWareWeb and hands back the PrintResult. In the PrintResult
 * methods an exception is logged through FileLogger and returned as a failed PrintResult rather
 * than thrown. getDeviceId and loadOrCreateUuid share the static cachedUuid and the "uuid" entries
 * kept in SharedPreferences and SettingStore. createFlowInfo builds flow and sheet numbers from a
 * per-day counter in SettingStore, unless PayService already holds a first flow.
 */
package app.pay;

import Global.GlobalController;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import app.model.PrintResult;
import app.model.FlowInfo;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Holds the last id read or created by loadOrCreateUuid; it is re-read from preferences on
     * every call, so it only carries the value between the steps of that method.
     */
    private static String cachedUuid;

    /**
     * Looks up one item for this branch and terminal. itemSubNo, like the settings values, is
     * appended without URL encoding, so it must not contain '&' or '=' or it would split into
     * extra parameters.
     */
    public static PrintResult getItemInfo(String itemSubNo) {
        PrintResult result = null;
        try {
            String softType = GlobalController._Setting.getString("softType");
            String url = GlobalController._Setting.getString("url");
            String branchNo = GlobalController._Setting.getString("branchNo");
            String terminalID = GlobalController._Setting.getString("terminalID");
            StringBuilder params = new StringBuilder();
            params.append("guid=" + GlobalController._PhoneGuid + "&type=" + softType);
            params.append("&branchNo=").append(branchNo);
            params.append("&itemSubNo=").append(itemSubNo);
            params.append("&terminalID=").append(terminalID);
            result = HttpClient.post( "http://" + url + "/MiddleWareWeb/TigerAppGetItem",params.toString(),30);
        } catch (Exception e) {
            // The exception becomes a failed result, so callers test result.success instead of
            // catching.
            FileLogger.logError("获取商品发生错误，错误信息：", e.toString());
            result=new PrintResult(false,"获取商品发生错误，错误信息："+ e.getMessage());
        }
        return result;
    }


    //获取订单详情
    public static PrintResult getOrderDetails(String billNo) {
        PrintResult result = null;
        try {
            String url = GlobalController._Setting.getString("url");
            String softType = GlobalController._Setting.getString("softType");
            result = HttpClient.post( "http://" + url + "/MiddleWareWeb/TigerAppGetOrderDetails","guid=" + GlobalController._PhoneGuid + "&type=" + softType + "&flowNo=" + billNo,30);
            // A failed response is replaced by a new failure whose message puts the local prefix
            // before the server's message; a successful result is returned unchanged.
            if(!result.success){
               return new PrintResult(false,"获取单据信息方式发生错误，错误信息："+result.message);
            }
            return result;
        } catch (Exception e) {
            FileLogger.logError("获取订单商品明细发生错误，错误信息：",e.toString());
            result=new PrintResult(false,"获取订单商品明细发生错误，错误信息："+  e.getMessage());
        }
        return result;
    }


    //查询储值卡信息
    public static PrintResult getSaveCardInfo(String content) {
        PrintResult result = null;
        try {
            String url = GlobalController._Setting.getString("url");
            FileLogger.logInfo("查询储值卡", content);
            String softType = GlobalController._Setting.getString("softType");
            result = HttpClient.post( "http://" + url + "/MiddleWareWeb/TigerAppGetSaveCardInfo","content=" + URLEncoder.encode(content, "utf-8") + "&type=" + softType,20);
            if(!result.success){
                return new PrintResult(false,"获取储值卡发生错误，错误信息："+ result.message);
            }
            FileLogger.logInfo("查询储值卡返回结果", result.message);
            return result;
        } catch (Exception e) {
            FileLogger.logError("获取会员发生错误，错误信息：", e.toString());
            result = new PrintResult(false,"获取会员发生错误，错误信息："+ e.getMessage());
        }
        return result;
    }

    //查询会员卡信息
    public static PrintResult getVipInfo(String content) {
        PrintResult result = null;
        try {
            FileLogger.logInfo("查询会员卡", content);
            String url = GlobalController._Setting.getString("url");
            result = HttpClient.post( "http://" + url + "/MiddleWareWeb/TigerAppGetVipInfo","content=" + URLEncoder.encode(content, "utf-8") ,15);
            if(!result.success){
                return new PrintResult(false,"获取会员发生错误，错误信息："+ result.message);
            }
            FileLogger.logInfo("查询会员卡返回结果", result.message);
            return result;
        } catch (Exception e) {
            FileLogger.logError("获取会员发生错误，错误信息：", e.toString());
            result = new PrintResult(false,"获取会员发生错误，错误信息："+ e.getMessage());
        }
        return result;
    }

    //获取商品价格
    public static PrintResult getItemPrice(JSONArray saleArray, String indexName, String indexValue, JSONObject vipInfo,String billStatus,String strDelItemNo) {
        PrintResult result = null;
        try {
            String softType = GlobalController._Setting.getString("softType");
            String url = GlobalController._Setting.getString("url");
            String branchNo = GlobalController._Setting.getString("branchNo");
            String terminalID = GlobalController._Setting.getString("terminalID");
            JSONObject pay=new JSONObject();
            pay.put("BranchNo",branchNo);
            pay.put("BillStatus",billStatus);
            if(vipInfo != null && vipInfo.length() > 0 && vipInfo.has("VipNo") && vipInfo.has("VipType")){
                pay.put("VipNo",vipInfo.getString("VipNo"));
                pay.put("VipType",vipInfo.getString("VipType"));
            }
            else{
                pay.put("VipNo","");
                pay.put("VipType","");
            }
            StringBuilder data = new StringBuilder();
            data.append("guid=" + GlobalController._PhoneGuid + "&type=" + softType);
            data.append("&payStr=").append(URLEncoder.encode(pay.toString(),"utf-8"));
            data.append("&saleStr=").append(URLEncoder.encode(saleArray.toString(),"utf-8"));
            data.append("&indexName=").append(indexName);
            data.append("&indexValue=").append( indexValue);
            data.append("&branchNo=").append(branchNo);
            data.append("&terminalID=").append(terminalID);
            data.append("&delItem=").append(strDelItemNo);
            // Success or failure from the server is returned as is, with no added prefix.
            result = HttpClient.post( "http://" + url + "/MiddleWareWeb/TigerAppGetItemPrice",data.toString(),35);
            return result;
        } catch (Exception e) {
            FileLogger.logError("获取商品价格发生错误，错误信息：", e.toString());
            result = new PrintResult(false,"获取商品价格发生错误，错误信息："+ e.getMessage());
        }
        return result;
    }

    /**
     * Both user and pwd are URL-encoded, so characters such as '&' in a password reach the server
     * intact; no guid or type is sent.
     */
    public static PrintResult loginCashier(String user, String pwd){
        PrintResult result = null;
        try {
            String url = GlobalController._Setting.getString("url");
            StringBuilder data = new StringBuilder();
            data.append("user_id=").append(URLEncoder.encode(user, "utf-8"));
            data.append("&pwd=").append(URLEncoder.encode(pwd, "utf-8"));
            result = HttpClient.post("http://" + url + "/MiddleWareWeb/TigerAppGetLoginUser",data.toString(),15);
            if(!result.success){
                return new PrintResult(false,"收银员登录发生错误，错误信息："+ result.message);
            }
            return result;
        } catch (Exception e) {
            FileLogger.logError("收银员登录发生错误，错误信息：", e.toString());
            result = new PrintResult(false,"收银员登录发生错误，错误信息："+ e.getMessage());
        }
        return result;
    }

    /**
     * Posts the face device serial, the Android Build.SERIAL and subMchID to a fixed host rather
     * than the configured middleware url. The response is not inspected: the result is true
     * whenever the post does not throw, and false only on an exception.
     */
    public static boolean uploadSerialNumber(String wechatSN, String subMchID){
        try {
            StringBuilder data = new StringBuilder();
            data.append("face_sn=" + wechatSN + "&sn=" + Build.SERIAL + "&mch_id=" + subMchID);
            HttpClient.post("http://www.rootservice.example/RootServiceWeb/UploadSerialNumber",data.toString(),30);
        } catch (Exception e) {
            FileLogger.logError("设备信息异常，错误信息：", e.toString());
            return false;
        }
        return true;
    }

    /**
     * fileName is appended raw and only content is encoded; a failed upload is logged here before
     * the prefixed failure is returned.
     */
    public static PrintResult uploadLog(String name, String content){
        PrintResult result=null;
        try {
            String url = GlobalController._Setting.getString("url");
            String branchNo = GlobalController._Setting.getString("branchNo");
            String terminalID = GlobalController._Setting.getString("terminalID");
            StringBuilder data = new StringBuilder();
            data.append("branchNo=" + branchNo + "&terminalID=" + terminalID+ "&fileName=" + name);
            data.append("&content=").append( URLEncoder.encode(content,"utf-8"));
            result = HttpClient.post("http://" + url + "/MiddleWareWeb/TigerAppUploadLog",data.toString(),15);
            if(!result.success) {
                FileLogger.logError("上传日志错误", result.message);
                return new PrintResult(false,"上传日志错误，错误信息："+ result.message);
            }
            return result;
        } catch (Exception e) {
            FileLogger.logError("上传日志发生错误，错误信息：", e.toString());
            result=new PrintResult(false,"上传日志发生错误，错误信息："+ e.getMessage());
        }
        return result;
    }

    /**
     * Reads "uuid" from the private preferences file also named "uuid"; when it is empty a random
     * UUID is created and stored with commit, which writes synchronously, so the same id is
     * returned after restarts.
     */
    private static String loadOrCreateUuid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            cachedUuid = sharedPreferences.getString("uuid", "");
        }
        if (TextUtils.isEmpty(cachedUuid)) {
            cachedUuid = UUID.randomUUID().toString();
            sharedPreferences.edit().putString("uuid", cachedUuid).commit();
        }
        return cachedUuid;
    }

    //获取商品价格--整单重算
    public static PrintResult reGetItemPrice(String saleArray,JSONObject vipInfo,String billStatus) {
        PrintResult result = null;
        try {
            String softType = GlobalController._Setting.getString("softType");
            String url = GlobalController._Setting.getString("url");
            String branchNo = GlobalController._Setting.getString("branchNo");
            String terminalID = GlobalController._Setting.getString("terminalID");
            JSONObject pay=new JSONObject();
            pay.put("BranchNo",branchNo);
            pay.put("BillStatus",billStatus);
            if(vipInfo != null && vipInfo.length() > 0 && vipInfo.has("VipNo") && vipInfo.has("VipType")){
                pay.put("VipNo",vipInfo.getString("VipNo"));
                pay.put("VipType",vipInfo.getString("VipType"));
            }
            else{
                pay.put("VipNo","");
                pay.put("VipType","");
            }
            StringBuilder data = new StringBuilder();
            data.append("guid=" + GlobalController._PhoneGuid + "&type=" + softType);
            data.append("&payStr=").append(URLEncoder.encode(pay.toString(),"utf-8"));
            data.append("&saleStr=").append(URLEncoder.encode(saleArray.toString(),"utf-8"));
            data.append("&branchNo=").append(branchNo);
            data.append("&terminalID=").append(terminalID);
            data.append("&posIP=").append( NetUtil.getLocalIpAddress());
            result = HttpClient.post( "http://" + url + "/MiddleWareWeb/TigerAppReGetItemPrice",data.toString(),35);
            return result;
        } catch (Exception e) {
            FileLogger.logError("获取商品价格发生错误，错误信息：", e.toString());
            result = new PrintResult(false,"获取商品价格发生错误，错误信息："+ e.getMessage());
        }
        return result;
    }

    /**
     * The version is fetched only while GlobalController.MiddleWareVersion is null or empty; after
     * a successful fetch the response message is cached there, so later calls only re-check it. A
     * failed fetch is not cached, so the next call asks again.
     */
    public static PrintResult checkMiddleWareVersion(){
        PrintResult result=null;
        try {
            if(GlobalController.MiddleWareVersion == null || GlobalController.MiddleWareVersion.isEmpty()){
              String url=GlobalController._Setting.getString("url");
              result = HttpClient.post( "http://" + url + "/MiddleWareWeb/TigerAppGetMiddleWareVersion","",20);
              if(!result.success){
                  return new PrintResult(false,"检查中间件版本失败，此错误可能会导致本程序和中间件不配套！详细错误："+ result.message);
              }
              GlobalController.MiddleWareVersion = result.message;
            }
            // Dots are removed and the rest parsed as one integer, e.g. "3.8.2" becomes 382. A
            // non-numeric version throws NumberFormatException, which the catch reports as a
            // failed check.
            int version = Integer.valueOf(GlobalController.MiddleWareVersion.replace(".", ""));
            if (version < 38222221) {
                return new PrintResult(false,"中间件版本比自助程序所需的中间件版本低，可能会导致一些错误，请及时升级中间件！当前中间件版本："+ GlobalController.MiddleWareVersion.replace(".", ""));
            }
            return new PrintResult(true, "检查完成");
        } catch (Exception e) {
            FileLogger.logError("检查中间件版本失败，此错误可能会导致本程序和中间件不配套！详细错误：", e.toString());
            result=new PrintResult(false,"检查中间件版本失败，此错误可能会导致本程序和中间件不配套！详细错误："+e.getMessage());
        }
        return result;
    }

    /**
     * Prefers the platform ANDROID_ID. Without one, it uses the UUID from loadOrCreateUuid, but an
     * id already kept under "uuid" in SettingStore takes precedence and is written back there.
     * Hyphens are removed in every branch, so a 36-character UUID comes back as 32 hex characters.
     */
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public static String getDeviceId(Context context) {
        try {

           String uDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if(!TextUtils.isEmpty(uDeviceId)){
                return uDeviceId.replace("-", "");
            }

            uDeviceId = loadOrCreateUuid(context);
            if (TextUtils.isEmpty(uDeviceId)) {
                return "";
            }
            String storedUuid = SettingStore.getString(context, "uuid", "");
            if (!TextUtils.isEmpty(storedUuid)) {
                uDeviceId = storedUuid;
            }
            SettingStore.putString(context, "uuid", uDeviceId);
            return uDeviceId.replace("-", "");
        } catch (Exception e) {
            FileLogger.logError("设备号错误","获取设备唯一号失败，错误信息：" + e.getMessage());
            // On any exception it falls back to the preferences UUID, so a non-empty id is still
            // returned.
            String cacheDeviceId = loadOrCreateUuid(context);
            return cacheDeviceId.replace("-", "");
        }
    }

    /**
     * Builds the flow and sheet numbers for a payment. The random part is 1 to 99999:
     * nextInt(99999) gives 0 to 99998, the modulo leaves it unchanged and +1 shifts it up, so it
     * always fits the five-digit format.
     */
    public static FlowInfo createFlowInfo(String branchNo, String terminalId){
        Integer RandomNumber = new Random().nextInt(99999);
        RandomNumber = (RandomNumber % 99999) + 1;
        System.out.println("GetFlowInfo:" + RandomNumber);
        String _FlowNo = terminalId;
        Integer _FlowIdIndex = 0;
        FlowInfo _FlowInfo=PayService.getFirstFlow();
        // When a first flow already exists, as with several payments on one bill, its flowNo is
        // kept and only sheetNo gets a new random suffix, so all the payments share one flow
        // number.
        if(_FlowInfo != null){
            System.out.println("GetFlowInfo:多笔付款，相同单号"+_FlowInfo.flowNo);
            _FlowNo = _FlowInfo.flowNo;
            _FlowInfo.sheetNo = branchNo +_FlowNo + String.format("%05d", RandomNumber);
            _FlowInfo.branchNo=branchNo;
            _FlowInfo.terminalId=terminalId;
            return _FlowInfo;
        }
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String currentDate = formatter.format(date);
        System.out.println("GetFlowInfo currentDate:" + currentDate);
        //如果当前时间日期和运行日期不一样
        if (!GlobalController._RunDate.equals(currentDate)) {
            GlobalController._RunDate = currentDate;
            //保存到数据库
            SettingStore.putString(GlobalController._Context, "flowDate", currentDate);
            SettingStore.putInt( GlobalController._Context, "flowIndex", 0);
        }
        System.out.println("GetFlowInfo flowidindex:" + _FlowIdIndex);
        //从数据库中获取这个时间日期的最大流水号
        _FlowIdIndex = SettingStore.getInt( GlobalController._Context, "flowIndex", 0);
        _FlowIdIndex += 1;
        System.out.println("GetFlowInfo flowidindex:" + _FlowIdIndex);
        //返回信息
        _FlowInfo = new FlowInfo();
        // flowNo is terminalId, then the yyyyMMdd date, then the index padded to four digits. For
        // example, terminal "T1" with index 7 gives "T1" + date + "0007", and branch "B2" with
        // random 42 gives sheetNo "B2" + flowNo + "00042". An index above 9999 would make flowNo
        // one digit longer.
        _FlowInfo.flowNo = terminalId + formatter.format(date) + String.format("%04d", _FlowIdIndex);
        _FlowNo = branchNo + _FlowInfo.flowNo + String.format("%05d", RandomNumber);
        _FlowInfo.sheetNo = _FlowNo;
        _FlowInfo.flowIndex = _FlowIdIndex;
        _FlowInfo.branchNo=branchNo;
        _FlowInfo.terminalId=terminalId;
        System.out.println("GetFlowInfo:" + _FlowInfo.flowNo);
        return _FlowInfo;
    }
}
