/*
 * Runs a face-scan payment through the Zoloz SDK and a configured middleware server. Init or
 * Init(Context) stores the shared SDK instance. OpenSmile then saves the order body, amount and
 * member data on the instance, asks the SDK for device meta info, posts it to the middleware for a
 * verification id and client data, and passes those to smile. smile starts verification and, on a
 * success code with a token, charges the order through PayService. Outcomes are reported through
 * the caller's ResultHandler, mostly from inside SDK callbacks.
 */
package Global;

import app.model.PrintResult;
import app.model.FlowInfo;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.zoloz.smile2pay.service.Zoloz;
import com.alipay.zoloz.smile2pay.service.ZolozCallback;
import com.norvarix.tigerselfpos.ResultHandler;

import app.pay.ApiClient;
import app.pay.FileLogger;
import app.pay.HttpClient;
import app.pay.PayService;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipaySmileController {
    ///刷脸中间件地址
    static final String Url = "";
    /// 成功
    static final String SMILEPAY_CODE_SUCCESS = "10000";
    
    /**
     * Result codes from the SDK callbacks: 1000 is success for both meta info and verification,
     * while 1003, 1004 and 1005 map to the fixed texts below, with 1003 and 1005 sharing the same
     * text.
     */
    static final String CODE_SUCCESS = "1000";
    static final String CODE_EXIT = "1003";
    static final String CODE_TIMEOUT = "1004";
    static final String CODE_OTHER_PAY = "1005";
    
    static final String TXT_EXIT = "已退出刷脸支付";
    static final String TXT_TIMEOUT = "操作超时";
    static final String TXT_OTHER_PAY = "已退出刷脸支付";
    
    
    /**
     * Key under which the middleware's client data is handed to zolozVerify.
     */
    public final static String KEY_INIT_RESP_NAME = "zim.init.resp";
    /**
     * Shared by every instance and set only by the Init methods; if neither has run, OpenSmile's
     * call on it throws and ends in its outer catch.
     */
    private static Zoloz zoloz;
    
    // 生成元数据信息
    static public Map<String, String> merchantInfo() throws JSONException {
        Map<String, String> info = new HashMap<String, String>();
        info.put("merchantId", GlobalController._Setting.getString("alipayPID"));
        info.put("partnerId", "YOUR_ALIPAY_PARTNER_ID");
        info.put("appId", "YOUR_ALIPAY_APP_ID");
        info.put("deviceNum", GlobalController._Setting.getString("terminalID"));//"设备号"
        info.put("storeCode", GlobalController._Setting.getString("storeCode"));
        return info;
    }

    /**
     * Shows a short toast using the global context, which must already be set.
     */
    static void promptText(String text) {
        Toast.makeText(GlobalController._Context, text, Toast.LENGTH_SHORT).show();
    }
    
    static boolean isSuccess;
    /**
     * Per-call order data written by OpenSmile and read later in smile's callback, so overlapping
     * OpenSmile calls on one instance overwrite each other's values.
     */
    JSONObject vipInfo;
    String subject = "";
    String body = "";
    Double amount = 0.0;
    /**
     * Filled from the middleware's sub_mch_id when present; otherwise it keeps the value from an
     * earlier call on this instance, starting empty.
     */
    String mchId = "";
    //发起刷脸验证，成功后进行支付
    private void smile(final ResultHandler handler, String zimId, String zimInitClientData) {
        Map<String, Object> initBizData = new HashMap<String, Object>();
        initBizData.put(KEY_INIT_RESP_NAME, zimInitClientData);
        // The verification result arrives asynchronously in response; nothing is returned to the
        // caller here.
        zoloz.zolozVerify(zimId, initBizData, new ZolozCallback() {
            @Override
            public void response(Map resp) {
                // Relaxes this thread's StrictMode policy before PayService.pay may do network
                // work inside the callback.
                GlobalController.SetNetWork();
                if (resp == null) {
                    handler.onResult(false,"刷脸支付调用错误");
                    return;
                }

                String code = (String)resp.get("code");
                String ftoken = (String) resp.get("ftoken");
                String subCode =(String) resp.get("subCode");
                String msg = (String) resp.get("msg");

                // A success code without ftoken matches none of the branches below and ends in the
                // generic message path, since its code is not 1003, 1004 or 1005.
                if (CODE_SUCCESS.equalsIgnoreCase(code) && ftoken != null)
                {
                    // 成功处理
                    try {
                        FlowInfo flowInfo = ApiClient.createFlowInfo(
                                GlobalController._Setting.getString("branchNo"),
                                GlobalController._Setting.getString("terminalID"));
                        flowInfo.ftoken = true;

                        // Charges the amount saved by OpenSmile, sending the face token prefixed
                        // with alipayface: as the payment code, along with the sub merchant id
                        // from the middleware.
                        PrintResult result = PayService.pay("alipay_face", flowInfo, body, "alipayface:" + ftoken, amount, vipInfo, null,mchId);
                        handler.onResult(result.success, result.message);
                        return;
                    } catch (Exception exception) {
                        FileLogger.logError("刷脸支付异常，错误信息：", exception.toString());
                        handler.onResult(false, "刷脸支付失败");
                        return;
                    }
                }
                else if (CODE_EXIT.equalsIgnoreCase(code)) {
                    handler.onResult(false, TXT_EXIT);
                }
                else if (CODE_TIMEOUT.equalsIgnoreCase(code)) {
                    handler.onResult(false, TXT_TIMEOUT);
                }
                else if (CODE_OTHER_PAY.equalsIgnoreCase(code)) {
                    handler.onResult(false, TXT_OTHER_PAY);
                }
                else{
                    // An empty or missing msg falls back to a fixed text, and a non-empty subCode
                    // is appended in parentheses, so msg "x" with subCode "Y" gives "x(Y)".
                    if(msg==null || msg.length()<=0)  msg = "其他异常，错误代码";
                    String result = msg;
                    if(!TextUtils.isEmpty(subCode)){
                        result = msg + "(" + subCode + ")";
                    }
                    handler.onResult(false, result);
                }
            }
        });
    }
    
    /**
     * Only fetches the SDK instance with the global context; unlike Init(Context) it skips
     * zolozInstall. Failures come back as a failed PrintResult rather than an exception.
     */
    public  PrintResult Init()
    {
        try {
            zoloz = Zoloz.getInstance(GlobalController._Context);
            return  new PrintResult(true,"");
        } catch (Exception exception) {
                FileLogger.logError("初始化刷脸失败", exception.toString());
            return new PrintResult(false,exception.getMessage());
        }
    }

    ///启动刷脸设备
    public void OpenSmile(final ResultHandler handler, final String body, final Double amount, JSONObject vipInfo)
    {
        try{
            this.body = body;
            this.amount = amount;
            this.vipInfo = vipInfo;
            
            // merchantInfo is evaluated before the call, so a missing setting throws here and is
            // handled by the outer catch without the callback ever running.
            zoloz.zolozGetMetaInfo(merchantInfo(), new ZolozCallback(){
                        @Override
                        public void response(Map map)
                        {
                            if (map == null) {
                                FileLogger.logError("刷脸", "刷脸支付调用错误,错误信息没有返回结果");
                                    handler.onResult(false,"刷脸支付调用错误");
                                    return;
                            }
                            // Called only after the null check, so the HTTP post below can run on
                            // this thread under StrictMode.
                            GlobalController.SetNetWork();
                            String code = (String) map.get("code");
                            String metainfo = (String) map.get("metainfo");
                            if (CODE_SUCCESS.equalsIgnoreCase(code) && metainfo != null)
                            {
                                    try{
                                        String url = GlobalController._Setting.getString("url");
                                        // An empty url setting stops before any request is made; a
                                        // missing key throws JSONException and lands in the
                                        // matching catch below.
                                        if(url.isEmpty()) {
                                            handler.onResult(false,"刷脸支付调用错误，未设置中间件地址，请先设置！");
                                            return;
                                        }
                                        JSONObject json = new JSONObject(metainfo);
                                        // 缺少 merchantInfo 时抛出 JSONException
                                        json.getJSONObject("merchantInfo");
                                        JSONObject extInfo=new JSONObject();
                                        // The meta info is posted with an empty extInfo object
                                        // added alongside its merchantInfo.
                                        json.put("extInfo",extInfo);
                                        String fullurl="http://" + url + "/MiddleWareWeb/TigerAppSmileInit";
                                        String strBranchNo =  GlobalController._Setting.getString("branchNo");
                                        String terminalId = GlobalController._Setting.getString("terminalID");
                                        // The whole meta info JSON is URL-encoded as UTF-8 into
                                        // the content parameter of a form-style body that starts
                                        // with branch_no.
                                        String strParam="branch_no=" + strBranchNo  + PayService.getPayDeviceParam() + PayService.getTerminalParam(terminalId)
                                                + "&content=" + URLEncoder.encode(json.toString(),"utf-8");
                                        PrintResult result=HttpClient.post(fullurl, strParam, 30);
                                        if(result.success==false)
                                        {
                                            handler.onResult(false,"刷脸支付调用错误，通过中间件获取刷脸支付必要参数发生错误"+result.message);
                                        }
                                        else{
                                            JSONObject response=new JSONObject(result.message);
                                            // The middleware reply must carry a boolean State;
                                            // false forwards its Message text, and a missing key
                                            // throws into the JSONException catch.
                                            if(!response.getBoolean("State"))
                                            {
                                                handler.onResult(false,response.getString("Message"));
                                            }
                                            else{
                                                if(response.has("sub_mch_id"))
                                                mchId = response.getString("sub_mch_id");
                                                // RetValue is itself a JSON string, so it is parsed
                                                // a second time to read zimId and zimInitClientData.
                                                JSONObject retValue=new JSONObject(response.getString("RetValue"));
                                                String  zimId = retValue.getString("zimId");
                                                String  zimInitClientData = retValue.getString("zimInitClientData");
                                                smile(handler, zimId, zimInitClientData);
                                            }
                                        }
                                    } catch (JSONException exception) {
                                        FileLogger.logError("刷脸", "刷脸支付调用错误，未获取到刷脸支付设备信息2" + exception);
                                        handler.onResult(false,"刷脸支付调用错误，未获取到刷脸支付设备信息");
                            }catch (Exception exception){
                                        FileLogger.logError("刷脸", "刷脸支付调用错误，base64解析失败" + exception);
                                        handler.onResult(false,"刷脸支付调用错误");
                                    }
                                // Returning here keeps the fallback error below for a non-success
                                // code or a null metainfo only.
                                return;
                            }

                            FileLogger.logError("刷脸", "刷脸支付调用错误，未获取到刷脸支付设备信息");
                            handler.onResult(false,"刷脸支付调用错误，未获取到刷脸支付设备信息");
                        }
            });
        } catch (Exception exception) {
                FileLogger.logError("刷脸支付调用失败", exception.toString());
                handler.onResult(false,"刷脸支付调用失败");
        }
    }

    /**
     * Fetches the SDK instance for the given context and registers the merchant data with
     * zolozInstall; a missing setting fails through merchantInfo and is returned as a failed
     * PrintResult.
     */
    public  PrintResult Init(Context context)
    {
        try {
            zoloz = Zoloz.getInstance(context);
            zoloz.zolozInstall(merchantInfo());
            return  new PrintResult(true,"");
        } catch (Exception exception) {
            FileLogger.logError("初始化刷脸失败", exception.toString());
            return new PrintResult(false,exception.getMessage());
        }
    }
}
