/*
 * Supplies the banner label to the web page, syncing GlobalController._Banners from the server
 * first when the cached value is null or disabled, then answering through one of two named JS
 * callbacks.
 */
package com.norvarix.tigerselfpos;

import Global.GlobalController;

import app.model.FlagValue;
import app.pay.ServerSync;

import java.util.TimerTask;

// 获取广告信息
class BannerTask extends TimerTask {
    final JSInterface jsInterface;
    final String errorCallback;
    final String successCallback;
    BannerTask(JSInterface jsInterface, String errorCallback, String successCallback) {
        this.jsInterface = jsInterface;
        this.errorCallback = errorCallback;
        this.successCallback = successCallback;
    }
    @Override
    public void run() {
        FlagValue banners = GlobalController._Banners;
        if (banners == null || !banners.enabled) {
            ServerSync.syncBanners();       // 从服务器上获取，同步失败时可以先用再说的
        }
        // Read again after the sync. Only null counts as failure, so a disabled but non-null value
        // still goes to the success callback.
        FlagValue latestBanners = GlobalController._Banners;
        if (latestBanners == null) {
            this.jsInterface.Callback(this.errorCallback, "获取广告信息失败！");
        } else {
            this.jsInterface.Callback(this.successCallback, latestBanners.label);
        }
    }

}
