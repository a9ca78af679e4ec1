/*
 * Exposes methods to a WebView page, which calls each one with a single JSON array string: index 0
 * usually names the JavaScript success callback, index 1 the failure callback, and later indices
 * carry parameters. Quick requests are answered on the calling bridge thread. Network, printing
 * and payment work is handed to a task scheduled at once on a fresh Timer, and the task replies
 * through Callback or sendCallback. Most replies pass through SendContentToJs, which posts a
 * runnable to the WebView so the JavaScript call happens on the UI thread. Shared state lives in
 * GlobalController's static fields: Init, GetSetting or SetSetting load _Setting, and Init builds
 * the printer and face-pay controllers that OpenSmile, EndSmile and show_banner read later.
 */
package com.norvarix.tigerselfpos;

import Global.AlipaySmileController;
import Global.GlobalController;
import Global.NormalWechatSmileController;
import Global.PrintController;
import Global.WechatSmileController;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.PrintResult;
import app.pay.ApiClient;
import app.pay.FaceDeviceManager;
import app.pay.FileLogger;
import app.pay.NetworkChecker;
import app.pay.ServerSync;
import app.pay.SettingStore;

public final class JSInterface {
	/**
	 * Target of every post() reply; posting to it queues the runnable on the WebView's UI thread.
	 */
	WebView _webView;
	/**
	 * Used to load audio assets and for the Toast in InitTest; HideBottomUIMenu and HideUIMenu
	 * cast it to MainActivity.
	 */
	Context mContext;
	private static final String JS_INTERFACE_NAME = "JSInterface";//指绑定的js名
	public JSInterface(Context c, WebView webView) {
		mContext = c;
		_webView = webView;
	}

	String CheckOnlineSuccessF = "";
	String CheckOnlineFailF = "";

