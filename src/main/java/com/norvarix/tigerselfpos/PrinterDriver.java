package com.norvarix.tigerselfpos;

import android.content.Context;

import app.model.PrintResult;

/**
 * Printer operations, each reporting its outcome as a PrintResult. init alone returns
 * nothing.
 */
public interface PrinterDriver {
    PrintResult open();

    PrintResult printLine(int density);

    PrintResult setSetting(int left, int top, int right, int bottom, int lineSpacing, int fontSize, int alignment);

    PrintResult printText(String content);

    void init(String key, String value, int type, Context context);

    PrintResult cut();

    PrintResult printQCode(String content);

    PrintResult getState();

    PrintResult printOneCode(String path);

    PrintResult close();
}
