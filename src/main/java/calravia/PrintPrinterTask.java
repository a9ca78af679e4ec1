/*
 * Runnable that makes the controller's printer run its print-printer use type with its own
 * context, on whichever thread executes it.
 */
package calravia;

import calravia.cloudabull.com.usblibrary.utils.UsbUseType;

class PrintPrinterTask implements Runnable {
    final PrinterController owner;

    PrintPrinterTask(final PrinterController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.printer.usePrinter(owner.printer.context, UsbUseType.USE_PRINT_PRINTER);
    }
}
