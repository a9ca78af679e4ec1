/*
 * Singleton bridge to a remote printer service reached through Android binding: bindService starts
 * and binds it, ServiceConnectionImpl stores the returned interface in woyouService, and
 * unbindService releases it. Binding completes asynchronously, so each print method first checks
 * woyouService and returns a failed PrintResult while it is null. Those methods then turn any
 * RemoteException into a failed result carrying the exception message. feedPaper differs and
 * leaves both the connection check and the RemoteException to its caller.
 */
package printer.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import app.model.PrintResult;
import remote.woyou.service.WoyouServiceInterface;

public class PrinterService {

    /**
     * Private so that all callers share the single instance and its connection state.
     */
    private PrinterService() {
    }

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null.
     */
    private static PrinterService instance = new PrinterService();

    public static PrinterService getInstance() {
        return instance;
    }

    /**
     * Application context saved by bindService; unbindService treats a non-null value as proof
     * that a binding was made.
     */
    private Context context;

    /**
     * Package-private so ServiceConnectionImpl can set it on connect and clear it on disconnect;
     * null means not connected.
     */
    WoyouServiceInterface woyouService = null;
    /**
     * One connection object is reused for every bind and unbind, which unbindService relies on
     * because Android matches an unbind by the same ServiceConnection instance.
     */
    private ServiceConnection connection = new ServiceConnectionImpl(this);
    private int[] commandTable = new int[]{0x600, 0x500, 0x400, 0x300, 0x200, 0x100,
            0x00, 0xFFFF, 0xFEFF, 0xFDFF, 0xFCFF, 0xFBFF, 0xFAFF};


    public PrintResult openPrinter() {
        if (woyouService == null) {
            return new PrintResult(false, "当前打印机服务未启动，请再次点击，如果连续点击均提示未启动，则可能是本程序不支持");
        }
        try {
            woyouService.init(null);
            return new PrintResult(true, "打印机开启成功");
        } catch (RemoteException e) {
            return new PrintResult(false, "开启打印机发生错误，错误信息：" + e.getMessage());
        }
    }

    public PrintResult printTest() {
        if (woyouService == null) {
            return new PrintResult(false, "当前打印机服务未启动");
        }
        try {
            woyouService.selfTest(3, null);
            return new PrintResult(true, "打印完成！");
        } catch (RemoteException e) {
            return new PrintResult(false, "打印发生错误，错误信息：" + e.getMessage());
        }
    }

    /**
     * Keeps the application context, which lives as long as the process. startService keeps the
     * service running apart from the binding, and BIND_AUTO_CREATE creates it if needed;
     * woyouService stays null until onServiceConnected fires later.
     */
    public void bindService(Context context) {
        this.context = context.getApplicationContext();
        Intent intent = new Intent();
        intent.setPackage("woyou.aidlservice.jiuiv5");
        intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        context.getApplicationContext().startService(intent);
        context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }


    /**
     * 二维码打印
     * @param content    打印内容
     * @param moduleSize 大小
     * @param level      级别
     */
    public PrintResult printQrCode(String content, int moduleSize, int level) {
        if (woyouService == null)  {
            return new PrintResult(false, "当前打印机服务未启动");
        }
        try {
           // 12、2
            woyouService.printQrCode(content, moduleSize, level, null);
            return new PrintResult(true, "打印完成！");
        } catch (RemoteException e) {
            return new PrintResult(false, "打印二维码发生错误，错误信息：" + e.getMessage());
        }
    }

    /**
     * 条形码打印
     * @param content    打印内容
     * @param symbology  条形码类型
     * @param height     高度
     * @param width      宽度
     * @param textPos    文字位置
     */
    public PrintResult printBarCode(String content, int symbology, int height, int width, int textPos) {
        if (woyouService == null)  {
            return new PrintResult(false, "当前打印机服务未启动");
        }
        try {
            // 8、162、2、2
            woyouService.printBarCode(
                    content,
                    symbology,
                    height,
                    width,
                    textPos,
                    null
            );
            return new PrintResult(true, "打印完成！");
        } catch (RemoteException e) {
            return new PrintResult(false, "打印条码发生错误，错误信息：" + e.getMessage());
        }
    }

    /**
     * 文字打印
     * @param content      打印内容
     * @param typefaceFlag 字号
     * @param isBold       粗体
     * @param isUnderline  下划线
     */
    public PrintResult printText(String content, float typefaceFlag, boolean isBold, boolean isUnderline) {
        // Bold and underline bytes go out on every call, so each text starts with the style chosen
        // here rather than whatever the previous call left. typefaceFlag arrives from
        // PrinterAdapter as the multiplier times 18, for example 36, and the font name is passed
        // as null.
        if (woyouService == null) {
            return new PrintResult(false, "当前打印机服务未启动");
        }
        try {
            if (isBold) {
                woyouService.sendRaw(PrinterCommands.boldOn(), null);
            } else {
                woyouService.sendRaw(PrinterCommands.boldOff(), null);
            }

            if (isUnderline) {
                woyouService.sendRaw(PrinterCommands.underlineOn(), null);
            } else {
                woyouService.sendRaw(PrinterCommands.underlineOff(), null);
            }
            woyouService.printTextWithFont(content, null, typefaceFlag, null);
            return new PrintResult(true, "打印完成！");
        } catch (RemoteException e) {
            return new PrintResult(false, "打印发生错误，错误信息：" + e.getMessage());
        }
    }
    /**
     * 打印走纸
     * @param lines
     */
    public void feedPaper(int lines) throws RemoteException{
        // Unlike the other methods it checks neither the connection nor RemoteException;
        // PrinterAdapter wraps each call in a catch of Exception and reports failure.
        woyouService.paperFeed(lines, null);
    }

    /**
     * 切纸
     */
    public PrintResult cutPaper(){
        if (woyouService == null) {
            return new PrintResult(false, "当前打印机服务未启动");
        }
        try {
            woyouService.cutPaper(null);
            return new PrintResult(true, "切纸完成！");
        } catch (RemoteException e) {
            return new PrintResult(false, "打印发生错误，错误信息：" + e.getMessage());
        }
    }
    public void unbindService(Context context){
        // Unbinds while bindService's binding stands, connected or not. The fields are cleared
        // here because onServiceDisconnected is not called for an explicit unbind.
        if(this.context!=null ){
            context.getApplicationContext().unbindService(this.connection);
            this.context=null;
            this.woyouService=null;
        }
    }
}
