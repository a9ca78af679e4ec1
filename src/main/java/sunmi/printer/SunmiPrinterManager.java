/*
 * Wraps a bound remote printer service behind one shared instance and turns each call into a
 * PrintResult. bind starts and binds the service, and the binder arrives later through
 * SunmiServiceConnection, which fills service. Every print method therefore checks service first
 * and returns a failed result while it is null. RemoteException from the service becomes a failed
 * result carrying its message, while other exceptions reach the caller, so calls only work between
 * onServiceConnected and unbind.
 */
package sunmi.printer;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import app.model.PrintResult;

import printer.sunmi.SunmiPrinterService;

import printer.bridge.PrinterCommands;

public class SunmiPrinterManager {
    private int[] sequenceTable = {1536, 1280, 1024, 768, 512, 256, 0, 65535, 65279, 65023, 64767, 64511, 64255};

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares one service handle.
     */
    private static SunmiPrinterManager instance = new SunmiPrinterManager();
    private Context context;
    /**
     * Package-private so SunmiServiceConnection can set it on connect and clear it on disconnect;
     * null means not connected.
     */
    SunmiPrinterService service;
    /**
     * One connection object for the manager's lifetime, so unbind passes the same
     * ServiceConnection that bind registered.
     */
    private ServiceConnection connection = new SunmiServiceConnection(this);

    private SunmiPrinterManager() {

    }

    public static SunmiPrinterManager getInstance() {
        return instance;
    }

    public PrintResult powerOn() {
        if (service == null) {
            return new PrintResult(false, "当前打印机服务未启动，请再次点击，如果连续点击均提示未启动，则可能是本程序不支持");
        }

        try {
            service.powerOn();
            return new PrintResult(true, "打印机开启成功");
        } catch (RemoteException ex) {
            return new PrintResult(false, "开启打印机发生错误，错误信息：" + ex.getMessage());
        }
    }

    public PrintResult feedPaper() {
        if (service == null)
            return new PrintResult(false, "当前打印机服务未启动");
        try {
            service.feedLines(1);
            return new PrintResult(true, "打印完成！");
        } catch (RemoteException e) {
            return new PrintResult(false, "打印发生错误，错误信息：" + e.getMessage());
        }
    }

    public void bind(Context context) {
        // Keeps the application context rather than the caller's, and unbind treats this field
        // being non-null as the sign that a bind is outstanding.
        this.context = context.getApplicationContext();
        Intent intent = new Intent();
        intent.setPackage("com.sunmi.extprinterservice");
        intent.setAction("com.sunmi.extprinterservice.PrinterService");
        // Starting the service as well as binding it keeps it running independently of this
        // binding.
        context.getApplicationContext().startService(intent);
        // Binding is asynchronous: service stays null until onServiceConnected runs, which is why
        // SunmiPrinter.init sleeps after calling bind.
        context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Clears service itself because onServiceDisconnected is not called when the client unbinds.
     * Returns without unbinding when bind was not called since the last unbind.
     */
    public void unbind(Context context) {
        if (this.context == null) {return;}
        context.getApplicationContext().unbindService(connection);
        this.context = null;
        service = null;
    }

    //////////////////////打印机的方法////////////////////////////////

    public PrintResult printQrCode(String data, int modulesize, int errorlevel) {
        if (service == null)
            return new PrintResult(false, "当前打印机服务未启动");

        try {
            service.printQrCode(data, modulesize, errorlevel);
            return new PrintResult(true, "打印完成！");
        } catch (RemoteException e) {
            return new PrintResult(false, "打印二维码发生错误，错误信息：" + e.getMessage());
        }
    }

    public PrintResult printBarcode(String data, int symbology, int height, int width, int textposition) {
        if (service == null)
            return new PrintResult(false, "当前打印机服务未启动");

        try {
            service.printBarcode(data, symbology, height, width, textposition);
            return new PrintResult(true, "打印完成！");
        } catch (RemoteException e) {
            return new PrintResult(false, "打印条码发生错误，错误信息：" + e.getMessage());
        }
    }

    /**
     * Resets bold and underline before every text, so a style never carries over from the previous
     * call. The size is truncated to int and used for both width and height, e.g. 2.9 prints at 2.
     */
    public PrintResult printText(String content, float size, boolean isBold, boolean isUnderLine) {
        if (service == null) return new PrintResult(false, "当前打印机服务未启动");
        try {
            if (isBold) service.sendRawData(PrinterCommands.boldOn()); // set bold
            else service.sendRawData(PrinterCommands.boldOff());// set normal
            if (isUnderLine) service.sendRawData(PrinterCommands.underlineOn()); // set underline
            else service.sendRawData(PrinterCommands.underlineOff());// set no underline
            service.setFontSize((int) size, (int) size); // set font
            service.printText(content); // print some text
            return new PrintResult(true, "打印完成！");
        } catch (RemoteException ex) {
            return new PrintResult(false, "打印发生错误，错误信息：" + ex.getMessage());
        }
    }

    /**
     * Unlike the other methods this does not check service, so while unbound it throws
     * NullPointerException to the caller; SunmiPrinter.setSetting catches it and reports failure.
     */
    public void setMode(int printMode) throws RemoteException {
        service.setMode(printMode);
    }

    public PrintResult cutPaper() {
        if (service == null) return new PrintResult(false, "当前打印机服务未启动");
        
        try {
            service.cutPaper(1, 0);
            return new PrintResult(true, "切纸完成！");
        } catch (RemoteException ex) {
            return new PrintResult(false, "打印发生错误，错误信息：" + ex.getMessage());
        }
    }

}
