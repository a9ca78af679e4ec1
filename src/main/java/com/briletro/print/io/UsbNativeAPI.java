/*
 * Wraps a native USB handle and a connection object behind the InterfaceAPI open, read, write and
 * close calls. Reads and writes check isOpen first and return -1 when it fails. openDevice finds
 * the device, stores its fd in the native object, runs a shell chmod on the USB bus, then opens
 * the connection. closeDevice and a failed open drop the references, and openDevice rebuilds them.
 * Writes are split into chunks, while reads succeed only in full.
 */
package com.briletro.print.io;

import android.annotation.SuppressLint;

import com.icod.libusb.UsbNative;
import com.briletro.print.log.Logger;

/**
 * 使用原生态的javausb api 实现usb 的使用
 */
public class UsbNativeAPI implements InterfaceAPI {

    /**
     * Holds the fd that isOpen and getProductName read.
     */
    private UsbNative mUsbNative ;
    private UsbConnection mUsbConnection ;

    public UsbNativeAPI(){
        mUsbNative = new UsbNative();
        mUsbConnection = new UsbConnection( mUsbNative);
    }

    @Override
    public int closeDevice() {
        // Only a close result of 0 drops the connection; any other result keeps it and returns -1.
        if ( mUsbConnection.close() == 0) {
            mUsbConnection = null;
            return 0;
        }
        return -1;
    }

    public String getProductName(){
        return mUsbConnection.getProductName( mUsbNative.getFd());
    }

    @Override
    public Boolean isOpen() {
        // Open means all four hold: the native object and the connection exist, the fd is
        // non-negative, and the connection's isOpen reports 0.
        return null != mUsbNative && null != mUsbConnection && mUsbNative.getFd() >=0 && mUsbConnection.isOpen() ==0;
    }

    @Override
    public int openDevice() {
        // An already open device returns 0 without searching again.
        if ( isOpen() )   return 0;
        // A connection dropped by closeDevice or by a failed open is built again.
        if ( null == mUsbConnection ) {
            mUsbNative = new UsbNative();
            mUsbConnection = new UsbConnection( mUsbNative);
        }

        int fd = mUsbConnection.find();
        if ( -1 == fd  ) {
            Logger.e(" usb find 失败");
            // After a failed find or open, both references are dropped; the next openDevice
            // builds them again.
            mUsbConnection = null;
            mUsbNative = null;
            return -1;
        }
        mUsbNative.setFd(fd);
        // The chmod runs before open and its result is not checked.
        UsbTerminal.exec( 1, " chmod -R 777 /dev/bus/usb");
        int openFd = mUsbConnection.open();
        Logger.i(" usb open  " + openFd);
        if ( openFd != 0) {
            Logger.e(" UsbNativeAPI 打开失败 " + openFd );
            mUsbConnection = null;
            mUsbNative = null;
            return -1;
        }
        return 0;
    }

    @Override
    @SuppressLint("NewApi")
    public int readBuffer(byte[] sbuff, int soff, int size, int timeout) {
        if ( !isOpen() ) {
            Logger.i("设备没有连接");
            return -1;
        }
        // The caller's timeout goes in the second argument here, while writeBuffer passes it first
        // and 1000 second.
        mUsbConnection.setOption( 1000, timeout);
        byte[] bTemp = new byte[size];
        int transferLength = mUsbConnection.read( bTemp,  size  );
        int sendData = transferLength;
        // Only a read of exactly size bytes counts, copied to sbuff from soff; a shorter or
        // negative result returns -1.
        if ( transferLength == size ) {
            System.arraycopy(bTemp, 0, sbuff, soff, size);
            Logger.i("usb 读取成功 大小为" + sendData);
        } else {
            return -1;
        }
        return  sendData;
    }



    @Override
    @SuppressLint("NewApi")
    public int writeBuffer(byte[] data,  int off, int size, int timeout) {
        if ( !isOpen() ) {
            Logger.e("设备没有连接");
            return -1;
        }
        mUsbConnection.setOption( timeout, 1000);
        // size acts as the end index in data, not a count from off, so an off past it returns -2
        // before anything is sent.
        if ( off > size ) {
            return -2;
        }
        int sendData = 0;
        int sentOffset = 0;
        int totalSize = 0;
        // 分包发送, 每包最多 10240 字节
        while ( (size - sentOffset) - off > 0 ) {
            // For size 25000 and off 0 the chunks are 10240, 10240 and 4480.
            if ( (size - sentOffset) - off < 10240 ) {
                sendData = (size - sentOffset) - off;
            } else {
                sendData = 10240;
            }

            byte[] bTemp = new byte[sendData];
            System.arraycopy(data, sentOffset + off, bTemp, 0, sendData);
            sentOffset += sendData;
            int flag = mUsbConnection.write( bTemp, bTemp.length);
            Logger.i("write size " + flag);
            // A negative write ends the transfer with -1, even after earlier chunks went out.
            if ( flag < 0  ) {
                Logger.e("错误码为 " + flag);
                return -1;
            }
            totalSize += flag;
        }
        // totalSize sums what each write reported, so a short chunk appears only as a logged
        // mismatch; totalSize is still returned.
        int writeSum = size - off;
        if ( 0 ==  ( totalSize - writeSum ) ) {
            Logger.i("已经全部传输完成 " + totalSize);
        } else {
            Logger.e("usb 数据传输缺失 已经传输" + totalSize + " 传输总数" + writeSum);
        }
        return totalSize ;
    }
    @Override
    public void clear() {

    }
}
