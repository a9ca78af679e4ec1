/*
 * Pulls settings and display data from the middleware over HTTP POST, stores them in the static
 * fields of GlobalController, and checks for a newer app package to download. Each sync method
 * reads the middleware host and terminal identity from _Setting, so _Setting must be loaded before
 * they run. The item-bag, banner, payment and check-item methods share one rule: a failed request
 * keeps a previously enabled cached FlagValue; otherwise the FlagValue is replaced and holds
 * either the response text or an error text. startSyncTimers hands the work to timer tasks, each
 * on its own Timer thread.
 */
package app.pay;

import static Global.GlobalController.*;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.norvarix.tigerselfpos.upgrade.DownloadApkService;

import java.io.File;
import java.util.Timer;

import org.json.JSONObject;

import app.model.FlagValue;
import app.model.PrintResult;

public class ServerSync {

    //region 更新包相关
    public final void checkNewPackage(){

        try {
            String middleWareUrl;
            String strParams;

            PrintResult pr;

            middleWareUrl =  _Setting.getString("url");
            strParams="type=5";
            middleWareUrl ="http://"+middleWareUrl;
            middleWareUrl +="/MiddleWareWeb/";

            pr= HttpClient.post(middleWareUrl+"GetNewPackageInfo",strParams,20);
            if(pr.success==false) {
                //网络问题反馈失败
                FileLogger.logError("更新包","从中间件获取更改包发生异常，错误信息"+pr.message);
                return;
            }

            if(pr.success && pr.message.length()>0) {

                JSONObject jsonObject = new JSONObject(pr.message);
                // A response without versionCode ends the check without logging anything.
                if(!jsonObject.has("versionCode"))return;
                String pkName = _Context.getPackageName();
                // The installed version is versionName with V and the dots removed, parsed as an
                // int: V2.1.5 becomes 215, so a server versionCode of 216 starts a download.
                int installedVersionCode = Integer.parseInt(_Context.getPackageManager().getPackageInfo(pkName, 0).versionName.replace("V", "").replace(".", ""));
                int newVersionCode = jsonObject.getInt("versionCode");
                if(newVersionCode>installedVersionCode){
                    FileLogger.logInfo("正在更新版本：",installedVersionCode+"->"+newVersionCode);
                    downloadApk(middleWareUrl+"GetNewPackageContent?packageGuid="+jsonObject.getString("packageGuid"));
                }

            }

        }catch(Exception e) {
            FileLogger.logError("获取更新包错误，错误信息：",e.toString());
        }
    }

    /**
     * 启动下载服务下载apk
     *
     * @param url apk下载地址
     */
    private void downloadApk(String url) {

        try{

                String fileName="tigerselfpos.apk";
                // The package always goes to the same fixed file name in the external cache
                // directory, so every update passes the same path.
                File apkFile = new File(_Context.getExternalCacheDir(), fileName);
                 Intent intent=new Intent(_Context, DownloadApkService.class);
                // From Android N on, file URIs may not be shared with other apps, so a
                // FileProvider content URI with a read grant is used; older versions pass the
                // plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(_Context, "com.norvarix.tigerselfpos.fileprovider",apkFile);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                 intent.putExtra("apkUrl",url);
             _Context.startService(intent);

        }catch (Exception e){
            FileLogger.logError("自动更新",e.toString());
        }
    }

    //endregion

