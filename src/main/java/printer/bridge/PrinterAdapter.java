package printer.bridge;

import Global.GlobalController;

import android.content.Context;

import app.model.PrintResult;
import app.pay.FileLogger;
import com.norvarix.tigerselfpos.PrinterDriver;

/**
 * 打印机
 */
public class PrinterAdapter implements PrinterDriver {
    private int baudRate = 115200;
   private  int orientation = 0;  //方向
    private int linespace = 0;
    private boolean isUnderline=false;
    private int typeFace = 40;
    private int alignment=0;
    private boolean isBold=false;
    private int fontSize=0;


    /**
     * 绑定打印机服务
     *
     * @param connectionType
     * @param port
     * @param baudRate
     * @param context
     */
    @Override
    public void init(String connectionType, String  port, int baudRate, Context context) {
        // Binding completes asynchronously; the one-second sleep gives onServiceConnected time to
        // set the service. Exceptions are swallowed, so a failed bind only shows up later as
        // not-started results.
        try {
            try {
                PrinterService.getInstance().bindService(GlobalController._Context);
                Thread.sleep(1000); //等待打印机服务绑定
            }catch (Exception ex){
            }
        }catch (Exception e){
        }
    }

    /**
     * 打印二维码
     * @param printWords
     * @return
     */
    @Override
    public PrintResult printQCode(String printWords) {
        try {

           // Module size 12 and level 2 are fixed here, so callers cannot change the QR code size.
           return PrinterService.getInstance().printQrCode(printWords, 12, 2);
        }catch (Exception e){
            FileLogger.logError("打印二维码失败",e.toString());
            return new PrintResult(false, "打印二维码失败");
        }
    }
    @Override
    public PrintResult getState() {
        return null;
    }

    /**
     * 打印条码
     * @param printWords
     * @return
     */
    @Override
    public PrintResult printOneCode(String printWords) {
        try {
            return PrinterService.getInstance().printBarCode(printWords, 8, 162, 2, 2);
        } catch (Exception e) {
            FileLogger.logError("打印条码失败", e.toString());
            return new PrintResult(false, "打印条码失败");
        }
    }

    /**
     * 关闭打印机服务
     * @return
     */
    @Override
    public PrintResult close() {
        try{
            // After unbinding, print calls return not-started results until init
            // binds again.
            PrinterService.getInstance().unbindService(GlobalController._Context);
            return new PrintResult(true,"关闭成功！");
        }catch (Exception e){
            FileLogger.logError("打印机服务关闭失败",e.toString());
            return new PrintResult(false, "打印机服务关闭失败" );
        }

    }


    /**
     * 启动打印机服务
     * @return
     */
    @Override
    public PrintResult open() {
        try {

            return PrinterService.getInstance().openPrinter();


        }catch (Exception e){
            FileLogger.logError("打印机服务开启失败",e.toString());
            return new PrintResult(false, "打印机服务开启失败" );
        }
    }


    /**
     * 切纸
     * @return
     */
    @Override
    public PrintResult cut(){

        try{
           return  PrinterService.getInstance().cutPaper();
        }catch(Exception e){
            FileLogger.logError("切纸失败",e.toString());
            return new PrintResult(false, "切纸失败");
        }
    }

    /**
     * 打印文字
     * @param printWords
     * @return
     */
    @Override
    public PrintResult printText(String printWords) {
        try {
            // The newline ends the line after each call. fontSize stays 0 until setSetting
            // sets it.
            return PrinterService.getInstance().printText(printWords + "\n", fontSize,isBold,isUnderline);
        } catch (Exception e) {
            FileLogger.logError("打印内容发生错误",e.toString());
            return new PrintResult(false, "打印内容失败" );
        }
    }


    /**
     * 设置打印样式，并按行间距走纸
     * @param orientation 方向
     * @param linespace   行间距
     * @param isUnderline 下划线(非0开启)
     * @param typeFace
     * @param alignment
     * @param isBold      粗体(0开启)
     * @param fontSize    字号(乘以18)
     * @return
     */
    @Override
    public PrintResult setSetting(int orientation, int linespace,int isUnderline,int typeFace,int alignment, int isBold,int fontSize) {
        try {
            this.orientation = orientation;
            this.linespace = linespace;
            // The two flags use opposite rules: underline turns on for any non-zero value, bold
            // only for exactly 0.
            this.isUnderline = isUnderline!=0;
            this.typeFace = typeFace;
            this.alignment = alignment;
            this.isBold=isBold==0;
            // The font size is the multiplier times 18; for example, fontSize = 2 gives 36.
            this.fontSize=fontSize*18;
            // Feeds paper right away. If it throws, the result is a failure, but the styles above
            // are already stored.
            PrinterService.getInstance().feedPaper(linespace);
            return  new PrintResult(true,"设置成功！");
        } catch (Exception e) {
            FileLogger.logError("打印机设置失败",e.toString());
            return new PrintResult(false, "打印机设置失败！");
        }
    }


    /**
     * 走纸
     * @param lines
     * @return
     */
    @Override
    public PrintResult printLine(int lines) {
        try {
            // Each pass feeds one line. A count of zero or less feeds nothing and still reports
            // success.
            for (int i=0;i<lines;i++) {
                PrinterService.getInstance().feedPaper(1);
            }
            return new PrintResult(true, "走纸完成！");
        } catch (Exception e) {
            FileLogger.logError("打印空行失败",e.toString());
            return new PrintResult(false, "打印空行失败");
        }
    }
}
