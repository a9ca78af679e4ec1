/*
 * Wraps one printer transport (Bluetooth, USB or serial) behind a process-wide singleton and turns
 * text, raw byte commands and status queries into writes and reads on it. The transport lives in a
 * static field shared by every PrinterConnection object. The get*Instance factories hand out one
 * static instance until closeConnection or a failed checkConnection clears it. Output goes through
 * writeData, which splits serial and USB payloads into fixed-size chunks with short pauses.
 * queryStatus and getStatus pair a write with polling reads and turn the reply bytes into negative
 * codes.
 */
package printer;

import comm.bluetooth.BluetoothConnection;
import comm.serial.SerialConnection;
import comm.usb.UsbConnection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class PrinterConnection {
    /**
     * Shared by all instances: each constructor overwrites it, so building any PrinterConnection
     * redirects I/O for every existing one. closeConnection calls into it but leaves the reference
     * in place.
     */
    private static PrinterTransport connection;
    /**
     * Any of the three factories returns whatever instance exists, whatever its transport type, so
     * a USB request made after a Bluetooth one gets the Bluetooth-backed object.
     */
    public static PrinterConnection instance;

    /**
     * Charset used by printText; when the lookup throws, printText falls back to the platform
     * default charset.
     */
    private String encoding = "gb18030";

    private PrinterConnection(final BluetoothDevice device, final Handler handler) {
        connection = new BluetoothConnection(device, handler);
    }

    /**
     * Lazily creates the instance; later calls ignore their arguments until instance is reset to
     * null, as the USB and serial factories below do too.
     */
    public static synchronized PrinterConnection getBluetoothInstance(final BluetoothDevice device, final Handler handler) {
        if (null == instance) {
            instance = new PrinterConnection(device, handler);
        }
        return instance;
    }

    private PrinterConnection(final Context context, final UsbDevice usbDevice, final Handler handler) {
        connection = new UsbConnection(context, usbDevice, handler);
    }

    public static synchronized PrinterConnection getUsbInstance(final Context context, final UsbDevice usbDevice, final Handler handler) {
        if (null == instance) {
            instance = new PrinterConnection(context, usbDevice, handler);
        }
        return instance;
    }

    /**
     * Any exception from SerialConnection is printed and swallowed, leaving the shared transport
     * at its earlier value. If none was made before, that value is null, so read and writeData
     * then return -1.
     */
    public PrinterConnection(final File device, final int baudrate, final int flags, final Handler handler) {
        try {
            connection = new SerialConnection(device, baudrate, flags, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized PrinterConnection getFileInstance(final File device, final int baudrate, final int flags, final Handler handler) {
        if (null == instance) {
            instance = new PrinterConnection(device, baudrate, flags, handler);
        }
        return instance;
    }

    public void closeConnection() {
        if (null != connection) {
            connection.closeConnection();
        }
        // Clearing instance lets the next factory call build a fresh connection.
        instance = null;
    }

    /**
     * Returns -1 without a transport and -2 for a null or empty buffer; otherwise it returns the
     * transport's own result, which queryStatus treats as a byte count when positive.
     */
    public int read(final byte[] data) {
        if (null == connection) {
            return -1;
        }
        if (null == data || data.length == 0) {
            return -2;
        }
        return connection.read(data);
    }

    /**
     * Returns -1 without a transport, -2 for null or empty data, -3 when the final write reports a
     * negative value, and otherwise data.length. Results of the full-chunk writes are not
     * examined.
     */
    public int writeData(final byte[] data) {
        if (null == connection) {
            return -1;
        }
        if (null == data || data.length == 0) {
            return -2;
        }
        if (connection instanceof  SerialConnection) {
            // Serial output goes out in 512-byte chunks with a 20 ms pause after each. For 1300
            // bytes, packageNum is 2 and the remainder is 276: the chunks cover bytes 0 to 1023
            // and the remainder starts at 1024. An exact multiple such as 1024 ends with a write
            // of a zero-length array.
            final int packageLength = 512;
            int packageNum = data.length / packageLength;
            int remainderLength = data.length - packageNum * packageLength;
            byte[] packageTmp = new byte[packageLength];
            byte[] remainderTmp = new byte[remainderLength];
            int dataLen = packageNum * packageLength;
            if(packageNum >= 1) {
                for(int i = 0; i <= packageNum - 1; i++) {
                    System.arraycopy(data, i*packageLength, packageTmp,0, packageLength);
                    connection.write(packageTmp);
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                System.arraycopy(data, dataLen, remainderTmp, 0, data.length - dataLen);
                if(connection.write(remainderTmp) < 0) {
                    return -3;
                }
            } else {
                // Data shorter than one chunk is written whole, with no pause.
                if(connection.write(data) < 0) {
                    return -3;
                }
            }
        } else if (connection instanceof UsbConnection){
            // USB uses the same scheme with 16384-byte chunks and 5 ms pauses; 40000 bytes gives
            // two full chunks and a 7232-byte remainder.
            final int packageLength = 16384;
            int packageNum = data.length / packageLength;
            int remainderLength = data.length - packageNum * packageLength;
            byte[] packageTmp = new byte[packageLength];
            byte[] remainderTmp = new byte[remainderLength];
            int dataLen = packageNum * packageLength;
            if(packageNum >= 1) {
                for(int i = 0; i <= packageNum - 1; i++) {
                    System.arraycopy(data, i*packageLength, packageTmp,0, packageLength);
                    connection.write(packageTmp);
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                System.arraycopy(data, dataLen, remainderTmp, 0, data.length - dataLen);
                if(connection.write(remainderTmp) < 0) {
                    return -3;
                }
            } else {
                if(connection.write(data) < 0) {
                    return -3;
                }
            }
        } else {
            // Any other transport, which includes the Bluetooth one, receives the whole array in a
            // single write.
            if(connection.write(data) < 0) {
                return -3;
            }
        }
        return data.length;
    }

    /**
     * Returns false without a transport. When the transport reports it is disconnected, instance
     * is cleared so a later factory call creates a new one, while the static transport field keeps
     * its reference.
     */
    public boolean checkConnection() {
        if(connection == null){
            return false;
        }
        boolean ret = connection.isConnected();
        if(!ret){
            instance = null;
        }
        return ret;
    }

    /**
     * A newline is always appended before encoding, so printText("\n") sends two line feeds. The
     * return value is writeData's code.
     */
    public int printText(String message){
        message += "\n";
        byte[] data;
        try {
            if (this.encoding != ""){
                data = message.getBytes(this.encoding);
            }else{
                data = message.getBytes("gbk");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            data = message.getBytes();
        }
        return writeData(data);
    }

    public int printCommand(PrintCommandBuilder command){
        return writeData(command.buildCommand());
    }

    /**
     * Sends two separate three-byte commands and ignores both write results. The first packs font
     * into bit 0, emphasized into bit 3 and reverse into bit 7. A value other than 0 or 1 leaves
     * its bit clear instead of failing.
     */
    public void setTextStyle(int font, int widthMag, int heightMag, int emphasized, int reverse){

        byte printMode = 0;
        if (font == 0 || font == 1) {
            printMode |= (byte)(font << 0);
        }
        if (emphasized == 0 || emphasized == 1) {
            printMode |= (byte)(emphasized << 3);
        }

        if (reverse == 0 || reverse == 1) {
            printMode |= (byte)(reverse << 7);
        }
        byte[] data = { 0x1B, 0x21, printMode };
        writeData(data);

        // Width goes in the high nibble and height in the low one, each reset to 0 when outside
        // 0..7; widthMag 2 and heightMag 3 give 0x23.
        byte multiple = 0;
        if(widthMag < 0 || widthMag > 7) {
            widthMag = 0;
        }
        if (heightMag < 0) {
            heightMag = 0;
        }
        if (heightMag > 7) {
            heightMag = 0;
        }
        multiple |=(byte)(widthMag << 4);
        multiple |=(byte)(heightMag);
        byte[] data2 = { 0x1D, 0x21, multiple };
        writeData(data2);
    }

    /**
     * For cutter 48 or 49 the step byte is forced to 0; any other cutter keeps paperStep. Both
     * ints are truncated to one byte, and the write result is ignored.
     */
    public void cutPaper(int cutter, int paperStep){
        if(cutter == 48 || cutter == 49) {
            paperStep = 0;
        }
        byte[] data = new byte[4];
        data[0] = 0x1D;
        data[1] = 0x56;
        data[2] = (byte)cutter;
        data[3] = (byte)paperStep;
        writeData(data);
    }

    /**
     * Picks the two leading bytes from ctrlAttr and appends value truncated to a byte. An unlisted
     * ctrlAttr leaves both leading bytes 0 and still sends all three bytes.
     */
    public void sendControl(int ctrlAttr, int value){
        byte[] byteArray = new byte[3];
        switch (ctrlAttr){
            case 0x00:
                byteArray[0] = 0x1B;
                byteArray[1] = 0x4A;
                break;
            case 0x01:
                byteArray[0] = 0x1B;
                byteArray[1] = 0x64;
                break;
            case 0x04:
                byteArray[0] = 0x1B;
                byteArray[1] = 0x56;
                break;
            case 0x0B:
                byteArray[0] = 0x1B;
                byteArray[1] = 0x20;
                break;
            case 0x0D:
                byteArray[0] = 0x1B;
                byteArray[1] = 0x61;
                if (value > 2 || value < 0) {
                    value = 0;
                }
                break;
        }
        byteArray[2] = (byte)value;
        writeData(byteArray);
    }

    /**
     * Returns the last byte of the first non-empty reply. It returns -2 when the third write
     * attempt fails, and -1 when three attempts bring no reply or the thread is interrupted. Each
     * attempt polls up to ten times at 50 ms, so a fully unanswered query takes about 1.5 s.
     */
    public byte queryStatus(int mode){
        byte[] stBuff = {0x10, 0x04, 0x00};
        byte[] rtBuff = null;
        int readBytes = -1;
        byte retStatus = -1;

        try {

            // Only modes 2, 3 and 4 change the last query byte; any other mode sends it as 0.
            switch (mode) {
                case 0x02:
                    stBuff[2] = 0x02;
                    break;
                case 0x03:
                    stBuff[2] = 0x03;
                    break;
                case 0x04:
                    stBuff[2] = 0x04;
                    break;
                default:
                    break;
            }


            for (int i=0; i<3; i++) {

                int timeOut = 50;
                int sleepCount = 10;
                //send status query command
                int writeBytes = writeData(stBuff);
                // writeData signals failure with values of zero or below. The first two failures
                // wait 50 ms and retry; the third ends the loop with -2.
                if (writeBytes <= 0) {
                    if (i == 2) {
                        retStatus = -2;
                        break;
                    }
                    Thread.sleep(timeOut);
                    continue;
                }

                //Reading the status return info
                for (int j=0; j<sleepCount; j++) {
                    // Each poll uses a fresh 1024-byte buffer, and only the final byte received is
                    // kept, so a multi-byte reply yields its last byte.
                    rtBuff = new byte[1024];
                    readBytes = read(rtBuff);
                    if (readBytes > 0) {
                        byte[] rtnBuff = new byte[readBytes];
                        System.arraycopy(rtBuff, 0, rtnBuff, 0, readBytes);
                        retStatus = rtnBuff[readBytes - 1];
                        break;
                    }
                    Thread.sleep(timeOut);
                }

                // readBytes still holds the last poll's result here, so a positive value means a
                // reply arrived and no further attempts are made.
                if (readBytes > 0) {
                    break;
                }

                //No reply after three query attempts
                if (i == 2) {
                    retStatus = -1;
                    break;
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            retStatus = -1;
        }
        return retStatus;

    }

    /**
     * Returns -1 for no reply and -5 when a query could not be sent. It returns -4 when bit 0x04
     * of the mode 2 reply is set, and the mode 4 query runs only if that first check passes.
     * Otherwise it returns -2 or -3 from the mode 4 bits, else 0.
     */
    public int getStatus(){
        byte printStatus = queryStatus(2);
        if (printStatus == -1) {
            return -1;
        }
        else if (printStatus == -2) {
            return -5;
        }
        else {
            if ((printStatus & (byte) 0x4) != 0) {
                return -4;
            }
        }

        byte errorStatus = queryStatus(4);
        if (errorStatus == -1) {
            return -1;
        }
        else if (errorStatus == -2) {
            return -5;
        }
        else {
            // Both bits of each pair must be set. A reply of 0x6C masks to 0x60 and returns -2,
            // while 0x20 alone passes this test. A reply of 0x0C fails this test and returns -3 at
            // the next one.
            if ((errorStatus & (byte) (0x3 << 5)) == 0x3 << 5) {
                return -2;
            }
            if ((errorStatus & (byte) (0x3 << 2)) == 0x3 << 2) {
                return -3;
            }
        }

        return 0;
    }
}
