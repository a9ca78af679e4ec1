/*
 * Wraps the PrinterAPI singleton behind PrinterDriver: init chooses a USB or serial InterfaceAPI
 * connection, open connects the singleton over it, and the print, cut and setting methods call the
 * singleton directly. Most methods treat an SDK status of 0 as success and any other status as
 * failure, and catch exceptions into a failed PrintResult, usually with a log entry. getState does
 * not query the printer.
 */
package app.valvirel;

import Global.GlobalController;

import app.model.PrintResult;

import android.content.Context;

import com.briletro.print.escpos.PrinterAPI;
import com.briletro.print.io.InterfaceAPI;
import com.briletro.print.io.SerialAPI;
import com.briletro.print.io.USBAPI;
import com.norvarix.tigerselfpos.PrinterDriver;

import app.pay.FileLogger;

import java.io.File;

//深圳市思迪科票据打印
public class BriletroPrinter implements PrinterDriver
	{

	public PrinterAPI printer;
	
	/**
	 * Stays null until init runs; open passes it to connect.
	 */
	InterfaceAPI connection=null;

	public BriletroPrinter()
		{	
		this.printer = PrinterAPI.getInstance();
		}
	
	// 根据参数创建USB或串口连接
	@Override
	public void init(String connectionType, String portName, int baudRate, Context context)
		{

		// 判断是USB口还是串口返回相应connection
		if (connectionType.contains("usb"))
			{

			// Uses the global context, not the context passed in. connectionType must be non-null,
			// and any type containing "usb" selects USB.
			this.connection = new USBAPI(GlobalController._Context);
			}
		else
			{
			// The serial path opens portName as a file at the given baud rate.
			this.connection = new SerialAPI(new File(portName), baudRate, 0);
			}
		}

	// 打印二维码
	@Override
	public PrintResult printQCode(String text)
		{
		try
			{
			// After a successful QR print, one feed follows. A non-zero status returns failure
			// without a log entry.
			int status = printer.printQRCode(text.toString(), 6, false);

			if (status == 0)
				{
				printer.printFeed();

				return new PrintResult(true, "打印完成");
				}
			else
				return new PrintResult(false, "打印二维码失败");
			}
		catch (Exception e)
			{

			FileLogger.logError("打印二维码失败", e.toString());
			return new PrintResult(false, "打印二维码失败");
			}
		}

	// 开启打印机
	@Override
	public PrintResult open()
		{

		try
			{

			// 通过自带类进行连接
			int nStatus = printer.connect(connection);

			// Only 0 counts as connected. connection is still null unless init ran
			// first.
			if (nStatus==0)
				{

				return new PrintResult(true, "打印机开启成功");
				}
			else
				{

				return new PrintResult(false, "打印机开启失败");
				}

			}
		catch (Exception e)
			{

			FileLogger.logError("开启打印机失败", e.toString());
			return new PrintResult(false, "开启打印机失败");
			}

		}

	// 获取打印机状态
	@Override
	public PrintResult getState()
		{

		try
			{

			// Always reports success with a fixed message; the printer is not queried.
			return new PrintResult(true, "此接口打印机状态无描述");

			}
		catch (Exception e)
			{

			FileLogger.logError("获取打印机状态失败", e.toString());
			return new PrintResult(false, "获取打印机状态失败！");
			}

		}

	// 关闭打印机
	@Override
	public PrintResult close()
		{

		try
			{
			int nStatus = printer.disconnect();

			if (nStatus==0)
				{

				return new PrintResult(true, "打印机已关闭");
				}
			else
				{
				return new PrintResult(false, "打印机关闭失败");
				}
			}
		catch (Exception e)
			{

			FileLogger.logError("关闭打印机失败", e.toString());
			return new PrintResult(false, "关闭打印机失败");
			}

		}

	// 切纸
	@Override
	public PrintResult cut()
		{

		try
			{

			// Uses fixed arguments; a status of 0 means the cut succeeded.
			int status = printer.cutPaper(0x42, 0);

			if (status == 0)
				return new PrintResult(true, "切纸完成");
			else
				return new PrintResult(false, "切纸失败");

			}
		catch (Exception e)
			{

			FileLogger.logError("切纸失败", e.toString());
			return new PrintResult(false, "切纸失败");
			}

		}

	// 设置打印机的属性（例如:字体大小，对齐方式等）
	@Override
	public PrintResult setSetting(int rotate, int alignment, int underline, int lineSpacing, int cutMode, int bold, int fontSize)
		{
		try
			{

			this.printer.setRotate(rotate);
			this.printer.setAlignMode(alignment);
			this.printer.setEnableUnderLine(underline);
			this.printer.setLineSpace(lineSpacing);
			// Size uses integer division, so fontSize 5 gives 2.
			this.printer.setCharSize(0, fontSize / 2);

			return new PrintResult(true, "设置成功！");

			}
		catch (Exception e)
			{

			FileLogger.logError("设置失败", e.toString());
			return new PrintResult(false, "设置失败，错误信息：" + e.getMessage());
			}

		}

	// 打印空行
	@Override
	public PrintResult printLine(int printDensity)
		{

		try
			{            
		    // One feed per count; 0 or a negative count feeds nothing and still reports success.
		    for(int i=0;i<printDensity;i++){
		        printer.printFeed();
		    }			
			return new PrintResult(true, "打印空行成功");

			}
		catch (Exception e)
			{

			// Unlike the other methods, this failure is not logged.
			return new PrintResult(false, "打印空行失败");
			}

		}

	// 打印条码
	@Override
	public PrintResult printOneCode(String text)
		{
		try
			{

			int status = printer.printBarCode(69, 10, text);

			if (status == 0)
				return new PrintResult(true, "打印完成");
			else
				return new PrintResult(false, "打印失败");
			}
		catch (Exception e)
			{

			FileLogger.logError("打印条码失败", e.toString());
			return new PrintResult(false, "打印条码失败");
			}
		}

// 打印内容
	@Override
	public PrintResult printText(String text)
		{
		try
			{
			// The text is sent in GBK encoding.
			int status = printer.printString(text,"GBK",true);

			if (status == 0)
				return new PrintResult(true, "打印完成");
			else
				return new PrintResult(false, "打印失败");

			}
		catch (Exception e)
			{

			FileLogger.logError("打印内容失败", e.toString());
			return new PrintResult(false, "打印内容失败");
			}

		}
	}
