/*
 * Runs a WeChat face-payment terminal through the WxPayFace SDK and a backend HTTP service. Init
 * stores the context and gets the SDK instance. It starts a background loop that waits for device
 * rawdata and then refreshes authorization, and it calls InitFace, which fills Rawdata
 * asynchronously. GetAuthStr trades Rawdata for AuthInfo, SubAppID and SubMchID, which OpenSmile,
 * EndSmile and ReportOrder pass back to the SDK. These fields are shared by SDK callback threads,
 * timer threads and callers, and OpenSmile and Banner re-run initialization when Rawdata is still
 * empty.
 */
package Global;

import app.model.FlowInfo;
import app.model.PrintResult;

import android.content.Context;

import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;
import com.norvarix.tigerselfpos.ResultHandler;

import app.pay.ApiClient;
import app.pay.FileLogger;
import app.pay.HttpClient;
import app.pay.PaymentService;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class NormalWechatSmileController {

    /**
     * SDK handle assigned in Init; InitFace and every public method except Init reach the device
     * through it, so Init must run first.
     */
    WxPayFace wx;  //微信刷脸支付
    /**
     * Written only by the getWxpayfaceRawdata callback in InitFace, so it stays unset until that
     * asynchronous reply arrives. While it is empty, the Init loop keeps waiting and Banner and
     * OpenSmile reinitialize the device.
     */
    public String Rawdata; //终端信息
    /**
     * Set from the server's Message field by GetAuthStr, and cleared to "" together with SubAppID
     * and SubMchID after three failed requests.
     */
    public String AuthInfo;
    public String SubAppID;
    public String SubMchID;

    /**
     * Saved by OpenSmile, but the payment task uses the method parameter of the same name rather
     * than this field.
     */
    JSONObject vipInfo;//会员信息

    /**
     * Context handed to initWxpayface; releasing the SDK uses GlobalController._Context instead.
     */
    private Context _context;


    /**
     * Asks the backend FaceInit endpoint for face-pay authorization, using Rawdata plus branch and
     * terminal settings. It runs on the calling thread and on the Init timer thread, and can block
     * across three HTTP attempts with 3-second pauses. It only writes the three credential fields
     * on a full success or a total HTTP failure.
     */
    private PrintResult GetAuthStr() {
        PrintResult result = new PrintResult(false, "");
        try {

            String address = GlobalController._Setting.getString("url");
            GlobalController._Setting.getString("softType");
            String branchNo = GlobalController._Setting.getString("branchNo");
            String terminalID = GlobalController._Setting.getString("terminalID");
            String title = "自助收银交易";
            // The subject falls back to a fixed title unless at least one print title is
            // configured, in which case the first one is used.
            if (GlobalController._PrintTitles != null && GlobalController._PrintTitles.length() > 0) {
                title = GlobalController._PrintTitles.getString(0);
            }
            result = new PrintResult(false, "");
            String strURL = "http://" + address + "/TigerPayServiceWeb/FaceInit";
            int count = 0;
            do {

                // Title and Rawdata are URL-encoded because they go into the query string; a null
                // Rawdata makes encode throw, which the outer catch turns into a failure result.
                String arg = "?type=normal&branch_no=" + branchNo + "&terminal_id=" + terminalID + "&subject=" + URLEncoder.encode(title, "utf-8") + "&rawdata=" + URLEncoder.encode(Rawdata, "utf-8") + "&user_barcode=133333333333333333&sheet_no=1&amount=9999";
                result = HttpClient.get(strURL, arg, 40);
                if (!result.success) {
                    FileLogger.logError("微信刷脸设备初始化" + String.valueOf(count + 1) + "次", result.message);
                    Thread.sleep(3000);
                }
                // Trace: each failure logs its attempt number and sleeps 3 s before count grows,
                // so three failures mean three attempts and three sleeps before the loop exits.
                count++;
            } while (!result.success && count < 3);

            // Clearing the credentials makes OpenSmile see an empty AuthInfo and call this method
            // again on the next payment.
            if (!result.success) {
                FileLogger.logError("微信刷脸设备连续初始化失败", result.message);
                AuthInfo = "";
                SubAppID = "";
                SubMchID = "";
                return new PrintResult(false, "微信刷脸设备初始化时多次失败，将无法进行刷脸支付");
            }

            // HTTP success only means the call went through; the service's State flag decides, and
            // when it is false the previous credentials are left as they were.
            JSONObject json = new JSONObject(result.message);
            if (json.getBoolean("State")) {
                AuthInfo = json.getString("Message");
                SubAppID = json.getString("sub_app_id");
                SubMchID = json.getString("sub_mch_id");
                return new PrintResult(true, "初始化完成！");
            } else {
                FileLogger.logError("微信刷脸设备初始化失败", result.message);
                return new PrintResult(false, "微信刷脸设备初始化失败，将无法进行刷脸支付");
            }

        } catch (Exception e) {
            FileLogger.logError("微信刷脸设备初始化失败", e.toString());
            return new PrintResult(false, "微信刷脸设备初始化失败" + e.getMessage());
        }
    }

    /**
     * 初始化
     */
    private PrintResult InitFace() {
        // Returns success as soon as initWxpayface is issued, not when the device is ready.
        // Rawdata arrives later in the nested callback, which is why callers sleep 3 seconds
        // before checking it. Rawdata is requested even when init does not report SUCCESS; that
        // case is only logged.
        try {
            wx.initWxpayface(_context, new IWxPayfaceCallback() {
                @Override
                public void response(Map info) {
                    try {
                        String result = info.get("return_code").toString();
                        if (!result.equals("SUCCESS")) {
                            FileLogger.logError("初始化刷脸失败", "微信刷脸设备初始化失败，错误信息：" + info.toString());
                        }
                        wx.getWxpayfaceRawdata(new IWxPayfaceCallback() {
                            @Override
                            public void response(Map info) {
                                try {
                                    String Result = info.get("return_code").toString();
                                    if (!Result.equals("SUCCESS")) {
                                        FileLogger.logError("初始化刷脸失败", "获取刷脸设备信息是失败，错误信息：" + info.toString());
                                    }
                                    // Taken whatever return_code says; a missing rawdata key
                                    // throws inside toString and is logged, leaving the old
                                    // Rawdata in place.
                                    Rawdata = info.get("rawdata").toString();
                                } catch (Exception e) {
                                    FileLogger.logError("微信刷脸初始化异常1", e.toString());
                                }
                            }
                        });
                    } catch (Exception e1) {
                        FileLogger.logError("微信刷脸初始化异常", e1.toString());
                    }
                }
            });
            return new PrintResult(true, "");
        } catch (Exception e) {
            FileLogger.logError("初始化刷脸失败", e.toString());
            return new PrintResult(false, e.getMessage());
        }
    }

    /**
     * 广告位
     */
    public void Banner(int State) {

        // Before changing the banner state, the device is reinitialized if Rawdata is empty:
        // release, InitFace, wait 3 s. The method gives up, with only a log entry, when rawdata is
        // still missing. State is forwarded unchanged as banner_state and the SDK reply is only
        // logged.
        try {
            if (Rawdata == null || Rawdata.isEmpty() || Rawdata.length() == 0) {
                if (wx != null) {
                    wx.releaseWxpayface(GlobalController._Context);
                }
                PrintResult printResult = InitFace();
                Thread.sleep(3000);
                if (!printResult.success || Rawdata == null || Rawdata.isEmpty() || Rawdata.length() == 0) {
                    FileLogger.logError("重新初始化微信刷脸设备再次失败", "错误信息：" + printResult.message);
                    return;
                }
            }

            Map<String, Object> data = new HashMap<>();
            data.put("banner_state", State);
            wx.updateWxpayfaceBannerState(data, new IWxPayfaceCallback() {
                @Override
                public void response(Map info) {
                    if (info == null) {
                        FileLogger.logError("设置广告位", "返回结果为空");
                        return;
                    }
                    String return_code = (String) info.get("return_code");
                    Integer err_code = (Integer) info.get("err_code");
                    String return_msg = (String) info.get("return_msg");
                    if (return_code == null || !return_code.equals("SUCCESS")) {
                        // Writes the current call stack to standard error so the failure can be
                        // traced alongside the log entry.
                        new RuntimeException().printStackTrace();
                        FileLogger.logError("设置广告位", "调用返回非成功信息,return_msg:" + return_msg + "   ");
                    }
                }
            });
        } catch (Exception e) {
            FileLogger.logError("刷脸支付调用失败", e.toString());
        }
    }

    /**
     * 释放
     */
    public void Dispose() {
        // Does nothing before Init has assigned wx.
        try {
            if (wx == null) return;
            wx.releaseWxpayface(GlobalController._Context);
        } catch (Exception e) {
            FileLogger.logError("是否刷脸支付对象错误", e.toString());
        }
    }

    /**
     * 刷脸支付结果
     */
    public void EndSmile(ResultHandler handler, boolean success) {
        // Reports the final payment outcome to the SDK, using the credentials from GetAuthStr:
        // true becomes payresult SUCCESS, false becomes ERROR. The handler is normally answered
        // from the SDK callback, but if building or sending the request throws, it is answered at
        // once with a failure.
        try {
            Map<String, Object> data = new HashMap<>();
            String branchNo = GlobalController._Setting.getString("branchNo");

            data.put("appid", "YOUR_WECHAT_APP_ID");
            data.put("mch_id", "YOUR_WECHAT_MCH_ID");
            data.put("sub_appid", SubAppID);
            data.put("sub_mch_id", SubMchID);
            data.put("authinfo", AuthInfo);
            data.put("store_id", branchNo);
            if (success) data.put("payresult", "SUCCESS");
            else data.put("payresult", "ERROR");
            wx.updateWxpayfacePayResult(data, new IWxPayfaceCallback() {
                @Override
                public void response(Map info) {
                    try {
                        if (info != null && "SUCCESS".equals(info.get("return_code")))
                            handler.onResult(true,"通知刷脸支付结果成功");
                        else
                            handler.onResult(false,"通知刷脸支付结果失败");
                    } catch (Exception e) {
                        FileLogger.logError("停止调用微信刷脸异常", e.toString());
                    }
                }
            });
        } catch (Exception e) {
            FileLogger.logError("刷脸支付结果调用失败", e.toString());
            handler.onResult(false,"刷脸支付结果调用失败");
        }
    }

    /**
     * 初始化
     */
    public PrintResult Init(Context context) {
        // wx must be set before InitFace runs at the end. The timer task starts after 1 s and
        // never leaves its loop: it polls every 10 s until Rawdata is present, then calls
        // GetAuthStr and sleeps 35,000,000 ms (about 9.7 hours) before refreshing. GetAuthStr's
        // result is ignored here, and an interrupt is logged and the loop continues.
        try {
            _context = context;
            wx = WxPayFace.getInstance();

            TimerTask task = new TimerTask() {
                public void run() {     //取得终端信息后定时重新获取刷脸授权

                    while (true) {
                        try {
                            if (Rawdata == null || Rawdata.isEmpty() || Rawdata.length() == 0) {
                                Thread.sleep(10000); //等待10秒
                            } else {
                                GetAuthStr();
                                Thread.sleep(35000000);  //35000秒就为更新一次
                            }

                        } catch (InterruptedException e) {
                            FileLogger.logError("自动重新初始化发生错误，错误信息：", e.toString());
                        }
                    }
                }
            };
            // The no-argument Timer runs on a non-daemon thread, so this loop lives as long as the
            // process.
            new Timer().schedule(task, 1000);
        } catch (Exception e) {
            FileLogger.logError("微信交易上报", "上报微信交易发生异常，错误信息：" + e.toString());
        }
        // Reached even when setting up the timer threw, so the device is still initialized.
        return InitFace();
    }

    /**
     * 开始刷脸支付
     */
    public void OpenSmile(ResultHandler handler, String title, Double price, JSONObject vipInfo) {
        // First ensures device rawdata by reinitializing, then ensures AuthInfo by calling
        // GetAuthStr synchronously, which may block. It then builds the face-code request and
        // calls getWxpayfaceCode. On success it hands the actual charge to PaymentService on a
        // separate thread, and every outcome goes back through the handler.
        try {

            if (Rawdata == null || Rawdata.isEmpty() || Rawdata.length() == 0) {
                if (wx != null) {
                    wx.releaseWxpayface(GlobalController._Context);
                }
                PrintResult printResult = InitFace();
                Thread.sleep(3000);
                if (!printResult.success || Rawdata == null || Rawdata.isEmpty() || Rawdata.length() == 0) {
                    FileLogger.logError("重新初始化微信刷脸设备再次失败", "错误信息：" + printResult.message);
                    handler.onResult(false, "微信刷脸程序未正常运行，请通知商家重新运行本程序！");
                    return;
                }
            }

            if (AuthInfo == null || AuthInfo.isEmpty() || AuthInfo.length() == 0) {
                PrintResult printResult = GetAuthStr();
                if (!printResult.success) {
                    handler.onResult(false, "微信刷脸初始化失败，请重新尝试几次或者通知商家处理！");
                    return;
                } else {
                    // A successful GetAuthStr can still store an empty Message, so AuthInfo is
                    // checked again.
                    if (AuthInfo == null || AuthInfo.isEmpty() || AuthInfo.length() == 0) {
                        handler.onResult(false, "微信刷脸初始化失败，请重新尝试几次或者通知商家处理！");
                        return;
                    }
                }
            }

            String branchNo = GlobalController._Setting.getString("branchNo");
            String Terminal = GlobalController._Setting.getString("terminalID");

            Map<String, Object> map = new HashMap<>();
            map.put("face_authtype", "FACEPAY");
            map.put("appid", "YOUR_WECHAT_APP_ID");
            map.put("mch_id", "YOUR_WECHAT_MCH_ID");
            map.put("sub_appid", SubAppID);
            map.put("sub_mch_id", SubMchID);
            map.put("face_code_type", "1");
            map.put("store_id", branchNo);

            // The flow's sheetNo becomes out_trade_no and the same flow is passed to payByFace, so
            // the SDK request and the backend payment share one order number.
            FlowInfo flow = ApiClient.createFlowInfo(branchNo, Terminal);

            // Converts the yuan price to whole fen with Math.rint: 12.34 gives 1234.0, sent as
            // "1234". A null price fails on unboxing and is reported by the outer catch.
            Double priceRM = Math.rint(price * 10 * 10);
            map.put("out_trade_no", flow.sheetNo);         //单号
            map.put("total_fee", priceRM.intValue() + "");      //金额
            map.put("authinfo", AuthInfo);                      //终端授权
            map.put("ask_face_permit", "1");
            map.put("ignore_update_pay_result", "1");
            map.put("ask_ret_page", "0");
            this.vipInfo = vipInfo;//保存会员信息

            wx.getWxpayfaceCode(map, new IWxPayfaceCallback() {
                @Override
                public void response(Map info) {
                    try {
                        if (info == null) {
                            FileLogger.logError("刷脸支付", "刷脸支付返回结果为空");
                        }
                        String return_code = (String) info.get("return_code");
                        if (return_code == null || !return_code.equals("SUCCESS")) {
                            // Two known codes are replaced by readable prompts, and return_msg is
                            // then appended to whichever code text remains.
                            if (return_code.equals("USER_CANCEL")) {
                                return_code = "用户退出了人脸识别";
                            } else if (return_code.equals("SCAN_PAYMENT")) {
                                return_code = "请点击扫码支付按钮";
                            }
                            handler.onResult(false, return_code + info.get("return_msg").toString());
                        } else {
                            String faceCode = info.get("face_code").toString();
                            String openId = info.get("openid").toString();
                            // Uses sub_openid instead of openid only when it is present and not
                            // blank after trimming.
                            if (info.containsKey("sub_openid") && !(info.get("sub_openid").toString().isEmpty()) && info.get("sub_openid").toString().trim().length() > 0)
                                openId = info.get("sub_openid").toString();

                            FileLogger.logInfo("微信刷脸支付条码", "real_openid=" + openId + ";facecode=" + faceCode);
                            String real_openId = openId;

                            // The charge runs on its own timer thread so the SDK callback returns
                            // without waiting on the network; wechatFace is set on the shared flow
                            // first.
                            TimerTask payTask = new TimerTask() {
                                public void run() {
                                    flow.wechatFace = true;
                                    PrintResult payResult = PaymentService.payByFace("normal", flow, title, real_openId, faceCode, price, vipInfo, null);
                                    if (payResult.success) {
                                        handler.onResult(true, payResult.message);
                                    } else {
                                        handler.onResult(false, payResult.message);
                                    }
                                }
                            };
                            new Timer().schedule(payTask, 0);
                        }
                    } catch (Exception e) {
                        FileLogger.logError("刷脸支付异常", e.toString());
                        handler.onResult(false, "刷脸支付异常");
                    }
                }
            });

        } catch (Exception e) {
            FileLogger.logError("刷脸支付调用失败", e.toString());
            handler.onResult(false, "刷脸支付调用失败");
        }
    }

    /**
     * 微信上报交易
     */

    public PrintResult ReportOrder(String OutNo) {
        // Starts as a failure and only the SDK callback flips it to success. The caller blocks for
        // up to 40 seconds on the latch, and if no reply comes in that time the initial failure is
        // returned.
        final PrintResult reported = new PrintResult(false, "上报交易失败，未收到上报结果");
        final CountDownLatch answered = new CountDownLatch(1);
        try {

            Map<String, Object> map = new HashMap<>();
            map.put("mch_id", "YOUR_WECHAT_MCH_ID");
            map.put("sub_mch_id", SubMchID);
            map.put("out_trade_no", OutNo);
            wx.reportOrder(map, new IWxPayfaceCallback() {
                @Override
                public void response(Map info) {
                    try {
                        if (info == null) {
                            FileLogger.logError("交易上报", "上报交易错误，返回参数为空" );
                        }
                        String returnCode = (String) info.get("return_code");
                        String returnMsg = (String) info.get("return_msg");
                        if (returnCode == null || !returnCode.equals("SUCCESS")) {
                            FileLogger.logError("交易上报", "上报交易失败，错误信息" + info.toString());
                        } else {
                            reported.success = true;
                            reported.message = "上传完成！";
                        }
                    } catch (Exception e) {
                        FileLogger.logError("交易上报异常", e.toString());
                    }
                    // Placed after the try/catch so the waiting caller is released even when
                    // parsing the reply throws.
                    answered.countDown();
                }

            });
            answered.await(40, TimeUnit.SECONDS);
            return reported;
        } catch (Exception e) {
            return new PrintResult(false, "上报交易失败，错误信息：" + e.getMessage());
        }
    }


}