    //region 获取其他信息
    //同步初始化信息
    public static void syncInitConfig() {

        //同步打印头、尾
        try {
            String url="http://" + _Setting.getString("url");
            String params ="type=" + _Setting.getString("softType")+ "&branchNo=" + _Setting.getString("branchNo")+ "&terminalID=" + _Setting.getString("terminalID");
            PrintResult pr = HttpClient.post(url + "/MiddleWareWeb/TigerAppInit", params, 30);

            if(!pr.success) {
                FileLogger.logError("获取初始配置信息发生错误，错误信息：",pr.message);
                // Sleeping on failure blocks the calling thread for 30 s before returning, which
                // spaces out any retry from that thread.
                Thread.sleep(30000);
                return;
            }
            JSONObject config = new JSONObject(pr.message);
            // The title and footer arrays are required: a missing key throws here and takes the
            // error path with its 30-second sleep.
            _PrintTitles = config.getJSONArray("pos_bill_title");
            _PrintFooters = config.getJSONArray("pos_bill_footer");

            // The remaining keys are optional, and each value is overwritten only when the
            // response carries it.
            if(config.has("pos_zzsy_only_vip"))
                pos_zzsy_only_vip = config.getString("pos_zzsy_only_vip");
            if(config.has("savenoamt_novip"))
                savenoamt_novip = config.getString("savenoamt_novip");
            if(config.has("vip_autocreate_save"))
                vip_autocreate_save = config.getString("vip_autocreate_save");
            if(config.has("serial_no"))
                serial_no = config.getString("serial_no");
            if(config.has("savecard_samt_pass"))
                savecard_samt_pass = config.getInt("savecard_samt_pass");
            //终端是否开启云支付
            if(config.has("cloudpay_open"))
                FlowStore.cloudPayOpen = config.getBoolean("cloudpay_open");

            // After a success the thread sleeps 1,200,000 ms, which is 20 minutes, before the
            // method returns.
            Thread.sleep(1200000);

        } catch (Exception e) {
            FileLogger.logError("获取初始配置信息发生错误，错误信息：",e.toString());
            try {
                Thread.sleep(30000);
            } catch (Exception e2) {
            }
        }


    }

    //获取是否允许核销扫码购
    public static void syncCheckItems() {
        try {

            String softType = _Setting.getString("softType");
            String url = _Setting.getString("url");
            String branchNo = _Setting.getString("branchNo");
            PrintResult pr = HttpClient.post("http://" + url + "/MiddleWareWeb/TigerAppGetIsCheckItem", "type=" + softType + "&branch_no=" + branchNo,40);

            // A failed request keeps an already enabled cached result. Otherwise the flag is
            // rebuilt; on failure the label holds the error text and enabled is left unset.
            if (_ShowCheckItemBtn != null && _ShowCheckItemBtn.enabled && !pr.success) {
                FileLogger.logError("显示核销按钮", "获取是否开启扫码购错误，不更新缓存数据" + pr.message);
                return;
            }
            _ShowCheckItemBtn = new FlagValue();

            if (!pr.success) {
                _ShowCheckItemBtn.label = "检测扫码购核销错误，错误信息：" + pr.message;
                return;
            }
            // On success the label holds the raw response text, and enabled marks it as usable.
            _ShowCheckItemBtn.label=pr.message;
            _ShowCheckItemBtn.enabled=true;

        } catch (Exception e) {
            FileLogger.logError("检测扫码购核销错误，错误信息：", e.toString());
        }
    }

    public static void syncItemBags() {
        try {
            String softType = _Setting.getString("softType");
            String url = _Setting.getString("url");
            String branchNo = _Setting.getString("branchNo");
            _Setting.getString("terminalID");
            // This endpoint takes branchNo, while the check-item and banner requests send
            // branch_no.
            PrintResult pr = HttpClient.post("http://" + url + "/MiddleWareWeb/TigerAppGetItemBags", "type=" + softType + "&branchNo=" + branchNo ,15);

            if (_itemBags != null && _itemBags.enabled && !pr.success) {
                FileLogger.logError("购物袋", "获取购物袋错误，不更新缓存数据" + pr.message);
                return;
            }

            _itemBags = new FlagValue();

            if (!pr.success) {
                _itemBags.label = "获取购物袋错误，错误信息：" + pr.message;
                return;
            }

            _itemBags.enabled=true;
            _itemBags.label = pr.message;

        } catch (Exception e) {
            FileLogger.logError("获取购物袋错误，错误信息：", e.toString());
        }
    }