	/**
	 * Only CheckOnline() writes this private flag, and only ever to true, so NetworkPollTask is
	 * scheduled at most once per instance.
	 */
	private boolean isCheckOnlining = false;

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void GetBanner(String argss) {
		// failF starts as "" so the catch block has a name to reply to even when the array fails
		// to parse; in that case the failure call targets an empty function name.
		String successF, failF = "";
		try {
			JSONArray args = new JSONArray(argss);
			successF = args.getString(0);
			failF = args.getString(1);
			// When banners are not yet loaded or are disabled, the page gets an immediate failure
			// message, yet BannerTask is still scheduled, so a later success or failure reply can
			// follow the first one.
			if (GlobalController._Banners == null || !GlobalController._Banners.enabled) {
				SendContentToJs(args.getString(1), "获取广告信息出错，系统重新获取中！");
			}
			// The task takes the failure name before the success name, the reverse of the order in
			// the argument array.
			BannerTask T = new BannerTask(this, failF, successF);
			Timer timer = new Timer();
			timer.schedule(T, 0);
		} catch (Exception ex) {
			FileLogger.logError("获取广告信息失败", ex.toString());
			SendContentToJs(failF, "获取广告信息失败!" + ex.getMessage());
		}
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void GetSoftSetting(String argss) {
		String successF, failF = "";
		try {
			JSONArray args = new JSONArray(argss);
			successF = args.getString(0);
			failF = args.getString(1);

			// Packs the four GlobalController switches into one object, sent through the
			// JSONObject overload rather than as a string.
			JSONObject obj = new JSONObject();
			obj.put("pos_zzsy_only_vip", GlobalController.pos_zzsy_only_vip);
			obj.put("savenoamt_novip", GlobalController.savenoamt_novip);
			obj.put("vip_autocreate_save", GlobalController.vip_autocreate_save);
			obj.put("savecard_samt_pass", GlobalController.savecard_samt_pass);
			SendContentToJs(successF, obj);
		} catch (Exception ex) {
			FileLogger.logError("获取软件设置失败", ex.toString());
			SendContentToJs(failF, "获取软件设置失败" + ex);
		}
	}

	/**
	 * The bridge thread may not touch the WebView, so the JavaScript call is queued on the UI
	 * thread and runs after this method has returned.
	 */
	private void SendContentToJs(final String functionname, final String msg) {
		_webView.post(new CallSelfposRunnable(this, functionname, msg));
	}

	/**
	 * Package-visible entry point so the task classes can reply, since SendContentToJs is private.
	 */
	void Callback(String functionname, String msg) {
		SendContentToJs(functionname, msg);
	}

	/**
	 * Static form of Callback for code that holds a JSInterface reference rather than being an
	 * instance method.
	 */
	static void sendCallback(JSInterface jsInterface, String functionname, String msg) {
		jsInterface.SendContentToJs(functionname, msg);
	}


	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void ReGetItemPrice(String argss) {
		// The raw argument string goes to the task unparsed; extracting the callback names and
		// replying happen inside SpecialPriceTask on the Timer thread.
		SpecialPriceTask p = new SpecialPriceTask(this, argss);
		Timer timer = new Timer();
		timer.schedule(p, 0);
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void GetIsCheckItem(String argss) {
		String successF, failF = "";
		try {
			JSONArray args = new JSONArray(argss);
			successF = args.getString(0);
			failF = args.getString(1);
			// Same pattern as GetBanner: an immediate failure notice when the flag object is
			// missing or disabled, followed by the scheduled CheckItemBtnTask.
			if (GlobalController._ShowCheckItemBtn == null || !GlobalController._ShowCheckItemBtn.enabled) {
				SendContentToJs(args.getString(1), "检查是否显示核销按钮出错，系统重新获取中！");
			}
			CheckItemBtnTask T = new CheckItemBtnTask(this, failF, successF);
			Timer timer = new Timer();
			timer.schedule(T, 0);
		} catch (Exception ex) {
			FileLogger.logError("检查是否显示核销按钮失败", ex.toString());
			SendContentToJs(failF, "检查是否显示核销按钮失败!" + ex.getMessage());
		}
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void ExitApp(String argss) {
		// Ends the app's own process without calling any callback, because the page goes away with
		// it; argss is ignored.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void GetVipInfo(String argss) {
		// Member card lookup is left entirely to MemberCardInfoTask, including parsing argss and
		// replying.
		MemberCardInfoTask V = new MemberCardInfoTask(this, argss);
		Timer timer = new Timer();
		timer.schedule(V, 0);
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void GetSaveCardInfo(String argss) {
		// Stored-value card lookup follows the same hand-off as GetVipInfo.
		StoredValueCardTask V = new StoredValueCardTask(this, argss);
		Timer timer = new Timer();
		timer.schedule(V, 0);
	}

	/**
	 * JSON counterpart of the string overload, used when the reply is a structured object.
	 */
	private void SendContentToJs(final String functionname, final JSONObject obj) {
		_webView.post(new CallSelfposJsonRunnable(this, functionname, obj));
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void HideBottomUIMenu(String argss) {
		String failF = "";
		try {
			JSONArray args = new JSONArray(argss);
			failF = args.getString(1);
			// Clears the shared isRun flag; only when it was set does the bridge thread block for
			// 600 ms before starting KeyboardHider on its own thread.
			if (GlobalController.isRun) {
				GlobalController.isRun = false;
				Thread.sleep(600);
			}
			new Thread(new KeyboardHider(this)).start();
			// API 12 to 18 get View.GONE as the visibility value. API 19 and later hide navigation
			// and status bars in sticky immersive mode, and 11 and below change nothing. The flags
			// are set on the UI thread, as the bridge thread may not touch views. mContext must be
			// a MainActivity or the cast throws into the failure callback.
			((MainActivity) mContext).runOnUiThread(() -> {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					((MainActivity) mContext).getWindow().getDecorView()
							.setSystemUiVisibility(View.GONE);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					((MainActivity) mContext)
							.getWindow()
							.getDecorView()
							.setSystemUiVisibility(
									View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
											| View.SYSTEM_UI_FLAG_FULLSCREEN
											| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
				}
			});
			// Sent right after the flag change is queued, so "hidden" reports that the change was
			// scheduled, not that the UI thread has applied it.
			SendContentToJs(args.getString(0), "隐藏成功");
		} catch (Exception ex) {
			FileLogger.logError("隐藏虚拟键盘异常", ex.toString());
			SendContentToJs(failF, "隐藏虚拟键盘异常,错误信息：" + ex.getMessage());
		}
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void HideUIMenu(String argss) {
		String failF = "";
		try {
			JSONArray args = new JSONArray(argss);
			failF = args.getString(1);
			// Unlike HideBottomUIMenu, isRun is cleared without a wait and no KeyboardHider is
			// started; the visibility flags are the same.
			GlobalController.isRun = false;
			((MainActivity) mContext).runOnUiThread(() -> {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					((MainActivity) mContext).getWindow().getDecorView()
							.setSystemUiVisibility(View.GONE);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					((MainActivity) mContext)
							.getWindow()
							.getDecorView()
							.setSystemUiVisibility(
									View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
											| View.SYSTEM_UI_FLAG_FULLSCREEN
											| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
				}
			});
			SendContentToJs(args.getString(0), "全屏成功");
		} catch (Exception ex) {
			FileLogger.logError("设置窗口全屏异常", ex.toString());
			SendContentToJs(failF, "设置窗口全屏失败,错误信息：" + ex.getMessage());
		}
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void OpenSmile(String argss) {
		String failF = "";
		try {
			GlobalController.SetNetWork();
			JSONArray args = new JSONArray(argss);
			failF = args.getString(1);
			String okF = args.getString(0);
			String gate_ip = args.optString(2);
			// getDouble throws when index 3 is missing or not numeric, which goes to the failure
			// callback; optJSONObject gives null and optBoolean gives false when absent, so a
			// missing flag selects Alipay.
			double amount = args.getDouble(3);
			JSONObject jsObj = args.optJSONObject(4);
			boolean isWeixinPay = args.optBoolean(5);
			// Both callback names travel with the handler to the chosen controller; this method
			// sends no success reply itself.
			BooleanReplyHandler handler = new BooleanReplyHandler(this, okF, failF);
			// A missing barcode_pay_type key counts as "default"; if _Setting was never loaded,
			// the NullPointerException is reported through failF.
			String barcode_pay_type = GlobalController._Setting.has("barcode_pay_type") ? GlobalController._Setting.getString("barcode_pay_type") : "default";
			// WeChat goes to the normal controller when barcode_pay_type is not "default". A
			// controller left null by Init throws here and is reported through the failure callback.
			if (barcode_pay_type.equals("default")) {
				if (isWeixinPay) {
					GlobalController.mWechatSmileController.OpenSmile(handler, gate_ip, amount, jsObj);
				} else {
					GlobalController.mAlipaySmileController.OpenSmile(handler, gate_ip, amount, jsObj);
				}
			} else {
				if (isWeixinPay) {
					GlobalController.mNormalWechatSmileController.OpenSmile(handler, gate_ip, amount, jsObj);
				} else {
					GlobalController.mAlipaySmileController.OpenSmile(handler, gate_ip, amount, jsObj);
				}
			}
		} catch (Exception ex) {
			FileLogger.logError("打开刷脸支付失败", ex.toString());
			SendContentToJs(failF, "打开刷脸支付失败" + ex.getMessage());
		}
	}

	public static void SetNetWork() {
		try {
			// StrictMode exists from API 9, hence the version check; permitAll lifts every
			// thread-policy check on the calling thread, including network access.
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
		} catch (Exception ex) {
			FileLogger.logError("设置主进程访问网络发生错误，错误信息：", ex.toString());
		}
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void CheckMiddleWareConnection(String argss) {
		String failF = "";
		try {
			JSONArray args = new JSONArray(argss);
			failF = args.getString(1);
			// The check runs synchronously on the bridge thread, so the page waits for it; only a
			// false result, not an exception, gives the "connection failed" message.
			if (NetworkChecker.checkNetwork(10)) {
				SendContentToJs(args.getString(0), "中间件连接成功!");
			} else {
				SendContentToJs(args.getString(1), "中间件连接失败!");
			}

		} catch (Exception ex) {
			FileLogger.logError("检查网络失败", ex.toString());
			SendContentToJs(failF, "检查网络失败!" + ex.getMessage());
		}
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void GetSetting(String argss) {
		String failF = "";
		try {
			JSONArray args = new JSONArray(argss);
			failF = args.getString(1);
			String setting = SettingStore.getSetting();
			// _Setting is replaced only by a non-empty stored string; the raw value, even when
			// null or empty, is still sent to the success callback.
			if (setting != null && !setting.isEmpty())
				GlobalController._Setting = new JSONObject(setting);
			SendContentToJs(args.getString(0), setting);
		} catch (Exception ex) {
			FileLogger.logError("获取设置失败", ex.toString());
			SendContentToJs(failF, "获取设置失败,错误信息：" + ex.getMessage());
		}
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void ReCheckOnline(String argss) {
		// Re-checking connectivity is left to CheckNetworkTask, which parses argss itself.
		CheckNetworkTask T = new CheckNetworkTask(this, argss);
		Timer timer = new Timer();
		timer.schedule(T, 0);
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void SetSetting(String argss) {
		String failF = "";
		try {
			JSONArray args = new JSONArray(argss);
			failF = args.getString(1);
			String jsonString = args.optString(2);
			// The string is persisted before it is parsed, so invalid JSON, or "" when index 2 is
			// absent, is still stored while _Setting keeps its old value and the failure callback
			// fires.
			SettingStore.setSetting(jsonString);
			GlobalController._Setting = new JSONObject(jsonString);
			SendContentToJs(args.getString(0), "设置保存成功！");
		} catch (Exception ex) {
			FileLogger.logError("保存设置失败", ex.toString());
			SendContentToJs(failF, "设置保存失败,错误信息：" + ex.getMessage());
		}
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void GetOrderDetails(String argss) {
		OrderDetailTask T = new OrderDetailTask(this, argss);
		Timer timer = new Timer();
		timer.schedule(T, 0);
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void GetItemBags(String argss) {
		String failF = "";
		try {
			JSONArray args = new JSONArray(argss);
			String okF = args.getString(0);
			failF = args.getString(1);
			// Same pattern as GetBanner: an immediate notice while the bags are unavailable, then
			// ItemBagWaitTask runs regardless.
			if (GlobalController._itemBags == null || !GlobalController._itemBags.enabled) {
				SendContentToJs(args.getString(1), "获取购物袋信息出错,系统自动重新获取中!");
			}
			ItemBagWaitTask t = new ItemBagWaitTask(this, failF, okF);
			Timer timer = new Timer();
			timer.schedule(t, 0);
		} catch (Exception ex) {
			FileLogger.logError("获取购物袋失败", ex.toString());
			SendContentToJs(failF, "获取购物袋失败,错误信息：" + ex.getMessage());
		}
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void GetPaymentDesc(String argss) {
		String failF = "";
		try {
			JSONArray args = new JSONArray(argss);
			String okF = args.getString(0);
			failF = args.getString(1);
			// Same immediate notice then scheduled task, this time for the payment description.
			if (GlobalController._PaymentDesc == null || !GlobalController._PaymentDesc.enabled) {
				SendContentToJs(args.getString(1), "获取付款方式描述出错,系统自动重新获取中!");
			}
			PaymentDescTask t = new PaymentDescTask(this, failF, okF);
			Timer timer = new Timer();
			timer.schedule(t, 0);
		} catch (Exception ex) {
			FileLogger.logError("付款方式", "获取付款方式描述出错" + ex.toString());
			SendContentToJs(failF, "获取支付方式描述出错,错误信息：" + ex.getMessage());
		}
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void GetSerials(String argss) {
		String failF = "";
		try {
			JSONArray args = new JSONArray(argss);
			failF = args.getString(1);
			Vector<String> v = new Vector<String>();
			// Each /proc/tty/drivers line lists driver name, device path prefix, major number,
			// minor range and type, separated by runs of spaces.
			LineNumberReader r = new LineNumberReader(new FileReader("/proc/tty/drivers"));
			String l;
			while ((l = r.readLine()) != null) {
				String[] temp = l.split(" +");
				// Keeps only lines with exactly five fields, type "serial" and a name containing
				// "serial"; for example "serial /dev/ttyS 4 64-111 serial" passes, with /dev/ttyS
				// as the prefix.
				if (temp.length != 5) continue;
				if (!temp[4].equals("serial")) continue;
				if (temp[0].indexOf("serial") == -1) continue;
				// /dev is listed again for every matching driver line; a null listing throws into
				// the failure callback.
				File[] files = new File("/dev").listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].getAbsolutePath().startsWith(temp[1])) {
						// Each path is wrapped in quotes so Vector.toString, which yields "[a,
						// b]", becomes a JSON array such as ["/dev/ttyS0", "/dev/ttyS1"].
						v.add("\"" + files[i] + "\"");
					}
				}
			}
			r.close();
			SendContentToJs(args.getString(0), v.toString());
		} catch (Exception ex) {
			FileLogger.logError("获取设置失败", ex.toString());
			SendContentToJs(failF, "获取串口列表失败,错误信息：" + ex.getMessage());
		}
	}

	/**
	 * 搜索商品
	 *
	 * @param argss
	 */
	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void GetItem(String argss) {
		// Product search, including parsing argss and replying, is done in ProductQueryTask on a
		// new Timer thread.
		ProductQueryTask Q = new ProductQueryTask(this, argss);
		Timer timer = new Timer();
		timer.schedule(Q, 0);
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void LoginUser(String argss) {
		// Cashier login follows the same hand-off, with CashierAuthTask owning the arguments and
		// both replies.
		CashierAuthTask p = new CashierAuthTask(this, argss);
		Timer timer = new Timer();
		timer.schedule(p, 0);
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void GetItemPrice(String argss) {
		// Special price lookup, delegated the same way to ProductSpecialPriceTask.
		ProductSpecialPriceTask Q = new ProductSpecialPriceTask(this, argss);
		Timer timer = new Timer();
		timer.schedule(Q, 0);
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void Print(String args1) {
		// Receipt printing is delegated unparsed to PrintReceiptTask.
		PrintReceiptTask P = new PrintReceiptTask(this, args1);
		Timer timer = new Timer();
		timer.schedule(P, 0);
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void GetSelfPosVersion(String args) {
		String errorF = "";
		try {
			JSONArray jsArray = new JSONArray(args);
			String okf = jsArray.getString(0);
			errorF = jsArray.getString(1);
			// Reads versionName of the app's own package through GlobalController._Context rather
			// than mContext.
			String versonname = GlobalController._Context.getPackageManager().getPackageInfo(
					GlobalController._Context.getPackageName(), 0).versionName;
			SendContentToJs(okf, versonname);
		} catch (Exception ex) {
			FileLogger.logError("获取自助程序版本号失败", ex.toString());
			SendContentToJs(errorF, "获取自助程序版本号失败" + ex);
		}
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void CheckOnline(String argss) {
		// Scheduled per call, unlike the package-private CheckOnline() below, which starts its
		// poll only once.
		CheckOnlineTask T = new CheckOnlineTask(this, argss);
		Timer timer = new Timer();
		timer.schedule(T, 0);
	}

	/**
	 * 支付
	 *
	 * @param argss
	 */
	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void Pay(String argss) {
		// Payment is delegated unparsed to PaymentTask, which sends the outcome to the page.
		PaymentTask T = new PaymentTask(this, argss);
		Timer timer = new Timer();
		timer.schedule(T, 0);
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void CheckTigerAppGetMiddleWareVersion(String argss) {
		// Plugin version check, delegated to PluginVersionCheckTask in the same way.
		PluginVersionCheckTask T = new PluginVersionCheckTask(this, argss);
		Timer timer = new Timer();
		timer.schedule(T, 0);
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void Init(String argss) {
		String failF = "";
		try {
			JSONArray args = new JSONArray(argss);
			failF = args.getString(1);
			// 判断设置情况
			String setting = SettingStore.getSetting();
			// Every later step needs stored settings, so without them Init stops here and reports
			// through the failure callback.
			if (setting == null || setting.isEmpty()) {
				SendContentToJs(args.getString(1), "当前APP还未进行初始化设置，请先进行初始化设置！");
				return;
			}
			GlobalController._Setting = new JSONObject(setting);
			//初始化全局流水批次
			Date date = new Date();
			GlobalController._RunDate = new SimpleDateFormat("yyyyMMdd").format(date);
			String flowDate = SettingStore.getString(GlobalController._Context, "flowDate", "");
			// The run date is formatted as yyyyMMdd; when it differs from the stored flowDate,
			// flowIndex restarts at 0, so the counter begins again each calendar day.
			if (!GlobalController._RunDate.equals(flowDate)) {
				SettingStore.putString(GlobalController._Context, "flowDate", GlobalController._RunDate);
				SettingStore.putInt(GlobalController._Context, "flowIndex", 0);
			}
			// 打印机初始化
			int driverType = GlobalController._Setting.getInt("driverType");
			String printerType = GlobalController._Setting.getString("printerType");
			String printerPort = GlobalController._Setting.getString("printerPort");
			int printerBaudrate = GlobalController._Setting.getInt("printerBaudrate");
			String paperType = GlobalController._Setting.getString("printerPaperType");
			String connectionType = GlobalController._Setting.getString("printerConnectionType");
			// A printerType of "-1" skips printer setup and leaves any earlier mPrintController in
			// place.
			if (!printerType.equals("-1")) {
				GlobalController.mPrintController = new PrintController();
				GlobalController.mPrintController.Init(driverType, printerType, connectionType, printerPort, printerBaudrate, paperType);
			}
			String barcode_pay_type = GlobalController._Setting.has("barcode_pay_type") ? GlobalController._Setting.getString("barcode_pay_type") : "default";

			// WeChat face pay is set up only when the key exists and is true; the normal
			// controller is added only when the first Init succeeded and barcode_pay_type is not
			// "default", and r then holds the second result.
			if (GlobalController._Setting.has("wechatfacePay") && GlobalController._Setting.getBoolean("wechatfacePay")) {
				PrintResult r = new PrintResult(false, "");
				GlobalController.mWechatSmileController = new WechatSmileController();
				r = GlobalController.mWechatSmileController.Init(GlobalController._Context);
				if (r.success && !barcode_pay_type.equals("default")) {
					GlobalController.mNormalWechatSmileController = new NormalWechatSmileController();
					r = GlobalController.mNormalWechatSmileController.Init(GlobalController._Context);
				}
				FaceDeviceManager fm = new FaceDeviceManager();
				// FaceDeviceManager is started before the result check, so it runs even when
				// WeChat initialisation fails.
				fm.start();
				if (!r.success) {

					FileLogger.logInfo("初始化微信刷脸服务失败", "失败原因" + r.message);

					SendContentToJs(args.getString(1), "初始化微信刷脸服务失败，失败原因：" + r.message);
					return;
				}

			}

			// Unlike wechatfacePay, this key is read without has(), so a missing key throws and
			// lands in the failure callback.
			if (GlobalController._Setting.getBoolean("alipayfacePay")) {
				GlobalController.mAlipaySmileController = new AlipaySmileController();
				PrintResult r = GlobalController.mAlipaySmileController.Init(GlobalController._Context);

				if (!r.success) {
					FileLogger.logInfo("初始化支付宝刷脸服务", "失败原因" + r.message);
					SendContentToJs(args.getString(1), "初始化支付宝刷脸服务失败，失败原因：" + r.message);
					return;
				}
			}

			// An early return above leaves _PhoneGuid and _GlobalHelper unset, so callers must
			// check that Init reported success.
			GlobalController._PhoneGuid = ApiClient.getDeviceId(GlobalController._Context);

			if (GlobalController._PhoneGuid == null || TextUtils.isEmpty(GlobalController._PhoneGuid)) {
				SendContentToJs(args.getString(1), "初始化获取设备唯一号码失败，此错误会导致程序无法使用，请重新运行本程序");
				return;
			}

			GlobalController._GlobalHelper = new ServerSync();

			GlobalHelperTask T = new GlobalHelperTask(this);
			Timer timer = new Timer();
			timer.schedule(T, 0);
			// Success is reported as soon as GlobalHelperTask is scheduled, before that task has
			// done any work.
			SendContentToJs(args.getString(0), "初始化完成！");
		} catch (Exception ex) {
			FileLogger.logError("初始化失败", ex.getMessage());
			SendContentToJs(failF, "初始化失败,错误信息：" + ex.getMessage());
		}
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void show_banner(String argss) {
		try {
			GlobalController.SetNetWork();
			JSONArray args = new JSONArray(argss);
			// Index 0 holds the banner number, not a callback name; this method never replies, and
			// errors are only logged.
			int banner = args.getInt(0);
			if (GlobalController.mWechatSmileController != null) {
				GlobalController.mWechatSmileController.Banner(banner);
			}
			if (GlobalController.mNormalWechatSmileController != null)
				GlobalController.mNormalWechatSmileController.Banner(banner);
		} catch (Exception ex) {
			FileLogger.logError("打开微信广告位失败", ex.toString());
		}
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void EndSmile(String argss) {
		String failF = "";
		try {
			GlobalController.SetNetWork();
			JSONArray args = new JSONArray(argss);
			failF = args.getString(1);
			String okF = args.getString(0);

			// Index 2 is the WeChat flag; optBoolean gives false when it is absent.
			boolean isWeixinPay = args.optBoolean(2);
			BooleanReplyHandler handler = new BooleanReplyHandler(this, okF, failF);

			// If barcode_pay_type was changed after Init, the normal controller may be null and
			// the call fails into the failure callback.
			String barcode_pay_type =
					GlobalController._Setting.has("barcode_pay_type")
							? GlobalController._Setting.getString("barcode_pay_type") : "default";
			// The controller is chosen by barcode_pay_type. isWeixinPay is only passed through.
			// Without WeChat face pay only Alipay's was opened, which ends with its verify.
			if (GlobalController.mWechatSmileController == null)
				SendContentToJs(okF, "刷脸支付已结束");
			else if (barcode_pay_type.equals("default"))
				GlobalController.mWechatSmileController.EndSmile(handler, isWeixinPay);
			else
				GlobalController.mNormalWechatSmileController.EndSmile(handler, isWeixinPay);
		} catch (Exception ex) {
			FileLogger.logError("关闭刷脸支付失败", ex.toString());
			SendContentToJs(failF, "关闭刷脸支付失败" + ex.getMessage());
		}
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void PrintTest(String argss) {
		String failF = "";
		try {
			JSONArray args = new JSONArray(argss);
			failF = args.getString(1);
			// The printer parameters arrive as a JSON string in index 2; an absent index gives ""
			// and a parse failure.
			JSONObject paramObj = new JSONObject(args.optString(2));

			// 打印机初始化
			int driverType = paramObj.getInt("driverType");
			String printerType = paramObj.getString("printerType");
			if (printerType.equals("-1")) {
				SendContentToJs(failF, "未对接打印机无需测试！");
				return;
			}

			String printerConnectionType = paramObj.getString("printerConnectionType");
			String printerPort = paramObj.getString("printerPort");
			int printerBaudrate = paramObj.getInt("printerBaudrate");
			String printerPaperType = paramObj.getString("printerPaperType");
			// Replaces the shared printer controller, so later prints use these test parameters
			// until Init runs again.
			GlobalController.mPrintController = new PrintController();
			GlobalController.mPrintController.Init(driverType, printerType, printerConnectionType, printerPort, printerBaudrate, printerPaperType);

			// 打印测试小票
			JSONObject jsOrder = new JSONObject();
			jsOrder.put("BranchNo", "00");
			jsOrder.put("TerminalID", "01");
			jsOrder.put("Type", "tiger");
			jsOrder.put("PayType", "alipay");
			jsOrder.put("PayTypeName", "支付宝支付");
			// Amount 100 matches the single line below: 5 units at RealPrice 20, discounted from
			// SourcePrice 25.
			jsOrder.put("Amount", 100);
			jsOrder.put("VipNo", "1001");
			jsOrder.put("PayDate", "2019-07-23 18:00:00");
			jsOrder.put("CardID", "");
			jsOrder.put("FlowNo", "00012019072312316");
			jsOrder.put("PayFlowNo", "00012019072312316123456");
			jsOrder.put("CashierID", "9999");
			jsOrder.put("TradeNo", "20881531651611894941616516");
			jsOrder.put("BuyerLogonID", "购买人");
			jsOrder.put("Buyer", "购买人");
			jsOrder.put("CurrentIntegral", 0.0);
			jsOrder.put("ResidualIntegral", 0.0);
			JSONArray jsItemarray = new JSONArray();
			JSONObject jsItem = new JSONObject();
			jsItem.put("ItemNo", "1001");
			jsItem.put("ItemSubNo", "1001");
			jsItem.put("SourcePrice", 25);
			jsItem.put("RealPrice", 20);
			jsItem.put("Qty", 5);
			jsItem.put("RealAmount", 100);
			jsItem.put("ItemName", "测试商品");
			jsItemarray.put(jsItem);

			PrintTestTask T = new PrintTestTask(this, args, jsOrder, jsItemarray);
			Timer timer = new Timer();
			// The test receipt is printed by PrintTestTask 4000 ms later; no success reply is sent
			// here.
			timer.schedule(T, 4000);
		} catch (Exception ex) {
			FileLogger.logError("打印测试失败", ex.toString());
			SendContentToJs(failF, "打印测试失败,错误信息：" + ex.getMessage());
		}
	}

	/**
	 * 重复打印最近一次小票
	 *
	 * @param argss
	 */
	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void RePrint(String argss) {
		ReprintLastOrderTask T = new ReprintLastOrderTask(this, argss);
		Timer timer = new Timer();
		timer.schedule(T, 0);
	}

	/**
	 * 播放音频
	 *
	 * @param filename
	 */

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void PlayerAudio(String filename) {
		try {
			// Any earlier player is stopped and released first, so only one clip plays at a time.
			if (GlobalController.mediaPlayer != null) {
				GlobalController.mediaPlayer.stop();
				GlobalController.mediaPlayer.reset();
				GlobalController.mediaPlayer.release();
				GlobalController.mediaPlayer = null;
			}
			GlobalController.mediaPlayer = new MediaPlayer();
			// The argument is a bare name, not a JSON array; "welcome" resolves to
			// selfpos/file/welcome.mp3, and the page gets no reply either way.
			AssetFileDescriptor afd = mContext.getAssets().openFd(
					"selfpos/file/" + filename + ".mp3");
			// 音频文件资源一定要放在assets目录下
			GlobalController.mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
			// prepare() is synchronous, so loading the clip blocks the bridge thread.
			GlobalController.mediaPlayer.prepare();
			GlobalController.mediaPlayer.start();
		} catch (Exception ex) {
			FileLogger.logError("播放音频失败", ex.toString());
		}
	}

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public void InitTest(String data) {
		try {
			JSONArray json = null;
			String functionName = null;
			json = new JSONArray(data);

			functionName = json.getString(0);
			// Only the first array element is called back, through InvokeJsCallback posted to the
			// UI thread.
			_webView.post(new InvokeJsCallback(this, functionName));
			if (json.length() > 1) {
				functionName = json.getString(1);
			}
		} catch (Exception e) {
			// No callback name is known when parsing fails, so the error is shown as a Toast
			// instead.
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
	}

	final void CheckOnline() {
		// Package-private entry point that starts NetworkPollTask the first time only;
		// isCheckOnlining is set after scheduling and is never cleared.
		if (!isCheckOnlining) {
			NetworkPollTask T = new NetworkPollTask(this);
			Timer timer = new Timer();
			timer.schedule(T, 0);
			isCheckOnlining = true;
		}
	}


}
