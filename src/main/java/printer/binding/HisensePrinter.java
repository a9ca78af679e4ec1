/*
 * Drives a printer exposed by a separately installed bound service through PrinterDriver. init
 * binds the service, PrinterServiceConnection then fills printerService, and open fetches
 * printerApi and configures it with the stored baud rate and port. Later calls go through
 * printerApi, and most of them catch exceptions, log them through FileLogger and return a failed
 * PrintResult. setSetting only stores values that printText reads.
 */
package printer.binding;

import Global.GlobalController;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import app.model.PrintResult;

import app.pay.FileLogger;

import com.norvarix.tigerselfpos.PrinterDriver;

import java.io.UnsupportedEncodingException;

import printer.aidl.Hs650Api;
import printer.aidl.PrinterApi;

public class HisensePrinter implements PrinterDriver {

	/**
	 * Each instance has its own connection object pointing back at it, so the callback fills this
	 * instance's printerService.
	 */
	private ServiceConnection serviceConnection = new PrinterServiceConnection(this);
	/**
	 * Static, so it is shared by all instances. It stays null until open obtains it
	 * from the bound service.
	 */
	private static PrinterApi printerApi;
	/**
	 * Set and cleared by PrinterServiceConnection. While it is null, open fails through its catch.
	 */
	Hs650Api printerService;
	private String port="1";
	private int baudRate=115200;
	private int Hleft_margin = 0;
	private int Halign =0;
	private int Hline_space = 0;
	private int Hchar_space=40;
	private int Hprint_density = 0;
	private int Hbold = 0;
	private int PrintWidth = 0;

	@Override
	public void init(String connectionType,String _port,int _baudRate,Context context )
	{
		// A port such as "usb3" becomes "3", and any port without "usb" becomes "1".
		// open later parses it with Integer.valueOf.
		port=_port.contains("usb")?_port.replace("usb", ""):"1";
		baudRate=_baudRate;
		Intent intent=new Intent();
		intent.setPackage("com.hisense.hs650api");
		// Binding is asynchronous: printerService is set only in PrinterServiceConnection, so
		// open must run after the connection arrives.
		GlobalController._Context.bindService(intent,serviceConnection,Context.BIND_AUTO_CREATE);
	}

	@Override
	public PrintResult getState() {//打印机状态
		try {
			// Unlike the other operations, this checks printerApi for null, so a call before open
			// returns a message instead of throwing.
			if (printerApi == null) {
				return new PrintResult(false, "当前打印机未初始化!");
			}
			int state = printerApi.getPrinterStatus();
			if (state == 0) {
				return new PrintResult(true, "打印机状态正常并有纸!");
			} else if (state == 1) {
				return new PrintResult(false, "打印机缺纸，请添加纸张无纸!");
			} else if (state < 0) {
				return new PrintResult(false, "获取空仓状态失败!");
			} else {
				return new PrintResult(false, "未获取到打印机状态!");
			}
		} catch (RemoteException e) {
			return new PrintResult(false, "获取打印机状态发生异常，错误信息：" + e.getMessage());
		}
	}

	@Override
	public PrintResult close() {//关闭打印机
		try{
			// Paper is cut before unbinding. If cutPaper throws, the service stays bound and the
			// failure is returned.
			printerApi.cutPaper();
			GlobalController._Context.unbindService(serviceConnection);
			return new PrintResult(true,"");
		}
		catch(Exception e)
		{
			FileLogger.logError("关闭打印机发生错误",e.toString());
			return new PrintResult(false,"关闭打印机失败"+e.toString());
		}
	}

	
	@Override
	public PrintResult cut() {//切纸
		try{
			printerApi.cutPaper();
			return new PrintResult(true,"");
		}catch(Exception e)
		{
			FileLogger.logError("切纸失败",e.toString());
			return new PrintResult(false,"切纸失败");
		}
	}

