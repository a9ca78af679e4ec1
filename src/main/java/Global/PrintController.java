/*
 * Prints sales receipts through one of several interchangeable printer drivers held in a single
 * PrinterDriver field. Init must run first: it picks and initialises the driver and stores the
 * paper type and cut mode, and every other method forwards to that driver. PrintOrder turns the
 * stored paper type into a line width and column layout, then NewPrintOrder opens the printer and
 * writes the title, order fields, item rows, total, member and payment lines, footer, paper feed
 * and cut. Column text is fitted with getLength, which counts wide characters as two, and with
 * GetContent, which trims padded text to a display width. Titles, footers, feed count and cut mode
 * are read from static fields of GlobalController.
 */
package Global;

import com.norvarix.tigerselfpos.PrinterDriver;
import app.valvirel.BriletroPrinter;
import app.printer.UsbPrinter;
import printer.sicod.EscPosPrinter;
import printer.binding.HisensePrinter;
import app.pay.FileLogger;
import app.model.PrintResult;
import printer.PrinterController;
import printer.bridge.PrinterAdapter;
import sunmi.printer.SunmiPrinter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances keep state between calls: the driver built by Init, and the width fields that
 * PrintOrder sets just before NewPrintOrder reads them.
 */
public class PrintController
{
	/**
	 * Driver that receives every open, text, setting, feed, cut and state call. It stays null
	 * until Init builds one, so a print call before a successful Init throws a
	 * NullPointerException, which the order methods catch and report but the one-line forwarding
	 * methods do not.
	 */
	private PrinterDriver mPrintHandler;
	/**
	 * Line width in characters, where a wide character counts as two. PrintOrder sets 32 for 58
	 * paper and 42 for 80 paper, and NewPrintOrder uses it for padding, dash lines and GetContent.
	 * It is 0 until PrintOrder runs.
	 */
	private int MaxLength;
	/**
	 * Cut mode sent to the driver by SetSetting and tested by FreeCute, where 2 means no cut call.
	 * It starts at 2, so no cut happens before Init; Init replaces it with the printerCuteType
	 * setting or 1.
	 */
	private int Cutter = 2;
	private int _cutter;
	/**
	 * Layout selector for NewPrintOrder: 58 gives the narrow four-column layout, and any other
	 * value gives the wide 80 layout. Only PrintOrder sets it.
	 */
	private int _paperType;
	/**
	 * Raw paper type from Init. PrintOrder accepts "58", "0", "" or "80" and rejects anything
	 * else.
	 */
	private String _printerPaperType;
	