    //获取广告信息
    public static void syncBanners() {
        try {

            String softType = _Setting.getString("softType");
            String url = _Setting.getString("url");
            String branchNo = _Setting.getString("branchNo");
            PrintResult pr = HttpClient.post("http://" + url + "/MiddleWareWeb/TigerAppGetBanner", "type=" + softType + "&branch_no=" + branchNo,40);

            if (_Banners != null && _Banners.enabled && !pr.success) {
                FileLogger.logError("广告","获取广告错误，不更新缓存数据"+pr.message);
                return;
            }

            _Banners = new FlagValue();

            if (!pr.success) {
                _Banners.label = "获取广告错误，错误信息："+pr.message;
                return;
            }
            _Banners.enabled=true;
            _Banners.label=pr.message;

        } catch (Exception e) {
            FileLogger.logError("获取广告错误，错误信息：",e.toString());
        }
    }

    //获取支付相关配置信息
    public static void syncPaymentDesc() {
        try {

            // Any barcode_pay_type other than default needs no request: a fixed prompt is stored
            // as an enabled description.
            if (!_Setting.getString("barcode_pay_type").equals("default")){
                _PaymentDesc = new FlagValue();
                _PaymentDesc.enabled=true;
                _PaymentDesc.label="请打开您的支付宝、微信APP的付款码界面进行扫码支付！";
                return;
            }

            String url = _Setting.getString("url");
            String softType = _Setting.getString("softType");

            PrintResult pr = HttpClient.post("http://" + url + "/MiddleWareWeb/TigerAppGetPaymentDesc", "type=" + softType, 30);

            // From here on, the cache rule matches the other sync methods.
            if (_PaymentDesc != null && _PaymentDesc.enabled && !pr.success) {
                FileLogger.logError("支付方式","获取支付方式错误，不更新缓存数据"+pr.message);
                return;
            }

            _PaymentDesc = new FlagValue();

            if (!pr.success) {
                _PaymentDesc.label = "获取付款方式发生错误，错误信息："+pr.message;
                return;
            }

            _PaymentDesc.enabled=true;
            _PaymentDesc.label=pr.message;


        } catch (Exception e) {
            FileLogger.logError("获取付款方式发生错误，错误信息：", e.toString());
        }
    }

    /**
     * Each task gets its own Timer, and so its own thread, so a long or blocking task cannot delay
     * the others. The tasks start after 10 ms, except the empty task after 3 s and the package
     * check after 5 s.
     */
    public void startSyncTimers(){
        try{

            InitConfigSyncTask initConfigTask = new InitConfigSyncTask(this);
            Timer timer = new Timer();
            timer.schedule(initConfigTask, 10);

            ItemBagsSyncLoopTask itemBagsTask = new ItemBagsSyncLoopTask(this);
            Timer timer2 = new Timer();
            timer2.schedule(itemBagsTask, 10);//立即执行

            BannerSyncLoopTask bannerTask = new BannerSyncLoopTask(this);
            Timer timer3 = new Timer();
            timer3.schedule(bannerTask, 10);

            PaymentDescSyncLoopTask paymentDescTask = new PaymentDescSyncLoopTask(this);
            Timer timer4 = new Timer();
            timer4.schedule(paymentDescTask, 10);

            CheckItemsSyncLoopTask checkItemsTask = new CheckItemsSyncLoopTask(this);
            Timer timer5 = new Timer();
            timer5.schedule(checkItemsTask, 10);

            PackageCheckTask  packageCheckTask = new PackageCheckTask(this);
            Timer timer6 = new Timer();
            timer6.schedule(packageCheckTask, 5000);

            EmptyTask emptyTask = new EmptyTask(this);
            Timer timer7 = new Timer();
            timer7.schedule(emptyTask, 3000);

        }catch (Exception e){
            FileLogger.logError("启动全局控制失败", e.toString());
        }
    }

    //endregion
}
