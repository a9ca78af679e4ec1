// Stand-in for the Briletro printer SDK's port interface (the USB or serial link PrinterAPI writes to).
package com.briletro.print.io;

public interface InterfaceAPI {
    int openDevice();

    int closeDevice();

    int writeBuffer(byte[] data, int off, int size, int timeout);
}
