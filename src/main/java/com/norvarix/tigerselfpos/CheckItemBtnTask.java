/*
 * Tells the web page whether to show a button, using the label of
 * GlobalController._ShowCheckItemBtn. A null or disabled cached value is refreshed from the
 * server, then the field is read again and answered through the success or error callback.
 */
package com.norvarix.tigerselfpos;

import Global.GlobalController;

import app.model.FlagValue;
import app.pay.ServerSync;

import java.util.TimerTask;

// 检查是否显示核销按钮
class CheckItemBtnTask extends TimerTask {
    final JSInterface jsInterface;
    final String errorCallback;
    final String successCallback;
    CheckItemBtnTask(JSInterface jsInterface, String errorCallback, String successCallback) {
        this.jsInterface = jsInterface;
        this.errorCallback = errorCallback;
        this.successCallback = successCallback;
    }
    @Override
    public void run() {
        FlagValue showCheckItemBtn = GlobalController._ShowCheckItemBtn;
        if (showCheckItemBtn == null || !showCheckItemBtn.enabled) {
            ServerSync.syncCheckItems();       // 从服务器上获取，同步失败时可以先用再说的
        }
        // Only null leads to the error callback. A value that is still disabled after the sync is
        // sent as success.
        FlagValue latestShowCheckItemBtn = GlobalController._ShowCheckItemBtn;
        if (latestShowCheckItemBtn == null) {
            this.jsInterface.Callback(this.errorCallback, "检查是否显示核销按钮失败！");
        } else {
            this.jsInterface.Callback(this.successCallback, latestShowCheckItemBtn.label);
        }
    }

}
