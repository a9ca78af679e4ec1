/*
 * Builds the raw three-byte control sequences that PrinterService.printText sends through sendRaw
 * to switch bold and underline on or off before each text. Every call allocates a new array, so
 * changing a returned array does not alter later commands.
 */
package printer.bridge;

/**
 * 打印机Esc指令集
 */
public class PrinterCommands {
    //关闭粗体
    public static byte[] boldOff() {
        byte[] bytes = new byte[3];
        bytes[0] = 27;
        bytes[1] = 69;
        bytes[2] = 0;
        return bytes;
    }

    //打开粗体
    public static byte[] boldOn() {
        byte[] bytes = new byte[3];
        bytes[0] = 27;
        bytes[1] = 69;
        bytes[2] = 15;
        return bytes;
    }

    //关闭下划线
    public static byte[] underlineOff() {
        byte[] bytes = new byte[3];
        bytes[0] = 27;
        bytes[1] = 45;
        bytes[2] = 0;
        return bytes;
    }

    //打开下划线
    public static byte[] underlineOn() {
        byte[] bytes = new byte[3];
        bytes[0] = 27;
        bytes[1] = 45;
        bytes[2] = 1;
        return bytes;
    }
}
