/*
 * Takes a customer's payment at a self-checkout terminal, either from a scanned payment code
 * (payByBarcode) or from face payment (payByFace), through a payment middleware reached over HTTP.
 * Both entry points do the same steps: encrypt the auth code, flatten the cart JSON into an item
 * string, read the host, cashier and receipt title from GlobalController, send /Pay or /FacePay,
 * then poll /Query until the reply gives a final state. A confirmed payment is described in a
 * jsonPay object, uploaded through PayService.uploadSaleFlow, and returned with the cart as JSON
 * inside a PrintResult. The barcode path also appends each confirmed payment to the shared
 * PayService.pendingFlows list, and uploads only once the amounts paid reach the cart total.
 * getPayTypeInfo turns the trade number from the middleware into a pay-type code and a display
 * label.
 */
package app.pay;

import Global.GlobalController;

import android.util.Base64;

import app.model.PrintResult;
import app.model.FlowInfo;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付服务类
 * 处理条码支付和刷脸支付
 */
public class PaymentService {

    // 十六进制字符表
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String merchantId = "YOUR_MERCHANT_ID";
    public static String defaultType = "0";

    // 电话相关常量
    public static String phoneLabel = "电话";
    public static String encodedPhoneLabel = "%E7%94%B5%E8%AF%9D";

