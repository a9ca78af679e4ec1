/*
 * Drives a USB receipt printer through the UsbDriver and PrintCmd SDK, and only deals with devices
 * whose vendor id is 1305 and whose product id is 8211, 8213 or 8215. init must run first: it
 * stores the context, creates the UsbManager and UsbDriver, registers a UsbReceiver for
 * permission, attach and detach broadcasts, and tries a first connection. Broadcasts come back
 * through handleUsbIntent and open() goes through connectDevice, and both keep the shared device
 * field pointing at the opened printer. The print methods build PrintCmd byte commands and write
 * them to the driver, reporting failures in a PrintResult and the log instead of throwing.
 */
package app.lorbevel;

import app.model.PrintResult;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.printsdk.cmd.PrintCmd;
import com.printsdk.usbsdk.UsbDriver;
import com.norvarix.tigerselfpos.PrinterDriver;

import app.pay.FileLogger;

import java.util.HashMap;
import java.util.Iterator;

@SuppressLint("SimpleDateFormat")
public class UsbPrinter implements PrinterDriver
	{

	/**
	 * Set by init before initUsb reads it, so initUsb cannot run earlier.
	 */
	private Context context;
	private String portName = "0";
	private int baudRate = 115200;

	private int rotate = 0;
	private int alignment = 0;
	private int underline = 0;
	private int lineSpacing = 40;
	private int cutMode = 0;
	private int bold = 0;
	private int fontSize = 0;

	/**
	 * Created in initUsb; every print, status and connect method calls it, so all of them need
	 * init to have run.
	 */
	UsbDriver driver;
	/**
	 * Printer last opened by connectDevice or handleUsbIntent, set to null again on detach; writes
	 * and status reads pass it as their target.
	 */
	UsbDevice device;

	private UsbManager usbManager;
	private PendingIntent permissionIntent;
	/**
	 * Counts exceptions in handleUsbIntent; an attach that opens the printer resets it to 0.
	 */
	private int retryCount = 0;
	
	/**
	 * Needs context set first; runs once per init call.
	 */
	private void initUsb()
		{
		this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		this.driver = new UsbDriver(this.usbManager, context);

		// The PendingIntent broadcasts the same custom action the filter below listens for, so the
		// user's permission answer comes back to usbReceiver.
		this.permissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("com.usb.sample.USB_PERMISSION"), 0);
		this.driver.setPermissionIntent(this.permissionIntent);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.usb.sample.USB_PERMISSION");
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		context.registerReceiver(usbReceiver, filter);		
		
		// The result is not used here; open() calls connectDevice again and reports its result.
		this.connectDevice();
		}

	/**
	 * Field initializers run at construction, so the receiver exists before initUsb registers it.
	 */
	BroadcastReceiver usbReceiver = new UsbReceiver(this);

	// 处理USB插入、拔出和授权广播，出异常时最多重试3次
	void handleUsbIntent(Context context, Intent intent)
		{
		try
			{
			String action;
			UsbDevice usbDevice;
			action = intent.getAction();

			// An attached device is stored only if the driver accepts the intent, the ids match
			// and the device opens.
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))
				{
				if (this.driver.usbAttached(intent))
					{
					usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (((usbDevice.getProductId() == 8211) || (usbDevice.getProductId() == 8213) || (usbDevice.getProductId() == 8215)) && (usbDevice.getVendorId() == 1305))
						{
						if (this.driver.openUsbDevice(usbDevice))
							{
							this.retryCount = 0;

							if (usbDevice.getProductId() == 8211)
								device = usbDevice;
							else
								device = usbDevice;
							}
						}
					}

				}
			else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
				{
				// A detach of any other device is ignored, so device keeps its value.
				usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

				if (((usbDevice.getProductId() == 8211) || (usbDevice.getProductId() == 8213) || (usbDevice.getProductId() == 8215)) && (usbDevice.getVendorId() == 1305))
					{
					this.driver.closeUsbDevice(usbDevice);

					if (usbDevice.getProductId() == 8211)
						device = null;
					else
						device = null;
					}
				}
			else
				{
				// Handled under this printer's lock. If permission is denied, only the device is
				// logged and device stays unchanged.
				if ("com.usb.sample.USB_PERMISSION".equals(action))
					synchronized (this)
						{
						usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
						if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
							{
							if (((usbDevice.getProductId() == 8211) || (usbDevice.getProductId() == 8213) || (usbDevice.getProductId() == 8215)) && (usbDevice.getVendorId() == 1305)
									&& this.driver.openUsbDevice(usbDevice) && this.driver.openUsbDevice(usbDevice))
								{
								if (usbDevice.getProductId() == 8211)
									this.device = usbDevice;
								else
									this.device = usbDevice;
								}
							}
						else
							{
							FileLogger.logError("创捷打印机错误","permission denied for device " + usbDevice);
							}
						}
				}
			}
		catch (Exception e)
			{
			// The same intent is re-handled until retryCount reaches 4, at most three retries.
			// After that, later failures are only logged until a successful open resets the count.
			FileLogger.logError("打印机", "USB广播处理出异常，错误信息：" + e.getMessage());
			retryCount++;
			if (retryCount < 4)
				{
				handleUsbIntent(context, intent);
				}
			}

		}

	// 开启打印机
	@Override
	public PrintResult open()
		{

		// connectDevice also returns true when the driver is already connected, so repeated open
		// calls succeed.
		boolean openDevice = this.connectDevice();
		if (!openDevice)
			{
			return new PrintResult(false, "打印机开启失败！");
			}

		return new PrintResult(true, "打印机开启完成！");
		}

	// 查找并打开打印机USB设备
	private boolean connectDevice()
		{

		boolean result = false;
		try
			{
			// If the driver is already connected the scan is skipped and control falls through to
			// result = true.
			if (!this.driver.isConnected())
				{

				HashMap<String, UsbDevice> devices = this.usbManager.getDeviceList();
				Iterator<UsbDevice> iterator = devices.values().iterator();

				// Returns on the first matching device, whatever the outcome; an empty list or no
				// match returns false.
				while (true)
					{

					if (!iterator.hasNext()){
						return result;
					
					}

					
					UsbDevice usbDevice = iterator.next();
					
				

					// A device is skipped unless it matches one of the three id pairs. Example:
					// product 8213 with vendor 1305 makes the second clause false, so the device
					// is used.
					if (((usbDevice.getProductId() != 8211) || (usbDevice.getVendorId() != 1305))
							&& ((usbDevice.getProductId() != 8213) || (usbDevice.getVendorId() != 1305))
							&& ((usbDevice.getProductId() != 8215) || (usbDevice.getVendorId() != 1305)))
						continue;

					// If the driver rejects the first matching device, false is returned and no
					// other device is tried.
					result = this.driver.usbAttached(usbDevice);
					
					if (!result)
						return result;
					result = this.driver.openUsbDevice(usbDevice);

				
					if (result)
						{
						if (usbDevice.getProductId() == 8211)
							device = usbDevice;
						else
							device = usbDevice;
						}

					return result;
					}

				}

		
			// Reached only on the already-connected path.
			result = true;
		}
		catch (Exception e)
			{
			// On an exception the last value of result is returned.
			FileLogger.logError("打印机", "获取打印机状态出异常，错误信息：" + e.getMessage());
			}
		return result;
		}

	@Override
	public PrintResult printQCode(String text)
		{
		try
			{

			// Any exception while building or writing the command is logged and returned as a
			// failure; success carries an empty message.
			byte[] cmd = PrintCmd.PrintQrcode(text, 12, 2, 0);

			driver.write(cmd, device);

			}
		catch (Exception e)
			{	
			FileLogger.logError("打印二维码失败" , e.toString());
			return new PrintResult(false, "打印二维码失败");
			}

		return new PrintResult(true,"");
		}

	// 打印内容
	@Override
	public PrintResult printText(String text)
		{

		try
			{
			// The stored bold, alignment and size settings are resent before every text. The size
			// uses integer division, so fontSize 3 gives 1, and 0 or 1 gives 0.
			driver.write(PrintCmd.SetBold(bold), device);
			driver.write(PrintCmd.SetAlignment(alignment), device);
			driver.write(PrintCmd.SetSizetext(this.fontSize / 2, this.fontSize / 2), device);
			driver.write(PrintCmd.PrintString(text, 0), device);

			}
		catch (Exception e)
			{
			
			FileLogger.logError("打印内容失败", e.toString());
			return new PrintResult(false, "打印内容失败");
			}
		return new PrintResult(true,"");
		}

	// 设置打印机的属性（例如:字体大小，对齐方式等）
	@Override
	public PrintResult setSetting(int rotate, int alignment, int underline, int lineSpacing, int cutMode, int bold, int fontSize)
		{
		// These values are only stored here. Bold, alignment and fontSize take effect on the next
		// printText, and cutMode on the next cut.
		this.rotate = rotate;
		this.alignment = alignment;
		this.underline = underline;
		this.lineSpacing = lineSpacing;
		this.cutMode = cutMode;
		this.bold = bold;
		this.fontSize = fontSize;

		return new PrintResult(true, "");
		}

	// 打印条码
	@Override
	public PrintResult printOneCode(String text)
		{
		try
			{
			// The stored alignment is sent before the barcode command.
			driver.write(PrintCmd.SetAlignment(alignment));
			int iHeight = 12;
			// 字符长度大于14，字符要改为10
			if (text.length() > 14)
				iHeight = 10;

			byte[] cmd = PrintCmd.Print1Dbar(2, 100, 0, 2, iHeight, text);

			driver.write(cmd, device);
			}
		catch (Exception e)
			{
		
			FileLogger.logError("打印条码失败", e.toString());
			return new PrintResult(false, "打印条码失败");
			}
		return new PrintResult(true,"");
		}

	// 保存连接参数并初始化USB打印机
	@Override
	public void init(String connectionType, String portName, int baudRate, Context context)
		{

		this.context = context;
		this.portName = portName;
		this.baudRate = baudRate;

		this.initUsb();
		}

	// 切纸
	@Override
	public PrintResult cut()
		{
		try
			{

			// cutMode comes from setSetting and defaults to 0.
			byte[] cmd = PrintCmd.PrintCutpaper(cutMode);
			driver.write(cmd);

			}
		catch (Exception e)
			{
			FileLogger.logError("切纸失败", e.toString());
			return new PrintResult(false, "切纸失败");
			}

		return new PrintResult(true, "");
		}

	// 走纸若干行
	@Override
	public PrintResult printLine(int density)
		{
		try
			{
			// density is passed straight to the feed command as its count.
			byte[] cmd = PrintCmd.PrintFeedline(density);

			driver.write(cmd, device);
			}
		catch (Exception e)
			{
			FileLogger.logError("打印行失败", e.toString());
			return new PrintResult(false, "打印行失败");
			}

		return new PrintResult(true, "");
		}

	// 获取打印机状态
	@Override
	public PrintResult getState()
		{

		// readStatus returns -1 when no status byte could be read, which falls to the default
		// branch below and reports failure.
		int state = 0;
		try
			{

			state = this.readStatus(device);

			}
		catch (Exception e)
			{
			return new PrintResult(false, e.getMessage());
			}

		String msg = "";
		// Code 8 is reset to 0 like code 0, so a paper-low warning still counts as success. Codes
		// not listed, such as 2, get the generic message.
		switch (state)
			{
			case 0:
				msg = "正常";
				state = 0;
				break;
			case 1:
				msg = "打印机未连接或未开启";
				break;
			case 3:
				msg = "打印头为打开状态，请闭合";
				break;
			case 4:
				msg = "打印机切刀未复位，请检查";
				break;
			case 5:
				msg = "打印机机头过热";
				break;
			case 6:
				msg = "黑标错误";
				break;
			case 7:
				msg = "纸尽==缺纸";
				break;
			case 8:
				msg = "打印纸将用尽，请注意添加打印纸";
				state = 0;
				break;
			default:
				msg = "打印机异常";

			}
		if (state == 0)
			{

			return new PrintResult(true, "");

			}
		else
			{

			return new PrintResult(false, msg);
			}

		}

	// 依次读取四组状态，遇到非0状态即返回
	private int readStatus(UsbDevice device) throws Exception
		{
		// If the first read returns no bytes, state stays -1, which is non-zero and is returned at
		// once.
		int state = -1;

		try
			{
			byte[] status = new byte[1];
			byte[] request1 = PrintCmd.GetStatus1();
			if (driver.read(status, request1, device) > 0)
				state = PrintCmd.CheckStatus1(status[0]);
			// Each later group is read only when the previous one reported 0, so the first
			// non-zero code wins.
			if (state != 0)
				return state;

			byte[] status2 = new byte[1];
			byte[] request2 = PrintCmd.GetStatus2();
			if (driver.read(status2, request2, device) > 0)
				state = PrintCmd.CheckStatus2(status2[0]);
			if (state != 0)
				return state;

			byte[] status3 = new byte[1];
			byte[] request3 = PrintCmd.GetStatus3();
			if (driver.read(status3, request3, device) > 0)
				state = PrintCmd.CheckStatus3(status3[0]);
			if (state != 0)
				return state;

			byte[] status4 = new byte[1];
			byte[] request4 = PrintCmd.GetStatus4();
			// If the fourth read returns nothing, state is still 0 here, so the printer is
			// reported as normal.
			return driver.read(status4, request4, device) > 0 ? PrintCmd.CheckStatus4(status4[0]) : state;
			}
		catch (Exception e)
			{
			// Rethrowing lets getState turn the exception into a failed result with its message.
			throw e;
			}
		}

	// 清除打印机缓存
	@Override
	public PrintResult close()
		{
		try
			{

			// The clean command is sent to the printer; the USB device stays open.
			byte[] cmd = PrintCmd.SetClean();

			driver.write(cmd, device);

			}
		catch (Exception e)
			{
			return new PrintResult(false, e.getMessage());
			}

		return new PrintResult(true, "");
		}

	}
