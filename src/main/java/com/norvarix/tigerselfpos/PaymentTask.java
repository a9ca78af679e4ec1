/*
 * Carries out one payment request from the web page. It parses a JSON argument array, refuses a
 * stored-value card already in PayService.pendingFlows, creates a flow record through ApiClient,
 * and pays through PaymentService.payByBarcode or PayService.pay. Branch and terminal come from
 * GlobalController._Setting, and every outcome, exceptions included, ends in the success or
 * failure callback named in the arguments.
 */
package com.norvarix.tigerselfpos;

import Global.GlobalController;

import app.model.FlowInfo;
import app.model.PrintResult;
import app.pay.ApiClient;
import app.pay.FileLogger;
import app.pay.PayService;
import app.pay.PaymentService;

import com.alibaba.fastjson.JSON;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

// 扫码或其他方式支付
class PaymentTask extends TimerTask {
    final JSInterface jsInterface;
    final String argsJson;
    PaymentTask(JSInterface jsInterface, String argsJson) {
        this.jsInterface = jsInterface;
        this.argsJson = argsJson;
    }
    @Override
    public void run() {
        String fF = "";
        try {
            // Layout: 0 success callback, 1 failure callback, 2 items as JSON text, 3 amount, 4
            // member info, 5 terminal transaction code, 6 pay type, 7 card info. A missing or
            // non-numeric amount throws.
            JSONArray parameters = new JSONArray(argsJson);
            fF = parameters.getString(1);
            String szjson = parameters.optString(2);
            double payAmount = parameters.getDouble(3);
            JSONObject memberInfo = parameters.optJSONObject(4);
            String terTxCode = parameters.optString(5);
            String PayType = parameters.optString(6);
            JSONObject cardInfo = parameters.optJSONObject(7);
            // getString throws if branchNo or terminalID is absent from the settings, which ends
            // in the failure callback.
            String branch_no = GlobalController._Setting.getString("branchNo");
            String posNo = GlobalController._Setting.getString("terminalID");
            JSONArray szitem = new JSONArray(szjson);
            // The sum of each item's RealAmount is used only for the log line; items of 3.5 and
            // 6.5 give 10.0.
            double payTotal = 0.0;
            for (int i = 0; i < szitem.length(); i++) {
                JSONObject ji = szitem.optJSONObject(i);
                payTotal+=ji.getDouble("RealAmount");
            }
            System.out.println("订单总金额:"+payTotal+",当前支付："+payAmount);
            //添加储值卡ID验证其他支付方式，判断同一张储值卡是否多次使用
            if (!PayService.pendingFlows.isEmpty() && cardInfo != null && cardInfo.has("CardID")) {
                // Reached only when flows are pending and the card info has a CardID. A match
                // against any pending flow's card_id is refused before a new flow is created.
                System.out.println("多笔支付开始");
                //多笔支付
                String cur_vip_no = cardInfo.getString("CardID");
                System.out.println("cur_vip_no:"+cur_vip_no);
                //判断是否一样的会员ID
                for (JSONObject order : PayService.pendingFlows) {
                    System.out.println("Cache:"+order.toString());
                    // If a pending flow lacks card_id, this throws and the whole payment goes to
                    // the failure callback.
                    String card_id = order.getString("card_id");
                    System.out.println("card_id:"+card_id);
                    if (card_id!=null && !card_id.equals("") && cur_vip_no.equals(card_id)) {
                        System.out.println("同一张储值卡只允许支付一次");
                        jsInterface.Callback(fF, "同一张储值卡只允许支付一次");
                        return;
                    }
                }
            }
            FlowInfo data = ApiClient.createFlowInfo(branch_no,posNo);
            System.out.println("FlowInfo:" + JSON.toJSONString(data));
            FileLogger.logInfo("开始支付，支付类型"+PayType,terTxCode+"支付流水号："+data.sheetNo+"商户交易号："+data.flowIndex);
            // payByBarcode is used only for pay type "barcode" with a barcode_pay_type setting
            // other than "default"; a missing setting falls to PayService.pay.
            String barcode_pay_type="default";
            if (GlobalController._Setting.has("barcode_pay_type")) {
                barcode_pay_type = GlobalController._Setting.getString("barcode_pay_type");
            }
            if (!barcode_pay_type.equals("default") && PayType.equals("barcode")) {
                FileLogger.logInfo("barcode_pay_type"+barcode_pay_type,terTxCode+"支付流水号："+data.sheetNo+"商户交易号："+data.flowIndex);
                PrintResult res = PaymentService.payByBarcode(barcode_pay_type,data, szjson, terTxCode, payAmount, memberInfo, cardInfo);
                if (res.success) {
                    jsInterface.Callback(parameters.getString(0), res.message);
                } else {
                    jsInterface.Callback(parameters.getString(1), "扫码支付失败,原因可能是:" + res.message);
                    return;
                }
            } else {
                FileLogger.logInfo("paytype"+PayType,terTxCode+"支付流水号："+data.sheetNo+"商户交易号："+data.flowIndex);
                PrintResult res = PayService.pay(PayType,data, szjson, terTxCode, payAmount, memberInfo, cardInfo,"");
                if (res.success) {
                    jsInterface.Callback(parameters.getString(0), res.message);
                } else {
                    jsInterface.Callback(parameters.getString(1), "支付失败,原因可能是:" + res.message);
                    return;
                }
            }
        } catch (Exception ex) {
            FileLogger.logError("支付失败", ex.toString());
            jsInterface.Callback(fF, "支付失败,错误信息：" + ex.getMessage());
        }
    }
}
