/*
 * Supplies the payment method description label to the web page. A null or disabled
 * GlobalController._PaymentDesc is refreshed from the server first, then the field is answered
 * through the success or error callback.
 */
package com.norvarix.tigerselfpos;

import Global.GlobalController;

import app.model.FlagValue;
import app.pay.ServerSync;

import java.util.TimerTask;

// 获取收款方式描述
class PaymentDescTask extends TimerTask {
    final JSInterface jsInterface;
    final String errorCallback;
    final String successCallback;
    PaymentDescTask(JSInterface jsInterface, String errorCallback, String successCallback) {
        this.jsInterface = jsInterface;
        this.errorCallback = errorCallback;
        this.successCallback = successCallback;
    }
    @Override
    public void run() {
        FlagValue paymentDesc = GlobalController._PaymentDesc;
        if (paymentDesc == null || !paymentDesc.enabled) {
            // 从服务器上获取，同步失败时可以先用再说的
            ServerSync.syncPaymentDesc();
        }
        // Read again after the possible sync. Only null is an error, so a value that is still
        // disabled is returned as success.
        FlagValue latestPaymentDesc = GlobalController._PaymentDesc;
        if (latestPaymentDesc == null) {
            this.jsInterface.Callback(this.errorCallback, "获取付款方式描述出错!");
        } else {
            this.jsInterface.Callback(this.successCallback, latestPaymentDesc.label);
        }
    }

}
