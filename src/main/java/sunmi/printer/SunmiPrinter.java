package sunmi.printer;

import Global.GlobalController;

import android.content.Context;

import app.model.PrintResult;
import app.pay.FileLogger;

import com.norvarix.tigerselfpos.PrinterDriver;

/**
 * PrinterDriver over the printer service. Layout settings are kept in fields, and only printText
 * uses them.
 */
public class SunmiPrinter implements PrinterDriver {
    private int baudRate = 115200;
    private int alignment = 0;//对齐
    private int density = 0;//打印机浓度
    private boolean bold = false;

    @SuppressWarnings("unused")
    private int heatTime = 40;
    private int heatInterval = 0;

    private boolean underline = false;
    private int fontSize = 0;

    public SunmiPrinter() {
    }

    @Override
    public void init(String connectionType, String port, int baudRate, Context context) {

        try {
            // bind returns before the connection exists. The one-second sleep gives it time but
            // does not guarantee it, and any failure, including interruption, is ignored.
            SunmiPrinterManager.getInstance().bind(GlobalController._Context);

            Thread.sleep(1000);
        } catch (Exception ex) {

        }
    }

    @Override
    public PrintResult printQCode(String qrCode) {
        try {
            return SunmiPrinterManager.getInstance().printQrCode(qrCode, 12, 2);
        } catch (Exception ex) {
            FileLogger.logError("打印二维码失败", ex.toString());
            return new PrintResult(false, "打印二维码失败");
        }
    }

    @Override
    public PrintResult printOneCode(String barcode) {
        try {
            // Arguments go to the service in the order symbology, height, width, text position.
            return SunmiPrinterManager.getInstance().printBarcode(barcode, 8, 162, 2, 2);
        } catch (Exception ex) {
            FileLogger.logError("打印条码失败", ex.toString());
            return new PrintResult(false, "打印条码失败");
        }
    }

    @Override
    public PrintResult close() {
        try {
            // Under this name the service is unbound.
            SunmiPrinterManager.getInstance().unbind(GlobalController._Context);
            return new PrintResult(true, "关闭成功！");
        } catch (Exception ex) {
            FileLogger.logError("打印机服务关闭失败", ex.toString());
            return new PrintResult(false, "打印机服务关闭失败");
        }
    }

    @Override
    public PrintResult open() {
        try {
            // Under this name the printer is powered on.
            return SunmiPrinterManager.getInstance().powerOn();
        } catch (Exception ex) {
            FileLogger.logError("打印机服务开启失败", ex.toString());
            return new PrintResult(false, "打印机服务开启失败");
        }
    }

    @Override
    public PrintResult cut() {
        try {
            return SunmiPrinterManager.getInstance().cutPaper();
        } catch (Exception ex) {
            FileLogger.logError("切纸失败", ex.toString());
            return new PrintResult(false, "切纸失败");
        }
    }

    /**
     * @param intAlignment 对齐方式
     * @param intDensity   打印机浓度，同时作为打印模式下发
     * @param intBold      字体是否粗体 非0 粗体，0 非粗体
     * @param intCodeSpace 为0时加下划线
     * @param intFontSize  字体大小，最小为1
     */
    @Override
    public PrintResult setSetting(int intAlignment, int intDensity, int intBold, int intMode, int intInterval, int intCodeSpace, int intFontSize) {
        try {
            alignment = intAlignment;//对齐
            density = intDensity;
            bold = intBold != 0;
            heatTime = intMode;
            heatInterval = intInterval;
            underline = intCodeSpace == 0;
            fontSize = intFontSize;
            // Sizes below 1 are raised to 1, so 0 and -3 both become 1.
            if (fontSize < 1)
                fontSize = 1;

            // The fields are already updated before this call. If it throws because the service is
            // unbound, the settings stay but a failure is returned.
            SunmiPrinterManager.getInstance().setMode(intDensity);

            return new PrintResult(true, "设置成功！");
        } catch (Exception ex) {
            FileLogger.logError("打印机设置失败", ex.toString());
            return new PrintResult(false, "打印机设置失败！");
        }
    }

    @Override
    public PrintResult printLine(int lines) {
        try {
            // Issues one feedLines(1) per line, so zero or a negative count feeds nothing. The
            // first failed feed, for example while the service is unbound, is returned.
            for (int i = 0; i < lines; i++) {
                PrintResult res = SunmiPrinterManager.getInstance().feedPaper();
                if (!res.success)
                    return res;
            }

            return new PrintResult(true, "走纸完成！");
        } catch (Exception ex) {
            FileLogger.logError("打印空行失败", ex.toString());
            return new PrintResult(false, "打印空行失败");
        }
    }


    @Override
    public PrintResult printText(String content) {
        try {
            // The appended newline makes each call end its own line. underline goes in as bold and
            // bold as underline, so the layout's arguments style text as PrinterAdapter's do: a
            // non-zero third argument underlines and a sixth argument of 0 bolds.
            return SunmiPrinterManager.getInstance().printText(content + "\n", fontSize, underline, bold);
        } catch (Exception ex) {
            FileLogger.logError("打印内容发生错误", ex.toString());
            return new PrintResult(false, "打印内容失败");
        }
    }

    @Override
    public PrintResult getState() {
        return null;
    }
}