	/**
	 * Cuts a padded string so that its display width, as measured by getLength, fits maxLength.
	 * With isLeft it keeps the first maxLength minus w characters, where w is the number of wide
	 * characters; without isLeft it drops the first w characters, which are spaces when the text
	 * was right-aligned. Example with maxLength 32: "机号：T01" padded to 32 characters has 3 wide
	 * characters, so getLength gives 35 and the end index is 32 - 35 + 32 = 29. The 29 characters
	 * kept print 32 columns wide.
	 */
	private String GetContent(int maxLength,String text,boolean isLeft){
		if (!isLeft) {
			// For right-aligned text such as "合计：12.50" padded to 32 characters, getLength is 35,
			// so substring(3) removes three leading spaces and leaves 29 characters spanning 32
			// columns.
			return text.substring(getLength(text) - text.length());
		}
		// ASCII text longer than maxLength is cut to exactly maxLength characters because w is 0.
		// A 40-character item row on 58 paper becomes its first 32 characters.
		return text.substring(0,maxLength - getLength(text) + text.length());
	}
	/**
	 * 计算字符串长度，中文字符按2计
	 */
    private static int getLength(String text) {
		// Walks the string one UTF-16 unit at a time. A unit counts 2 if it matches the regex
		// range or the 19968 to 40868 code range, or if it falls in one of the CJK ideograph
		// blocks, general punctuation, CJK symbols and punctuation, or halfwidth and fullwidth
		// forms; anything else counts 1. The fullwidth colon used in the labels therefore counts
		// 2, so "机号：T01" gives 2+2+2+1+1+1 = 9. An empty string gives 0.
		int valueLength = 0;
		String chinese = "[\u4e00-\u9fa5]";
		// 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1
		for (int i = 0; i < text.length(); i++) {
			// 获取一个字符
			String temp = text.substring(i, i + 1);
			Character.UnicodeBlock ub = Character.UnicodeBlock.of(text.charAt(i));  
			char ch = text.charAt(i);
			// 判断是否为中文字符
			if (temp.matches(chinese)||(ch >= 19968 && ch < 40869)||ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS||ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS||
				ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub==Character.UnicodeBlock.GENERAL_PUNCTUATION||ub==Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				||ub==Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
				// 中文字符长度为2
				valueLength += 2;
			} else {
				// 其他字符长度为1
				valueLength += 1;
			}
		}
		return valueLength;
    }
	/**
	 * Builds a 58 paper receipt with fixed-width columns of its own and no GetContent fitting.
	 * Item rows are 14 + 5 + 6 + 7 = 32 characters with quantity before price, and the total comes
	 * from the order's Amount field instead of a sum of the items. Any exception, including a
	 * missing JSON key, is logged and turned into a failed result.
	 */
	private PrintResult PrintOrder58(String orderData, String orderItems) {
        try
        {
            // The printer must open successfully before any setting or text is sent. A failed open
            // result is returned unchanged.
            PrintResult res = Open();

            if (!res.success)
            {
                return res;
            }
            else
            {
                // These settings apply to the title lines only. The call after the title block
                // sends the body settings, which differ in the second and last arguments.
                SetSetting(0, 1, 0, 30, 1, 0, 2);

                // With no configured titles the built-in title is printed. Otherwise each
                // non-empty title entry prints on its own line and empty entries are skipped.
                if (GlobalController._PrintTitles == null || GlobalController._PrintTitles.length() <= 0) 
				{
					PrintText("蓝海公司交易小票");
				}
				else
				{
					for (int i = 0; i < GlobalController._PrintTitles.length(); ++i)
					{
						if (GlobalController._PrintTitles.getString(i).length() > 0) {
							PrintText(GlobalController._PrintTitles.getString(i));
						}
					}
				}

                SetSetting(0, 0, 0, 30, 1, 0, 0);

                JSONObject mainObj = new JSONObject(orderData);

                PrintText("机号：" + mainObj.getString("TerminalID"));

                // A flow number that is empty or the text "null" prints a placeholder in place of
                // the number.
                if (mainObj.getString("FlowNo").equals(null) || mainObj.getString("FlowNo").equals("null") || mainObj.getString("FlowNo").length() == 0)
                {
                    PrintText("小票单号：未获取到单号");
                }
                else
                {
                    PrintText("小票单号：" + mainObj.getString("FlowNo"));
                }

                PrintText("交易时间：" + mainObj.getString("PayDate"));

                PrintText("--------------------------------");

                JSONArray items = new JSONArray(orderItems);

                for (int i = 0; i < items.length(); i++)
                {
                    if (i == 0) {
						PrintText("品名/条码     数量   单价   金额");
					}

                    JSONObject itemObj = new JSONObject(items.get(i).toString());

                    PrintText(itemObj.getString("ItemName"));// 品名

                    String code = itemObj.getString("ItemSubNo");

                    // Codes are cut to 13 characters, so the 14-wide left-aligned column always
                    // leaves at least one space before the quantity.
                    if (code.length() > 13)
                    {
                        code = code.substring(0, 13);
                    }
                    // An item with a positive RealAmount shows that value as its amount; otherwise
                    // the amount is recomputed as Qty times RealPrice.
                    if (itemObj.getDouble("RealAmount") > 0)
					{
						// When Qty times RealPrice is below RealAmount, the price column shows
						// SourcePrice instead. For example, Qty 2, RealPrice 4.50 and RealAmount
						// 10.00 give 9.00 < 10.00, so SourcePrice is printed.
						if (itemObj.getDouble("Qty") * itemObj.getDouble("RealPrice") < itemObj.getDouble("RealAmount"))
						{
							PrintText(String.format("%-14s", code) + String.format("%-5s", String.format("%.2f", itemObj.getDouble("Qty"))) + String.format("%6s", String.format("%.2f", itemObj.getDouble("SourcePrice"))) + String.format("%7s", String.format("%.2f", itemObj.getDouble("RealAmount"))));
						}
						else
						{
							PrintText(String.format("%-14s", code) + String.format("%-5s", String.format("%.2f", itemObj.getDouble("Qty"))) + String.format("%6s", String.format("%.2f", itemObj.getDouble("RealPrice"))) + String.format("%7s", String.format("%.2f", itemObj.getDouble("RealAmount"))));
						}
					}
					else
					{
						PrintText(String.format("%-14s", code) + String.format("%-5s", String.format("%.2f", itemObj.getDouble("Qty"))) + String.format("%6s", String.format("%.2f", itemObj.getDouble("RealPrice"))) + String.format("%7s", String.format("%.2f", itemObj.getDouble("Qty") * itemObj.getDouble("RealPrice"))));
					}
                }

                PrintText("--------------------------------");

                // Only the total line uses these settings; the next call restores the body
                // settings.
                SetSetting(0, 2, 0, 30, 0, 0, 0);

                PrintText("合计：" + String.format("%.2f", mainObj.getDouble("Amount")));

                SetSetting(0, 0, 0, 30, 0, 0, 0);

                // Member lines print only for a VipNo that is non-empty and not "null". The
                // points-earned line is skipped when CurrentIntegral is zero, while the balance
                // line always prints for a member.
                if (!mainObj.getString("VipNo").equals(null) && !mainObj.getString("VipNo").equals("null") && mainObj.getString("VipNo").length() > 0)
                {
                    PrintText("会员卡：" + mainObj.getString("VipNo"));
                    if (mainObj.getDouble("CurrentIntegral") != 0)
                    {
                        PrintText("本单积分：" + mainObj.getString("CurrentIntegral"));
                    }
                    PrintText("结余积分：" + mainObj.getString("ResidualIntegral"));
                }

                PrintText("支付方式：" + mainObj.getString("PayTypeName"));

                // CardID is optional: has() keeps a missing key from throwing. TradeNo below has
                // no such check, so it must be present.
                if (mainObj.has("CardID"))
                { 
                    if (!mainObj.getString("CardID").equals(null) && !mainObj.getString("CardID").equals("null") && mainObj.getString("CardID").length() > 0)
                    {
                        PrintText("储值卡号：" + mainObj.getString("CardID"));
                        if (mainObj.has("CardResidualAmount"))
                        {
                            PrintText("储值卡余额：" + mainObj.getDouble("CardResidualAmount"));
                        }
                    }
                }

                if (!mainObj.getString("TradeNo").equals(null) && !mainObj.getString("TradeNo").equals("null") && mainObj.getString("TradeNo").length() > 0)
                {
                    String outTradeNo = mainObj.getString("TradeNo");
                    // Only the part after the last underscore is printed, so "A_B_123" prints
                    // "123". A number with no underscore prints whole.
                    if (outTradeNo.contains("_"))
                    {
                        outTradeNo = outTradeNo.substring(outTradeNo.lastIndexOf("_") + 1);
                    }
                    PrintText("交易单号：" + outTradeNo);
                }

                SetSetting(0, 1, 0, 30, 1, 0, 0);

                if (GlobalController._PrintFooters == null || GlobalController._PrintFooters.length() <= 0) {
					PrintText("谢谢惠顾，欢迎下次光临");
				} else {
					for (int i = 0; i < GlobalController._PrintFooters.length(); ++i) {
						if (GlobalController._PrintFooters.getString(i).length() > 0) {
							PrintText(GlobalController._PrintFooters.getString(i));
						}
					}
				}

				// The feed count after the footer comes from printerLine and defaults to 5 here.
				if (GlobalController._Setting.has("printerLine")) {
					PrintLine(GlobalController._Setting.getInt("printerLine"));
				} else {
					PrintLine(5);
				}

                // The cut result is ignored. FreeCute skips cutting when Cutter is 2.
                FreeCute();

                return new PrintResult(true, "打印完成");
            }
        }
        catch (Exception ex)
        {
            FileLogger.logError("打印小票失败，错误信息：", ex.toString());
            return new PrintResult(false, "打印小票失败");
        }
    }

