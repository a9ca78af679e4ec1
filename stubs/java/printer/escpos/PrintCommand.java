// Stand-in for the escpos SDK's barcode/QR/text command: the same layout as the tree's
// printer.PrintCommandBuilder (type, width, height, rotation, content), which builds its bytes.
package printer.escpos;

import printer.PrintCommandBuilder;

public class PrintCommand extends PrintCommandBuilder {
    public PrintCommand(byte type, int width, int height, int rotation, String content) {
        super(type, width, height, rotation, content);
    }
}
