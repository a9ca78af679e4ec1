package com.norvarix.tigerselfpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Global.GlobalController;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import middleware.MiddlewareServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import printer.PrinterConnection;

/** Print, PrintTest and RePrint through PrintController, on every printer driver Init offers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintJobsTest.UsbOut.class)
public class PrintJobsTest {

    /** Robolectric's USB connection, also keeping what bulk transfers sent. */
    @Implements(UsbDeviceConnection.class)
    public static class UsbOut extends ShadowUsbDeviceConnection {
        static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            synchronized (sent) {
                sent.write(buffer, offset, length);
            }
            return length;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }
    }

    /** A USB receipt printer (VID 1305, PID 8211, printer class, bulk OUT and IN), granted to the app. */
    static UsbDevice attachPrinter() {
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        usbInterface.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "receipt", 0, 0);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1305, 8211, 0, 0, 0, "maker", "printer", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** The printer services the service drivers bind to. */
    static void installPrinterServices() {
        bind(new Intent().setPackage("com.hisense.hs650api"), new printer.aidl.Hs650Api.Stub());
        bind(new Intent().setPackage("woyou.aidlservice.jiuiv5").setAction("woyou.aidlservice.jiuiv5.IWoyouService"),
                new remote.woyou.service.WoyouServiceInterface.Stub());
        bind(new Intent().setPackage("com.sunmi.extprinterservice").setAction("com.sunmi.extprinterservice.PrinterService"),
                new printer.sunmi.SunmiPrinterService.Stub());
    }

    static void bind(Intent intent, android.os.IBinder service) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(intent.getPackage(), "PrinterService"), service);
    }

    static String text(ByteArrayOutputStream out) {
        synchronized (out) {
            return new String(out.toByteArray(), Charset.forName("GB18030"));
        }
    }

    static void assertReceipt(String what, String printed, String... lines) {
        for (String line : lines) {
            assertTrue(what + " printed " + line + ":\n" + printed, printed.contains(line));
        }
        assertTrue(what + " cut the paper (GS V)", printed.contains("\u001dV"));
    }

    static final String ORDER = "{\"TerminalID\":\"07\",\"FlowNo\":\"0001202401020003\",\"PayDate\":\"2024-01-02 10:00:00\","
            + "\"VipNo\":\"\",\"PayTypeName\":\"微信支付\",\"Amount\":12.5,\"TradeNo\":\"W_4200001\"}";
    static final String ITEMS = "[{\"ItemName\":\"可乐\",\"ItemSubNo\":\"6901\",\"RealPrice\":2.5,\"SourcePrice\":3,"
            + "\"Qty\":5,\"RealAmount\":12.5}]";
    static final String[] ORDER_LINES = {"机号：07", "小票单号：0001202401020003", "1.可乐", "6901", "微信支付：12.5", "交易单号：4200001"};

    MiddlewareServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    AppHarness startWithPrinter(int driverType, String printerType) throws Exception {
        AppHarness app = AppHarness.start();
        attachPrinter();
        server = MiddlewareServer.start(0);
        JSONObject settings = AppHarness.settings(server.port()).put("driverType", driverType).put("printerType", printerType);
        assertTrue(app.call("SetSetting", settings.toString()).ok);
        assertTrue(app.call("Init").ok);
        return app;
    }

    @Test
    public void printSendsTheReceiptToTheUsbPrinter() throws Exception {
        PrinterConnection.instance = null;
        AppHarness app = startWithPrinter(0, "99");
        UsbOut.sent.reset();
        AppHarness.Reply r = app.call("Print", ORDER, ITEMS, "");
        assertTrue(r.toString(), r.ok);
        assertReceipt("Print", text(UsbOut.sent), ORDER_LINES);
    }

    @Test
    public void rePrintPrintsTheLastReceiptOnce() throws Exception {
        AppHarness app = startWithPrinter(8, "1");
        assertTrue(app.call("Print", ORDER, ITEMS, "").ok);
        com.printsdk.usbsdk.UsbDriver.sent.reset();
        AppHarness.Reply again = app.call("RePrint");
        assertTrue(again.toString(), again.ok);
        assertReceipt("RePrint", text(com.printsdk.usbsdk.UsbDriver.sent), ORDER_LINES);
        AppHarness.Reply third = app.call("RePrint");
        assertFalse(third.ok);
        assertTrue(third.text, third.text.contains("未从缓存中获取上一单的交易信息"));
    }

    @Test
    public void hprtDriverOpensThePrinterAmongOtherDevicesAndFeedsLines() throws Exception {
        UsbInterface keys = new UsbInterface(0, 0, "keyboard", UsbConstants.USB_CLASS_HID, 1, 1);
        keys.setEndpoints(new Parcelable[0]);
        UsbConfiguration configuration = new UsbConfiguration(1, "keyboard", 0, 0);
        configuration.setInterfaces(new Parcelable[]{keys});
        attachPrinter();
        // A keyboard listed after the printer, not granted to the app.
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(
                new UsbDevice.Builder("/dev/bus/usb/001/009", 1, 2, 0, 0, 0, "maker", "keyboard", "1.0", new UsbConfiguration[]{configuration},
                        "2", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default()), false);
        NorneZo.HPRTPrinterHelper.PortClose();
        app.usb2.UsbPrinter printer = new app.usb2.UsbPrinter();
        printer.init("usb", "", 9600, RuntimeEnvironment.getApplication());
        assertFalse("closed port reported open", printer.open().success);
        app.model.PrintResult opened = printer.getState();
        assertTrue(opened.message, opened.success);
        NorneZo.HPRTPrinterHelper.sent.reset();
        assertTrue(printer.printLine(3).success);
        assertEquals("\n\n\n", text(NorneZo.HPRTPrinterHelper.sent));
    }

    @Test
    public void calraviaDriverStoresTheFirstPrinterItFinds() throws Exception {
        org.robolectric.shadows.ShadowBuild.setBrand("FounPad");
        attachPrinter();
        new calravia.UsbPrinter().init("usb", "", 9600, RuntimeEnvironment.getApplication());
        java.util.List<?> stored = null;
        for (int i = 0; i < 400 && (stored == null || stored.isEmpty()); i++, AppHarness.sleep(50)) {
            stored = calravia.cloudabull.com.usblibrary.database.USBDataBase.getUSB_ESC_TSC(RuntimeEnvironment.getApplication()).getEscList();
        }
        assertEquals(java.util.Collections.singletonList(new calravia.cloudabull.com.usblibrary.bean.UsbObtainBean.UsbDataBean(1305, 8211)), stored);
    }

    @Test
    public void printOnTheWoyouServiceFeedsTheBlankLinesBeforeTheCut() throws Exception {
        installPrinterServices();
        AppHarness app = startWithPrinter(3, "1");
        remote.woyou.service.WoyouServiceInterface.Stub.sent.reset();
        assertTrue(app.call("Print", ORDER, ITEMS, "").ok);
        String printed = text(remote.woyou.service.WoyouServiceInterface.Stub.sent);
        assertTrue("printerLine 1 feeds one line (ESC d 1), then the cut:\n" + printed, printed.contains("\u001bd\u0001\u001dV"));
    }

    /** driverType, printerType, connection type, port, and where that driver's printer keeps what it got. */
    static final Object[][] DRIVERS = {
            {0, "1", "serial", "/dev/ttyS1", android_serialport_api.SerialPort.sent},
            {0, "1", "usb", "", com.briletro.print.io.USBAPI.sent},
            {0, "2", "usb", "", printer.escpos.Printer.sent},
            {0, "3", "usb", "", com.printsdk.usbsdk.UsbDriver.sent},
            {0, "4", "usb", "", NorneZo.HPRTPrinterHelper.sent},
            {0, "99", "usb", "", UsbOut.sent},
            {1, "1", "usb", "", printer.escpos.Printer.sent},
            {2, "1", "usb", "", printer.aidl.PrinterApi.sent},
            {3, "1", "usb", "", remote.woyou.service.WoyouServiceInterface.Stub.sent},
            {4, "1", "serial", "/dev/ttyS3", com.briletro.print.io.SerialAPI.sent},
            {5, "1", "usb", "", UsbOut.sent},
            {8, "1", "usb", "", com.printsdk.usbsdk.UsbDriver.sent},
            {9, "1", "usb", "", printer.sunmi.SunmiPrinterService.Stub.sent},
    };

    @Test
    public void printTestPrintsTheSampleReceiptOnEveryDriver() throws Exception {
        AppHarness app = AppHarness.start();
        UsbDevice device = attachPrinter();
        installPrinterServices();
        assertTrue(app.call("SetSetting", AppHarness.settings(8090).toString()).ok);
        JSONObject params = new JSONObject().put("printerBaudrate", 9600).put("printerPaperType", "58");
        assertEquals("未对接打印机无需测试！", app.call("PrintTest", params.put("driverType", 0).put("printerType", "-1").toString()).text);
        for (Object[] d : DRIVERS) {
            String what = "driverType " + d[0] + " printerType " + d[1] + " " + d[2];
            ByteArrayOutputStream out = (ByteArrayOutputStream) d[4];
            out.reset();
            PrinterConnection.instance = null;
            params.put("driverType", d[0]).put("printerType", d[1]).put("printerConnectionType", d[2]).put("printerPort", d[3]);
            int n = app.send("PrintTest", params.toString());
            // The system's answer to the permission request of drivers that wait for it.
            app.activity.sendBroadcast(new Intent("com.android.usb.USB_PERMISSION")
                    .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
            AppHarness.Reply r = app.await(n, null);
            assertTrue(what + ": " + r, r.ok);
            assertReceipt(what, text(out), "机号：01", "1.测试商品", "1001", "支付宝支付：100.0", "交易单号：2088153165");
        }
    }
}
