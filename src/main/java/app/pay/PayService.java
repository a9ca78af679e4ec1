/*
 * Runs a barcode payment for a checkout sale through an HTTP middleware and then uploads the
 * finished sale. pay() posts a charge and, when the result is pending or unclear, polls a query
 * endpoint. Each confirmed charge is added to the static pendingFlows list. Once the charges add
 * up to the sale total, pay() passes them to uploadSaleFlow. pendingFlows keeps state between
 * calls, so one sale can be paid in several parts: getFirstFlow and getTotalPaid read it, and
 * pay() clears it once the total is reached. Settings come from GlobalController._Setting, and
 * every result is a PrintResult flag plus a message that is JSON on success.
 */
package app.pay;

import Global.GlobalController;

import android.util.Base64;

import app.model.PrintResult;
import app.model.FlowInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayService {
  private static final char[] hexDigits = "0123456789abcdef".toCharArray();
  public static String merchantId = "YOUR_MERCHANT_ID";
  public static String defaultCode = "0";
  public static String payTypeName = "电话";
  public static String payTypeUrlEncoded = "%E7%94%B5%E8%AF%9D";
  /**
   * Used only to parse the fixed cutoff day in pay(); the locale is fixed so that parse does not
   * depend on the device language.
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
  private static Map<String, JSONObject> jsonCache = new HashMap<String, JSONObject>();
  /**
   * Each entry is built by pay() after a confirmed charge, with flow_index, sheet_no, flow_no,
   * pay_flow (the payment record as a string), body, real_amount, paid_amount and card_id. Entries
   * stay until the paid sum equals the sale total, so a split payment builds up here across calls.
   */
  public static List<JSONObject> pendingFlows = new ArrayList<JSONObject>();
  /**
   * When true, getPayDeviceParam and getTerminalParam return extra form parameters; when false
   * they return the empty string, so request bodies stay unchanged.
   */
  public static boolean androidMode = false;
  
  /**
   * Returns the index and number of the oldest pending charge, so a follow-up part payment can
   * reuse the same receipt. Returns null when nothing is pending, or when the first entry lacks
   * either key, because getString and getInt throw and the catch swallows it.
   */
  public static FlowInfo getFirstFlow() {
    if (pendingFlows.isEmpty()) return null;
    try {
      JSONObject flowObj = pendingFlows.get(0);
      String flowNo = flowObj.getString("flow_no");
      int flowIndex = flowObj.getInt("flow_index");
      FlowInfo flowInfo = new FlowInfo();
      flowInfo.flowIndex = flowIndex;
      flowInfo.flowNo = flowNo;
      return flowInfo;
    } catch (Exception ex) {
      return null;
    }
  }
  
  /**
   * Sums paid_amount over the pending charges, skipping entries without the key, and rounds to
   * cents. For example, 10.1 + 20.2 is 30.299999999999997 as a double and is returned as 30.3. A
   * parse error yields 0.0 rather than a partial sum.
   */
  public static double getTotalPaid() {
    if (pendingFlows.isEmpty()) return 0.0;
    double total = 0.0;
    try {
      for (int i = 0; i < pendingFlows.size(); i++) {
        JSONObject flowObj = pendingFlows.get(i);
        if (flowObj.has("paid_amount")) {
          total += flowObj.getDouble("paid_amount");
        }
      }
      return roundTo2(total);
    } catch (Exception ex) {
      return 0.0;
    }
  }
  
  public static String getPayDeviceParam() {
    if (androidMode) return "&paydevice=android"; else return "";
  }
  
  /**
   * BigDecimal.valueOf starts from the double's shortest decimal string, so 2.675 rounds HALF_UP
   * to 2.68; new BigDecimal(2.675) would see 2.67499… and give 2.67. The result goes back to a
   * double, and pay() compares such values with ==.
   */
  public static double roundTo2(double value) {
    BigDecimal bd = BigDecimal.valueOf(value);
    bd = bd.setScale(2, RoundingMode.HALF_UP);
    return bd.doubleValue();
  }
  
  public static String getTerminalParam(String terminalStr) {
    if (androidMode) return "&terminal_id=" + terminalStr; else return "";
  }
  
  /**
   * Charges amount with the scanned authCode for the sale in body, a JSON array of sale lines that
   * each carry RealAmount. flowInfo supplies the branch, terminal, sheet and flow numbers; the
   * sheet number is also sent to the query endpoint. On success the message is JSON with payflow
   * and saleflow, plus payflowlist for split payments. Any exception, including a missing JSON
   * key, is logged and becomes a generic failure.
   */
  public static PrintResult pay(String payType, FlowInfo flowInfo, String body, String authCode, double amount, JSONObject vipObj, JSONObject cardObj, String mchId) {
    try {
      Date now = new Date();
      // After the fixed cutoff day, a non-empty authCode is RSA-encrypted with the embedded public
      // key and Base64-encoded; earlier or empty codes are sent as typed. A null authCode skips
      // this block, but URLEncoder.encode then throws further down, so the call ends in the
      // generic failure.
      if (authCode != null && authCode.isEmpty() == false && now.getTime() > dateFormat.parse("2021-03-01").getTime()) {
        byte[] publicKey = Base64.decode("MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAzr6MkthRHEskctAF2o8JwKpTVlFxqFe5jpH37f7BKXcWk6LRV/JlicNcdLpI2SMVrC3IBKThTKkI8XSbTEKZCwX7LCbgT/9S4S7Y15w/CbMNycnLVD8rDKXJsHsHbZNGEZwiFSwT7OnfQtrYGhJTTN5jATfEE2FaoI+aPSdurztxo8ZGLG+wMRUc/7UBsyYsqYtZGv6z8chpDmHBbpR4uwrdzfeY1awi9hsUK96qyuGVMlQ4fNraMK1CVj+fZQJv+7fg+94XK/yfSRBxaFoEOX5EfCJRUyChwjZW42o6FmTfjV3n7Oiqy/KE0UrJ0BoB2crT4JtE93DhAVRpHT+qLFjN0B25AFV20/6wMRQhyzHgPx+iOAPvHoLow9s1AZIZsBHvjmAWoqOUHWUbdCaSj3QovOqwQNHe0f0I7Ov1LVQaTnY0E3flwySRIM/CGAVBojKV22xyOxoWpUT0Dbo5U3tIHw3WgdCIlICU6Vgd/CoCYeBvP/KmlkMpVBGUCAaK7gE0pnVcWzJiRjTORaefl+DNvEwcvG+bm5hvtDMCNfzHXBCD0UcmlFEZo/TTkcu0KYJu3PWjaLpvEmkFpLHRUYMjArTP9F7IH7NiSWjEe/ShWJhG/qi1hcaj9uHpRDeNU3ZTnIMQcXFyZOWlW+oQVKGfpoy22TUz9Zl6qEHGt6cCAwEAAQ==", Base64.DEFAULT);
        byte[] encryptedResults = RsaUtil.rsaEncrypt(authCode.getBytes(), publicKey);
        authCode = Base64.encodeToString(encryptedResults, Base64.DEFAULT);
      }  

      String ip = GlobalController._Setting.getString("url");
      String softType = GlobalController._Setting.getString("softType");
      String payTitle = "自助收银交易";
      // The first configured print title, when there is one, replaces the default subject.
      if (GlobalController._PrintTitles != null && GlobalController._PrintTitles.length() > 0) {
        payTitle = GlobalController._PrintTitles.getString(0);
      }
      boolean wechatBarcodeUseFaceMchID = GlobalController._Setting.getBoolean("wechatBarcodeUseFaceMchID");
      SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      String date = simpleTimeFormat.format(now);
      String barCodeType = "";
      // When ftoken is set, barCodeType tells the middleware which kind of code userBarCode holds;
      // otherwise the parameter is sent empty.
      if (flowInfo.ftoken == true) {
          barCodeType = "ftoken";
      }
      String vipNo = "";
      if ((vipObj != null) && (vipObj.has("VipNo"))) {
        vipNo = vipObj.getString("VipNo");
      }
      String cardId = "";
      String cardPwd = "";
      double cardResidualAmount = 0;
      // Missing card keys leave the defaults in place: empty ID, empty password and zero balance.
      // Other3 is sent as cardPwd.
      if (cardObj != null) {
        if (cardObj.has("CardID")) cardId = cardObj.getString("CardID");
        if (cardObj.has("ResidualAmount")) cardResidualAmount = cardObj.getDouble("ResidualAmount");
        if (cardObj.has("Other3")) cardPwd = cardObj.getString("Other3");
      }
      String mainUrl = "http://" + ip + "/MiddleWareWeb/TigerAppPay";
      FileLogger.logInfo("调用支付参数", "softType:" + softType + "payType:" + payType + "payamount:" + amount);
      // The form body encodes only cardPwd, subject, userBarCode and body; the other values are
      // concatenated as they are. String.format prints amount with two decimals, so 12.5 is sent
      // as 12.50.
      PrintResult payResponse = HttpClient.post(mainUrl, "guid=" + GlobalController._PhoneGuid + getPayDeviceParam() + "&type=" + softType + "&paytype=" + payType + "&branchNo=" + flowInfo.branchNo + "&terminalID=" + flowInfo.terminalId + "&sheetNo=" + flowInfo.sheetNo + "&cardId=" + cardId+"&cardPwd="+URLEncoder.encode(cardPwd, "utf-8")+"&cardResidualAmount="+cardResidualAmount+"&subject="+URLEncoder.encode(payTitle, "utf-8")+"&userBarCode=" + URLEncoder.encode(authCode, "utf-8") + "&barCodeType=" + barCodeType + "&body=" + URLEncoder.encode(body, "utf-8") + "&amount=" + String.format("%.2f", amount) + "&wechatBarcodeUseFaceMchID=" + wechatBarcodeUseFaceMchID + "&terminalStr=&mchId=" + mchId, 120); //请求支付
      if (payResponse.success == false) {
        FileLogger.logError("调用支付接口异常", "小票流水号" + flowInfo.flowNo + "商户交易号" + flowInfo.sheetNo + "返回结果" + payResponse.message);
        // \s in the regex removes real whitespace, and the three literal replacements remove the
        // two-character sequences backslash-n, backslash-r and backslash-t that escaped text may
        // contain.
        return new PrintResult(false, "支付时发生错误，错误信息" + payResponse.message.replaceAll("\\s", "").replace("\\n", "").replace("\\r", "").replace("\\t", ""));
      }
      // The flow index is saved once the transport call succeeds and before the response is read,
      // so a declined payment still advances the stored index.
      SettingStore.putInt(GlobalController._Context, "flowIndex", flowInfo.flowIndex);
      FileLogger.logInfo("支付", "小票流水号" + flowInfo.flowNo + "商户交易号" + flowInfo.sheetNo + "支付结果" + payResponse.message + ",body:" + body);
      JSONObject payResObj = new JSONObject(payResponse.message);
      // A false State on the outer envelope means the middleware rejected the call itself; its
      // Message is returned as is.
      if (payResObj.getBoolean("State") == false) return new PrintResult(false, payResObj.getString("Message"));
      payType = payResObj.getString("PayType"); //支付中间件获取的支付类型
      String payTypeValue = payResObj.getString("PayTypeName"); //支付中间件获取的支付类型名称
      JSONObject retValue = new JSONObject(payResObj.getString("RetValue")); //支付结果
      int state = retValue.getInt("State"); //支付状态，1 支付成功
      JSONObject payFlow = new JSONObject();
      payFlow.put("BranchNo", flowInfo.branchNo);
      payFlow.put("TerminalID", flowInfo.terminalId);
      payFlow.put("Type", softType);
      payFlow.put("PayType", payType);
      payFlow.put("PayTypeName", payTypeValue);
      payFlow.put("Amount", amount);
      payFlow.put("VipNo", vipNo);
      payFlow.put("PayDate", date);
      payFlow.put("CardID", cardId);
      payFlow.put("FlowNo", flowInfo.flowNo);
      payFlow.put("PayFlowNo", flowInfo.sheetNo);
      // CashierID falls back to 9999 when cashierNo is missing or empty.
      if (GlobalController._Setting.has("cashierNo") && GlobalController._Setting.getString("cashierNo").length() > 0)
      {
          payFlow.put("CashierID", GlobalController._Setting.getString("cashierNo"));
      }
      else
      {
          payFlow.put("CashierID", "9999");
      }
      // The timeout phrase anywhere in the raw response forces state 999, so the outcome is
      // queried instead of being treated as a decline.
      if (payResponse.message.contains("操作超时"))
      {
          FileLogger.logError("返回结果含有操作超时，有支付成功可能性，所以需要查询", payResponse.message);
          state = 999;//标识支付超时，如果操作超时，需要查询
      }
      // realAmount is the sale total summed from body. A non-object element gives null from
      // optJSONObject, which makes getDouble throw and ends in the generic failure.
      JSONArray jsonArray = new JSONArray(body);
      double realAmount = 0;
      for (int i = 0; i < jsonArray.length(); i++)
      {
          JSONObject saleItem = jsonArray.optJSONObject(i);
          realAmount += saleItem.getDouble("RealAmount");
      }
      // Computed before this charge joins pendingFlows. For example, an earlier part of 30.00 plus
      // an amount of 20.00 against a total of 50.00 gives 50.00, which triggers the upload below.
      double paidAmount = getTotalPaid() + amount;
      if (state != 1) { //未直接支付成功，状态为2、4或999时查询结果，否则返回失败
        if (state == 2 || state == 4 || state == 999) { //需要调用查询接口确认支付结果
            // The trade number from the first response identifies the charge in every query. The
            // first query waits 3 s so the charge has time to settle.
            String tradeNo = retValue.getString("TradeNO");
            Thread.sleep(3000);
            int n = 0;
            while (true) {
              n++;
              // Swapping the endpoint name is idempotent, so repeating it on later passes leaves
              // the URL unchanged.
              mainUrl = mainUrl.replace("TigerAppPay", "TigerAppQuery"); 
              PrintResult queryResponse = HttpClient.post(mainUrl, "guid=" + GlobalController._PhoneGuid + getPayDeviceParam() + "&type=" + softType + "&paytype=" + payType + "&branchNo=" + flowInfo.branchNo + "&terminalID=" + flowInfo.terminalId + "&sheetNo=" + flowInfo.sheetNo + "&userBarCode=" + URLEncoder.encode(authCode, "utf-8") + "&tradeNo=" + tradeNo + "&wechatBarcodeUseFaceMchID=" + wechatBarcodeUseFaceMchID, 45);
              // With n counted from 1, passes 1 to 29 log, sleep 7 s and retry; a transport
              // failure on pass 30 or later returns a failure.
              if (queryResponse.success == false) {
                  //查询失败，但是次数还不到30次，继续查询
                  if (n < 30) {
                      FileLogger.logError("调用中间件查询支付结果失败","小票流水号" + flowInfo.flowNo+"商户交易号" + flowInfo.sheetNo + "返回结果" + queryResponse.message);
                      Thread.sleep(7000);
                      continue;
                  }
                  return new PrintResult(false, "小票流水号" + flowInfo.flowNo + "商户交易号" + flowInfo.sheetNo + "连续多次调用中间件查询支付结果失败1:" + queryResponse.message);
              }
              JSONObject queryResObj = new JSONObject(queryResponse.message);
              // An envelope-level error is retried in the same way, with 6 s pauses and the same
              // limit of 30 passes.
              if (queryResObj.getBoolean("State") == false) {
                  if (n < 30) {
                      FileLogger.logError("中间件内部返回错误",queryResObj.getString("Message"));
                      Thread.sleep(6000);
                      continue;
                  }
                  return new PrintResult(false, "小票流水号" + flowInfo.flowNo + "商户交易号" + flowInfo.sheetNo + "连续多次调用中间件查询支付结果失败2:" + queryResObj.getString("Message"));
              }
              retValue = new JSONObject(queryResObj.getString("RetValue"));
              state = retValue.getInt("State");
              // Pending states 2 and 4 loop without their own limit. This check ends them once a
              // pass beyond 30 is still not successful.
              if (n > 30 && state != 1) return new PrintResult(false, "小票流水号" + flowInfo.flowNo + "商户交易号" + flowInfo.sheetNo + "连续多次查询均为支付失败，如果未支付成功请重新发起支付，如果支付成功，请联系商家退款后再支付！");
              // Mirrors the direct-success bookkeeping further down, except that
              // CardResidualAmount, Memo and pay_times are not set on this path.
              if (state == 1) {
                  payFlow.put("TradeNo", retValue.getString("TradeNO"));
                  payFlow.put("BuyerLogonID", retValue.getString("BuyerLogonID"));
                  payFlow.put("Buyer", retValue.getString("BuyerLogonID"));
                  JSONObject resultObj = new JSONObject();
                  JSONObject payResult = new JSONObject();
                  payResult.put("flow_index", flowInfo.flowIndex);
                  payResult.put("sheet_no", flowInfo.sheetNo);
                  payResult.put("flow_no", flowInfo.flowNo);
                  payResult.put("pay_flow", payFlow.toString());
                  payResult.put("body", body);
                  payResult.put("real_amount", realAmount);
                  payResult.put("paid_amount", amount);
                  payResult.put("card_id", cardId);
                  pendingFlows.add(payResult);
                  System.out.println("realAmount:" + roundTo2(realAmount));
                  System.out.println("paidAmount:" + roundTo2(paidAmount));
                  // Rounded cents are compared exactly. An underpayment leaves the entry pending
                  // and still returns success, so the caller can take another part. A sum that
                  // overshoots the total never matches and also stays pending.
                  if (roundTo2(realAmount) == roundTo2(paidAmount))
                  {
                      System.out.println("付款完成，上传销售日志");
                      // A single-charge sale uploads this payFlow object on its own, together with
                      // body.
                      if (pendingFlows.size() == 1) {
                          PrintResult uploadResult = PayService.uploadSaleFlow(flowInfo.flowNo, flowInfo.sheetNo, payFlow.toString(), body);
                          if (uploadResult.success) {
                              pendingFlows.clear();
                              System.out.println("上传销售日志成功");
                              JSONObject payObj = new JSONObject(uploadResult.message);
                              if (payObj.has("CurrentIntegral")) {
                                  payFlow.put("CurrentIntegral", payObj.getDouble("CurrentIntegral"));
                              } else {
                                  payFlow.put("CurrentIntegral", 0.0);
                              }
                              if (payObj.has("ResidualIntegral")) {
                                  payFlow.put("ResidualIntegral", payObj.getDouble("ResidualIntegral"));
                              } else {
                                  payFlow.put("ResidualIntegral", 0.0);
                              }
                          }
                      } else {
                          // With newest entries first, only entries whose flow_no matches the
                          // current flow go into the joined array; entries without flow_no are
                          // included as well. Because the last match wins, sheet_no and body come
                          // from the oldest matching entry. The final deleteCharAt removes the
                          // trailing comma.
                          Collections.reverse(pendingFlows);//反向排序
                          String flowno_str = "";
                          String payflow_str = "";
                          String sheetno_str = "";
                          String body_str = "";
                          String payflowlist_str = "[";
                          String payflow_json_str;
                          for (JSONObject flowObj : pendingFlows) {
                              if (flowObj.has("flow_no")) {
                                  String flowNo = flowObj.getString("flow_no");
                                  if (!flowNo.equals(flowInfo.flowNo)) {
                                      continue;
                                  }
                                  flowno_str = flowNo;
                              }
                              if (flowObj.has("sheet_no")) {
                                  sheetno_str = flowObj.getString("sheet_no");
                              }
                              if (flowObj.has("pay_flow")) {
                                  payflow_str = flowObj.getString("pay_flow");
                              }
                              if (flowObj.has("body")) {
                                  body_str = flowObj.getString("body");
                              }
                              System.out.println("payflow_str:" + payflow_str);
                              System.out.println("body_str:" + body_str);
                              payflowlist_str = payflowlist_str + payflow_str + ",";
                          }
                          StringBuilder strbuilder = new StringBuilder(payflowlist_str);
                          strbuilder.deleteCharAt(payflowlist_str.length() - 1);
                          payflow_json_str = strbuilder.toString() + "]";
                          System.out.println("payflow_json_str:" + payflow_json_str);
                          resultObj.put("payflowlist", new JSONArray(payflow_json_str));
                          PrintResult uploadResult = PayService.uploadSaleFlow(flowno_str, sheetno_str, payflow_json_str, body_str);
                          if (uploadResult.success) {
                              pendingFlows.clear();
                              System.out.println("上传销售日志成功");
                              JSONObject payObj = new JSONObject(uploadResult.message);
                              if (payObj.has("CurrentIntegral")) {
                                  payFlow.put("CurrentIntegral", payObj.getDouble("CurrentIntegral"));
                              } else {
                                  payFlow.put("CurrentIntegral", 0.0);
                              }
                              if (payObj.has("ResidualIntegral")) {
                                  payFlow.put("ResidualIntegral", payObj.getDouble("ResidualIntegral"));
                              } else {
                                  payFlow.put("ResidualIntegral", 0.0);
                              }
                          }
                      }
                      // Cleared whatever the upload's outcome; a failed upload has already been
                      // saved through RecordWriter inside uploadSaleFlow.
                      pendingFlows.clear();
                  }
                  resultObj.put("payflow", payFlow);
                  resultObj.put("saleflow", jsonArray);
                  return new PrintResult(true, resultObj.toString());
              } else if (state == 2 || state == 4) {
                  // State 2 or 4 is still in progress, so the loop polls again. The bound comes
                  // from the n > 30 check above, not from this branch.
                  Thread.sleep(3000); //等待3s钟后重新调用查询接口
                  continue;
              } else {
                  //状态未知
                  FileLogger.logError("小票流水号" + flowInfo.flowNo + "商户交易号" + flowInfo.sheetNo + "支付失败，返回的支付结果" + retValue.toString(), queryResponse.message);
                  // State is read with getString, which turns the numeric value into text. The
                  // built message is used only when it runs past 20 characters. For example, State
                  // 3 alone gives four characters, so the raw retValue JSON is returned instead.
                  String errMsg = "";
                  if (retValue.has("State")) {
                      errMsg = "状态：" + retValue.getString("State");
                  }
                  if (retValue.has("Code")) {
                      errMsg += "错误码：" + retValue.getString("Code");
                  }
                  if (retValue.has("Desc")) {
                      errMsg += "描述：" + retValue.getString("Desc");
                  }
                  if (errMsg.length() > 20) {
                      return new PrintResult(false, errMsg);
                  }
                  return new PrintResult(false, retValue.toString());
              }
            }
        } else {
            // Any first-response state other than 1, 2, 4 or the forced 999 fails at once with the
            // gateway's Desc.
            FileLogger.logError("支付结果未知，返回的支付结果小票流水号" + flowInfo.flowNo + "商户交易号" + flowInfo.sheetNo + retValue.toString(), payResponse.message);
            String errMsg = retValue.getString("Desc");
            return new PrintResult(false, errMsg);
        }
      }
      // Stored-value card payments report the remaining balance, which is copied onto the record
      // and into its memo.
      if (payResObj.has("CardResidualAmount")) {
          payFlow.put("CardResidualAmount", payResObj.getDouble("CardResidualAmount"));
          payFlow.put("Memo", "支付后余额:" + payResObj.getDouble("CardResidualAmount"));
      }
      payFlow.put("TradeNo", retValue.getString("TradeNO"));
      payFlow.put("BuyerLogonID", retValue.getString("BuyerLogonID"));
      payFlow.put("Buyer", retValue.getString("BuyerLogonID"));
      JSONObject resultObj = new JSONObject();
      JSONObject payResult = new JSONObject();
      payResult.put("flow_index", flowInfo.flowIndex);
      payResult.put("sheet_no", flowInfo.sheetNo);
      payResult.put("flow_no", flowInfo.flowNo);
      payResult.put("pay_flow", payFlow.toString());
      payResult.put("body", body);
      payResult.put("real_amount", realAmount);
      payResult.put("paid_amount", amount);
      payResult.put("card_id", cardId);
      pendingFlows.add(payResult);
      //判断是否已经收取到足够的金额
      if (roundTo2(realAmount) == roundTo2(paidAmount)) {
          // pay_times records how many charges made up the sale; it is set only on this
          // direct-success path.
          payFlow.put("pay_times", pendingFlows.size());
          System.out.println("付款完成，上传销售日志");
          if (pendingFlows.size() == 1) {
              PrintResult uploadResult = PayService.uploadSaleFlow(flowInfo.flowNo, flowInfo.sheetNo, payFlow.toString(), body);
              if (uploadResult.success)
              {
                  pendingFlows.clear();
                  System.out.println("上传销售日志成功");
                  JSONObject payObj = new JSONObject(uploadResult.message);
                  if (payObj.has("CurrentIntegral")) {
                      payFlow.put("CurrentIntegral", payObj.getDouble("CurrentIntegral"));
                  } else {
                      payFlow.put("CurrentIntegral", 0.0);
                  }
                  if (payObj.has("ResidualIntegral")) {
                      payFlow.put("ResidualIntegral", payObj.getDouble("ResidualIntegral"));
                  } else {
                      payFlow.put("ResidualIntegral", 0.0);
                  }
              }
          } else {
              // Same merge as in the polling branch: newest first, filtered to the current flow
              // number, then joined into a JSON array string.
              Collections.reverse(pendingFlows);//反向排序
              String flowno_str = "";
              String payflow_str = "";
              String sheetno_str = "";
              String body_str = "";
              String payflowlist_str = "[";
              String payflow_json_str;
              for (JSONObject flowObj : pendingFlows) {
                  if (flowObj.has("flow_no")) {
                      String flowNo = flowObj.getString("flow_no");
                      if (!flowNo.equals(flowInfo.flowNo)) {
                          continue;
                      }
                      flowno_str = flowNo;
                  }
                  if (flowObj.has("sheet_no")) {
                      sheetno_str = flowObj.getString("sheet_no");
                  }
                  if (flowObj.has("pay_flow")) {
                      payflow_str = flowObj.getString("pay_flow");
                  }
                  if (flowObj.has("body")) {
                      body_str = flowObj.getString("body");
                  }
                  System.out.println("payflow_str:" + payflow_str);
                  System.out.println("body_str:" + body_str);
                  payflowlist_str = payflowlist_str + payflow_str + ",";
              }
              StringBuilder strbuilder = new StringBuilder(payflowlist_str);
              strbuilder.deleteCharAt(payflowlist_str.length() - 1);
              payflow_json_str = strbuilder.toString() + "]";
              System.out.println("payflow_json_str:" + payflow_json_str);
              resultObj.put("payflowlist", new JSONArray(payflow_json_str));
              PrintResult uploadResult = PayService.uploadSaleFlow(flowno_str, sheetno_str, payflow_json_str, body_str);
              if (uploadResult.success)
              {
                  pendingFlows.clear();
                  System.out.println("上传销售日志成功");
                  JSONObject payObj = new JSONObject(uploadResult.message);
                  if (payObj.has("CurrentIntegral")) {
                      payFlow.put("CurrentIntegral", payObj.getDouble("CurrentIntegral"));
                  } else {
                      payFlow.put("CurrentIntegral", 0.0);
                  }
                  if (payObj.has("ResidualIntegral")) {
                      payFlow.put("ResidualIntegral", payObj.getDouble("ResidualIntegral"));
                  } else {
                      payFlow.put("ResidualIntegral", 0.0);
                  }
              }
          }
          pendingFlows.clear();
      }
      // payflow carries CurrentIntegral and ResidualIntegral only when the upload ran and
      // succeeded. An unfinished split payment returns without them.
      resultObj.put("payflow", payFlow);
      resultObj.put("saleflow", jsonArray);
      return new PrintResult(true, resultObj.toString());

    } catch (Exception ex) {
        FileLogger.logError("小票流水号" + flowInfo.flowNo + "商户交易号" + flowInfo.sheetNo + "支付失败，错误信息：", ex.toString());
        return new PrintResult(false, "支付失败");
    }
  }
  
  /**
   * Sends the payment and sale records to the middleware. When a sheet number exists and the face
   * merchant setting is on, a report is posted first and its response is ignored. The records are
   * written to the local log whatever the outcome. On any failure they are also saved with
   * RecordWriter.writeRecord. On success the raw response is returned, and pay() reads the
   * integral fields from it.
   */
  public static PrintResult uploadSaleFlow(String flowNo, String sheetNo, String payflow_param, String saleflow_param) {
    try {
        System.out.println("saleFlow:" + saleflow_param);
        String softType = GlobalController._Setting.getString("softType");
        String ip = GlobalController._Setting.getString("url");

        if(sheetNo != null && sheetNo.isEmpty() == false && GlobalController._Setting.getBoolean("wechatBarcodeUseFaceMchID")){

            String addWxfaceTransflowUrl = "http://"+ip+"/MiddleWareWeb/TigerAppWechatfaceReport";
            HttpClient.post(addWxfaceTransflowUrl,"guid=" + GlobalController._PhoneGuid + "&type=i"+"&sheetNo="+sheetNo,50);

        }

      String addPayFlowUrl = "http://"+ip+"/MiddleWareWeb/TigerAppAddPayFlow";
      int n = 0;
      PrintResult response;
      while (true)
      {
        response = HttpClient.post(addPayFlowUrl, "guid=" + GlobalController._PhoneGuid + "&type=" + softType + "&payinfo=" + URLEncoder.encode(payflow_param, "utf-8") + "&saleinfo=" + URLEncoder.encode(saleflow_param, "utf-8"),50);
        n++;
        if (response.success == true) break;
        // Only a failure whose message contains "Bad Request" is retried, for at most three
        // attempts in total (n = 1, 2, 3). Other failures stop after the first attempt.
        if (response.message.contains("Bad Request") == false || n >= 3) break;
      }
      FileLogger.logPayFlow(flowNo, payflow_param);
      FileLogger.logSaleFlow(flowNo, saleflow_param);
      // If the last attempt failed with a non-JSON message, this constructor throws, and the catch
      // below saves the records just as a State of false does.
      JSONObject resObj = new JSONObject(response.message);
      if (resObj.getBoolean("State") == false) {
        FileLogger.logError("交易写入失败", "流水号" + flowNo + "写入失败，错误信息" + resObj.getString("Message"));
        FileLogger.logError(flowNo, payflow_param);
        FileLogger.logError(flowNo, saleflow_param);
        RecordWriter.writeRecord(flowNo, payflow_param, saleflow_param);
        return new PrintResult(false, resObj.getString("Message"));
      }
      return new PrintResult(true, response.message);
    } catch (Exception ex){
      FileLogger.logError("交易流水" + flowNo + "写入失败，错误信息：", ex.toString());
      FileLogger.logError(flowNo, payflow_param);
      FileLogger.logError(flowNo, saleflow_param);
      RecordWriter.writeRecord(flowNo, payflow_param, saleflow_param);
      return new PrintResult(false, "交易流水写入失败");
    }
  }
}