	/**
	 * Like the other one-line forwarding methods here, this throws a NullPointerException if Init
	 * has not set a driver.
	 */
	public PrintResult Close() {
		return mPrintHandler.close();
	}

	/**
	 * Returns a success result without touching the printer when Cutter is 2, which is the value
	 * before Init or when printerCuteType is 2. Any other value calls the driver's cut.
	 */
	public PrintResult FreeCute() {
		if(this.Cutter != 2) {
			return mPrintHandler.cut();
		}else{
			return new PrintResult(true,"完成");
		}
	}

	public PrintResult GetPrinterState() {
		return mPrintHandler.getState();
	}

	/**
	 * Picks the handler from driverType, or from printerType when driverType is 0, then
	 * initialises it. baudRate goes to the handler. Exceptions are only
	 * logged, so a failed Init leaves the previous handler, or null on the first call.
	 */
	public void Init(int driverType, String printerType, String connectionType,String address,int baudRate, String paperType) {
		try {
			// Stored before anything that can throw, so PrintOrder still sees the paper type when
			// driver creation fails.
			this._printerPaperType = paperType;

			// The cut mode comes from settings.
			if (GlobalController._Setting.has("printerCuteType")) {
				// getInt throws if the setting is not a number. That skips driver creation and
				// leaves only the log entry.
				Cutter = GlobalController._Setting.getInt("printerCuteType");
			} else {
				Cutter = 1;
			}

			this._cutter = Cutter;

			// For driver type 0, a printerType matching none of "1", "2", "3", "4" or "99" leaves
			// mPrintHandler unchanged.
			if (driverType == 0)
			{
				// The checks are separate ifs, but they compare against distinct strings, so at
				// most one branch builds a driver. In this branch each driver is initialised
				// inside its own if.
				if (printerType.equals("1")) {
					// With printerType "1", connectionType decides the handler: any value containing
					// "serial" selects PrinterController.
					if (connectionType.contains("serial"))
					{
						mPrintHandler = new PrinterController();
						mPrintHandler.init(connectionType, address, baudRate, GlobalController._Context);
					}
					else
					{
						mPrintHandler = new BriletroPrinter();
						mPrintHandler.init(connectionType, address, baudRate, GlobalController._Context);
					}
				}

				// "2", "3" and "4" pick three different UsbPrinter classes from different
				// packages, and all receive the same init arguments.
				if (printerType.equals("2")) {
					mPrintHandler = new UsbPrinter();
					mPrintHandler.init(connectionType, address, baudRate, GlobalController._Context);
				}

				if (printerType.equals("3")) {
					mPrintHandler = new app.usb.UsbPrinter();
					mPrintHandler.init(connectionType, address, baudRate, GlobalController._Context);
				}
				if(printerType.equals("4")){
					mPrintHandler = new app.usb2.UsbPrinter();
					mPrintHandler.init(connectionType, address, baudRate, GlobalController._Context);
				}
				if (printerType.equals("99"))
				{
					mPrintHandler = new PrinterController();
					// The literal "USB" is passed here regardless of connectionType.
					mPrintHandler.init("USB", address, baudRate, GlobalController._Context);
				}
			}
			else
			{
				// Cases 1, 6 and 7 share one driver class. The switch only constructs the driver;
				// the single init call after it configures whichever one was chosen.
				switch (driverType) {
					case 1:
					case 6:
					case 7: {
						mPrintHandler = new usb.printer.UsbPrinter();
						break;
					}
					case 2: {
						mPrintHandler = new HisensePrinter();
						break;
					}
					case 3: {
						mPrintHandler = new PrinterAdapter();
						break;
					}
					case 4: {
						mPrintHandler = new EscPosPrinter();
						break;
					}
					case 5: {
						mPrintHandler = new calravia.UsbPrinter();
						break;
					}
					case 8: {
						mPrintHandler = new app.lorbevel.UsbPrinter();
						break;
					}
					case 9: {
						mPrintHandler = new SunmiPrinter();
						break;
					}
				}
				// An unmatched driverType reaches this call with the previous handler, or null.
				// The null case throws and is logged below.
				mPrintHandler.init(connectionType, address, baudRate, GlobalController._Context);
			}
		}
		catch (Exception ex)
		{
			FileLogger.logError("打印机初始化失败", ex.toString());
		}
	}
	/**
	 * Builds the receipt for both paper widths and relies on PrintOrder having set MaxLength and
	 * _paperType first. Any exception, including unparsable input or a missing JSON key, is logged
	 * and returned as a failed result.
	 */
	public PrintResult NewPrintOrder(String orderData, String orderItems ,String paymentsData){
		try{
			JSONArray payments=new JSONArray();
			// An empty paymentsData means a single payment taken from orderData. Otherwise
			// paymentsData is an array of payment objects. A null paymentsData throws and is reported
			// as a print failure.
			if(paymentsData.isEmpty()){
				// The whole order object doubles as the payment, so its PayTypeName, Amount,
				// CardID and TradeNo fields feed the payment section.
				payments.put(new JSONObject(orderData));
			}else {
				payments = new JSONArray(paymentsData);
			}
			// Payments are parsed before the printer is opened, so malformed paymentsData fails
			// without opening it.
			PrintResult res = Open();
			FileLogger.logWarn("开始打印小票", orderData);
			if (res.success)
			{
				FileLogger.logInfo("打印机开启", "打印机开启成功");
				SetSetting(0, 1, 0, 30, 1, 0, 2);

				if (GlobalController._PrintTitles == null || GlobalController._PrintTitles.length() <= 0) {
					PrintText("交易小票");
				} else {
					for (int i = 0; i < GlobalController._PrintTitles.length(); ++i) {
						if (GlobalController._PrintTitles.getString(i).length() > 0) {
							PrintText(GlobalController._PrintTitles.getString(i));
						}
					}
				}

				SetSetting(0, 1, 0, 3, 1, 0, 0);

				JSONObject mainObj = new JSONObject(orderData);

				JSONArray items = new JSONArray(orderItems);

				// The printed total is the sum of the items' RealAmount values, not the order's
				// Amount field: items of 3.50 and 6.00 print "合计：9.50". A non-object array entry
				// makes optJSONObject return null, and the getDouble call then throws.
				double itemTotal=0;
				for(int i = 0;i< items.length();i++){
					JSONObject itemObj=items.optJSONObject(i);
					itemTotal+=itemObj.getDouble("RealAmount");
				}
				// Each field line follows the same pattern: it is padded to MaxLength characters,
				// then GetContent trims it to MaxLength display columns.
				PrintText(GetContent(MaxLength,String.format("%-" + MaxLength + "s", "机号：" + mainObj.getString("TerminalID")),true));
				// The flow number line is left out entirely when the value is empty or "null",
				// whereas the two fixed-layout methods print a placeholder.
				if (!mainObj.getString("FlowNo").equals(null) && !mainObj.getString("FlowNo").equals("null") && mainObj.getString("FlowNo").length() != 0) {
					PrintText(GetContent(MaxLength,String.format("%-" + MaxLength + "s", "小票单号：" + mainObj.getString("FlowNo")),true));
				}
				PrintText(GetContent(MaxLength,String.format("%-" + MaxLength + "s", "交易时间：" + mainObj.getString("PayDate")),true));

				// Formats an empty string to MaxLength spaces and swaps them for dashes, giving 32
				// or 42 dashes.
				PrintText(String.format("%-" + MaxLength + "s", "").replace(" ", "-"));

				// A second parse of orderItems. This loop reads from it, while items only fed the
				// total.
				JSONArray printedItems = new JSONArray(orderItems);

				for (int i = 0; i < printedItems.length(); i++)
				{
					if (i == 0)
					{
						// Header widths match the rows below: 14 + 6 + 5 + 7 = 32 on 58 paper and
						// 18 + 7 + 8 + 9 = 42 on 80 paper, with price before quantity. Each header
						// cell goes through GetContent with its own width, so the wide characters
						// in the labels do not push later columns right.
						if (_paperType == 58)
						{
							PrintText(GetContent(MaxLength,String.format("%-" + MaxLength + "s", GetContent(14,String.format("%-14s", "品名/条码"),true) + GetContent(6,String.format("%-6s", "单价"),true) + GetContent(5,String.format("%5s", "数量"),false) + GetContent(7,String.format("%7s", "金额"),false)),true));
						}
						else
						{
							PrintText(GetContent(MaxLength,String.format("%-" + MaxLength + "s", GetContent(18,String.format("%-18s", "品名/条码"),true) + GetContent(7,String.format("%-7s", "单价"),true) + GetContent(8,String.format("%8s", "数量"),false) + GetContent(9,String.format("%9s", "金额"),false)),true));
						}
					}
					if (_paperType == 58) {
						// The item name is numbered from 1 and printed on its own line. Long names
						// are cut to the line width by GetContent.
						PrintText(GetContent(MaxLength,String.format("%-" + MaxLength + "s", (i + 1) + "." + printedItems.getJSONObject(i).getString("ItemName")),true));
						double realPrice = printedItems.getJSONObject(i).getDouble("RealPrice");
						double sourcePrice = printedItems.getJSONObject(i).getDouble("SourcePrice");
						if (printedItems.getJSONObject(i).getDouble("RealAmount") > 0) {
							// ItemSubNo is not truncated here. A long code pushes the row past
							// MaxLength, and GetContent then cuts the end of the row, where the
							// amount sits.
							PrintText(GetContent(MaxLength, String.format("%-" + MaxLength + "s", String.format("%-14s", printedItems.getJSONObject(i).getString("ItemSubNo")) + String.format("%-6s", String.format("%.2f", printedItems.getJSONObject(i).getDouble("RealPrice"))) + String.format("%5s", String.format("%.2f", printedItems.getJSONObject(i).getDouble("Qty"))) + String.format("%7s", String.format("%.2f", printedItems.getJSONObject(i).getDouble("RealAmount")))), true));
							//小于原价
							if (sourcePrice > realPrice && sourcePrice > 0) {
								// Example: SourcePrice 10.00, RealPrice 8.00 and Qty 2 print
								// "原价：10.00  折扣(80.00%) 省:4.00". The sourcePrice > 0 test keeps
								// the division from running on a zero price.
								PrintText(GetContent(MaxLength, String.format("%-" + MaxLength + "s", "原价：" + String.format("%.2f", sourcePrice) + "  折扣(" + String.format("%.2f", (realPrice / sourcePrice) * 100) + "%) 省:" + String.format("%.2f", (sourcePrice * printedItems.getJSONObject(i).getDouble("Qty")) - (printedItems.getJSONObject(i).getDouble("Qty") * realPrice))), true));
							}
						} 
						else
						{
							// When RealAmount is zero or below, the amount column is Qty times
							// RealPrice, so Qty 3 at RealPrice 1.20 prints 3.60.
							PrintText(GetContent(MaxLength, String.format("%-" + MaxLength + "s", String.format("%-14s", printedItems.getJSONObject(i).getString("ItemSubNo")) + String.format("%-6s", String.format("%.2f", printedItems.getJSONObject(i).getDouble("RealPrice"))) + String.format("%5s", String.format("%.2f", printedItems.getJSONObject(i).getDouble("Qty"))) + String.format("%7s", String.format("%.2f", printedItems.getJSONObject(i).getDouble("Qty") * printedItems.getJSONObject(i).getDouble("RealPrice")))), true));
						}
					} 
					else
					{
						PrintText(GetContent(MaxLength, String.format("%-" + MaxLength + "s", (i + 1) + "." + printedItems.getJSONObject(i).getString("ItemName")), true));
						double realPrice = printedItems.getJSONObject(i).getDouble("RealPrice");
						double sourcePrice = printedItems.getJSONObject(i).getDouble("SourcePrice");
						if (printedItems.getJSONObject(i).getDouble("RealAmount") > 0) {
							// The 80 layout prints quantity with three decimals, so 0.456 prints
							// as 0.456 rather than 0.46.
							PrintText(GetContent(MaxLength, String.format("%-" + MaxLength + "s", String.format("%-18s", printedItems.getJSONObject(i).getString("ItemSubNo")) + String.format("%-7s", String.format("%.2f", printedItems.getJSONObject(i).getDouble("RealPrice"))) + String.format("%8s", String.format("%.3f", printedItems.getJSONObject(i).getDouble("Qty"))) + String.format("%9s", String.format("%.2f", printedItems.getJSONObject(i).getDouble("RealAmount")))), true));
							//小于原价
							if (sourcePrice > realPrice && sourcePrice > 0) {
								PrintText(GetContent(MaxLength, String.format("%-" + MaxLength + "s", "原价：" + String.format("%.2f", sourcePrice) + "  折扣(" + String.format("%.2f", (realPrice / sourcePrice) * 100) + "%) 省:" + String.format("%.2f", (sourcePrice * printedItems.getJSONObject(i).getDouble("Qty")) - (printedItems.getJSONObject(i).getDouble("Qty") * realPrice))), true));
							}
						} else {
							PrintText(GetContent(MaxLength, String.format("%-" + MaxLength + "s", String.format("%-18s", printedItems.getJSONObject(i).getString("ItemSubNo")) + String.format("%-7s", String.format("%.2f", printedItems.getJSONObject(i).getDouble("RealPrice"))) + String.format("%8s", String.format("%.3f", printedItems.getJSONObject(i).getDouble("Qty"))) + String.format("%9s", String.format("%.2f", printedItems.getJSONObject(i).getDouble("Qty") * printedItems.getJSONObject(i).getDouble("RealPrice")))), true));
						}
					}
				}
				PrintText(String.format("%-" + MaxLength + "s", "").replace(" ", "-"));
				// The total is right-aligned with a MaxLength-wide format and trimmed with isLeft
				// false, so it ends at the right edge.
				PrintText(GetContent(MaxLength,String.format("%" + MaxLength + "s", "合计："+String.format("%.2f",itemTotal)),false));

				if (!mainObj.getString("VipNo").equals(null) && !mainObj.getString("VipNo").equals("null") && mainObj.getString("VipNo").length() > 0) {
					PrintText(GetContent(MaxLength,String.format("%-" + MaxLength + "s", "会员卡：" + mainObj.getString("VipNo")),true));
					if (mainObj.getDouble("CurrentIntegral") != 0) {
						PrintText(GetContent(MaxLength,String.format("%-" + MaxLength + "s", "本单积分：" + mainObj.getString("CurrentIntegral")),true));
					}
					PrintText(GetContent(MaxLength,String.format("%-" + MaxLength + "s", "结余积分：" + mainObj.getString("ResidualIntegral")),true));
				}
				// Payments print from last to first. Each payment prints its PayTypeName line,
				// then either the card number, amount and optional balance, or just the name and
				// amount.
				for (int i  = payments.length()-1;i>=0;i--){
					JSONObject child=payments.optJSONObject(i);
					PrintText(GetContent(MaxLength,String.format("%-" + MaxLength + "s", "支付方式：" + child.getString("PayTypeName")),true));
					if (child.has("CardID")) {
						if (!child.getString("CardID").equals(null) && !child.getString("CardID").equals("null") && child.getString("CardID").length() > 0) {
							PrintText(GetContent(MaxLength,String.format("%-" + MaxLength + "s", "储值卡号：" + child.getString("CardID")),true));
							// Amounts here are concatenated as doubles rather than formatted, so
							// 12.5 prints as "12.5" and 10.0 as "10.0".
							PrintText(GetContent(MaxLength,String.format("%-" + MaxLength + "s", child.getString("PayTypeName") + "：" + child.getDouble("Amount")),true));
							if (child.has("CardResidualAmount")) {
								PrintText(GetContent(MaxLength,String.format("%-" + MaxLength + "s", "储值卡余额：" + child.getDouble("CardResidualAmount")),true));
							}
						} else {
							PrintText(GetContent(MaxLength,String.format("%-" + MaxLength + "s", child.getString("PayTypeName") + "：" + child.getDouble("Amount")),true));
						}
					}
					else {
						PrintText(GetContent(MaxLength,String.format("%-" + MaxLength + "s", child.getString("PayTypeName") + "：" + child.getDouble("Amount")),true));
					}

					// TradeNo is read with getString, so every payment object needs the key; a
					// missing key ends printing with a failed result.
					if (!child.getString("TradeNo").equals(null) && !child.getString("TradeNo").equals("null") && child.getString("TradeNo").length() > 0) {
						String outTradeNo = child.getString("TradeNo");
						if (outTradeNo.contains("_")) {
							outTradeNo = outTradeNo.substring(outTradeNo.lastIndexOf("_") + 1);
						}
						PrintText(GetContent(MaxLength,String.format("%-" + MaxLength + "s", "交易单号：" + outTradeNo),true));
					}

				}


				if (GlobalController._PrintFooters == null || GlobalController._PrintFooters.length() <= 0) {
					PrintText("谢谢惠顾，欢迎下次光临");
				} else {
					for (int i = 0; i < GlobalController._PrintFooters.length(); ++i) {
						if (GlobalController._PrintFooters.getString(i).length() > 0) {
							PrintText(GlobalController._PrintFooters.getString(i));
						}
					}
				}

				// The default feed is 3 lines here, against 5 in the fixed-layout methods.
				if (GlobalController._Setting.has("printerLine")) {
					PrintLine(GlobalController._Setting.getInt("printerLine"));
				} else {
					PrintLine(3);
				}

				// The cut result is ignored, and success is reported either way.
				FreeCute();
				FileLogger.logWarn("打印完成", orderData);
				return new PrintResult(true, "打印完成");
			}
			else
			{
				FileLogger.logError("打印机开启失败", res.message);
				// Copies success and message from the failed open into a new result rather than
				// returning the same object.
				return new PrintResult(res.success, res.message);
			}

		}catch (Exception ex){
			FileLogger.logError("打印小票失败，错误信息：", ex.toString());
			return new PrintResult(false, "打印小票失败");
		}
	}
	public PrintResult Open() {
		return mPrintHandler.open();
	}