    /**
     * Date-only pattern in the China locale; the payment time sent with each request is formatted
     * by a separate full date-time formatter created inside each call.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * 条码支付
     * @param payType 支付类型
     * @param flowInfo 交易流水信息
     * @param items 购物车商品
     * @param authCode 授权码
     * @param paidAmount 支付金额
     * @param memberInfo 会员信息
     * @param cardInfo 未使用
     * @return 支付结果
     */
    public static PrintResult payByBarcode(String payType, FlowInfo flowInfo,
                                           String items, String authCode, double paidAmount,
                                           JSONObject memberInfo, JSONObject cardInfo) {
        // Every exception lands in the catch at the end and becomes PrintResult(false, "支付失败").
        // That includes JSON errors, missing settings keys, encryption errors and an interrupted
        // sleep, so callers never receive a thrown exception.
        try {
            // Taken once per call, so the /Pay request and every later /Query carry the same
            // pay_time.
            Date currentDate = new Date();

            // A null or empty code is passed on unencrypted. A null value later reaches
            // URLEncoder.encode, which throws, and the catch turns that into a failed result.
            String authCodeEncoded = authCode;

            // 授权码用RSA公钥加密后再Base64编码
            if (authCode != null && !authCode.isEmpty()) {
                // getBytes() with no argument uses the platform default charset.
                byte[] authCodeBytes = authCode.getBytes();
                // The key text is Base64-decoded again on every call and handed to RsaUtil
                // together with the raw code bytes.
                byte[] encryptedBytes = RsaUtil.rsaEncrypt(authCodeBytes, Base64.decode("MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICDdXEPrJEoi3NsjkDNHmsffAD8v9QmJnBBzTqeHz2riR65f2INFxRa4RSC/JnxsBasBtO7TXAkF0RCRCzIRtC7MNhXZVVIyU0UOkmC/1U1M1A78z/GeRGbrqVYV5eQDUKiAuNcHRJFTjpIFpV5UklOkbCCkMHSQ4wFCuRI0YiaT+fLMdrzftrz2ZAQM+eCLRx/1DKysVkaRwZTy6y8locPpZBkfL2lmugjjwV7kbf3boCZ86sfkFRXpL0hSedJV3AJz+cLTIx+8mp+76QB/meNJWshUbFOP4OcDITEyTkckPH70l6QdCeuR7l0Xkyk/MG2LrJ9FuK7ywY5IyT46NiQZEaRT+kEMwS2J32OIL55/8rAKPqioKgTg+fFTMeVkTgd2a1XPMOhVVdveJOymLRSBTvgOyCk2WehKufSWFj6a4H4Sk7GYYgErK7J2xjgjPOJF/OVTRZrxJZ88cgAcyLlBR8Zgr6L2iVHs7EjrEAfZAY6Qcb/CgGCoCiX/LxzcRpHTIBVRvV5uS9isJhObKtHmPEHoxpk+DObCchvK+ny3nrvFKOJoxJZICD9ZnmcSJLb/CTydl9LPTu3YCxcBumGilHyIEASGUoKwYF6Q4NL1KjPQdVa/SjNDiX/pc0lnme9vRdJPsFB4ZJsHYHsKRxCPWyX+pYXZBwsbw59IGe9Cp2rGHRs8oACcSVTY==", Base64.DEFAULT));
                // Base64.DEFAULT wraps its output with newline characters, so the encoded value
                // carries line breaks; URLEncoder percent-encodes them when the value is placed in
                // user_barcode.
                authCodeEncoded = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
            }

            FileLogger.logInfo("支付", "商品" + items);

            // 构建订单字符串（物品列表格式：商品条码\t商品名称\t数量\t价格\n）
            String itemsStr = "";
            // Only the item string is skipped when items is empty. items is parsed again after a
            // successful reply, where an empty or non-array string throws and ends in the catch.
            if (!items.isEmpty()) {
                JSONArray itemsArray = new JSONArray(items);
                for (int i = 0; i < itemsArray.length(); i++) {
                    if (!itemsStr.isEmpty()) {
                        // In Java source "\\n" is two characters, a backslash and an n, and "\\t"
                        // likewise. Two items give, for example,
                        // 6901<\t>Cola<\t>2<\t>3.5<\n>6902<\t>Chips<\t>1<\t>5, with each <…>
                        // standing for that two-character text.
                        itemsStr += "\\n"; // 换行符
                    }
                    // Only ItemSubNo is trimmed. If any of the four keys is missing, getString
                    // throws and the whole payment fails through the catch before any request is
                    // sent.
                    itemsStr += itemsArray.getJSONObject(i).getString("ItemSubNo").trim()
                            + "\\t" + itemsArray.getJSONObject(i).getString("ItemName")
                            + "\\t" + itemsArray.getJSONObject(i).getString("Qty")
                            + "\\t" + itemsArray.getJSONObject(i).getString("RealPrice")+"";
                }
            }

            // 并获取当前会员卡号
            String cardId = "";
            // cardId stays empty when there is no member or the member object has no VipNo; it
            // becomes the VipNo field of the payment record.
            if (memberInfo != null && memberInfo.has("VipNo")) {
                cardId = memberInfo.getString("VipNo");
            }

            String host =  GlobalController._Setting.getString("url");
            String softType =  GlobalController._Setting.getString("softType");
            // The first configured print title becomes the order subject; with no titles the fixed
            // default text is used.
            String subject = GlobalController._PrintTitles != null && GlobalController._PrintTitles.length() > 0 ?  GlobalController._PrintTitles.getString(0) : "自助收银交易";
            // "9999" stands in as cashier number when cashierNo is missing or empty. The same
            // operId is sent in every request and recorded as CashierID.
            String operId = GlobalController._Setting.has("cashierNo") && GlobalController._Setting.getString("cashierNo").length() > 0 ? GlobalController._Setting.getString("cashierNo") : "9999";
            String requestUrl = "http://" + host + "/TigerPayServiceWeb";

            // Uses the default locale and time zone, unlike the static dateFormat field.
            String payTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentDate);
            FileLogger.logInfo("调用支付参数2", "softType:" + softType + ", payType:" + payType + ", payamount:" + paidAmount);
            // Only subject, item_str, user_barcode and pay_time are URL-encoded; branch, terminal
            // and sheet numbers are appended as they are. amount is the double's toString, so 12.5
            // becomes "12.5" and 100 becomes "100.0". open_id and paramater are sent empty. The
            // text from getPayDeviceParam goes directly after the type value.
            String url = "/Pay?type=" + payType + PayService.getPayDeviceParam() +
                    "&branch_no=" + flowInfo.branchNo +
                    "&terminal_id=" + flowInfo.terminalId+
                    "&cashier_no=" + operId +
                    "&subject=" + URLEncoder.encode(subject, "utf-8") +
                    "&item_str=" + URLEncoder.encode(itemsStr, "utf-8") +
                    "&sheet_no=" + flowInfo.sheetNo +
                    "&amount=" + paidAmount +
                    "&user_barcode=" + URLEncoder.encode(authCodeEncoded, "utf-8") +
                    "&open_id=" +
                    "&fq_pay=0" +
                    "&pay_time=" + URLEncoder.encode(payTime, "utf-8") +
                    "&paramater=";

            // res.success reports only whether the middleware call itself worked. Whether the
            // money moved is read from the "state" field of the reply body.
            PrintResult res = HttpClient.get(requestUrl, url, 120);
            if (res.success  ) {
                FileLogger.logInfo("支付", ""+"小票流水号" + flowInfo.flowNo + "商户交易号"+ flowInfo.sheetNo+"支付结果" + res.message );
                // The flow index is saved as soon as the middleware answers, before the state is
                // examined, so it is stored even when the payment then fails or is still pending.
                SettingStore.putInt(GlobalController._Context, "flowIndex", flowInfo.flowIndex);
                JSONObject json = new JSONObject(res.message);
                // The first reply must contain trade_no even when the state is not final, because
                // that value is sent in every /Query below; a missing key throws.
                String tradeNo = json.getString("trade_no");
                String[] payTypeInfo = getPayTypeInfo(tradeNo);
                // This is the payment record shared by the upload and the response. Every field
                // except TradeNo, buyer, PayType and the points values is fixed here and stays the
                // same for the rest of the call.
                JSONObject jsonPay = new JSONObject();
                jsonPay.put("BranchNo",flowInfo.branchNo);

                jsonPay.put("TerminalID",flowInfo.terminalId);
                jsonPay.put("Type",softType);
                jsonPay.put("PayType",payTypeInfo[0]);
                jsonPay.put("PayTypeName",payTypeInfo[1]);
                jsonPay.put("Amount",paidAmount);
                jsonPay.put("VipNo",cardId);
                jsonPay.put("PayDate",payTime);
                jsonPay.put("CardID","");
                jsonPay.put("FlowNo",flowInfo.flowNo);
                jsonPay.put("PayFlowNo",flowInfo.sheetNo);
                jsonPay.put("CashierID",operId);
                //判断付款金额和实际付款金额是否一致
                JSONArray orderItems =  new JSONArray(items);
                double payment =0.0;
                for (int i = 0; i < orderItems.length(); i++)
                {
                    // payment is the cart total taken from RealAmount, not the RealPrice text used
                    // in the item string. A non-object element yields null from optJSONObject, and
                    // the call on it throws into the catch.
                    payment += orderItems.optJSONObject(i).getDouble("RealAmount");
                }

                // paidTotal is this payment plus whatever PayService.getTotalPaid() reports as
                // already paid. Both values are computed once and reused unchanged inside the
                // polling loop.
                double paidTotal = PayService.getTotalPaid() + paidAmount;

                JSONObject payRecord;

                // State 1 is a completed payment and -1 returns immediately with the server's
                // message. Any other value goes on to the polling loop below.
                int paystate = json.getInt("state");
                if (paystate == 1)
                {
                    jsonPay.put("TradeNo",tradeNo);
                    jsonPay.put("BuyerLogonID",json.getString("buyer"));
                    jsonPay.put("Buyer",json.getString("buyer"));

                    JSONObject response = new JSONObject();

                    // Snapshot of this payment for the pending list. pay_flow holds jsonPay as
                    // text at this moment, before the points and pay_times fields are added.
                    payRecord = new JSONObject();
                    payRecord.put("flow_index",flowInfo.flowIndex);
                    payRecord.put("sheet_no",flowInfo.sheetNo);
                    payRecord.put("flow_no",flowInfo.flowNo);
                    payRecord.put("pay_flow",jsonPay.toString());
                    payRecord.put("body",items);
                    payRecord.put("real_amount",payment);
                    payRecord.put("paid_amount",paidAmount);
                    payRecord.put("card_id","");
                    // The list is static in PayService, so records stay in it across calls until a
                    // payment brings the totals level.
                    PayService.pendingFlows.add(payRecord);

                   //判断如果实付款和付款金额一样即只有一笔或者最后一笔
                    if (PayService.roundTo2(payment) == PayService.roundTo2(paidTotal))
                    {
                        // pay_times records how many payments settled this cart. It is added only
                        // here, so it appears only on the final payment.
                        jsonPay.put("pay_times", PayService.pendingFlows.size());
                        // With exactly one record the sale is uploaded from this call's own data.
                        // Points fields default to 0.0 when the upload reply lacks them, and they
                        // are absent when the upload fails.
                        if(PayService.pendingFlows.size() == 1){
                            PrintResult saleFlowRes = PayService.uploadSaleFlow(flowInfo.flowNo, flowInfo.sheetNo, jsonPay.toString(), items);
                            if(saleFlowRes.success) {
                                JSONObject jsonSaleIntegral = new JSONObject(saleFlowRes.message);
                                if (jsonSaleIntegral.has("CurrentIntegral"))
                                    jsonPay.put("CurrentIntegral", jsonSaleIntegral.getDouble("CurrentIntegral"));
                                else
                                    jsonPay.put("CurrentIntegral", 0.0);
                                if (jsonSaleIntegral.has("ResidualIntegral"))
                                    jsonPay.put("ResidualIntegral", jsonSaleIntegral.getDouble("ResidualIntegral"));
                                else
                                    jsonPay.put("ResidualIntegral", 0.0);
                            }
                        }else{
                                // After the reversal the loop walks newest to oldest. flowNo,
                                // payNo and bodyStr therefore end up holding the oldest record's
                                // values, while payFlowListStr collects every record's pay_flow.
                                Collections.reverse(PayService.pendingFlows);

                                String flowNo = "";
                                String payNo = "";
                                String payFlowStr = "";
                                String bodyStr = "";
                                // The JSON array is built by plain string joining. Two records
                                // give "[{…newest},{…oldest}," before the trailing comma is
                                // removed.
                                String payFlowListStr = "[";
                                 for (JSONObject pendingItem:PayService.pendingFlows) {
                                     if(pendingItem.has("flow_no") )flowNo = pendingItem.getString("flow_no");
                                     if(pendingItem.has("sheet_no") )payNo = pendingItem.getString("sheet_no");
                                     if(pendingItem.has("pay_flow") )payFlowStr = pendingItem.getString("pay_flow");
                                     if(pendingItem.has("body") )bodyStr = pendingItem.getString("body");
                                     System.out.println("payflow_str:" + payFlowStr);
                                     System.out.println("body_str:" + bodyStr);
                                     payFlowListStr += payFlowStr + ",";
                                }
                                StringBuilder sb = new StringBuilder(payFlowListStr);
                                // The last character is always a comma here because this branch
                                // has at least two records. Removing it leaves "[a,b" and then "]"
                                // closes the array.
                                sb.deleteCharAt(payFlowListStr.length() - 1);
                                payFlowListStr = sb.toString() + "]";
                                // Parsing the joined text back into a JSONArray checks it is valid
                                // JSON before it is added to the response as payflowlist.
                                response.put("payflowlist", new JSONArray(payFlowListStr));

                                // The combined upload is keyed by the oldest payment's flow and
                                // sheet numbers and cart body. It is sent with the full list of
                                // payment records.
                                PrintResult saleFlowRes = PayService.uploadSaleFlow(flowNo , payNo , payFlowListStr, bodyStr);
                               if(saleFlowRes.success){
                                   System.out.println("上传销售日志成功");
                                   JSONObject jsonSaleIntegral = new JSONObject(saleFlowRes.message);
                                   if(jsonSaleIntegral.has("CurrentIntegral"))
                                   jsonPay.put("CurrentIntegral",jsonSaleIntegral.getDouble("CurrentIntegral"));
                                   else
                                       jsonPay.put("CurrentIntegral", 0.0);
                                   if(jsonSaleIntegral.has("ResidualIntegral"))
                                   jsonPay.put("ResidualIntegral",jsonSaleIntegral.getDouble("ResidualIntegral"));
                                   else
                                       jsonPay.put("ResidualIntegral", 0.0);
                                }
                            }

                                // The list is emptied whenever the totals match, whether or not
                                // the upload succeeded. When they do not match, the new record
                                // stays for the next payment.
                                PayService.pendingFlows.clear();
                    }

                    // The response always carries payflow and saleflow, and also payflowlist when
                    // a split payment was settled.
                    response.put("payflow", jsonPay);
                    response.put("saleflow", orderItems);
                    return new PrintResult(true, response.toString());
                } else if (paystate == -1){
                    //支付结果未知
                    FileLogger.logError("支付结果未知，返回的支付结果小票流水号"+flowInfo.flowNo+"商户交易号"+flowInfo.sheetNo+json.toString() , res.message);
                    // In the first reply -1 is treated as an unknown outcome. It is logged and the
                    // server's message is returned, and a missing "message" key throws into the
                    // catch.
                    return new PrintResult(false, json.getString("message"));
                }

                // 其他状态继续查询支付结果
                 int m = 0;
                 Thread.sleep(3000);
                 while (true)
                 {
                     m++;
                     // Each query reuses the original sheet number, the trade_no from the first
                     // reply, the same encrypted code and the same pay_time.
                     url = "/Query?type=" + payType + PayService.getPayDeviceParam() +
                             "&branch_no=" + flowInfo.branchNo +
                             "&terminal_id=" + flowInfo.terminalId+
                             "&cashier_no=" + operId +
                             "&sheet_no=" + flowInfo.sheetNo +
                             "&trade_no=" + tradeNo +
                             "&user_barcode=" + URLEncoder.encode(authCodeEncoded, "utf-8") +
                             "&pay_time=" + URLEncoder.encode(payTime, "utf-8") +
                             "&paramater=";

                     // Queries use a 45 timeout value against 120 for the pay call. A result from
                     // the pay call is replaced here, so the failure text below refers to the
                     // latest query.
                     res = HttpClient.get(requestUrl, url, 45);
                    if (res.success  ) {
                           json = new JSONObject(res.message);
                           // The check comes before the state test, so a success on the 31st
                           // attempt is still accepted. Any other state from the 31st successful
                           // query on ends the payment, including -1, which then gets this generic
                           // text instead of the detailed one.
                           if (m > 30 && json.getInt("state") != 1)
                           {
                               return new PrintResult(false, "小票流水号"+ flowInfo.flowNo +"商户交易号"+ flowInfo.sheetNo +"连续多次查询均为支付失败，如果未支付成功请重新发起支付，如果支付成功，请联系商家退款后再支付！");
                           }
                           else
                           {
                               // On confirmation, trade_no from the query replaces the first one.
                               // PayType and PayTypeName are derived again from it, since the
                               // channel prefix can differ from the provisional number.
                               if (json.getInt("state") == 1)
                               {
                                   String queryTradeNo = json.getString("trade_no");
                                   String[] queryPayTypeInfo = getPayTypeInfo(queryTradeNo);
                                    jsonPay.put("PayType",queryPayTypeInfo[0]);
                                    jsonPay.put("PayTypeName",queryPayTypeInfo[1]);
                                    jsonPay.put("TradeNo",queryTradeNo);
                                    jsonPay.put("BuyerLogonID",json.getString("buyer"));
                                    jsonPay.put("Buyer",json.getString("buyer"));

                                   JSONObject response = new JSONObject();

                                   // This repeats the settlement done for an immediate success:
                                   // add the record to the shared list, then upload alone or as a
                                   // combined list once the totals match.
                                   payRecord = new JSONObject();
                                   payRecord.put("flow_index",flowInfo.flowIndex);
                                   payRecord.put("sheet_no",flowInfo.sheetNo);
                                   payRecord.put("flow_no",flowInfo.flowNo);
                                   payRecord.put("pay_flow",jsonPay.toString());
                                   payRecord.put("body",items);
                                   payRecord.put("real_amount",payment);
                                   payRecord.put("paid_amount",paidAmount);
                                   payRecord.put("card_id","");
                                   PayService.pendingFlows.add(payRecord);

                                  //判断如果实付款和付款金额一样即只有一笔或者最后一笔
                                   if (PayService.roundTo2(payment) == PayService.roundTo2(paidTotal))
                                   {
                                       if(PayService.pendingFlows.size() == 1){
                                           PrintResult saleFlowRes = PayService.uploadSaleFlow(flowInfo.flowNo, flowInfo.sheetNo, jsonPay.toString(), items);
                                           if(saleFlowRes.success) {
                                               JSONObject jsonSaleIntegral = new JSONObject(saleFlowRes.message);
                                               if (jsonSaleIntegral.has("CurrentIntegral"))
                                                   jsonPay.put("CurrentIntegral", jsonSaleIntegral.getDouble("CurrentIntegral"));
                                               else
                                                   jsonPay.put("CurrentIntegral", 0.0);
                                               if (jsonSaleIntegral.has("ResidualIntegral"))
                                                   jsonPay.put("ResidualIntegral", jsonSaleIntegral.getDouble("ResidualIntegral"));
                                               else
                                                   jsonPay.put("ResidualIntegral", 0.0);
                                           }
                                       }else{
                                           Collections.reverse(PayService.pendingFlows);

                                           String flowNo = "";
                                           String payNo = "";
                                           String payFlowStr = "";
                                           String bodyStr = "";
                                           String payFlowListStr = "[";
                                           for (JSONObject pendingItem:PayService.pendingFlows) {
                                               if(pendingItem.has("flow_no") )flowNo = pendingItem.getString("flow_no");
                                               if(pendingItem.has("sheet_no") )payNo = pendingItem.getString("sheet_no");
                                               if(pendingItem.has("pay_flow") )payFlowStr = pendingItem.getString("pay_flow");
                                               if(pendingItem.has("body") )bodyStr = pendingItem.getString("body");
                                               System.out.println("payflow_str:" + payFlowStr);
                                               System.out.println("body_str:" + bodyStr);
                                               payFlowListStr += payFlowStr + ",";
                                           }
                                           StringBuilder sb = new StringBuilder(payFlowListStr);
                                           sb.deleteCharAt(payFlowListStr.length() - 1);
                                           payFlowListStr = sb.toString() + "]";
                                           response.put("payflowlist", new JSONArray(payFlowListStr));

                                           PrintResult saleFlowRes = PayService.uploadSaleFlow(flowNo , payNo , payFlowListStr, bodyStr);
                                           if(saleFlowRes.success){
                                               System.out.println("上传销售日志成功");
                                               JSONObject jsonSaleIntegral = new JSONObject(saleFlowRes.message);
                                               if(jsonSaleIntegral.has("CurrentIntegral"))
                                                   jsonPay.put("CurrentIntegral",jsonSaleIntegral.getDouble("CurrentIntegral"));
                                               else
                                                   jsonPay.put("CurrentIntegral", 0.0);
                                               if(jsonSaleIntegral.has("ResidualIntegral"))
                                                   jsonPay.put("ResidualIntegral",jsonSaleIntegral.getDouble("ResidualIntegral"));
                                               else
                                                   jsonPay.put("ResidualIntegral", 0.0);
                                           }
                                       }

                                       // Cleared only when the totals matched; a partial payment
                                       // confirmed by polling stays queued.
                                       PayService.pendingFlows.clear();
                                   }

                                   response.put("payflow", jsonPay);
                                   response.put("saleflow", orderItems);
                                   return new PrintResult(true, response.toString());
                               }
                               else if (json.getInt("state") == -1)
                               {
                                   // In a query reply, -1 is a definite failure. The message joins
                                   // state, code and description where present; getString also
                                   // converts a numeric state into text.
                                   FileLogger.logError("小票流水号"+ flowInfo.flowNo +"商户交易号"+ flowInfo.sheetNo +"支付失败，返回的支付结果",res.message);
                                   String strItem = "";
                                   if (json.has("state"))
                                   {
                                       strItem += "状态：" + json.getString("state");
                                   }
                                   if (json.has("code"))
                                   {
                                       strItem += "错误码：" + json.getString("code");
                                   }
                                   if (json.has("message"))
                                   {
                                       strItem += "描述：" + json.getString("message");
                                   }

                                   return new PrintResult(false, strItem);

                               }
                               else
                               {
                                   // Any state other than 1 or -1 means still pending, and the
                                   // loop waits 3 s before the next query.
                                   Thread.sleep(3000);
                               }
                           }
                    }else{
                        // A failed HTTP query counts toward the same m. If every query fails, the
                        // call gives up on the 30th attempt after 29 waits of 7 s, plus the
                        // initial 3 s and the request times.
                        if (m >= 30)
                        {
                            String errMsg = "小票流水号"+ flowInfo.flowNo +"商户交易号"+ flowInfo.sheetNo   +"连续多次调用中间件查询支付结果失败1:" + res.message;
                            return new PrintResult(false, errMsg);
                        }
                        else
                        {
                            FileLogger.logError("调用中间件查询支付结果失败", "小票流水号"+ flowInfo.flowNo +"商户交易号"+ flowInfo.sheetNo   +"返回结果"+res.message);
                            Thread.sleep(7000);
                            continue;
                        }
                    }

                }
            }else{
                //调用支付接口异常
                FileLogger.logError("调用支付接口异常", "小票流水号"+flowInfo.flowNo+"商户交易号"+flowInfo.sheetNo+"返回结果"+res.message);
                // replaceAll("\\s", "") removes every real whitespace character. The replace calls
                // then remove the two-character texts backslash-n, backslash-r and backslash-t.
                return new PrintResult(false, "支付时发生错误，错误信息"+res.message.replaceAll("\\s","").replace("\\n","").replace("\\r","").replace("\\t",""));
            }
        } catch (Exception ex) {
            // Logged together with the flow and sheet numbers; the caller only receives the
            // generic failure text.
            FileLogger.logError("小票流水号"+ flowInfo.flowNo +"商户交易号"+ flowInfo.sheetNo   +"支付失败，错误信息：", ex.toString());
            return new PrintResult(false, "支付失败");
        }
    }

    /**
     * 获取支付类型名称
     * @param type 支付类型代码
     * @return 支付类型名称
     */
    private static String getPayTypeName(String type) {
        // Maps the second part of a trade number to a display name. Any code not listed, including
        // an empty one, gets the generic "other method" label.
        switch (type) {
            case "wx":
                return "微信支付";
            case "zfb":
                return "支付宝支付";
            case "yp":
                return "银联二维码";
            case "bp":
                return "翼支付";
            case "icbc":
                return "工行二维码";
            case "szrmb":
                return "数字人民币";
            default:
                return "其他方式支付";
        }
    }

    /**
     * 刷脸支付
     */
    public static PrintResult payByFace(String payType, FlowInfo flowInfo,
                                        String items, String openId, String authCode, double paidAmount,
                                        JSONObject memberInfo, JSONObject cardInfo) {
        // Same preparation as payByBarcode, but with openId sent along and no split-payment
        // handling. Each confirmed face payment is uploaded at once on its own, and pendingFlows
        // is never touched.
        try {
            Date currentDate = new Date();

            // Encryption and encoding of the code work exactly as in the barcode path, including
            // the line-wrapped Base64 output.
            String authCodeEncoded = authCode;

            // 授权码用RSA公钥加密后再Base64编码
            if (authCode != null && !authCode.isEmpty()) {
                byte[] authCodeBytes = authCode.getBytes();
                byte[] encryptedBytes = RsaUtil.rsaEncrypt(authCodeBytes, Base64.decode("MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICDdXEPrJEoi3NsjkDNHmsffAD8v9QmJnBBzTqeHz2riR65f2INFxRa4RSC/JnxsBasBtO7TXAkF0RCRCzIRtC7MNhXZVVIyU0UOkmC/1U1M1A78z/GeRGbrqVYV5eQDUKiAuNcHRJFTjpIFpV5UklOkbCCkMHSQ4wFCuRI0YiaT+fLMdrzftrz2ZAQM+eCLRx/1DKysVkaRwZTy6y8locPpZBkfL2lmugjjwV7kbf3boCZ86sfkFRXpL0hSedJV3AJz+cLTIx+8mp+76QB/meNJWshUbFOP4OcDITEyTkckPH70l6QdCeuR7l0Xkyk/MG2LrJ9FuK7ywY5IyT46NiQZEaRT+kEMwS2J32OIL55/8rAKPqioKgTg+fFTMeVkTgd2a1XPMOhVVdveJOymLRSBTvgOyCk2WehKufSWFj6a4H4Sk7GYYgErK7J2xjgjPOJF/OVTRZrxJZ88cgAcyLlBR8Zgr6L2iVHs7EjrEAfZAY6Qcb/CgGCoCiX/LxzcRpHTIBVRvV5uS9isJhObKtHmPEHoxpk+DObCchvK+ny3nrvFKOJoxJZICD9ZnmcSJLb/CTydl9LPTu3YCxcBumGilHyIEASGUoKwYF6Q4NL1KjPQdVa/SjNDiX/pc0lnme9vRdJPsFB4ZJsHYHsKRxCPWyX+pYXZBwsbw59IGe9Cp2rGHRs8oACcSVTY==", Base64.DEFAULT));
                authCodeEncoded = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
            }

            FileLogger.logInfo("支付", "商品"+items);

            // 构建订单字符串（物品列表格式：商品条码\t商品名称\t数量\t价格\n）
            String itemsStr = "";
            // Same escaped item-string format as the barcode path; an empty items string skips the
            // loop.
            if (!items.isEmpty()) {
                JSONArray itemsArray = new JSONArray(items);
                for (int i = 0; i < itemsArray.length(); i++) {
                    if (!itemsStr.isEmpty()) {
                        itemsStr += "\\n"; // 换行符
                    }
                    itemsStr += itemsArray.getJSONObject(i).getString("ItemSubNo").trim()
                            + "\\t" + itemsArray.getJSONObject(i).getString("ItemName")
                            + "\\t" + itemsArray.getJSONObject(i).getString("Qty")
                            + "\\t" + itemsArray.getJSONObject(i).getString("RealPrice")+"";
                }
            }

            // 并获取当前会员卡号
            String cardId = "";
            if (memberInfo != null && memberInfo.has("VipNo")) {
                cardId = memberInfo.getString("VipNo");
            }

            // Same settings reads and defaults as in payByBarcode, so a missing url or softType
            // throws into the catch.
            String host =  GlobalController._Setting.getString("url");
            String softType =  GlobalController._Setting.getString("softType");
            String subject = GlobalController._PrintTitles != null && GlobalController._PrintTitles.length() > 0 ?  GlobalController._PrintTitles.getString(0) : "自助收银交易";
            String operId = GlobalController._Setting.has("cashierNo") && GlobalController._Setting.getString("cashierNo").length() > 0 ? GlobalController._Setting.getString("cashierNo") : "9999";
            String requestUrl = "http://" + host + "/TigerPayServiceWeb";

            String payTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentDate);

            FileLogger.logInfo("支付", "刷脸支付"+items);
            // open_id is appended without URL-encoding, unlike subject, item_str, user_barcode and
            // pay_time.
            String url = "/FacePay?type=" +
                    payType + PayService.getPayDeviceParam() +
                    "&branch_no=" + flowInfo.branchNo +
                    "&terminal_id=" + flowInfo.terminalId+
                    "&cashier_no=" + operId +
                    "&subject=" + URLEncoder.encode(subject, "utf-8") +
                    "&item_str=" + URLEncoder.encode(itemsStr, "utf-8") +
                    "&sheet_no=" + flowInfo.sheetNo +
                    "&amount=" + paidAmount +
                    "&user_barcode=" + URLEncoder.encode(authCodeEncoded, "utf-8") +
                    "&open_id=" + openId +
                    "&fq_pay=0" +
                    "&pay_time=" + URLEncoder.encode(payTime, "utf-8") +
                    "&paramater=";

            // The HTTP result only shows that the middleware answered; the "state" field decides
            // the outcome.
            PrintResult res = HttpClient.get(requestUrl, url, 120);
            if (res.success  ) {
                FileLogger.logInfo("支付", ""+"小票流水号" + flowInfo.flowNo + "商户交易号"+ flowInfo.sheetNo+"支付结果" + res.message );
                // The flow index is saved before the state is checked, as in the barcode path.
                SettingStore.putInt(GlobalController._Context, "flowIndex", flowInfo.flowIndex);
                JSONObject json = new JSONObject(res.message);
                String tradeNo = json.getString("trade_no");
                String[] payTypeInfo = getPayTypeInfo(tradeNo);

                JSONObject jsonPay = new JSONObject();
                jsonPay.put("BranchNo",flowInfo.branchNo);

                jsonPay.put("TerminalID",flowInfo.terminalId);
                jsonPay.put("Type",softType);
                jsonPay.put("PayType",payTypeInfo[0]);
                jsonPay.put("PayTypeName",payTypeInfo[1]);
                jsonPay.put("Amount",paidAmount);
                jsonPay.put("VipNo",cardId);
                jsonPay.put("PayDate",payTime);
                jsonPay.put("CardID","");
                jsonPay.put("FlowNo",flowInfo.flowNo);
                jsonPay.put("PayFlowNo",flowInfo.sheetNo);
                jsonPay.put("CashierID",operId);

                // Here only 1 is success and only 2 or 4 start polling. Any other value, including
                // -1, fails at once in the final else.
                int paystate = json.getInt("state");
                if (paystate == 1)
                {

                    jsonPay.put("TradeNo",tradeNo);
                    jsonPay.put("BuyerLogonID",json.getString("buyer"));
                    jsonPay.put("Buyer",json.getString("buyer"));

                    // Uploaded directly with this payment's own flow number, sheet number and
                    // cart. Points default to 0.0 when the upload reply lacks them.
                    PrintResult saleFlowRes = PayService.uploadSaleFlow(flowInfo.flowNo, flowInfo.sheetNo, jsonPay.toString(), items);
                    if(saleFlowRes.success){
                        JSONObject jsonSaleIntegral = new JSONObject(saleFlowRes.message);
                        if(jsonSaleIntegral.has("CurrentIntegral"))
                            jsonPay.put("CurrentIntegral",jsonSaleIntegral.getDouble("CurrentIntegral"));
                        else
                            jsonPay.put("CurrentIntegral", 0.0);
                        if(jsonSaleIntegral.has("ResidualIntegral"))
                            jsonPay.put("ResidualIntegral",jsonSaleIntegral.getDouble("ResidualIntegral"));
                        else
                            jsonPay.put("ResidualIntegral", 0.0);
                    }

                    JSONObject response = new JSONObject();
                    // The cart is parsed only on the success paths; non-array text throws into the
                    // catch.
                    JSONArray itemsArray = new JSONArray(items);
                    response.put("payflow", jsonPay);
                    response.put("saleflow", itemsArray);
                    return new PrintResult(true, response.toString());
                }else if(paystate == 2 || paystate == 4){
                    Thread.sleep(3000);
                    // m counts every query attempt, successful or not, against the same 30-attempt
                    // limits used in payByBarcode.
                    int m = 0;
                    String msg = "";
                    while (true){
                        m++;
                        url = "/Query?type=" + payType + PayService.getPayDeviceParam() +
                                "&branch_no=" + flowInfo.branchNo +
                                "&terminal_id=" + flowInfo.terminalId+
                                "&cashier_no=" + operId +
                                "&sheet_no=" + flowInfo.sheetNo +
                                "&trade_no=" + tradeNo +
                                "&user_barcode=" + URLEncoder.encode(authCodeEncoded, "utf-8") +
                                "&pay_time=" + URLEncoder.encode(payTime, "utf-8") +
                                "&paramater=";

                        // A separate variable keeps the original pay reply in res; log and error
                        // text inside the loop use the query reply.
                        PrintResult queryRes = HttpClient.get(requestUrl, url, 45);
                        if (queryRes.success  ) {
                            json = new JSONObject(queryRes.message);
                            // From the 31st successful query on, any non-success state ends the
                            // call, while a success on that attempt is still accepted.
                            if (m > 30 && json.getInt("state") != 1)
                            {
                                msg =  "小票流水号"+ flowInfo.flowNo +"商户交易号"+ flowInfo.sheetNo  +"连续多次查询均为支付失败，如果未支付成功请重新发起支付，如果支付成功，请联系商家退款后再支付！";
                                return new PrintResult(false, msg);
                            }
                            else{
                                // Confirmation replaces trade_no and the pay-type fields with
                                // values from the query reply before the upload.
                                if (json.getInt("state") == 1)
                                {
                                    String queryTradeNo = json.getString("trade_no");
                                    String[] queryPayTypeInfo = getPayTypeInfo(queryTradeNo);
                                    jsonPay.put("PayType",queryPayTypeInfo[0]);
                                    jsonPay.put("PayTypeName",queryPayTypeInfo[1]);
                                    jsonPay.put("TradeNo",queryTradeNo);
                                    jsonPay.put("BuyerLogonID",json.getString("buyer"));
                                    jsonPay.put("Buyer",json.getString("buyer"));

                                    PrintResult saleFlowRes2 = PayService.uploadSaleFlow(flowInfo.flowNo, flowInfo.sheetNo, jsonPay.toString(), items);
                                    if(saleFlowRes2.success){
                                        JSONObject jsonSaleIntegral = new JSONObject(saleFlowRes2.message);
                                        if(jsonSaleIntegral.has("CurrentIntegral"))
                                            jsonPay.put("CurrentIntegral",jsonSaleIntegral.getDouble("CurrentIntegral"));
                                        else
                                            jsonPay.put("CurrentIntegral", 0.0);
                                        if(jsonSaleIntegral.has("ResidualIntegral"))
                                            jsonPay.put("ResidualIntegral",jsonSaleIntegral.getDouble("ResidualIntegral"));
                                        else
                                            jsonPay.put("ResidualIntegral", 0.0);
                                    }

                                    JSONObject response = new JSONObject();
                                    JSONArray itemsArray = new JSONArray(items);
                                    response.put("payflow", jsonPay);
                                    response.put("saleflow", itemsArray);

                                    return  new PrintResult(true, response.toString());

                                }
                                else if (json.getInt("state") == 2 || json.getInt("state") == 4)
                                {
                                    // Only 2 and 4 keep polling, with 3 s between queries.
                                    Thread.sleep(3000);
                                }
                                else
                                {
                                    // Any other query state is final. The message lists state,
                                    // code and description where present.
                                    msg = "小票流水号"+ flowInfo.flowNo +"商户交易号"+ flowInfo.sheetNo   +"支付失败，返回的支付结果";
                                    String strItem = "";

                                    FileLogger.logError(msg,queryRes.message);
                                    if (json.has("state"))
                                    {
                                        strItem += "状态：" + json.getString("state");
                                    }
                                    if (json.has("code"))
                                    {
                                        strItem += "错误码：" + json.getString("code");
                                    }
                                    if (json.has("message"))
                                    {
                                        strItem += "描述：" + json.getString("message");
                                    }

                                    return new PrintResult(false, strItem);
                                }
                            }

                        }else{
                            // HTTP-level query failures wait 7 s each, and the 30th attempt gives
                            // up with the latest reply text.
                            if (m >= 30)
                            {
                                msg = "小票流水号"+ flowInfo.flowNo +"商户交易号"+ flowInfo.sheetNo   +"连续多次调用中间件查询支付结果失败1:" + queryRes.message;
                                return new PrintResult(false, msg);
                            }
                            else
                            {
                                FileLogger.logError("调用中间件查询支付结果失败", "小票流水号"+ flowInfo.flowNo +"商户交易号"+ flowInfo.sheetNo   +"返回结果"+queryRes.message);
                                Thread.sleep(7000);
                                continue;
                            }
                        }
                    }



                }
                else{
                    //其他结果为未知
                    FileLogger.logError("支付结果未知，返回的支付结果小票流水号"+flowInfo.flowNo+"商户交易号"+flowInfo.sheetNo+json.toString() , res.message);
                    // Reached for every first-reply state except 1, 2 and 4. The server's message
                    // is returned, and a missing key throws into the catch.
                    return new PrintResult(false, json.getString("message"));
                }
            }else{
                //调用支付接口异常
                FileLogger.logError("调用刷脸支付接口异常","小票流水号"+flowInfo.flowNo+"商户交易号"+flowInfo.sheetNo+"返回结果"+res.message);
                // Removes all whitespace and the literal backslash escape sequences from the
                // middleware's reply before showing it.
                return new PrintResult(false, "支付时发生错误，错误信息"+res.message.replaceAll("\\s","").replace("\\n","").replace("\\r","").replace("\\t",""));
            }

        } catch (Exception ex) {
            // Logged with flow and sheet numbers, while the caller receives only the generic
            // failure text.
            FileLogger.logError("小票流水号"+ flowInfo.flowNo +"商户交易号"+ flowInfo.sheetNo   +"支付失败，错误信息：", ex.toString());
            return new PrintResult(false, "支付失败");
        }
    }

    /**
     * 根据交易号前缀解析支付方式
     * @param tradeNo 交易号
     * @return 支付方式代码和支付方式名称
     */
    private static String[] getPayTypeInfo(String tradeNo) {
        // Trade numbers are read as prefix_type_rest. For example, "zl_wx_123" gives {"wechat",
        // official-channel label}, "sxf_zfb_9" gives {"tigerpay", label with "sxf" and the Alipay
        // name}, and "abc_yp_1" gives {"C2", label with "abc" and the UnionPay QR name}.
        if (tradeNo.contains("_")) {
            String[] arrPayNo = tradeNo.split("_");
            // split drops trailing empty strings, so "zl_" gives a single element, fails this
            // check and falls through to the default pair.
            if (arrPayNo.length >= 2) {
                // An empty prefix, as in "_wx", matches no case and takes the bank/other branch
                // with an empty prefix in the label.
                switch (arrPayNo[0]) {
                    case "zl":
                        switch (arrPayNo[1]) {
                            case "zfb":
                                // Only zfb and wx get their own codes under the zl prefix; any
                                // other type under zl is coded "other".
                                return new String[]{"alipay", "官方-" + getPayTypeName(arrPayNo[1])};
                            case "wx":
                                return new String[]{"wechat", "官方-" + getPayTypeName(arrPayNo[1])};
                            default:
                                return new String[]{"other", "官方-" + getPayTypeName(arrPayNo[1])};
                        }
                    case "ls":
                    case "sxf":
                        // ls and sxf share one code. The label keeps the prefix so the two
                        // channels can still be told apart.
                        return new String[]{"tigerpay", "泰格Pay-" + arrPayNo[0] + "-" + getPayTypeName(arrPayNo[1])};
                    default:
                        // Any other prefix is coded "C2", and the label includes the raw prefix.
                        return new String[]{"C2", "银行或其他渠道-" + arrPayNo[0] + "-" + getPayTypeName(arrPayNo[1])};
                }
            }
        }
        // The fallback for trade numbers without an underscore or without a second part; the code
        // matches the ls/sxf code, with a generic label.
        return new String[]{"tigerpay", "其他交易方式"};
    }

}
