/*
 * Drives the WeChat face-payment SDK for a self-service checkout. It initializes the device to
 * obtain rawdata, then trades that rawdata with the middleware server for authinfo and
 * sub-merchant IDs. It then starts a face scan, turns the returned face code into a payment code
 * for PayService, and later reports the outcome and pending orders. State is shared through the
 * public fields Rawdata, AuthInfo, SubAppID and SubMchID: InitFace and GetAuthStr fill them, and
 * OpenSmile, EndSmile and ReportOrder read them. Init must run first, because it stores the
 * context and the SDK instance that every other method uses.
 */
package Global;

import app.model.PrintResult;
import app.model.FlowInfo;
import app.pay.ApiClient;
import app.pay.FileLogger;
import app.pay.HttpClient;
import app.pay.PayService;

import android.content.Context;

import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;
import com.norvarix.tigerselfpos.ResultHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class WechatSmileController {
    /**
     * Stored by Init and passed by InitFace to the SDK's init call; the release calls use
     * GlobalController._Context instead.
     */
    private Context _context;
    /**
     * SDK singleton obtained in Init; it stays null until Init runs, so every method other than
     * Dispose depends on Init having been called.
     */
    WxPayFace wx; // 微信刷脸

    /**
     * Written by OpenSmile with the caller's member data; the payment task passes its own vip_info
     * parameter rather than this field.
     */
    JSONObject vipInfo;

    /**
     * Device data set asynchronously by InitFace's nested rawdata callback; null or empty means
     * the device is not ready, and GetAuthStr sends it to the server.
     */
    public String Rawdata;
    /**
     * Set from the server reply's "Message" in GetAuthStr and reset to empty after three failed
     * requests, which makes OpenSmile fetch it again.
     */
    public String AuthInfo;
    /**
     * Sub-merchant IDs arrive in the same server reply as AuthInfo and are cleared with it, so all
     * three fields are always set and reset together.
     */
    public String SubAppID;
    public String SubMchID;

    /*region Banner(int status) 设置广告位状态*/
    public void Banner(int status) {
        try {
            // With no rawdata the SDK is released and re-initialized; InitFace returns before its
            // callbacks run, so the 3-second sleep gives the rawdata callback time to fill Rawdata
            // before it is checked again.
            if (Rawdata == null || Rawdata.isEmpty() || Rawdata.length() == 0) {
                if (wx != null) {
                    wx.releaseWxpayface(GlobalController._Context);
                }
                PrintResult InitResult = InitFace();
                Thread.sleep(3000);
                // If initialization still failed, the banner is left unchanged and the failure is
                // only logged.
                if (!InitResult.success || Rawdata == null || Rawdata.isEmpty() || Rawdata.length() == 0) {
                    FileLogger.logError("重新初始化微信刷脸设备再次失败", "错误信息：" + InitResult.message);
                    return;
                }
            }

            HashMap data = new HashMap();
            // The status value is forwarded unchanged under the key banner_state.
            data.put("banner_state", status);// 广告位状态
            //调用更新广告位状态接口回调，返回 Map data
            wx.updateWxpayfaceBannerState(data, new IWxPayfaceCallback() {
                @Override
                public void response(Map info) {

                    if (info == null) {
                        FileLogger.logError("设置广告位", "返回结果为空");
                        return;
                    }

                    // 获取接口调用返回的数据
                    String return_code = (String) info.get("return_code");
                    Integer err_code = (Integer) info.get("err_code");
                    String return_msg = (String) info.get("return_msg");

                    // A successful reply needs no action; only a non-success reply is logged,
                    // together with a stack trace.
                    if (return_code != null && return_code.equals("SUCCESS")) {
                    } else {
                        new RuntimeException().printStackTrace();
                        FileLogger.logError("设置广告位", "调用返回非成功信息,return_msg:" + return_msg + "   ");
                    }
                }
            });
        } catch (Exception exception) {
            // Exceptions here, including an interrupt during the sleep, are logged and not
            // reported to the caller.
            FileLogger.logError("刷脸支付调用失败", exception.toString());
        }
    }
    /*endregion*/

    /*region Init(Context context) 初始化微信刷脸支付*/
    public PrintResult Init(Context context) {
        try {
            // The context must be stored before InitFace runs at the end of this method, because
            // InitFace passes it to the SDK.
            _context = context;// 上下文
            wx = WxPayFace.getInstance();
            TimerTask keep = new TimerTask() {
                @Override
                public void run() {
                    // The loop never ends, so it occupies its Timer's thread for good. It polls
                    // every 10 s until Rawdata exists, then calls GetAuthStr and waits 35,000,000
                    // ms before the next refresh.
                    while (true) {
                        try {
                            if (Rawdata == null || Rawdata.isEmpty() || Rawdata.length() == 0) {
                                Thread.sleep(10000);
                                continue;
                            } else {
                                GetAuthStr();
                                Thread.sleep(35000000);// 间隔约9.7小时重新获取授权信息
                                continue;
                            }
                        } catch (InterruptedException ex) {
                            FileLogger.logError("自动重新初始化发生错误，错误信息：", ex.toString());
                        }
                    }
                }
            };
            // The refresh loop starts one second after Init.
            new Timer().schedule(keep, 1000);

            // Pending orders are uploaded once, 60 s after Init. This uses its own Timer because a
            // Timer runs its tasks on one thread, which the endless refresh loop already blocks.
            TimerTask uploadOrderTask = new TimerTask() {
                @Override
                public void run() {
                    GetOrders();
                }
            };
            new Timer().schedule(uploadOrderTask, 60000);
        } catch (Exception exception) {
            FileLogger.logError("微信交易上报", "上报微信交易发生异常，错误信息：" + exception.toString());
        }

        // The result only says whether the SDK init call was issued; Rawdata may still be empty
        // when Init returns.
        return InitFace();
    }
    /*endregion*/

    /*region OpenSmile(ResultHandler handler, String name, Double payAmount, JSONObject vip_info)*/
    public void OpenSmile(final ResultHandler handler, final String name, final Double payAmount, final JSONObject vip_info) {
        try {
            // Same re-initialization as in Banner, but a second failure is reported to the handler
            // so the checkout can stop.
            if (Rawdata == null || Rawdata.isEmpty() || Rawdata.length() == 0) {
                if (wx != null) {
                    wx.releaseWxpayface(GlobalController._Context);
                }
                PrintResult InitResult = InitFace();
                Thread.sleep(3000);
                if (!InitResult.success || Rawdata == null || Rawdata.isEmpty() || Rawdata.length() == 0) {
                    FileLogger.logError("重新初始化微信刷脸设备再次失败", "错误信息：" + InitResult.message);
                    handler.onResult(false, "微信刷脸程序未正常运行，请通知商家重新运行本程序！");
                    return;
                }
            }

            // If the background refresh has not produced authinfo yet, it is fetched here
            // synchronously; this can block for up to three HTTP attempts with 3-second pauses
            // between them.
            if (AuthInfo == null || AuthInfo.isEmpty() || AuthInfo.length() == 0) {
                PrintResult result = GetAuthStr();
                if (!result.success || AuthInfo == null || AuthInfo.isEmpty() || AuthInfo.length() == 0) {
                    handler.onResult(false, "微信刷脸初始化失败，请重新尝试几次或者通知商家处理！");
                    return;
                }
            }

            String storeID = GlobalController._Setting.getString("branchNo");
            String terminalID = GlobalController._Setting.getString("terminalID");

            HashMap data = new HashMap();
            data.put("face_authtype", "FACEPAY");
            data.put("appid", "YOUR_WECHAT_APPID");
            data.put("mch_id", "YOUR_MCH_ID");
            data.put("sub_appid", SubAppID);
            data.put("sub_mch_id", SubMchID);// 商户号
            data.put("face_code_type", "0");
            data.put("store_id", storeID);

            // The flow's sheet number becomes out_trade_no, and the same flow object later goes to
            // PayService.pay, so the face code and the payment share one order number.
            FlowInfo flow = ApiClient.createFlowInfo(storeID, terminalID);

            data.put("out_trade_no", flow.sheetNo);
            // The amount in yuan becomes whole fen: for example 19.9 times 100 gives about 1990 in
            // floating point, and rint rounds this to 1990, which is sent as "1990"; exact halves
            // are rounded to the even neighbour.
            Double totalFee = Math.rint(payAmount * 10 * 10);// 换算成分

            data.put("total_fee", totalFee.intValue() + "");
            data.put("authinfo", AuthInfo);// 初始化接口获取的 authinfo 信息
            data.put("ask_face_permit", "1");
            data.put("ignore_update_pay_result", "1");
            data.put("ask_ret_page", "0");

            vipInfo = vip_info;

            // 调用获取面码接口回调，返回Map data
            wx.getWxpayfaceCode(data, new IWxPayfaceCallback() {

                @Override
                public void response(Map info) {
                    try {
                        if (info == null) {
                            FileLogger.logError("刷脸支付", "刷脸支付返回结果为空");
                        }

                        // 获取接口调用返回的数据
                        String return_code = (String) info.get("return_code");
                        // Only a SUCCESS reply carries face_code and openid, which are combined
                        // into the payment code.
                        if (return_code != null && return_code.equals("SUCCESS")) {
                            // 成功信息
                            String face_code = info.get("face_code").toString();

                            String openID = info.get("openid").toString();
                            String subOpenID = "";
                            // A present, non-blank sub_openid is preferred; for example, if
                            // sub_openid is "" or missing, the openid is used instead.
                            if (info.containsKey("sub_openid") && !info.get("sub_openid").toString().isEmpty()
                                    && info.get("sub_openid").toString().trim().length() > 0) {
                                subOpenID = info.get("sub_openid").toString();
                            } else {
                                subOpenID = openID;
                            }

                            // For example, a subOpenID of "o1" and a face_code of "fc" give the
                            // payment code "wechatface:o1,fc".
                            String assitCode = subOpenID + "," + face_code;// 刷脸码
                            String realCode = "wechatface:" + assitCode;

                            // The blocking PayService.pay call runs on a new Timer thread with no
                            // delay, so it runs off the SDK callback thread; the handler is called
                            // from that Timer thread.
                            TimerTask payTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // The flag is set on the shared flow before payment, so
                                    // PayService sees this order as a face payment.
                                    flow.wechatFace = true;
                                    PrintResult result = PayService.pay("wechat_face", flow, name, realCode, payAmount, vip_info, null, SubMchID);
                                    if (result.success) {
                                        handler.onResult(true, result.message);
                                    } else {
                                        handler.onResult(false, result.message);
                                    }
                                }
                            };

                            new Timer().schedule(payTask, 0);
                        } else {
                            // A non-success return_code is reported as text: USER_CANCEL and
                            // SCAN_PAYMENT get a readable message, any other code is passed
                            // through, and return_msg is appended in every case.
                            String error = return_code;

                            if (error.equals("USER_CANCEL")) {
                                error = "用户退出了人脸识别";
                            }
                            if (error.equals("SCAN_PAYMENT")) {
                                error = "请点击扫码支付按钮";
                            }

                            handler.onResult(false, error + info.get("return_msg").toString());
                        }
                    } catch (Exception exception) {
                        // Any exception while reading the reply or scheduling the payment gives
                        // the handler a generic failure.
                        FileLogger.logError("刷脸支付异常", exception.toString());
                        handler.onResult(false, "刷脸支付异常");
                    }
                }
            });
        } catch (Exception exception) {
            FileLogger.logError("刷脸支付调用失败", exception.toString());
            handler.onResult(false, "刷脸支付调用失败");
        }
    }
    /*endregion*/

    /*region EndSmile(final ResultHandler handler, final boolean success) 结束微信扫描时调用*/
    public void EndSmile(final ResultHandler handler, final boolean success) {
        try {
            // 通知微信支付结果
            Map data = new HashMap();
            String storeID = GlobalController._Setting.getString("branchNo");
            data.put("appid", "YOUR_WECHAT_APPID");
            data.put("mch_id", "YOUR_MCH_ID");
            data.put("sub_appid", SubAppID);
            data.put("sub_mch_id", SubMchID);
            data.put("authinfo", AuthInfo);
            data.put("store_id", storeID);
            if (success) {
                data.put("payresult", "SUCCESS");
            } else {
                data.put("payresult", "ERROR");
            }
            wx.updateWxpayfacePayResult(data, new IWxPayfaceCallback() {
                @Override
                public void response(Map info) {
                    try {
                        // Comparing from the literal also handles a reply with no return_code. The
                        // handler learns only whether the notice was accepted, not how the payment
                        // went.
                        if (info != null && "SUCCESS".equals(info.get("return_code"))) {
                            handler.onResult(true, "通知刷脸支付结果成功");
                        } else {
                            handler.onResult(false, "通知刷脸支付结果失败");
                        }
                    } catch (Exception ex) {
                        // An exception inside the callback is only logged, and the handler is not
                        // called in that case.
                        FileLogger.logError("停止调用微信刷脸异常", ex.toString());
                    }
                }
            });
        } catch (Exception exception) {
            FileLogger.logError("刷脸支付结果调用失败", exception.toString());
            handler.onResult(false, "刷脸支付结果调用失败");
        }
    }
    /*endregion*/

    /*region InitFace() 初始化微信识别程序 + PrintResult*/
    private PrintResult InitFace() {
        // Chains two SDK calls: init, then, inside its callback, a request for rawdata whose own
        // callback writes Rawdata. The method returns success as soon as the init call is issued;
        // it returns failure only if that call throws here.
        try {
            //调用初始化接口回调
            wx.initWxpayface(_context, new IWxPayfaceCallback() {
                @Override
                public void response(Map info) {
                    try {
                        // 获取接口调用返回的数据
                        String return_code = info.get("return_code").toString();
                        // A failed init is logged, but rawdata is still requested.
                        if (!return_code.equals("SUCCESS")) {
                            FileLogger.logError("初始化刷脸失败", "微信刷脸设备初始化失败，错误信息：" + info.toString());
                        }

                        //调用获取微信刷脸设备信息接口，回调返回 Map data
                        wx.getWxpayfaceRawdata(new IWxPayfaceCallback() {
                            @Override
                            public void response(Map info) {
                                try {
                                    // 获取接口调用返回的数据
                                    String return_code = info.get("return_code").toString();
                                    if (!return_code.equals("SUCCESS")) {
                                        FileLogger.logError("初始化刷脸失败", "获取刷脸设备信息是失败，错误信息：" + info.toString());
                                    }
                                    // Rawdata is assigned whenever the reply holds a rawdata
                                    // entry, even if return_code was not SUCCESS.
                                    Rawdata = info.get("rawdata").toString();
                                } catch (Exception ex) {
                                    FileLogger.logError("微信刷脸初始化异常1", ex.toString());
                                }
                            }
                        });
                    } catch (Exception ex) {
                        FileLogger.logError("微信刷脸初始化异常", ex.toString());
                    }
                }
            });
        } catch (Exception exception) {
            FileLogger.logError("初始化刷脸失败", exception.toString());
            return new PrintResult(false, exception.getMessage());
        }

        return new PrintResult(true, "");
    }
    /*endregion*/

    /*region  GetAuthStr() 重新初始化刷脸 + PrintResult*/
    private PrintResult GetAuthStr() {
        try {
            // Posts Rawdata with the store settings to the middleware's TigerAppWechatfaceInit
            // endpoint and, on success, parses the JSON reply for authinfo and the sub-merchant
            // IDs.
            String url = GlobalController._Setting.getString("url");
            String softType = GlobalController._Setting.getString("softType");
            String branchNo = GlobalController._Setting.getString("branchNo");
            String terminalID = GlobalController._Setting.getString("terminalID");
            String subject = "自助收银交易";

            // The subject defaults to the fixed text above; the first configured print title
            // replaces it when one exists.
            if (GlobalController._PrintTitles != null && GlobalController._PrintTitles.length() > 0) {
                subject = GlobalController._PrintTitles.getString(0);
            }

            PrintResult result = new PrintResult(false, "");
            int i = 0;
            url = "http://" + url + "/MiddleWareWeb/TigerAppWechatfaceInit";
            do {
                String dataOfNet = "type=" + softType + "&branchNo=" + branchNo + PayService.getPayDeviceParam() + "&terminalID=" + terminalID + "&subject=" + subject + "&rawdata=" + Rawdata;
                result = HttpClient.post(url, dataOfNet, 40);
                if (!result.success) {
                    FileLogger.logError("微信刷脸设备初始化" + (i + 1) + "次", result.message);
                    Thread.sleep(3000);
                }
                i = i + 1;
            } while (result.success == false && i < 3);

            // After three failures all three credentials are cleared, so OpenSmile sees an empty
            // AuthInfo and requests it again.
            if (!result.success) {
                FileLogger.logError("微信刷脸设备连续初始化失败", result.message);
                AuthInfo = "";
                SubAppID = "";
                SubMchID = "";
                return new PrintResult(false, "微信刷脸设备初始化时多次失败，将无法进行刷脸支付");
            }

            // The reply body comes back in result.message as JSON; a missing key throws, and the
            // catch below turns that into a failure result.
            JSONObject jo = new JSONObject(result.message);

            boolean state = jo.getBoolean("State");// 是否成功

            if (state) {
                AuthInfo = jo.getString("Message");
                SubAppID = jo.getString("sub_app_id");
                SubMchID = jo.getString("sub_mch_id");
                return new PrintResult(true, "初始化完成！");
            } else {
                // A reply with State false leaves the current credentials unchanged.
                FileLogger.logError("微信刷脸设备初始化失败", result.message);
                return new PrintResult(false, "微信刷脸设备初始化失败，将无法进行刷脸支付");
            }

        } catch (Exception ex1) {
            FileLogger.logError("微信刷脸设备初始化失败", ex1.toString());
            return new PrintResult(false, "微信刷脸设备初始化失败" + ex1.getMessage());
        }
    }
    /*endregion*/

    /*region GetOrders()  上报微信交易*/
    private void GetOrders() {
        try {
            // Asks the server for the sheet numbers still waiting to be reported (type=g). Each
            // one is reported through the SDK via ReportOrder, and only after a successful report
            // is that sheet number posted back with type=d.
            String url = GlobalController._Setting.getString("url");
            url = "http://" + url + "/MiddleWareWeb/TigerAppWechatfaceReport";
            String dataOfNet = "guid=" + GlobalController._PhoneGuid + "&type=g&state=false";
            int i = 0;
            // 先取出需要上传的微信交易信息
            PrintResult result = HttpClient.post(url, dataOfNet, 40);
            if (result.success) {
                JSONObject jo = new JSONObject(result.message);
                boolean state = jo.getBoolean("State");// 是否成功

                if (state) {
                    // RetValue holds the array as a JSON string; optString gives "" for an index
                    // with no value.
                    JSONArray array = new JSONArray(jo.getString("RetValue"));
                    while (i < array.length()) {
                        result = ReportOrder(array.optString(i));
                        if (result.success) {
                            dataOfNet = "guid=" + GlobalController._PhoneGuid + "&type=d&sheetNo=" + array.optString(i);
                            result = HttpClient.post(url, dataOfNet, 45);
                        } else {
                            // A failed report is logged and the loop moves on, so one bad order
                            // does not stop the others.
                            FileLogger.logError("上报交易信息异常", result.message);
                        }

                        i = i + 1;
                    }
                }
            } else {
                FileLogger.logError("获取需要上报的交易信息异常", result.message);
            }
        } catch (Exception exception) {
            FileLogger.logError("上报交易信息异常", exception.toString());
        }
    }
    /*endregion*/

    /*region ReportOrder(String orderNo) 上报订单信息  +  PrintResult*/
    public PrintResult ReportOrder(String orderNo) {
        // 上报结果由回调给出，等回调后再返回
        final PrintResult reported = new PrintResult(false, "上报交易失败，未收到上报结果");
        // The latch turns the asynchronous SDK callback into a blocking result: the caller waits
        // up to 40 s and gets the preset failure if no callback arrives.
        final CountDownLatch answered = new CountDownLatch(1);
        try {
            // 调用交易上报接口，回调返回 Map data
            Map data = new HashMap();
            data.put("mch_id", "YOUR_MCH_ID");
            data.put("sub_mch_id", SubMchID);
            data.put("out_trade_no", orderNo);
            wx.reportOrder(data, new IWxPayfaceCallback() {
                @Override
                public void response(Map info) {
                    try {
                        if (info == null) {
                            FileLogger.logError("交易上报", "上报交易错误，返回参数为空");
                        }

                        // 获取接口调用返回的数据
                        String return_code = (String) info.get("return_code");
                        String return_msg = (String) info.get("return_msg");

                        if (return_code != null && return_code.equals("SUCCESS")) {
                            reported.success = true;
                            reported.message = "上传完成！";
                        } else {
                            FileLogger.logError("交易上报", "上报交易失败，错误信息" + info.toString());
                        }
                    } catch (Exception ex) {
                        FileLogger.logError("交易上报异常", ex.toString());
                    }
                    // The countdown sits after the try/catch so the waiting caller is released
                    // even when reading the reply throws.
                    answered.countDown();
                }
            });
            // The boolean returned by await is ignored, so a timeout shows up as the preset
            // failure result.
            answered.await(40, TimeUnit.SECONDS);
        } catch (Exception ex1) {
            // Exceptions here, including an interrupt while waiting, are returned as failure with
            // their message.
            return new PrintResult(false, "上报交易失败，错误信息：" + ex1.getMessage());
        }

        return reported;
    }
    /*endregion*/

    /*region Dispose() 释放刷脸支付对象*/
    public void Dispose() {
        try {
            // Releases the SDK with the global context; the null check covers a Dispose call made
            // before Init.
            if (wx != null) {
                wx.releaseWxpayface(GlobalController._Context);
            }
        } catch (Exception ex) {
            FileLogger.logError("是否刷脸支付对象错误", ex.toString());
        }
    }
    /*endregion*/
}