	public PrintResult PrintLine(int linecount) {
		return mPrintHandler.printLine(linecount);
	}

	public PrintResult PrintOneCode(String oneCodeData) {
		return mPrintHandler.printOneCode(oneCodeData);
	}

	/**
	 * Maps the stored paper type: "58", "0" or an empty string give 32 columns and the 58 layout,
	 * and "80" gives 42 columns and the 80 layout. Anything else returns a failed result without
	 * opening the printer. If Init never ran, the paper type is null, equals throws, and the catch
	 * returns the paper type error.
	 */
	public PrintResult PrintOrder(String orderData, String orderItems ,String paymentsData) {
		try {
			if (this._printerPaperType.equals("58") || this._printerPaperType.equals("0") || this._printerPaperType.isEmpty()) {
				MaxLength = 32;
				_paperType = 58;
			} else if (this._printerPaperType.equals("80")) {
				MaxLength = 42;
				_paperType = 80;
			} else {
				return new PrintResult(false, "当前没有类型为【" + this._printerPaperType + "】的打印机纸张类型");
			}
			// NewPrintOrder catches its own exceptions, so the catch below sees only failures from
			// the paper type check.
			return NewPrintOrder(orderData, orderItems,paymentsData);
		} catch (Exception ex) {
			return new PrintResult(false, "纸张类型错误，错误信息：" + ex.toString());
		}
	}

