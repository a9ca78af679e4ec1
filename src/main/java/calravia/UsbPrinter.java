/*
 * Drives a USB printer object that init obtains. printText and printLine only append byte chunks
 * to the shared buffer, using the alignment and fontSize stored by setSetting. cut appends the cut
 * command, flattens every chunk into one array and sends it with the queryStatus bytes. open,
 * close and getState just return success results.
 */
package calravia;

import Global.GlobalController;

import android.content.Context;

import app.model.PrintResult;
import app.pay.FileLogger;
import app.pay.SettingStore;

import com.norvarix.tigerselfpos.PrinterDriver;

import calravia.cloudabull.com.usblibrary.utils.UsbSaveType;
import calravia.cloudabull.com.usblibrary.utils.UsbUseType;

import java.util.ArrayList;

/**
 * Print data is queued in buffer by the print methods and sent to the USB printer in one piece
 * only when cut runs.
 */
public class UsbPrinter implements PrinterDriver {
    private int alignment = 0; //对齐方式 0居左
    private int baudRate = 115200;
    /**
     * Set only by init; if cut runs first, the call on null is caught and cut reports failure.
     */
    MyUSBPrinter printer;

    /**
     * 打印参数
     */
    private int paperState = 0;
    private int printDensity = 0; //浓度
    private int lineSpacing = 0; //行间距
    private int paperWidth = 40;
    private int printMode = 0;
    private int charSpacing = 0; //字符间距
    private int fontSize = 0; //字体大小


    @Override
    public PrintResult cut() {
        PrintResult result = null;
        try {
            buffer.add(EscCommands.cutPaper());

            byte[] status=EscCommands.queryStatus();

            // Two passes over the buffer: the first sums the chunk lengths, the second copies the
            // chunks in insertion order into one exactly sized array.
            int len = buffer.toArray().length;
            int length = 0;
            for (int i = 0; i < len; i++) length += buffer.get(i).length;
            byte bRtn[] = new byte[length];

            int k = 0;
            for (int i = 0; i < len; i++) { //得到一个长度和叠加数据一致的数据包
                byte[] btArray = buffer.get(i);
                for (int j = 0; j < btArray.length; j++)
                    bRtn[k++] = btArray[j];
            }
            // 发送缓冲的全部数据; CutErrorListener clears ready when the send fails
            ready = true;
            printer.sendData(status,true,bRtn,1,false,null,new CutErrorListener(this));
            // Reads ready as soon as sendData returns, so the result reflects only what the
            // listener has changed by then.
            result = new PrintResult(ready, ready ? "打印完成！" : "打印失败！");
        } catch (Exception ex) {
            result = new PrintResult(false, "打印失败！");
        }
        finally {
            // Runs on success and failure alike, so a failed job's chunks never end up ahead of
            // the next receipt.
            buffer.clear();
        }
        return result;
    }

    @Override
    public PrintResult getState() {
        return new PrintResult(true, "请留意打印机是否打印");
    }

    @Override
    public PrintResult close() {
        return new PrintResult(true, "关闭完成");
    }

    @Override
    public void init(String connectionType, String port, int baudRate, Context context) {

            printer= MyUSBPrinter.getInstance();
            printer.setUseType(GlobalController._Context, UsbUseType.USE_PRINT_PRINTER);
        // addPrinter runs only while the stored calravia_isinit flag is false; setting the flag
        // afterwards makes later init calls skip registration.
        if (!SettingStore.getBoolean(GlobalController._Context,"calravia_isinit",false)){
            printer.addPrinter(GlobalController._Context, UsbUseType.USE_ADD_PRINTER, UsbSaveType.ADD_ESC_PRINT);
            SettingStore.putBoolean(GlobalController._Context,"calravia_isinit",true);
        }
    }


    @Override
    public PrintResult open() {

        return new PrintResult(true, "打开完成");
    }

    @Override
    public PrintResult setSetting(int printDensity, int alignment, int lineSpacing, int paperWidth, int printMode, int charSpacing, int fontSize) {
        this.printDensity = printDensity;
        this.alignment = alignment;
        this.lineSpacing = lineSpacing;
        this.paperWidth = paperWidth;
        this.printMode = printMode;
        this.charSpacing = charSpacing;
        this.fontSize = fontSize;
        return new PrintResult(true, "");
    }
    @Override
    public PrintResult printLine(int line) {
        try {
            // Only queues newline bytes, and the paper moves when cut sends them; a negative count
            // lands in the catch.
            buffer.add(EscCommands.feedLines(line));
             return new PrintResult(true, "走纸完成！");
        }
        catch (Exception ex) {
            return new PrintResult(false, "走纸失败！");
        }
    }

    /**
     * Reachable by CutErrorListener through the driver reference; cut sets it true before each
     * send.
     */
    Boolean ready=true;
    /**
     * Holds one chunk per printText or printLine call until cut sends and clears them.
     */
    private ArrayList<byte[]> buffer = new ArrayList<byte[]>();

    @Override
    public PrintResult printText(String barcode) {
        try {
            // GB2312 text plus a newline; an unsupported encoding is reported as a failure.
            // Example: "AB" with alignment 2 and fontSize 0 queues
            // {0x1B,0x61,0x02,0x1D,0x21,0x00,0x41,0x42,0x0A}.
            byte[] code1 = (barcode + "\n").getBytes("gb2312");
            byte[] align = EscCommands.centerAlign();
            // Alignment 0 picks left, 2 picks right, and any other value keeps center.
            if (alignment == 0)
                align = EscCommands.leftAlign();
            if (alignment == 2)
                align = EscCommands.rightAlign();

            byte[] textSize = EscCommands.textSize(1);

            // A fontSize of zero or less keeps textSize(1), whose size byte is 0.
            if (fontSize > 0) textSize = EscCommands.textSize(fontSize);

            EscCommands.queryStatus();

            // 加入缓冲，切纸时统一发送
            buffer.add(EscCommands.concat(align, textSize, code1));

            return new PrintResult(true, "打印完成");
        } catch (Exception ex) {
            FileLogger.logError("打印失败", ex.toString());
            return new PrintResult(false, "打印失败！");
        }
    }
    @Override
    public PrintResult printQCode(String qrcode) {
       return null;
    }

    @Override
    public PrintResult printOneCode(String pathImg) {
        return null;
    }
}