	@Override
	public PrintResult printQCode(String content) {//打印二维码
		try{
			// Passes 6 as printText's second argument. Success means the call returned 0.
			return new PrintResult(printerApi.printText(content, 6)==0,"");
		}catch(Exception e){
			FileLogger.logError("打印二维码失败",e.toString());
			return new PrintResult(false,"打印二维码失败");
		}
	}

	@Override
	public PrintResult open() {//开启打印机
		try {
			printerApi = printerService.getPrinter();
			if(printerApi!=null)
			{
				// Integer.valueOf throws NumberFormatException for a port such as "usbA", and the
				// catch below reports it.
				printerApi.configure(baudRate, Integer.valueOf(port), true);
				int queryResult = printerApi.queryByCode(0);
				if(queryResult < 0){
					return new PrintResult(false,"初始化打印机失败,可能是波特率、端口设置失败");
				}
				return new PrintResult(true, "打印机已开启");
			}
			else
			{
				return new PrintResult(false, "当前海信打印机服务中没有可用的打印机");
			}

		} catch (Exception e) {
			FileLogger.logError("开启打印机发生错误海信",e.toString());
			return new PrintResult(false,"开启打印机失败！" +e.toString() );
		}
	}

	@Override
	public PrintResult printOneCode(String content) {//打印一维码
		// GS k with 0x48, plus a length byte at index 3 that is filled in once the content size is
		// known.
		byte[] local_command = { 0x1D, 0x6B, 0x48, 0x00 };
		byte[] barcode = null;
		try {
			barcode=content.getBytes("GB18030");
		} catch (UnsupportedEncodingException e1) {
		}
		byte[] msgBuff = new byte[512];
		int offset = 0;
		System.arraycopy(local_command, 0, msgBuff, 0, local_command.length);
		offset += local_command.length;
		System.arraycopy(barcode, 0, msgBuff, offset,
				barcode.length);
		offset += barcode.length;
		// offset counts the header plus the data, so subtracting the 4-byte header leaves the data
		// length: "12345" gives offset 9 and length 5.
		msgBuff[3] = (byte) (offset - 4);
		try
		{
			return new PrintResult(printerApi.printRaw(msgBuff, offset)==0,"");
		}
		catch(Exception e)
		{
			FileLogger.logError("打印一维码失败",e.toString());
			return new PrintResult(false,"打印一维码失败");
		}
	}

	@Override
	public PrintResult setSetting(int left_margin, int align, int line_space,
										 int char_space, int print_density, int bold, int printerWidth) {//保存打印参数
		// Only stores the values. printText reads Hbold, Halign and PrintWidth.
		this.Hleft_margin = left_margin;
		this.Halign = align;
		this.Hline_space = line_space;
		this.Hchar_space = char_space;
		this.Hprint_density= print_density;
		this.Hbold = bold;
		this.PrintWidth = printerWidth;
		return new PrintResult(true,"");
	}

	@Override
	public PrintResult printLine(int lines) {//打印行信息
		try {
			// lines goes straight to setSpacing with 0 as the second argument. Success means 0 was
			// returned.
			return new PrintResult(printerApi.setSpacing(lines, 0)==0,"");
		} catch (Exception e) {
			FileLogger.logError("打印行信息发生错误",e.toString());
			return new PrintResult(false,"打印行信息失败");
		}
	}

	@Override
	public PrintResult printText(String content) {//打印内容
		try{
			byte[] boldByte = null;
			// Hbold 0 sends ESC E 1, and any other value sends ESC E 0.
			if(this.Hbold == 0)
				boldByte = new byte[] { 0x1b, 'E', 1};
			else
				boldByte = new byte[] { 0x1b, 'E', 0};
			printerApi.printRaw(boldByte, boldByte.length);
			printerApi.printAligned(content,this.PrintWidth, this.Halign);
			printLine(1);
			// Success is returned once no call threw. The return codes of printRaw, printAligned
			// and printLine are not checked.
			return new PrintResult(true,"");
		}
		catch(Exception e)
		{
			FileLogger.logError("打印内容失败",e.toString());
			return new PrintResult(false, "打印内容失败");
		}
	}
}
