package com.norvarix.tigerselfpos;

import android.content.Context;

import app.model.PrintResult;

/**
 * Printer operations, each reporting its outcome as a PrintResult. saveReceiptRecord alone returns
 * nothing.
 */
public interface PrinterDriver {
    PrintResult getPrinterStatus();

    PrintResult setPrintDensity(int density);

    PrintResult printTicketLayout(int left, int top, int right, int bottom, int lineSpacing, int fontSize, int alignment);

    PrintResult printBarcode(String content);

    void saveReceiptRecord(String key, String value, int type, Context context);

    PrintResult cutPaper();

    PrintResult printQrCode(String content);

    PrintResult openCashDrawer();

    PrintResult printImage(String path);

    PrintResult feedPaper();
}
