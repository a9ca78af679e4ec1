/*
 * Drives an ESC/POS printer through the shared PrinterAPI instance, reached over USB or a serial
 * port. Calls must follow the order init, which only builds the interface, then open, which
 * connects through it, then printing, styling, feeding and cutting, and finally close, which
 * disconnects. Each device call reports success as a return code of 0; any other code or a thrown
 * exception becomes a failed PrintResult. Every catch block except printLine's also logs through
 * FileLogger.
 */
package printer.sicod;

import Global.GlobalController;

import android.content.Context;

import app.model.PrintResult;
import app.pay.FileLogger;
import com.briletro.print.escpos.PrinterAPI;
import com.briletro.print.io.InterfaceAPI;
import com.briletro.print.io.SerialAPI;
import com.briletro.print.io.USBAPI;
import com.norvarix.tigerselfpos.PrinterDriver;

import java.io.File;

/**
 * wintec打印机
 */
public class EscPosPrinter implements PrinterDriver {
    /**
     * interFaceApi stays null until init runs; open connects through it.
     */
    public PrinterAPI printerApi =  PrinterAPI.getInstance();
    InterfaceAPI interFaceApi = null;


    /**
     * 连接接口
     * @param connectionType 含usb时使用USB接口，否则使用串口
     * @param serial        串口名称
     * @param baudRate      波特率
     * @param context       上下文(未使用)
     */
    @Override
    public void init(String connectionType, String serial, int baudRate, Context context) {
        // The check is case-sensitive, so "USB" selects the serial port. Only the interface is
        // created here; nothing connects until open.
        if (connectionType.contains("usb")) {
            // Uses the global context, not the context argument, to build the USB interface.
            interFaceApi = new USBAPI(GlobalController._Context);
        } else {
            // Treats the serial argument as a device file path and passes the baud rate through
            // unchanged.
            interFaceApi = new SerialAPI(new File(serial), baudRate, 0);
        }
    }

    /**
     * 打印二维码
     * @param printWords qrcode内容
     * @return
     */
    @Override
    public PrintResult printQCode(String printWords) {
        try {
            // Only a successful QR print is followed by a line feed; on a non-zero code nothing is
            // fed.
            if (printerApi.printQRCode(printWords, 6, false) == 0) {
                printerApi.printFeed();
                return new PrintResult(true, "打印完成");
            } else {
                return new PrintResult(false, "打印二维码失败");
            }
        } catch (Exception e) {
            FileLogger.logError("打印二维码失败",e.toString());
            return new PrintResult(false, "打印二维码失败");
        }
    }
    @Override
    public PrintResult getState() {
        // Always reports success without asking the device, so the result says nothing about paper
        // or connection.
        try { //此接口打印机状态无描述
            return new PrintResult(true,"此接口打印机状态无描述");

        }catch (Exception e){
            FileLogger.logError("获取打印机状态失败",e.toString());
            return new PrintResult(false,"获取打印机状态失败！");
        }
    }

    /**
     * 关闭打印机
     * @return
     */
    @Override
    public PrintResult close() {
        try {
            // Disconnects the shared PrinterAPI; printing again needs open, which reuses the
            // interface init built.
            if (printerApi.disconnect() == 0) {
                return new PrintResult(true,"打印机已关闭");
            }
            return new PrintResult(false,"打印机关闭失败");
        } catch (Exception e) {
            FileLogger.logError("关闭打印机失败",e.toString());
            return new PrintResult(false,"关闭打印机失败");
        }
    }

    /**
     * 开启打印机
     * @return
     */
    @Override
    public PrintResult open() {
        try {
            // Must follow init, which creates the interface this connects through.
            if (printerApi.connect(interFaceApi) == 0) {
                return new PrintResult(true,"打印机开启成功");
            } else {
                FileLogger.logError("开启打印机失败wintec","");
                return new PrintResult(false,"打印机开启失败");
            }
        }catch (Exception e){
            FileLogger.logError("开启打印机异常wintec",e.toString());
            return new PrintResult(false,"开启打印机失败");
        }
    }

    /**
     * 打印条码
     * @param data
     * @return
     */
    @Override
    public PrintResult printOneCode(String data) {
        try {
            // Unlike printQCode, no feed follows the barcode, so the next output starts right
            // after it.
            if (printerApi.printBarCode(0x45, 10, data) == 0) {
                return new PrintResult(true, "打印完成");
            } else {
                return new PrintResult(false, "打印失败");
            }
        } catch (Exception e) {
            FileLogger.logError("打印条码失败",e.toString());
            return new PrintResult(false, "打印条码失败");
        }
    }

    /**
     * 切纸
     * @return
     */
    @Override
    public PrintResult cut() {
        try{
            if (printerApi.cutPaper(66, 0) == 0) {
                return new PrintResult(true, "切纸完成");
            }else {
                return new PrintResult(false, "切纸失败");
            }
        }catch (Exception e){
            FileLogger.logError("切纸失败",e.toString());
            return new PrintResult(false, "切纸失败");
        }
    }

    /**
     * 设置打印样式
     * @param orientation 打印方向
     * @param alignment   对齐方式
     * @param isUnderline 下划线模式
     * @param linespace   行间距
     * @param style       未使用
     * @param isBold      未使用
     * @param typeFace    字号(取一半作为字符尺寸)
     * @return 成功为true失败为false
     */
    @Override
    public PrintResult setSetting(int orientation,int alignment,int isUnderline,int linespace,int style, int isBold,int typeFace) {
        // Settings apply one by one; if a call throws, the earlier ones stay in effect, the rest
        // are skipped, and the failure carries the exception message. Arguments bind by position,
        // the style and isBold values are ignored, and no paper is fed. typeFace is halved by
        // integer division, so 2 and 3 both give setCharSize(0, 1).
        try {
            //设置打印方向
             printerApi.setRotate(orientation);
            //设置对齐方式
             printerApi.setAlignMode(alignment);
            //设置下划线模式
             printerApi.setEnableUnderLine(isUnderline);
            //设置行间距
             printerApi.setLineSpace(linespace);
            //设置字号
             printerApi.setCharSize(0, typeFace/2);

            return new PrintResult(true,"设置成功！");
        } catch (Exception e) {
            FileLogger.logError("设置失败",e.toString());
            return new PrintResult(false,"设置失败，错误信息："+e.getMessage());
        }
    }

    /**
     * 走纸
     * @return
     */
    @Override
    public PrintResult printLine(int feedLine) {
        try {
            // Feeds one line per pass and ignores each feed's return code, so only an exception
            // yields failure; a zero or negative count feeds nothing and succeeds.
            for (int i = 0; i < feedLine;i++) {
                printerApi.printFeed();
            }
            return new PrintResult(true,"打印空行成功");
        } catch (Exception e) {
            return new PrintResult(false,"打印空行失败");
        }
    }

    /**
     * 打印文字
     * @param printInfo
     * @return 成功为true失败为false
     */
    @Override
    public PrintResult printText(String printInfo) {
        try {
            // The text is encoded as GBK before sending; success again means a return code of 0.
            if (printerApi.printString(printInfo, "GBK", true) == 0) {
                return new PrintResult(true, "打印完成");
            }
            return new PrintResult(false, "打印失败");
        }catch (Exception e){
            FileLogger.logError("打印内容失败",e.toString());
            return new PrintResult(false,"打印内容失败");
        }
    }
}