	/**
	 * A fixed 80 paper layout like PrintOrder58, but with a two-space left margin and rows of 2 +
	 * 16 + 8 + 8 + 12 = 46 characters. It ignores MaxLength and _paperType and prints the order's
	 * Amount as the total.
	 */
	public PrintResult PrintOrder80(String orderData, String orderItems) {

        try
        {
            PrintResult res = Open();

            if (!res.success)
            {
                FileLogger.logError("打印机开启失败", res.message);

                return res;
            }
            else
            {
                SetSetting(0, 1, 0, 30, 0, 0, 2);
                if (GlobalController._PrintTitles == null || GlobalController._PrintTitles.length() <= 0) 
				{
					PrintText("蓝海公司交易小票");
				}
				else
				{
					for (int i = 0; i < GlobalController._PrintTitles.length(); ++i)
					{
						if (GlobalController._PrintTitles.getString(i).length() > 0)
						{
							PrintText(GlobalController._PrintTitles.getString(i));
						}
					}
				}
                // One line feed separates the title from the order fields here; the 58 version has
                // none.
                PrintLine(1);
                SetSetting(0, 0, 0, 30, 0, 0, 0);
                JSONObject mainObj = new JSONObject(orderData);
                PrintText("  机号：" + mainObj.getString("TerminalID"));
                if (mainObj.getString("FlowNo").equals(null) || mainObj.getString("FlowNo").equals("null") || mainObj.getString("FlowNo").length() == 0)
                {
                    PrintText("  小票单号：未获取到单号");
                }
                else
                {
                    PrintText("  小票单号：" + mainObj.getString("FlowNo"));
                }

                PrintText("  交易时间：" + mainObj.getString("PayDate"));
                PrintText("  ---------------------------------------------");
                JSONArray items = new JSONArray(orderItems);

                for (int i = 0; i < items.length(); i++)
                {
                    if (i == 0)
                    {
                        PrintText("  品名/条码       数量        单价        金额");
                    }

                    JSONObject itemObj = new JSONObject(items.get(i).toString());

                    PrintText("  "+itemObj.getString("ItemName"));// 品名

                    String code = itemObj.getString("ItemSubNo");

                    // The 13-character cut leaves at least three spaces in the 16-wide code
                    // column.
                    if (code.length() > 13)
                    {
                        code = code.substring(0, 13);
                    }

                   if (itemObj.getDouble("RealAmount") > 0)
                   {
                       // Same price choice as the 58 layout: SourcePrice is shown when Qty times
                       // RealPrice falls below RealAmount.
                       if (itemObj.getDouble("Qty") * itemObj.getDouble("RealPrice") < itemObj.getDouble("RealAmount"))
                       {
                           PrintText("  "+String.format("%-16s", code) + String.format("%-8s", String.format("%.2f", itemObj.getDouble("Qty"))) + String.format("%8s", String.format("%.2f", itemObj.getDouble("SourcePrice"))) + String.format("%12s", String.format("%.2f", itemObj.getDouble("RealAmount"))));

                       }
                       else
                       {
                           PrintText("  "+String.format("%-16s", code) + String.format("%-8s", String.format("%.2f", itemObj.getDouble("Qty"))) + String.format("%8s", String.format("%.2f", itemObj.getDouble("RealPrice"))) + String.format("%12s", String.format("%.2f", itemObj.getDouble("RealAmount"))));
                       }
                   }
                   else
                   {
                       PrintText("  "+String.format("%-16s", code) + String.format("%-8s", String.format("%.2f", itemObj.getDouble("Qty"))) + String.format("%8s", String.format("%.2f", itemObj.getDouble("RealPrice"))) + String.format("%12s", String.format("%.2f", itemObj.getDouble("Qty") * itemObj.getDouble("RealPrice"))));

                   }
                }

                PrintText("   ---------------------------------------------");
                // Right-aligned to 41 characters. The format counts each fullwidth label character
                // as one, although it prints two columns wide.
                PrintText(String.format("%41s", "合计："+String.format("%.2f", mainObj.getDouble("Amount"))));

                SetSetting(0, 0, 0, 30, 0, 0, 0);

                if (!mainObj.getString("VipNo").equals(null) && !mainObj.getString("VipNo").equals("null") && mainObj.getString("VipNo").length() > 0)
                {
                    PrintText("  会员卡：" + mainObj.getString("VipNo"));
                    if (mainObj.getDouble("CurrentIntegral") != 0)
                    {
                        PrintText("  本单积分：" + mainObj.getString("CurrentIntegral"));
                    }
                    PrintText("  结余积分：" + mainObj.getString("ResidualIntegral"));
                }

                PrintText("  支付方式：" + mainObj.getString("PayTypeName"));
                if (mainObj.has("CardID"))
                { 
                    if (!mainObj.getString("CardID").equals(null) && !mainObj.getString("CardID").equals("null") && mainObj.getString("CardID").length() > 0)
                    {
						PrintText("  储值卡号：" + mainObj.getString("CardID"));
						if (mainObj.has("CardResidualAmount"))
                        {
                            PrintText("  储值卡余额：" + mainObj.getDouble("CardResidualAmount"));
                        }
                    }
                }

                if (!mainObj.getString("TradeNo").equals(null) && !mainObj.getString("TradeNo").equals("null") && mainObj.getString("TradeNo").length() > 0)
                {
                    String outTradeNo = mainObj.getString("TradeNo");
                    if (outTradeNo.contains("_"))
                    {
                        outTradeNo = outTradeNo.substring(outTradeNo.lastIndexOf("_") + 1);
                    }
                    PrintText("  交易单号：" + outTradeNo);
                }

                SetSetting(0, 1, 0, 30, 1, 0, 0);

                if (GlobalController._PrintFooters == null || GlobalController._PrintFooters.length() <= 0) 
				{
					PrintText("谢谢惠顾，欢迎下次光临");
				}
				else
				{
					for (int i = 0; i < GlobalController._PrintFooters.length(); ++i)
					{
						if (GlobalController._PrintFooters.getString(i).length() > 0)
						{
							PrintText(GlobalController._PrintFooters.getString(i));
						}
					}
				}

				if (GlobalController._Setting.has("printerLine"))
				{
					PrintLine(GlobalController._Setting.getInt("printerLine"));
				}
				else
				{
					PrintLine(5);
				}

                FreeCute();

                return new PrintResult(true, "打印完成");
            }
        }
        catch (Exception ex)
        {
            FileLogger.logError("打印小票失败，错误信息：", ex.toString());

            return new PrintResult(false, "打印小票失败");
        }
    }

	public PrintResult PrintQCode(String qData) {
		return mPrintHandler.printQCode(qData);
	}

	/**
	 * Every receipt line goes through here. The order methods ignore the returned result, so a
	 * failed line does not stop the receipt.
	 */
	public PrintResult PrintText(String text) {
		return mPrintHandler.printText(text);
	}

	public PrintResult SetSetting(int rotate, int alignment, int underline, int lineSpacing, int cutMode, int bold,
			int fontSize) {
		// The handler receives Cutter in the fifth position. The cutMode value passed by callers is
		// not forwarded.
		return mPrintHandler.setSetting(rotate, alignment, underline, lineSpacing, Cutter, bold, fontSize);
	}
}
