package com.drarelio.api.iminect;

import static com.drarelio.api.iminect.ImiErrorCode.*;
import static com.drarelio.api.iminect.ImiPropertIds.*;
import static com.drarelio.api.iminect.NativeMethods.*;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.drarelio.api.iminect.ImiUsbPermissionHelper.ImiDeviceType;
import com.drarelio.api.iminect.ImiUsbPermissionHelper.ImiDeviceWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Used as a single shared object reached through getInstance(); the constructor is private. Much
 * of its state is static even though it is rebuilt by the instance initializer, so only one live
 * instance is expected at a time.
 */
public class ImiDevice {
    /**
     * Whether native frame sync was last switched on. syncFrames compares the request against it
     * to skip a redundant native call, and close() resets it to false.
     */
    private boolean b_SyncFramesOn = false;
    /**
     * Set only for the span of a native sync call, so a nested or concurrent syncFrames returns 0
     * at once instead of issuing a second call.
     */
    private boolean b_SyncFramesExecuting = false;
    /**
     * Cached from the last successful AE-mode get or set. getProperty and setProperty read it to
     * refuse exposure time in auto mode and backlight compensation in manual mode.
     */
    private int m_CameraAEMode = 0; // 0: auto , 1 manual mode

    /**
     * Result of the camera-side and device-side open or start work, written by pool tasks and read
     * when a failure is reported. They are -1 until a task writes them, and close() sets them back
     * to -1.
     */
    private int tmp_CameraErrorCode = -1;
    private int tmp_DeviceErrorCode = -1;

    /**
     * True from the moment getInstance() creates the object until destroy(). openDeviceInTask
     * checks it so that a device open finishing after destroy() is dropped without touching the
     * cleared state.
     */
    private static boolean b_Instance = false;
    private Context m_context = null;
    /**
     * Driver description copied when the object is created. Its driver type decides whether open
     * uses the file or network path, and startStream uses it to refuse IR and DEPTH_IR on any
     * non-USB driver.
     */
    private static ImiDriverInfo m_driverInfo = null;
    /**
     * The open latch counts two events, one from the device side and one from the camera side; the
     * start and stop latches do the same for the paired stream tasks. close() sets all three to
     * null.
     */
    private static CountDownLatch m_openDeviceLatch;
    private static CountDownLatch m_startStreamLatch;
    private static CountDownLatch m_stopStreamLatch;
    /**
     * Start times in milliseconds, used only to log how long each open, start or stop step took.
     */
    private long tmpDeviceTime;
    private long tmpCameraTime;
    /**
     * Finds the USB device, asks the user for permission and keeps device-state listeners.
     * setContext replaces it, and close() closes and destroys it.
     */
    private ImiUsbPermissionHelper m_UsbHelper = null;
    private OpenDeviceListener m_openlistener = null;
    /**
     * Native handles for the device side and the camera side, passed to every native call for that
     * side. close() sets both back to -1.
     */
    private long m_deviceHandle = -1;
    private long m_cameraHandle = -1;
    /**
     * Static, yet replaced by each new instance's initializer. It holds the last recorded status
     * code with its native error, and destroy() sets it to null.
     */
    private static ImiStatus m_Status;
    /**
     * Two-way mapping between the public stream enum and the native frame-type enum: native stream
     * calls look up SFM, and frames coming back from native code are tagged with a stream value
     * through FSM.
     */
    private static HashMap<ImiFrameType, ImiStreamType> FSM;
    private static HashMap<ImiStreamType, ImiFrameType> SFM;
    /**
     * Short names used only in log text.
     */
    private static HashMap<ImiStreamType, String> streamNames;

    /**
     * USB device picked by the helper during the last USB open. Its device type turns on the
     * IMI_A200 rules; it stays null after a file or network open and is cleared by close().
     */
    private ImiDeviceWrapper m_CurDeviceWrapper = null;

    /**
     * Attributes of the opened device: taken from the driver's device list on the file or network
     * path, or built from the USB device and its serial number on the USB path.
     */
    private ImiDeviceAttribute m_DeviceAttribute = null;
    /**
     * True when the found device also exposes a UVC camera. Color then goes through the camera
     * handle and every other stream through the device handle. Only close() sets it back to false.
     */
    private boolean bSupportUVC = false;
    /**
     * Cleared only for a non-UVC IMI_A100S_PLUS device. While false, Color frame-mode, mirror and
     * frame-read calls are refused; close() restores it to true.
     */
    private boolean bSupportColorStream = true;
    /**
     * Open state of each side. Most public calls check these first and return IMI_NOT_OPEN or null
     * when the side they need is closed.
     */
    private boolean b_DeviceOpened = false;
    private boolean b_CameraOpened = false;
    /**
     * True while an open is in progress. It makes a second open() return without a callback, and
     * it makes stream setup failures record the open_* status codes instead of the startStream_*
     * ones.
     */
    private boolean b_DeviceOpenning = false;
    private boolean b_DeviceClosing = false; // Device在close中的标志，防止close重复执行
    /**
     * Guard against a permission callback arriving twice for one request. open() clears both flags
     * right before each USB open.
     */
    private boolean b_DevicePermissionGranted = false;
    private boolean b_CameraPermissionGranted = false;
    /**
     * Reentry guards for the paired start and stop paths in startStream and stopStream, which run
     * two pool tasks and wait on a latch.
     */
    private boolean b_StreamStarting = false;
    private boolean b_StreamStopping = false;
    /**
     * User switch set by setFramesSync(). While false, syncFrames refuses to turn sync on but
     * still lets it be turned off.
     */
    private boolean b_EnableFramesSync = true;
    /**
     * One ImiStream per ImiStreamType, all eight created in the instance initializer, so lookups
     * by any enum value find an entry until destroy() sets the map to null.
     */
    private static HashMap<ImiStreamType, ImiStream> m_Streams;

    /**
     * Bounds for public flag arguments. The maximum is the OR of all eight bits, 0x01 through
     * 0x80, which is 255, so any mix of defined bits passes the range check, and so does 0.
     */
    private final int MIN_STREAM_FLAGS = 0;
    private final int MAX_STREAM_FLAGS = ImiStreamType.COLOR.toNative() | ImiStreamType.IR.toNative()
            | ImiStreamType.DEPTH.toNative() | ImiStreamType.DEPTH_SKELETON.toNative()
            | ImiStreamType.USER_INDEX_SKELETON.toNative() | ImiStreamType.SKELETON.toNative()
            | ImiStreamType.DEPTH_IR.toNative()
            | ImiStreamType.FLOOD_IR.toNative();

    /**
     * Fixed list returned by getSupportedExposureAbsoluteTimes; each entry is about half the one
     * before it, from 5000 down to 1. It is not read from the device.
     */
    private int[] EXP_TIMES = {5000, 2500, 1250, 625, 312, 156, 78, 39, 20, 10, 5, 2, 1};

    /**
     * The single shared instance, created lazily by getInstance() and set to null by destroy().
     */
    private static ImiDevice m_Device = null;

    /**
     * Receives the outcome of an open. On the USB path the call comes from a pool task, not from
     * the thread that called open().
     */
    public interface OpenDeviceListener {
        void onOpenDeviceSuccess();

        void onOpenDeviceFailed(String info);
    }

    /**
     * Each value is one bit, so several streams combine into one flag word by OR; for example
     * COLOR|DEPTH is 0x03 and DEPTH|IR is 0x06.
     */
    public enum ImiStreamType {
        /**
         * 彩色
         */
        COLOR(0x01),
        /**
         * 深度
         */
        DEPTH(0x02),
        /**
         * 红外
         */
        IR(0x04),
        /**
         * 深度骨架
         */
        DEPTH_SKELETON(0x08),
        /**
         * 区域骨架
         */
        USER_INDEX_SKELETON(0x10),
        /**
         * 骨架
         */
        SKELETON(0x20),
        /**
         * 深度红外
         */
        DEPTH_IR(0x40),
        /**
         * 泛洪红外
         */
        FLOOD_IR(0x80),
        ;
        private final int mValue;

        private ImiStreamType(int val) {
            mValue = val;
        }

        public int toNative() {
            return mValue;
        }

        /**
         * Matches a single bit exactly; a combined word such as 0x03 matches no value and throws
         * NoSuchElementException.
         */
        public static ImiStreamType fromNative(int nativeValue) {
            for (ImiStreamType value : ImiStreamType.values()) {
                if (value.mValue == nativeValue) {
                    return value;
                }
            }
            throw new NoSuchElementException();
        }
    }

    /**
     * Copies every top-level asset into the app files directory, skipping names containing .sh and
     * files that already exist, so an existing copy is never overwritten by a newer asset. A
     * failure to list the assets ends the copy quietly; a per-file FileNotFoundException moves on
     * to the next asset without logging.
     */
    private void pushConfig(Context context) {
        String[] files = null;
        try {
            files = context.getResources().getAssets().list("");
        } catch (IOException e) {
            return;
        }
        // Target paths are built as filesDir + "/" + asset name, so assets land flat in the files
        // directory.
        String configPath = context.getFilesDir().getAbsolutePath() + "/";
        for (int i = 0; i < files.length; i++) {
            try {
                String fileName = files[i];
                // A substring test, so any name holding .sh anywhere, such as a.sh.bak, is skipped
                // as well.
                if (fileName.contains(".sh")) {
                    continue;
                }
                File outFile = new File(configPath + fileName);
                // Keeps a file already present in place, so a changed asset only reaches the
                // device after that file is removed.
                if (outFile.exists()) {
                    continue;
                }
                InputStream is = context.getAssets().open(fileName);
                FileOutputStream fos = new FileOutputStream(outFile);
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                // Copies in 1 KB chunks and stops when read returns -1 at end of stream.
                while ((byteCount = is.read(buffer)) > 0) {// 循环从输入流读取
                    fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                }
                is.close();
                fos.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Last status of an open or stream call, paired with the native error code that caused it.
     * Each setStatus overwrites the pair, so after a multi-step failure only the last recorded
     * step is visible.
     */
    public static class ImiStatus {
        private int status = 0;
        private String statusInfo = "no error";
        private int errCode = 0;
        /**
         * Codes 1 to 37 are recorded during open, 44 to 70 during startStream or setFrameMode; the
         * open_* and startStream_* variants of a failure differ only in whether b_DeviceOpenning
         * was set.
         */
        public static final int IMI_STATUS_NO_ERROR = 0;

        public static final int IMI_STATUS_open_context_is_null = 1;
        public static final int IMI_STATUS_open_streamFlags_invalid = 2;
        public static final int IMI_STATUS_open_listener_is_null = 3;
        public static final int IMI_STATUS_open_is_opening = 4;
        public static final int IMI_STATUS_open_no_device_found = 5;
        public static final int IMI_STATUS_open_not_support_streams = 6;
        public static final int IMI_STATUS_open_not_support_Color = 7;
        public static final int IMI_STATUS_open_not_support_Color_IR_together = 8;
        public static final int IMI_STATUS_open_not_support_Depth_IR_together = 9;
        public static final int IMI_STATUS_open_not_support_Depth_5_together = 10;
        public static final int IMI_STATUS_open_was_opened = 11;
        public static final int IMI_STATUS_open_Device_already_PermissionGranted = 12;
        public static final int IMI_STATUS_open_Camera_already_PermissionGranted = 13;
        public static final int IMI_STATUS_open_Device_PermissionDenied = 14;
        public static final int IMI_STATUS_open_Camera_PermissionDenied = 15;
        public static final int IMI_STATUS_open_Device_openFailed = 16;
        public static final int IMI_STATUS_open_Camera_openFailed = 17;
        public static final int IMI_STATUS_open_ImiDevice_was_destroyed = 18;

        public static final int IMI_STATUS_open_start_UVC_Stream_Failed = 19;
        public static final int IMI_STATUS_open_start_Color_Stream_Failed = 20;
        public static final int IMI_STATUS_open_start_Depth_Stream_Failed = 21;
        public static final int IMI_STATUS_open_start_IR_Stream_Failed = 22;
        public static final int IMI_STATUS_open_start_Depth_IR_Stream_Failed = 23;
        public static final int IMI_STATUS_open_start_UserIndex_Stream_Failed = 24;
        public static final int IMI_STATUS_open_start_DepthSK_Stream_Failed = 25;
        public static final int IMI_STATUS_open_start_Skeleton_Stream_Failed = 26;
        public static final int IMI_STATUS_open_SyncFrames_Failed = 27;

        // ----------
        public static final int IMI_STATUS_open_setFrameMode_UVC_Failed = 28;
        public static final int IMI_STATUS_open_setFrameMode_Color_Failed = 29;
        public static final int IMI_STATUS_open_setFrameMode_Depth_Failed = 30;
        public static final int IMI_STATUS_open_setFrameMode_IR_Failed = 31;
        public static final int IMI_STATUS_open_setFrameMode_Depth_IR_Failed = 32;
        public static final int IMI_STATUS_open_setFrameMode_UserIndex_Failed = 33;
        public static final int IMI_STATUS_open_setFrameMode_DepthSK_Failed = 34;
        public static final int IMI_STATUS_open_setFrameMode_Skeleton_Failed = 35;

        // FLOOD_IR
        public static final int IMI_STATUS_open_start_FLOOD_IR_Stream_Failed = 36;
        public static final int IMI_STATUS_open_setFrameMode_FLOOD_IR_Failed = 37;

        // ----------

        public static final int IMI_STATUS_startStream_device_not_opened = 44;
        public static final int IMI_STATUS_startStream_streamFlags_invalid = 45;
        public static final int IMI_STATUS_startStream_not_support_streams = 46;
        public static final int IMI_STATUS_startStream_not_support_Color_IR_together = 47;
        public static final int IMI_STATUS_startStream_not_support_Depth_IR_together = 48;
        public static final int IMI_STATUS_startStream_not_support_Depth_5_together = 49;

        public static final int IMI_STATUS_startStream_UVC_Failed = 50;
        public static final int IMI_STATUS_startStream_Color_Failed = 51;
        public static final int IMI_STATUS_startStream_Depth_Failed = 52;
        public static final int IMI_STATUS_startStream_IR_Failed = 53;
        public static final int IMI_STATUS_startStream_Depth_IR_Failed = 54;
        public static final int IMI_STATUS_startStream_UserIndex_Failed = 55;
        public static final int IMI_STATUS_startStream_DepthSK_Failed = 56;
        public static final int IMI_STATUS_startStream_Skeleton_Failed = 57;
        public static final int IMI_STATUS_startStream_SyncFrames_Failed = 58;

        public static final int IMI_STATUS_startStream_setFrameMode_UVC_Failed = 59;
        public static final int IMI_STATUS_startStream_setFrameMode_Color_Failed = 60;
        public static final int IMI_STATUS_startStream_setFrameMode_Depth_Failed = 61;
        public static final int IMI_STATUS_startStream_setFrameMode_IR_Failed = 62;
        public static final int IMI_STATUS_startStream_setFrameMode_Depth_IR_Failed = 63;
        public static final int IMI_STATUS_startStream_setFrameMode_UserIndex_Failed = 64;
        public static final int IMI_STATUS_startStream_setFrameMode_DepthSK_Failed = 65;
        public static final int IMI_STATUS_startStream_setFrameMode_Skeleton_Failed = 66;
        public static final int IMI_STATUS_startStream_setFrameMode_mode_invalid = 67;
        public static final int IMI_STATUS_startStream_setFrameMode_stream_is_running = 68;

        // FLOOD_IR
        public static final int IMI_STATUS_startStream_setFrameMode_FLOOD_IR_Failed = 70;
        public static final int IMI_STATUS_startStream_FLOOD_IR_Failed = 69;

        // ----------

        private static HashMap<Integer, String> infomap = new HashMap<Integer, String>();

        static {
            infomap.put(IMI_STATUS_NO_ERROR, "no error");
            infomap.put(IMI_STATUS_open_context_is_null, "[open] parameter context is null");
            infomap.put(IMI_STATUS_open_streamFlags_invalid, "[open] parameter streamFlags invalid");
            infomap.put(IMI_STATUS_open_listener_is_null, "[open] parameter listener is null");
            infomap.put(IMI_STATUS_open_is_opening, "[open] Device is opening");
            infomap.put(IMI_STATUS_open_no_device_found, "[open] no device found");
            infomap.put(IMI_STATUS_open_not_support_streams, "[open] not support streams");
            infomap.put(IMI_STATUS_open_not_support_Color, "[open] not support Color");
            infomap.put(IMI_STATUS_open_not_support_Color_IR_together, "[open] not support Color+IR together");
            infomap.put(IMI_STATUS_open_not_support_Depth_IR_together, "[open] not support Depth+IR together");
            infomap.put(IMI_STATUS_open_not_support_Depth_5_together,
                    "[open] not support Depth/DepthSK/UIndex/Skeleton/Depth_IR together");
            infomap.put(IMI_STATUS_open_was_opened, "[open] Device was opened");
            infomap.put(IMI_STATUS_open_Device_already_PermissionGranted,
                    "[open] Device already PermissionGranted");
            infomap.put(IMI_STATUS_open_Camera_already_PermissionGranted,
                    "[open] Camera already PermissionGranted");
            infomap.put(IMI_STATUS_open_Device_PermissionDenied, "[open] Device PermissionDenied");
            infomap.put(IMI_STATUS_open_Camera_PermissionDenied, "[open] Camera PermissionDenied");
            infomap.put(IMI_STATUS_open_Device_openFailed, "[open] Device openFailed");
            infomap.put(IMI_STATUS_open_Camera_openFailed, "[open] Camera openFailed");
            infomap.put(IMI_STATUS_open_ImiDevice_was_destroyed, "[open] ImiDevice was destroyed");

            // ----------------------------------------------------------------------------------------
            infomap.put(IMI_STATUS_open_start_UVC_Stream_Failed, "[open] start UVC Stream Failed");
            infomap.put(IMI_STATUS_open_start_Color_Stream_Failed, "[open] start Color Stream Failed");
            infomap.put(IMI_STATUS_open_start_Depth_Stream_Failed, "[open] start Depth Stream Failed");
            infomap.put(IMI_STATUS_open_start_IR_Stream_Failed, "[open] start IR Stream Failed");
            infomap.put(IMI_STATUS_open_start_Depth_IR_Stream_Failed, "[open] start Depth_IR Stream Failed");
            infomap.put(IMI_STATUS_open_start_UserIndex_Stream_Failed,
                    "[open] start UserIndex Stream Failed");
            infomap.put(IMI_STATUS_open_start_DepthSK_Stream_Failed, "[open] start DepthSK Stream Failed");
            infomap.put(IMI_STATUS_open_start_Skeleton_Stream_Failed, "[open] start Skeleton Stream Failed");
            infomap.put(IMI_STATUS_open_SyncFrames_Failed, "[open] SyncFrames Failed");

            infomap.put(IMI_STATUS_open_setFrameMode_UVC_Failed, "[open] setFrameMode UVC Failed");
            infomap.put(IMI_STATUS_open_setFrameMode_Color_Failed, "[open] setFrameMode Color Failed");
            infomap.put(IMI_STATUS_open_setFrameMode_Depth_Failed, "[open] setFrameMode Depth Failed");
            infomap.put(IMI_STATUS_open_setFrameMode_IR_Failed, "[open] setFrameMode IR Failed");
            infomap.put(IMI_STATUS_open_setFrameMode_Depth_IR_Failed, "[open] setFrameMode Depth_IR Failed");
            infomap.put(IMI_STATUS_open_setFrameMode_UserIndex_Failed,
                    "[open] setFrameMode UserIndex Failed");
            infomap.put(IMI_STATUS_open_setFrameMode_DepthSK_Failed, "[open] setFrameMode DepthSK Failed");
            infomap.put(IMI_STATUS_open_setFrameMode_Skeleton_Failed, "[open] setFrameMode Skeleton Failed");
            // ----------------------------------------------------------------------------------------

            // ----------------------------------------------------------------------------------------

            infomap.put(IMI_STATUS_startStream_device_not_opened, "[startStream] device not opened");
            infomap.put(IMI_STATUS_startStream_streamFlags_invalid, "[startStream] streamFlags invalid");
            infomap.put(IMI_STATUS_startStream_not_support_streams, "[startStream] not support streams");
            infomap.put(IMI_STATUS_startStream_not_support_Color_IR_together,
                    "[startStream] not support Color+IR together");
            infomap.put(IMI_STATUS_startStream_not_support_Depth_IR_together,
                    "[startStream] not support Depth+IR together");
            infomap.put(IMI_STATUS_startStream_not_support_Depth_5_together,
                    "[startStream] not support Depth/DepthSK/UIndex/Skeleton/Depth_IR together");

            infomap.put(IMI_STATUS_startStream_UVC_Failed, "[startStream] start UVC Failed");
            infomap.put(IMI_STATUS_startStream_Color_Failed, "[startStream] start Color Failed");
            infomap.put(IMI_STATUS_startStream_Depth_Failed, "[startStream] start Depth Failed");
            infomap.put(IMI_STATUS_startStream_IR_Failed, "[startStream] start IR Failed");
            infomap.put(IMI_STATUS_startStream_Depth_IR_Failed, "[startStream] start Depth_IR Failed");
            infomap.put(IMI_STATUS_startStream_UserIndex_Failed, "[startStream] start UserIndex Failed");
            infomap.put(IMI_STATUS_startStream_DepthSK_Failed, "[startStream] start DepthSK Failed");
            infomap.put(IMI_STATUS_startStream_Skeleton_Failed, "[startStream] start Skeleton Failed");
            infomap.put(IMI_STATUS_startStream_SyncFrames_Failed, "[startStream] SyncFrames Failed");

            infomap.put(IMI_STATUS_startStream_setFrameMode_UVC_Failed,
                    "[startStream] setFrameMode UVC Failed");
            infomap.put(IMI_STATUS_startStream_setFrameMode_Color_Failed,
                    "[startStream] setFrameMode Color Failed");
            infomap.put(IMI_STATUS_startStream_setFrameMode_Depth_Failed,
                    "[startStream] setFrameMode Depth Failed");
            infomap.put(IMI_STATUS_startStream_setFrameMode_IR_Failed, "[startStream] setFrameMode IR Failed");
            infomap.put(IMI_STATUS_startStream_setFrameMode_Depth_IR_Failed,
                    "[startStream] setFrameMode Depth_IR Failed");
            infomap.put(IMI_STATUS_startStream_setFrameMode_UserIndex_Failed,
                    "[startStream] setFrameMode UserIndex Failed");
            infomap.put(IMI_STATUS_startStream_setFrameMode_DepthSK_Failed,
                    "[startStream] setFrameMode DepthSK Failed");
            infomap.put(IMI_STATUS_startStream_setFrameMode_Skeleton_Failed,
                    "[startStream] setFrameMode Skeleton Failed");
            infomap.put(IMI_STATUS_startStream_setFrameMode_mode_invalid,
                    "[startStream] setFrameMode mode invalid");
            infomap.put(IMI_STATUS_startStream_setFrameMode_stream_is_running,
                    "[startStream] setFrameMode stream is running, please stop first");

            // ----------------------------------------------------------------------------------------
        }

        public ImiStatus() {
            status = 0;
            errCode = 0;
        }

        /**
         * Overwrites both the status and the error code together; nothing keeps earlier values.
         */
        public void setStatus(int status, int errCode) {
            this.status = status;
            this.errCode = errCode;
        }

        /**
         * Looks the message up again on each call, so the cached statusInfo field always follows
         * the current status.
         */
        public String getStatusInfo() {
            statusInfo = infomap.get(status);
            return statusInfo;
        }

        public int getStatus() {
            return status;
        }

        public int getErrCode() {
            return errCode;
        }
    }

    /**
     * 帧数据
     */
    public static class ImiFrame {

        /**
         * Every default below is replaced by the only constructor; 0xFFFFFFFF in an int field is
         * -1.
         */
        private int type = 0xFFFFFFFF;
        private int mPixelFormat = ImiPixelFormat.IMI_PIXEL_FORMAT_IMAGE_RGB24.toNative();
        private int frameNum = 0xFFFFFFFF;
        private int fps = 0xFFFFFFFF;
        private int width = 0xFFFFFFFF;
        private int height = 0xFFFFFFFF;
        private int size = 0;
        private long timeStamp = 0xFFFFFFFFFFFFFFFFL;
        /**
         * Pixel buffer as handed over by the native reader; the frame keeps the reference it was
         * given.
         */
        private ByteBuffer mData;
        private ImiSkeletonData[] skeletonDatas = null;
        private int rotationAngle;
        private int bitPerPixel = 0;
        private int pictureType = 0;

        public ImiFrame(int type, int pixelformat, int frameNum, int fps, int width,
                        int height, int size, long ts, ByteBuffer data, ImiSkeletonData[] skeletonData,
                        int rotationAngle, int bit, int pictureType) {

            this.type = type;
            this.mPixelFormat = pixelformat;
            this.frameNum = frameNum;
            this.fps = fps;
            this.width = width;
            this.height = height;
            this.size = size;
            this.timeStamp = ts;
            this.mData = data;
            this.skeletonDatas = skeletonData;
            this.rotationAngle = rotationAngle;
            this.bitPerPixel = bit;
            this.pictureType = pictureType;
        }

        public ByteBuffer getData() {
            return mData;
        }

        public int getFps() {
            return fps;
        }

        public int getFrameNum() {
            return frameNum;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Converts the stored native value into the enum on each call.
         */
        public ImiRotationAngle getRotationAngle() {
            return ImiRotationAngle.fromNative(rotationAngle);
        }

        public int getSize() {
            return size;
        }

        public ImiSkeletonData[] getSkeletonData() {
            return skeletonDatas;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public int getType() {
            return type;
        }

        public int getWidth() {
            return width;
        }

        /**
         * Converted from the native bit-depth value stored at construction.
         */
        public ImiBitPerPixelType getBitPerPixelType() {
            return ImiBitPerPixelType.fromNative(bitPerPixel);
        }

        public ImiPictureType getPictureType() {
            return ImiPictureType.fromNative(pictureType);
        }
    }

    /**
     * Per-stream state and the calls that act on one stream. It reads the outer object's open
     * flags, handles and UVC mode, so its answers depend on which side currently serves the
     * stream.
     */
    private class ImiStream {

        /**
         * Native stream handle; -1 until imiOpenStream succeeds and after a successful close. UVC
         * Color never sets it because it runs through the camera handle.
         */
        private long streamHandle = -1;
        private ImiStreamType streamType;
        /**
         * Mode applied at the next open(). It starts from resetFrameMode defaults and is replaced
         * by a successful setFrameMode or refreshed by getCurrentFrameMode.
         */
        private ImiFrameMode frameMode = null;
        /**
         * Cache filled by getSupportFrameMode. setFrameMode checks modes against it, so it has to
         * be filled after the serving side opens, which the open paths do, or every checked set
         * fails as invalid.
         */
        private ArrayList<ImiFrameMode> supFrameModes = null;
        private boolean b_StreamOpened = false;
        /**
         * Mirror state tracked on the Java side; only the UVC Color mirror setting writes it.
         */
        private boolean b_StreamMirror = true;
        /**
         * Makes the first-frame log line appear once per open; close and reset clear it.
         */
        private boolean b_GetFirstFrame = false;
        private int tmp_ErrorCode = 0;


        /**
         * Starts with the stream's default mode so a mode exists before the device is ever opened.
         */
        public ImiStream(ImiStreamType type) {
            streamType = type;
            resetFrameMode();
        }

        /**
         * Returns the stream to its freshly built state; close() calls it for every stream after
         * the device and camera are shut.
         */
        public void reset() {
            streamHandle = -1;
            resetFrameMode();
            supFrameModes = null;
            b_StreamMirror = true;
            b_StreamOpened = false;
            b_GetFirstFrame = false;
            tmp_ErrorCode = 0;
        }

        /**
         * While the side that serves this stream is closed, the cached mode is returned untouched.
         * Otherwise the device is asked for the current mode, or for UVC Color the camera's mode
         * is converted into a new ImiFrameMode that replaces the cache.
         */
        public ImiFrameMode getCurrentFrameMode() {
            if (streamType == ImiStreamType.COLOR) {
                // Color with neither side open answers from the cache without checking UVC
                // support.
                if (!b_DeviceOpened && !b_CameraOpened) {
                    return frameMode;
                }
                if (bSupportUVC) {
                    if (!b_CameraOpened) {
                        return frameMode;
                    }
                } else {
                    if (!b_DeviceOpened) {
                        return frameMode;
                    }
                }
                if (!bSupportColorStream) {
                    //不支持Color双目模组
                    ImiLog.e("getSupportFrameMode:this Device is not support Color stream");
                    return frameMode;
                }
            } else {
                if (!b_DeviceOpened) {
                    return frameMode;
                }
            }
            // The condition reduces to "not UVC Color": every device-served stream asks the
            // device, passing the cached object to the native call and returning that same object.
            if (streamType != ImiStreamType.COLOR || streamType == ImiStreamType.COLOR && !bSupportUVC) {
                imiGetCurrentFrameMode(m_deviceHandle, SFM.get(streamType).toNative(), frameMode);
            }
            if (streamType != ImiStreamType.COLOR || !bSupportUVC) {
                return frameMode;
            } else {
                // UVC Color reads the camera's mode and converts its pixel format with
                // CameraFrameModeToFrameMode.
                ImiCameraFrameMode frameMode_uvc = new ImiCameraFrameMode();
                nativeGetCameraCurrentFrameMode(m_cameraHandle, frameMode_uvc);
                frameMode = CameraFrameModeToFrameMode(frameMode_uvc);
                return frameMode;
            }
        }

        public long getHandle() {
            return streamHandle;
        }

        /**
         * Returns null while the serving side is closed or Color is unsupported. Otherwise it
         * clears and refills the cached list and returns that same list object, so a reference
         * kept by a caller sees the new contents after the next call.
         */
        public ArrayList<ImiFrameMode> getSupportFrameMode() {
            if (streamType == ImiStreamType.COLOR) {
                if (bSupportUVC) {
                    if (!b_CameraOpened) {
                        return null;
                    }
                } else {
                    if (!b_DeviceOpened) {
                        return null;
                    }
                }
                if (!bSupportColorStream) {
                    //不支持Color双目模组
                    ImiLog.e("getSupportFrameMode:this Device is not support Color stream");
                    return null;
                }
            } else {
                if (!b_DeviceOpened) {
                    return null;
                }
            }
            // The list object is reused across calls rather than replaced.
            if (supFrameModes == null) {
                supFrameModes = new ArrayList<>();
            }
            supFrameModes.clear();
            if (streamType != ImiStreamType.COLOR || !bSupportUVC) {
                checkReturnStatus(imiGetSupportFrameMode(m_deviceHandle, SFM.get(streamType).toNative(),
                        supFrameModes));
                return supFrameModes;
            } else {
                // Camera modes are converted one by one; a camera pixel format outside the four
                // mapped ones becomes RGB24.
                ArrayList<ImiCameraFrameMode> frameMode_uvc = new ArrayList<>();
                nativeGetCameraSupportFrameModes(m_cameraHandle, frameMode_uvc);
                for (int i = 0; i < frameMode_uvc.size(); i++) {
                    supFrameModes.add(CameraFrameModeToFrameMode(frameMode_uvc.get(i)));
                }
                return supFrameModes;
            }
        }

        /**
         * Matches on pixel format and resolution only; frame rate is not compared, so a 640x480
         * mode at 15 fps passes when only 640x480 at 30 fps is listed. A null list counts as
         * invalid.
         */
        private boolean isFrameModeValid(ImiFrameMode mode, ArrayList<ImiFrameMode> supModes) {
            boolean isValid = false;
            if (supModes == null) {
                ImiLog.e(streamNames.get(streamType) + " supModes == null");
                return isValid;
            }
            for (int i = 0; i < supModes.size(); i++) {
                if (mode.getFormat() == supModes.get(i).getFormat()
                        && mode.getResolutionX() == supModes.get(i).getResolutionX()
                        && mode.getResolutionY() == supModes.get(i).getResolutionY()) {
                    isValid = true;
                    break;
                }
            }
            return isValid;
        }

        public boolean isMirror() {
            return b_StreamMirror;
        }

        public boolean isOpened() {
            return b_StreamOpened;
        }

        /**
         * Every stream defaults to 640x480 at 30 fps except FLOOD_IR, which defaults to 480x640;
         * the pixel format follows the stream kind.
         */
        private void resetFrameMode() {
            if (streamType == ImiStreamType.COLOR) {
                frameMode = new ImiFrameMode(ImiPixelFormat.IMI_PIXEL_FORMAT_IMAGE_RGB24, 640, 480, 30);
            } else if (streamType == ImiStreamType.DEPTH) {
                frameMode = new ImiFrameMode(ImiPixelFormat.IMI_PIXEL_FORMAT_DEP_16BIT, 640, 480, 30);
            } else if (streamType == ImiStreamType.IR) {
                frameMode = new ImiFrameMode(ImiPixelFormat.IMI_PIXEL_FORMAT_IR_16BIT, 640, 480, 30);
            } else if (streamType == ImiStreamType.DEPTH_SKELETON) {
                frameMode = new ImiFrameMode(ImiPixelFormat.IMI_PIXEL_FORMAT_DEP_16BIT, 640, 480, 30);
            } else if (streamType == ImiStreamType.USER_INDEX_SKELETON) {
                frameMode = new ImiFrameMode(ImiPixelFormat.IMI_PIXEL_FORMAT_DEP_16BIT, 640, 480, 30);
            } else if (streamType == ImiStreamType.SKELETON) {
                frameMode = new ImiFrameMode(ImiPixelFormat.IMI_PIXEL_FORMAT_DEP_16BIT, 640, 480, 30);
            } else if (streamType == ImiStreamType.DEPTH_IR) {
                frameMode = new ImiFrameMode(ImiPixelFormat.IMI_PIXEL_FORMAT_DEP_IR_16BIT, 640, 480, 30);
            } else if (streamType == ImiStreamType.FLOOD_IR) {
                frameMode = new ImiFrameMode(ImiPixelFormat.IMI_PIXEL_FORMAT_IR_16BIT, 480, 640, 30);
            }
        }

        /**
         * Before the device is open the mode is only stored and IMI_OK returned; it is checked and
         * sent to the hardware when open() later passes the stored mode back in.
         */
        public int setFrameMode(ImiFrameMode mode) {
            // For Color with both sides closed the mode is just stored. For Color on a UVC device
            // whose camera is open but whose device side is not, the next branch also just stores
            // it.
            if ((streamType == ImiStreamType.COLOR) && !b_DeviceOpened && !b_CameraOpened) {
                frameMode = mode;
                return IMI_OK.toNative();
            } else {
                if (!b_DeviceOpened) {
                    frameMode = mode;
                    return IMI_OK.toNative();
                }
                // A running stream can't change mode; the stream must be stopped first, and the
                // status records the reason.
                if (b_StreamOpened) {
                    m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_setFrameMode_stream_is_running,
                            IMI_NOT_PERMITTED.toNative());
                    ImiLog.w(streamNames.get(streamType) + " Stream is running, if setFrameMode please stop stream first");
                    return IMI_NOT_PERMITTED.toNative();
                }
                if (streamType == ImiStreamType.COLOR && !bSupportColorStream) {
                    ImiLog.e("setFrameMode:this Device is not support Color stream");
                    return IMI_NOT_SUPPORTED.toNative();
                }
                // Checked against the cached supported list; see isFrameModeValid for what counts
                // as a match.
                if (!isFrameModeValid(mode, supFrameModes)) {
                    m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_setFrameMode_mode_invalid,
                            IMI_INVALID_PARAM.toNative());
                    ImiLog.e("frameMode for " + streamNames.get(streamType) + " Stream is invalid");
                    return IMI_INVALID_PARAM.toNative();
                }
                // Device-served streams go through imiSetFrameMode with a trailing 0 argument; UVC
                // Color goes through the camera call below.
                if (streamType != ImiStreamType.COLOR || !bSupportUVC) {
                    int ret = imiSetFrameMode(m_deviceHandle, SFM.get(streamType).toNative(),
                            mode.getResolutionX(), mode.getResolutionY(),
                            mode.getFramerate(), mode.getFormat().toNative(), 0);
                    checkReturnStatus(ret);
                    // The cached mode changes only when the device accepted it, so a failed set
                    // leaves the previous mode for the next open.
                    if (ret == 0) {
                        frameMode = mode;
                    } else {
                        // Records a stream-specific failure: the open_* code while an open is in
                        // progress, the startStream_* code otherwise.
                        switch (streamType) {
                            case COLOR:
                                if (b_DeviceOpenning) {
                                    m_Status.setStatus(ImiStatus.IMI_STATUS_open_setFrameMode_Color_Failed, ret);
                                } else {
                                    m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_setFrameMode_Color_Failed, ret);
                                }
                                break;
                            case DEPTH:
                                if (b_DeviceOpenning) {
                                    m_Status.setStatus(ImiStatus.IMI_STATUS_open_setFrameMode_Depth_Failed, ret);
                                } else {
                                    m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_setFrameMode_Depth_Failed, ret);
                                }
                                break;
                            case IR:
                                if (b_DeviceOpenning) {
                                    m_Status.setStatus(ImiStatus.IMI_STATUS_open_setFrameMode_IR_Failed, ret);
                                } else {
                                    m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_setFrameMode_IR_Failed, ret);
                                }
                                break;
                            case DEPTH_SKELETON:
                                if (b_DeviceOpenning) {
                                    m_Status.setStatus(ImiStatus.IMI_STATUS_open_setFrameMode_DepthSK_Failed, ret);
                                } else {
                                    m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_setFrameMode_DepthSK_Failed, ret);
                                }
                                break;
                            case USER_INDEX_SKELETON:
                                if (b_DeviceOpenning) {
                                    m_Status.setStatus(ImiStatus.IMI_STATUS_open_setFrameMode_UserIndex_Failed, ret);
                                } else {
                                    m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_setFrameMode_UserIndex_Failed, ret);
                                }
                                break;
                            case SKELETON:
                                if (b_DeviceOpenning) {
                                    m_Status.setStatus(ImiStatus.IMI_STATUS_open_setFrameMode_Skeleton_Failed, ret);
                                } else {
                                    m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_setFrameMode_Skeleton_Failed, ret);
                                }
                                break;
                            case DEPTH_IR:
                                if (b_DeviceOpenning) {
                                    m_Status.setStatus(ImiStatus.IMI_STATUS_open_setFrameMode_Depth_IR_Failed, ret);
                                } else {
                                    m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_setFrameMode_Depth_IR_Failed, ret);
                                }
                                break;
                            case FLOOD_IR:
                                if (b_DeviceOpenning) {
                                    m_Status.setStatus(ImiStatus.IMI_STATUS_open_setFrameMode_FLOOD_IR_Failed, ret);
                                } else {
                                    m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_setFrameMode_FLOOD_IR_Failed, ret);
                                }
                                break;
                            default:
                                break;
                        }
                        ImiLog.e(streamNames.get(streamType) + " SetFrameMode failed ret = " + ret);
                    }
                    return ret;
                } else {
                    // The camera takes its own pixel-format enum, so the mode is converted first.
                    ImiCameraFrameMode cameraframeMode = FrameModeToCameraFrameMode(mode);
                    int ret = nativeSetCameraFrameMode(m_cameraHandle, cameraframeMode.getWidth(), cameraframeMode.getHeight(), cameraframeMode.getPixelFormat().toNative(),
                            cameraframeMode.getFps());
                    if (ret == 0) {
                        frameMode = mode;
                    } else {
                        ImiLog.e("set frameMode for " + streamNames.get(streamType) + " failed");
                        if (b_DeviceOpenning) {
                            m_Status.setStatus(ImiStatus.IMI_STATUS_open_setFrameMode_Color_Failed, ret);
                        } else {
                            m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_setFrameMode_Color_Failed, ret);
                        }
                    }
                    return ret;
                }
            }
        }

        /**
         * Reads one frame and wraps it in an ImiFrame whose pixel format comes from the cached
         * mode, not from the frame. When no frame comes back it sleeps 20 ms and returns null, so
         * a caller polling in a loop does not spin.
         */
        public ImiFrame readNextFrame(int timeoutMs) {
            if (streamType != ImiStreamType.COLOR || !bSupportUVC) {
                OutArg<ImiImageFrame> imageFrame = new OutArg<>();
                int result = imiReadNextFrame(streamHandle, imageFrame, timeoutMs);
                ImiFrame tmpImageFrame = null;
                ImiImageFrame tmpImiImageFrame = imageFrame.mData;
                if (result == 0 && tmpImiImageFrame != null) {
                    // The native frame type is turned back into a public stream value through FSM,
                    // so frame.getType() can be compared with ImiStreamType.toNative().
                    tmpImageFrame = new ImiFrame(FSM.get(ImiFrameType.fromNative(tmpImiImageFrame.getType())).toNative(),
                            frameMode.getFormat().toNative(),
                            tmpImiImageFrame.getFrameNum(),
                            tmpImiImageFrame.getFps(),
                            tmpImiImageFrame.getWidth(),
                            tmpImiImageFrame.getHeight(),
                            tmpImiImageFrame.getSize(),
                            tmpImiImageFrame.getTimeStamp(),
                            tmpImiImageFrame.getData(),
                            tmpImiImageFrame.getSkeletonData(),
                            tmpImiImageFrame.getRotationAngle(),
                            tmpImiImageFrame.getBitPerPixel(),
                            0);
                    // Logged only for the first frame after each open.
                    if (!b_GetFirstFrame) {
                        b_GetFirstFrame = true;
                        ImiLog.i("get first " + streamNames.get(streamType) + " frame");
                    }
                }
                if (tmpImageFrame == null) {
                    SystemClock.sleep(20);
                }
                return tmpImageFrame;
            } else {
                // UVC Color frames are tagged COLOR, carry no skeleton data and pass the camera's
                // picture mode as the picture type.
                OutArg<ImiCameraFrame> imageFrame = new OutArg<>();
                ImiFrame tmpImageFrame = null;
                int result = nativeReadNextFrame(m_cameraHandle, timeoutMs, imageFrame);
                ImiCameraFrame tmpImiImageFrame = imageFrame.mData;
                if (result == 0 && tmpImiImageFrame != null) {
                    tmpImageFrame = new ImiFrame(ImiStreamType.COLOR.toNative(),
                            frameMode.getFormat().toNative(),
                            tmpImiImageFrame.getFrameNum(),
                            tmpImiImageFrame.getFps(),
                            tmpImiImageFrame.getWidth(),
                            tmpImiImageFrame.getHeight(),
                            tmpImiImageFrame.getSize(),
                            tmpImiImageFrame.getTimeStamp(),
                            tmpImiImageFrame.getData(), null,
                            tmpImiImageFrame.getRotationAngle(), tmpImiImageFrame.getBitPerPixel(), tmpImiImageFrame.getPictureMode());
                    if (!b_GetFirstFrame) {
                        b_GetFirstFrame = true;
                        ImiLog.i("get first " + streamNames.get(streamType) + "(uvc) frame");
                    }
                }
                if (tmpImageFrame == null) {
                    SystemClock.sleep(20);
                }
                return tmpImageFrame;
            }
        }

        /**
         * Applies the cached mode, then opens the stream. On an IMI_A200 device it turns frame
         * sync on when this open completes a pair of Color and a device-side stream. Returns
         * IMI_OK at once if already open.
         */
        public int open() {
            if (b_StreamOpened) {
                ImiLog.w(streamNames.get(streamType) + " stream is already started");
                return IMI_OK.toNative();
            }
            if (streamType != ImiStreamType.COLOR || !bSupportUVC) {
                tmpDeviceTime = System.currentTimeMillis();
                // The set result is only logged and then overwritten by the open result, so a
                // rejected mode does not stop the stream from opening with whatever mode the
                // device holds.
                int ret = setFrameMode(frameMode);
                ImiLog.d(streamNames.get(streamType) + " setFrameMode = " + ret + ", use " + (System.currentTimeMillis() - tmpDeviceTime));
                tmpDeviceTime = System.currentTimeMillis();
                OutArg<Long> arg = new OutArg<Long>();
                ret = imiOpenStream(m_deviceHandle, SFM.get(streamType).toNative(), arg);
                checkReturnStatus(ret);
                if (ret == IMI_OK.toNative()) {
                    ImiLog.d(streamNames.get(streamType) + " Stream Started use " + (System.currentTimeMillis() - tmpDeviceTime));
                    streamHandle = arg.mData;
                    // Sync is switched on only when a device-side stream opens while Color is
                    // already open, so whichever of the two opens second triggers it; DEPTH_IR on
                    // a portrait device is exempt.
                    if (m_CurDeviceWrapper != null
                            && m_CurDeviceWrapper.getDeviceType() == ImiDeviceType.IMI_A200) {
                        if ((streamType == ImiStreamType.IR
                                || streamType == ImiStreamType.DEPTH
                                || streamType == ImiStreamType.DEPTH_SKELETON
                                || streamType == ImiStreamType.USER_INDEX_SKELETON
                                || streamType == ImiStreamType.SKELETON
                                || streamType == ImiStreamType.DEPTH_IR
                                || streamType == ImiStreamType.FLOOD_IR) && m_Streams.get(ImiStreamType.COLOR).isOpened()) {
                            if (streamType == ImiStreamType.DEPTH_IR && m_DeviceAttribute.isPortraitDevice()) {
                                ImiLog.d("portrait  deivce open depth_ir stream no need set sync");
                            } else {
                                syncFrames(true);
                            }
                        }
                    }
                    // Marked open only after a successful native open; a failed open leaves the
                    // handle at -1.
                    b_StreamOpened = true;
                } else {
                    // Records the stream-specific start failure, open_* while an open is in
                    // progress and startStream_* otherwise.
                    switch (streamType) {
                        case COLOR:
                            if (b_DeviceOpenning) {
                                m_Status.setStatus(ImiStatus.IMI_STATUS_open_start_Color_Stream_Failed, ret);
                            } else {
                                m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_Color_Failed, ret);
                            }
                            break;
                        case DEPTH:
                            if (b_DeviceOpenning) {
                                m_Status.setStatus(ImiStatus.IMI_STATUS_open_start_Depth_Stream_Failed, ret);
                            } else {
                                m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_Depth_Failed, ret);
                            }
                            break;
                        case IR:
                            if (b_DeviceOpenning) {
                                m_Status.setStatus(ImiStatus.IMI_STATUS_open_start_IR_Stream_Failed, ret);
                            } else {
                                m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_IR_Failed, ret);
                            }
                            break;
                        case DEPTH_SKELETON:
                            if (b_DeviceOpenning) {
                                m_Status.setStatus(ImiStatus.IMI_STATUS_open_start_DepthSK_Stream_Failed, ret);
                            } else {
                                m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_DepthSK_Failed, ret);
                            }
                            break;
                        case USER_INDEX_SKELETON:
                            if (b_DeviceOpenning) {
                                m_Status.setStatus(ImiStatus.IMI_STATUS_open_start_UserIndex_Stream_Failed, ret);
                            } else {
                                m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_UserIndex_Failed, ret);
                            }
                            break;
                        case SKELETON:
                            if (b_DeviceOpenning) {
                                m_Status.setStatus(ImiStatus.IMI_STATUS_open_start_Skeleton_Stream_Failed, ret);
                            } else {
                                m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_Skeleton_Failed, ret);
                            }
                            break;
                        case DEPTH_IR:
                            if (b_DeviceOpenning) {
                                m_Status.setStatus(ImiStatus.IMI_STATUS_open_start_Depth_IR_Stream_Failed, ret);
                            } else {
                                m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_Depth_IR_Failed, ret);
                            }
                            break;
                        case FLOOD_IR:
                            if (b_DeviceOpenning) {
                                m_Status.setStatus(ImiStatus.IMI_STATUS_open_start_FLOOD_IR_Stream_Failed, ret);
                            } else {
                                m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_FLOOD_IR_Failed, ret);
                            }
                            break;
                        default:
                            break;
                    }
                    ImiLog.e(streamNames.get(streamType) + " stream start failed ret = " + ret);
                }
                // Keeps the last open result for this stream.
                tmp_ErrorCode = ret;
                return ret;
            } else {
                // UVC Color path: the camera is started with the cached mode converted to camera
                // terms.
                tmpCameraTime = System.currentTimeMillis();
                int ret = setFrameMode(frameMode);
                ImiLog.d(streamNames.get(streamType) + " setFrameMode = " + ret + ", use " + (System.currentTimeMillis() - tmpCameraTime));
                tmpCameraTime = System.currentTimeMillis();
                ImiCameraFrameMode cameraframeMode = FrameModeToCameraFrameMode(frameMode);
                ret = nativeStartCameraStream(m_cameraHandle, cameraframeMode.getWidth(), cameraframeMode.getHeight(), cameraframeMode.getPixelFormat().toNative(), cameraframeMode.getFps());
                if (ret == IMI_OK.toNative()) {
                    ImiLog.d(streamNames.get(streamType) + " Stream Started use " + (System.currentTimeMillis() - tmpCameraTime));
                    // Color is marked open before the sync check below, which tests the
                    // device-side streams instead.
                    b_StreamOpened = true;
                    // Sync turns on here when any device-side stream is already open, again
                    // skipping DEPTH_IR on a portrait device.
                    if (m_CurDeviceWrapper != null
                            && m_CurDeviceWrapper.getDeviceType() == ImiDeviceType.IMI_A200) {
                        if ((m_Streams.get(ImiStreamType.DEPTH).isOpened()
                                || m_Streams.get(ImiStreamType.IR).isOpened()
                                || m_Streams.get(ImiStreamType.DEPTH_SKELETON).isOpened()
                                || m_Streams.get(ImiStreamType.USER_INDEX_SKELETON).isOpened()
                                || m_Streams.get(ImiStreamType.SKELETON).isOpened()
                                || m_Streams.get(ImiStreamType.DEPTH_IR).isOpened()
                                || m_Streams.get(ImiStreamType.FLOOD_IR).isOpened())) {
                            if (m_Streams.get(ImiStreamType.DEPTH_IR).isOpened() && m_DeviceAttribute.isPortraitDevice()) {
                                ImiLog.d("portrait  deivce open depth_ir stream no need set sync");
                            } else {
                                syncFrames(true);
                            }
                        }
                    }
                } else {
                    if (b_DeviceOpenning) {
                        m_Status.setStatus(ImiStatus.IMI_STATUS_open_start_UVC_Stream_Failed, ret);
                    } else {
                        m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_UVC_Failed, ret);
                    }
                    ImiLog.e(streamNames.get(streamType) + " stream start failed ret = " + ret);
                }
                tmp_ErrorCode = ret;
                return ret;
            }
        }

        /**
         * Returns IMI_OK when the stream is not open. On IMI_A200 frame sync is turned off before
         * the first stream of a Color pair closes, with the same portrait DEPTH_IR exemption as
         * open().
         */
        public int close() {
            if (!b_StreamOpened) {
                return IMI_OK.toNative();
            }
            if (streamType != ImiStreamType.COLOR || !bSupportUVC) {
                if (m_CurDeviceWrapper != null
                        && m_CurDeviceWrapper.getDeviceType() == ImiDeviceType.IMI_A200) {
                    //A200 rgb 特殊处理
                    if ((streamType == ImiStreamType.IR
                            || streamType == ImiStreamType.DEPTH
                            || streamType == ImiStreamType.DEPTH_SKELETON
                            || streamType == ImiStreamType.USER_INDEX_SKELETON
                            || streamType == ImiStreamType.SKELETON
                            || streamType == ImiStreamType.DEPTH_IR
                            || streamType == ImiStreamType.FLOOD_IR) && m_Streams.get(ImiStreamType.COLOR).isOpened()) {
                        if (streamType == ImiStreamType.DEPTH_IR && m_DeviceAttribute.isPortraitDevice()) {
                            ImiLog.d("portrait  deivce close depth_ir stream no need set sync");
                        } else {
                            syncFrames(false);
                        }
                    }
                }
                tmpDeviceTime = System.currentTimeMillis();
                int ret = imiCloseStream(streamHandle);
                checkReturnStatus(ret);
                // State is cleared only on success; a failed close leaves the stream marked open,
                // so a later close tries again.
                if (ret == IMI_OK.toNative()) {
                    ImiLog.d(streamNames.get(streamType) + " stream Stoped use " + (System.currentTimeMillis() - tmpDeviceTime));
                    streamHandle = -1;
                    b_StreamOpened = false;
                    b_GetFirstFrame = false;
                } else {
                    ImiLog.e(streamNames.get(streamType) + " stream stop failed ret = " + ret);
                }
                return ret;
            } else {
                //Color 处理
                if (m_CurDeviceWrapper != null
                        && m_CurDeviceWrapper.getDeviceType() == ImiDeviceType.IMI_A200) {
                    //A200 rgb 特殊处理
                    if ((m_Streams.get(ImiStreamType.DEPTH).isOpened()
                            || m_Streams.get(ImiStreamType.IR).isOpened()
                            || m_Streams.get(ImiStreamType.DEPTH_SKELETON).isOpened()
                            || m_Streams.get(ImiStreamType.USER_INDEX_SKELETON).isOpened()
                            || m_Streams.get(ImiStreamType.SKELETON).isOpened()
                            || m_Streams.get(ImiStreamType.DEPTH_IR).isOpened()
                            || m_Streams.get(ImiStreamType.FLOOD_IR).isOpened())) {
                        if (m_Streams.get(ImiStreamType.DEPTH_IR).isOpened() && m_DeviceAttribute.isPortraitDevice()) {
                            ImiLog.d("portrait  deivce close depth_ir stream no need set sync");
                        } else {
                            syncFrames(false);
                        }
                    }
                }
                tmpCameraTime = System.currentTimeMillis();
                // UVC Color stops through the camera handle; there is no stream handle to clear.
                int ret = nativeStopCameraStream(m_cameraHandle);
                if (ret == IMI_OK.toNative()) {
                    ImiLog.d(streamNames.get(streamType) + " stream Stoped use " + (System.currentTimeMillis() - tmpCameraTime));
                    b_StreamOpened = false;
                    b_GetFirstFrame = false;
                } else {
                    ImiLog.e(streamNames.get(streamType) + " stream stop failed ret = " + ret);
                }
                return ret;
            }
        }

        public void setMirror(boolean b_Mirror) {
            b_StreamMirror = b_Mirror;
        }
    }

    /**
     * Writes the USB file descriptor as decimal text, so descriptor 57 becomes the two characters
     * 57, into a fixed file in the configured data path or else the app files directory. Any old
     * file is deleted first so only the latest descriptor is kept; openCameraInTask calls this
     * just before the native camera open.
     */
    private void SetSonixFwFd(int fd) {
        ImiLog.d("set Sonix fd = " + fd);
        File dir = null;
        // A configured path is created if missing; a failure there is logged and the file is then
        // built against that directory anyway.
        if (ImiNect.getConfigureDataPath() != null) {
            try {
                dir = new File(ImiNect.getConfigureDataPath());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } catch (Exception e) {
                ImiLog.d("@@@@@ set Sonix fd file path error ");
                e.printStackTrace();
            }
        } else {
            dir = m_context.getFilesDir();
        }

        File file = new File(dir, "sonixfwfd.txt");
        try {
            if (file.exists()) {
                ImiLog.d("sonixfwfd.txt exsit and delete");
                file.delete();
            }

            if (file.createNewFile()) {
                ImiLog.d("create sonixfwfd.txt success");
                // Mode "rwd" writes content synchronously to storage; the seek goes to the length
                // of a just-created empty file, which is 0.
                RandomAccessFile raf = new RandomAccessFile(file, "rwd");
                raf.seek(file.length());
                raf.write(String.format(Locale.getDefault(), "%d", fd).getBytes());
                raf.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the depth-family bits that are set: DEPTH, DEPTH_SKELETON, USER_INDEX_SKELETON,
     * SKELETON, DEPTH_IR and FLOOD_IR. More than one is invalid: DEPTH|SKELETON = 0x22 counts 2
     * and is rejected, while COLOR|DEPTH = 0x03 counts 1 and passes.
     */
    private boolean isStreamFlagsInvalid(int streamFlags) {
        int count = 0;
        if (isFlagOn(streamFlags, ImiStreamType.DEPTH)) {
            count++;
        }
        if (isFlagOn(streamFlags, ImiStreamType.DEPTH_SKELETON)) {
            count++;
        }
        if (isFlagOn(streamFlags, ImiStreamType.USER_INDEX_SKELETON)) {
            count++;
        }
        if (isFlagOn(streamFlags, ImiStreamType.SKELETON)) {
            count++;
        }
        if (isFlagOn(streamFlags, ImiStreamType.DEPTH_IR)) {
            count++;
        }
        if (isFlagOn(streamFlags, ImiStreamType.FLOOD_IR)) {
            count++;
        }
        if (count > 1) {
            return true;
        }
        return false;
    }

    /**
     * 设备状态监听器, 通过 ImiDevice.addDeviceStateListener() 注册
     */
    public interface DeviceStateListener {
        void onDeviceStateChanged(String deviceID, ImiDeviceState state);
    }

    /**
     * Callers pass flags within 0..255, so the AND is never negative and > 0 means the bit is set.
     */
    private boolean isFlagOn(int flags, ImiStreamType type) {
        if ((flags & type.toNative()) > 0) {
            return true;
        }
        return false;
    }

    private boolean isFlagOff(int flags, ImiStreamType type) {
        if ((flags & type.toNative()) == 0) {
            return true;
        }
        return false;
    }

    /**
     * True when every stream whose bit is set is open; clear bits impose nothing, so flags of 0
     * give true. With 0x03, Depth open and Color closed, the Color clause fails and the result is
     * false.
     */
    private boolean isStreamOn(int streamFlags) {
        if ((isFlagOff(streamFlags, ImiStreamType.DEPTH) || (isFlagOn(streamFlags, ImiStreamType.DEPTH)
                && m_Streams.get(ImiStreamType.DEPTH).isOpened()))
                && (isFlagOff(streamFlags, ImiStreamType.COLOR) || (isFlagOn(streamFlags, ImiStreamType.COLOR)
                && m_Streams.get(ImiStreamType.COLOR).isOpened()))
                && (isFlagOff(streamFlags, ImiStreamType.IR) || (isFlagOn(streamFlags, ImiStreamType.IR)
                && m_Streams.get(ImiStreamType.IR).isOpened()))
                && (isFlagOff(streamFlags, ImiStreamType.DEPTH_SKELETON) || (isFlagOn(streamFlags,
                ImiStreamType.DEPTH_SKELETON) && m_Streams.get(ImiStreamType.DEPTH_SKELETON).isOpened()))
                && (isFlagOff(streamFlags, ImiStreamType.USER_INDEX_SKELETON) || (isFlagOn(streamFlags,
                ImiStreamType.USER_INDEX_SKELETON) && m_Streams.get(ImiStreamType.USER_INDEX_SKELETON)
                .isOpened()))
                && (isFlagOff(streamFlags, ImiStreamType.SKELETON) || (isFlagOn(streamFlags,
                ImiStreamType.SKELETON) && m_Streams.get(ImiStreamType.SKELETON).isOpened()))
                && (isFlagOff(streamFlags, ImiStreamType.DEPTH_IR) || (isFlagOn(streamFlags,
                ImiStreamType.DEPTH_IR) && m_Streams.get(ImiStreamType.DEPTH_IR).isOpened()))
                && (isFlagOff(streamFlags, ImiStreamType.FLOOD_IR) || (isFlagOn(streamFlags,
                ImiStreamType.FLOOD_IR) && m_Streams.get(ImiStreamType.FLOOD_IR).isOpened()))) {
            return true;
        }
        return false;
    }

    /**
     * True when every stream whose bit is set is closed; stopStream uses it both to skip work and
     * to judge the paired stop.
     */
    private boolean isStreamOff(int streamFlags) {
        if ((isFlagOff(streamFlags, ImiStreamType.DEPTH) || (isFlagOn(streamFlags, ImiStreamType.DEPTH)
                && !m_Streams.get(ImiStreamType.DEPTH).isOpened()))
                && (isFlagOff(streamFlags, ImiStreamType.COLOR) || (isFlagOn(streamFlags, ImiStreamType.COLOR)
                && !m_Streams.get(ImiStreamType.COLOR).isOpened()))
                && (isFlagOff(streamFlags, ImiStreamType.IR) || (isFlagOn(streamFlags, ImiStreamType.IR)
                && !m_Streams.get(ImiStreamType.IR).isOpened()))
                && (isFlagOff(streamFlags, ImiStreamType.DEPTH_SKELETON) || (isFlagOn(streamFlags,
                ImiStreamType.DEPTH_SKELETON) && !m_Streams.get(ImiStreamType.DEPTH_SKELETON).isOpened()))
                && (isFlagOff(streamFlags, ImiStreamType.USER_INDEX_SKELETON) || (isFlagOn(streamFlags,
                ImiStreamType.USER_INDEX_SKELETON) && !m_Streams.get(ImiStreamType.USER_INDEX_SKELETON)
                .isOpened()))
                && (isFlagOff(streamFlags, ImiStreamType.SKELETON) || (isFlagOn(streamFlags,
                ImiStreamType.SKELETON) && !m_Streams.get(ImiStreamType.SKELETON).isOpened()))
                && (isFlagOff(streamFlags, ImiStreamType.DEPTH_IR) || (isFlagOn(streamFlags,
                ImiStreamType.DEPTH_IR) && !m_Streams.get(ImiStreamType.DEPTH_IR).isOpened()))
                && (isFlagOff(streamFlags, ImiStreamType.FLOOD_IR) || (isFlagOn(streamFlags,
                ImiStreamType.FLOOD_IR) && !m_Streams.get(ImiStreamType.FLOOD_IR).isOpened()))) {
            return true;
        }
        return false;
    }

    {
        // Runs for each new instance and rebuilds the static status, maps and stream set, so after
        // destroy() set them to null the next getInstance() starts from fresh state. Each of the
        // eight stream kinds is registered here.
        m_Status = new ImiStatus();
        SFM = new HashMap<ImiStreamType, ImiFrameType>();
        FSM = new HashMap<ImiFrameType, ImiStreamType>();
        streamNames = new HashMap<ImiStreamType, String>();
        m_Streams = new HashMap<>();
        SFM.put(ImiStreamType.COLOR, ImiFrameType.COLOR);
        SFM.put(ImiStreamType.DEPTH, ImiFrameType.DEPTH);
        SFM.put(ImiStreamType.IR, ImiFrameType.IR);
        SFM.put(ImiStreamType.DEPTH_SKELETON, ImiFrameType.DEPTH_SKELETON);
        SFM.put(ImiStreamType.USER_INDEX_SKELETON, ImiFrameType.USER_INDEX_SKELETON);
        SFM.put(ImiStreamType.SKELETON, ImiFrameType.SKELETON);
        SFM.put(ImiStreamType.DEPTH_IR, ImiFrameType.DEPTH_IR);
        SFM.put(ImiStreamType.FLOOD_IR, ImiFrameType.FLOOD_IR);
        FSM.put(ImiFrameType.COLOR, ImiStreamType.COLOR);
        FSM.put(ImiFrameType.DEPTH, ImiStreamType.DEPTH);
        FSM.put(ImiFrameType.IR, ImiStreamType.IR);
        FSM.put(ImiFrameType.DEPTH_SKELETON, ImiStreamType.DEPTH_SKELETON);
        FSM.put(ImiFrameType.USER_INDEX_SKELETON, ImiStreamType.USER_INDEX_SKELETON);
        FSM.put(ImiFrameType.SKELETON, ImiStreamType.SKELETON);
        FSM.put(ImiFrameType.DEPTH_IR, ImiStreamType.DEPTH_IR);
        FSM.put(ImiFrameType.FLOOD_IR, ImiStreamType.FLOOD_IR);
        streamNames.put(ImiStreamType.COLOR, "Color");
        streamNames.put(ImiStreamType.DEPTH, "Depth");
        streamNames.put(ImiStreamType.IR, "IR");
        streamNames.put(ImiStreamType.DEPTH_SKELETON, "DepthSK");
        streamNames.put(ImiStreamType.USER_INDEX_SKELETON, "Uindex");
        streamNames.put(ImiStreamType.SKELETON, "Skeleton");
        streamNames.put(ImiStreamType.DEPTH_IR, "Depth_IR");
        streamNames.put(ImiStreamType.FLOOD_IR, "Flood_IR");
        m_Streams.put(ImiStreamType.COLOR, new ImiStream(ImiStreamType.COLOR));
        m_Streams.put(ImiStreamType.DEPTH, new ImiStream(ImiStreamType.DEPTH));
        m_Streams.put(ImiStreamType.IR, new ImiStream(ImiStreamType.IR));
        m_Streams.put(ImiStreamType.DEPTH_SKELETON, new ImiStream(ImiStreamType.DEPTH_SKELETON));
        m_Streams.put(ImiStreamType.USER_INDEX_SKELETON, new ImiStream(ImiStreamType.USER_INDEX_SKELETON));
        m_Streams.put(ImiStreamType.SKELETON, new ImiStream(ImiStreamType.SKELETON));
        m_Streams.put(ImiStreamType.DEPTH_IR, new ImiStream(ImiStreamType.DEPTH_IR));
        m_Streams.put(ImiStreamType.FLOOD_IR, new ImiStream(ImiStreamType.FLOOD_IR));
    }

    /**
     * File or network driver path. Returns true when it handled the request, with the outcome
     * reported to the listener, and false for any other driver type so the caller goes on with
     * USB. It opens the first listed device and starts streams synchronously on the caller's
     * thread.
     */
    private boolean open(int streamFlags, OpenDeviceListener listener) {
        ImiDeviceAttribute[] imiDeviceAttributes = null;
        if (m_driverInfo == null) {
            return false;
        }
        switch (m_driverInfo.getDriverType()) {
            case IMI_DRIVER_FILE:
            case IMI_DRIVER_NET:
                // These drivers refuse IR and DEPTH_IR and any request with more than one
                // depth-family bit.
                if (isFlagOn(streamFlags, ImiStreamType.IR)
                        || isFlagOn(streamFlags, ImiStreamType.DEPTH_IR)
                        || isStreamFlagsInvalid(streamFlags)) {
                    m_Status.setStatus(ImiStatus.IMI_STATUS_open_not_support_streams,
                            IMI_NOT_SUPPORTED.toNative());
                    listener.onOpenDeviceFailed("[" + IMI_NOT_SUPPORTED.toNative() + "] not support streams");
                    return true;
                }
                imiDeviceAttributes = getImiDeviceList();
                // Fails when the list is null or empty or when the first entry has an empty URI.
                if (imiDeviceAttributes == null || imiDeviceAttributes.length == 0
                        || TextUtils.isEmpty(imiDeviceAttributes[0].getUri())) {
                    m_Status.setStatus(ImiStatus.IMI_STATUS_open_no_device_found, IMI_NOT_FOUND.toNative());
                    listener.onOpenDeviceFailed("[" + IMI_NOT_FOUND.toNative() + "] no device found");
                    return true;
                }
                try {
                    // Set so that any stream failure during this open records an open_* status
                    // code.
                    b_DeviceOpenning = true;
                    int ret = openDevice(imiDeviceAttributes[0].getUri());
                    if (ret == IMI_OK.toNative()) {
                        m_DeviceAttribute = imiDeviceAttributes[0];
                        b_DeviceOpened = true;
                        ImiStream tmpstream;
                        // These calls fill each listed stream's supported-mode cache, which
                        // setFrameMode inside startStream checks against.
                        tmpstream = m_Streams.get(ImiStreamType.IR);
                        ArrayList<ImiFrameMode> ksupFrameModes = tmpstream.getSupportFrameMode();
                        tmpstream = m_Streams.get(ImiStreamType.DEPTH);
                        ksupFrameModes = tmpstream.getSupportFrameMode();
                        tmpstream = m_Streams.get(ImiStreamType.DEPTH_SKELETON);
                        ksupFrameModes = tmpstream.getSupportFrameMode();
                        tmpstream = m_Streams.get(ImiStreamType.USER_INDEX_SKELETON);
                        ksupFrameModes = tmpstream.getSupportFrameMode();
                        tmpstream = m_Streams.get(ImiStreamType.SKELETON);
                        ksupFrameModes = tmpstream.getSupportFrameMode();
                        tmpstream = m_Streams.get(ImiStreamType.DEPTH_IR);
                        ksupFrameModes = tmpstream.getSupportFrameMode();
                        tmpstream = m_Streams.get(ImiStreamType.COLOR);
                        ksupFrameModes = tmpstream.getSupportFrameMode();
                        // The open result is replaced by the start result, so success means both
                        // the device and every requested stream came up.
                        ret = startStream(streamFlags);
                    } else {
                        m_Status.setStatus(ImiStatus.IMI_STATUS_open_Device_openFailed, ret);
                    }
                    if (ret == IMI_OK.toNative()) {
                        m_Status.setStatus(ImiStatus.IMI_STATUS_NO_ERROR, 0);
                        listener.onOpenDeviceSuccess();
                    } else {
                        listener.onOpenDeviceFailed("[" + ret + "] open device failed");
                    }
                } catch (Exception e) {
                    // Any exception becomes a failure callback; the opening flag is cleared
                    // afterwards in both outcomes.
                    listener.onOpenDeviceFailed("open device catch Exception = " + e.getMessage());
                }
                b_DeviceOpenning = false;
                return true;
            default:
                break;
        }
        return false;
    }

    private ImiDeviceAttribute[] getImiDeviceList() {
        ImiDeviceAttribute[] imiDeviceAttributes = imiGetDeviceList();
        return imiDeviceAttributes;
    }

    /**
     * An empty URI returns IMI_INVALID_PARAM without a native call.
     */
    private int openDevice(@NonNull String uri) {
        int ret = -1;
        if (TextUtils.isEmpty(uri)) {
            return IMI_INVALID_PARAM.toNative();
        }
        ret = imiOpenDevice(uri, this, ImiDeviceFlags.IMI_DEVICE.toNative());
        checkReturnStatus(ret);
        return ret;
    }

    /**
     * USB path. With UVC, device permission is asked first; once granted, camera permission is
     * asked and the device opens in a task at once, while the camera opens in its own task when
     * its permission arrives. A two-count latch joins both, and awaitInTask reports the result.
     * Without UVC only the device is opened, and openDeviceInTask reports directly.
     */
    private void open(ImiDeviceWrapper deviceWrapper, final int streamFlags,
                      final OpenDeviceListener listener) {
        m_openlistener = listener;
        m_CurDeviceWrapper = deviceWrapper;
        if (bSupportUVC) {
            //支持UVC  Device 和 Camera 需要分别打开
            if (deviceWrapper.getImiDev() != null) {
                // Two counts: one from the device side, one from the camera side or its denial.
                m_openDeviceLatch = new CountDownLatch(2);
                tmpDeviceTime = System.currentTimeMillis();
                m_UsbHelper.requestDevice(ImiDeviceFlags.IMI_DEVICE, deviceWrapper.getImiDev(),
                        new ImiPermissionCallbacks() {
                            @Override
                            public void onDevicePermissionGranted(int fd, UsbDevice dev) {
                                // A second device grant records a status and returns, so the
                                // camera request and device open are started only once.
                                if (b_DevicePermissionGranted) {
                                    m_Status.setStatus(ImiStatus.IMI_STATUS_open_Device_already_PermissionGranted,
                                            IMI_NOT_IMPLEMENTED.toNative());
                                    ImiLog.w("Device is already PermissionGranted");
                                    return;
                                }
                                b_DevicePermissionGranted = true;
                                ImiLog.d("Device PermissionGranted use " + (System.currentTimeMillis() - tmpDeviceTime));
                                tmpDeviceTime = System.currentTimeMillis();
                                tmpCameraTime = tmpDeviceTime;
                                // Camera permission is requested before the device open task is
                                // launched, so both sides can proceed concurrently.
                                m_UsbHelper.requestDevice(ImiDeviceFlags.IMI_CAMERA, deviceWrapper.getUvcDev(),
                                        new ImiPermissionCallbacks() {

                                            @Override
                                            public void onDevicePermissionGranted(int fd,
                                                                                  UsbDevice dev) {
                                                // Unlike the device callback, a repeated camera
                                                // grant only records the status and still goes on to
                                                // open the camera.
                                                if (b_CameraPermissionGranted) {
                                                    m_Status.setStatus(ImiStatus.IMI_STATUS_open_Camera_already_PermissionGranted,
                                                            IMI_NOT_IMPLEMENTED.toNative());
                                                    ImiLog.w("Camera is already PermissionGranted");
                                                }
                                                b_CameraPermissionGranted = true;
                                                ImiLog.d("Camera PermissionGranted use " + (System.currentTimeMillis() - tmpCameraTime));
                                                tmpCameraTime = System.currentTimeMillis();
                                                openCameraInTask(ImiDevice.this, fd, dev, streamFlags);
                                            }

                                            @Override
                                            public void onDevicePermissionDenied() {
                                                // Camera denial counts down once; the device task
                                                // supplies the other count.
                                                m_Status.setStatus(ImiStatus.IMI_STATUS_open_Camera_PermissionDenied,
                                                        IMI_NOT_PERMITTED.toNative());
                                                ImiLog.w("Camera Permission denied");
                                                listener.onOpenDeviceFailed("[" + IMI_NOT_PERMITTED.toNative()
                                                        + "] Camera Permission denied");
                                                m_openDeviceLatch.countDown();
                                            }

                                        });
                                // The device opens in a pool task while the camera permission
                                // request is still pending.
                                openDeviceInTask(ImiDevice.this, fd, dev, streamFlags);
                            }

                            @Override
                            public void onDevicePermissionDenied() {
                                m_Status.setStatus(ImiStatus.IMI_STATUS_open_Device_PermissionDenied,
                                        IMI_NOT_PERMITTED.toNative());
                                ImiLog.w("Device Permission denied");
                                listener.onOpenDeviceFailed("[" + IMI_NOT_PERMITTED.toNative()
                                        + "] Device Permission denied");
                                // Denial of device permission counts both, since neither open task
                                // will run and the waiting task must not sit out its full timeout.
                                m_openDeviceLatch.countDown();
                                m_openDeviceLatch.countDown();
                            }
                        });
                // The wait starts right away in the background, so this method returns before the
                // open completes.
                awaitInTask(this, m_openDeviceLatch, streamFlags);
            }
        } else {
            //不支持UVC
            if (deviceWrapper.getImiDev() != null) {
                tmpDeviceTime = System.currentTimeMillis();
                m_UsbHelper.requestDevice(ImiDeviceFlags.IMI_DEVICE, deviceWrapper.getImiDev(),
                        new ImiPermissionCallbacks() {
                            @Override
                            public void onDevicePermissionGranted(int fd, UsbDevice dev) {
                                if (b_DevicePermissionGranted) {
                                    ImiLog.w("Device is already PermissionGranted");
                                    return;
                                }
                                b_DevicePermissionGranted = true;
                                ImiLog.d("Device PermissionGranted use " + (System.currentTimeMillis() - tmpDeviceTime));
                                tmpDeviceTime = System.currentTimeMillis();
                                openDeviceInTask(ImiDevice.this, fd, dev, streamFlags);
                            }

                            @Override
                            public void onDevicePermissionDenied() {
                                listener.onOpenDeviceFailed("[" + IMI_NOT_PERMITTED.toNative()
                                        + "] Device Permission denied");
                                // Non-UVC denial only reports and clears the opening flag; no
                                // status code is recorded on this path.
                                b_DeviceOpenning = false;
                            }
                        });
            }
        }
    }

    /**
     * Waits on a pool thread so the caller is not blocked, until both sides count down or 120
     * seconds pass. Success is judged from the open flags and stream states, not from whether the
     * wait timed out.
     */
    private void awaitInTask(final ImiDevice device, final CountDownLatch latch, final int streamFlags) {
        new ImiLoaderTask() {
            @Override
            protected int doTask() {
                ImiLog.d("ImiLoaderTask awaitInTask");
                try {
                    latch.await(120, TimeUnit.SECONDS);
                    b_DeviceOpenning = false;
                    // Success needs both sides open and every requested stream running.
                    if (b_DeviceOpened && b_CameraOpened && isStreamOn(streamFlags)) {
                        m_Status.setStatus(ImiStatus.IMI_STATUS_NO_ERROR, 0);
                        m_openlistener.onOpenDeviceSuccess();
                    } else {
                        // The codes are copied before close(), which resets both fields to -1.
                        int nDeviceErr = tmp_DeviceErrorCode;
                        int nCameraErr = tmp_CameraErrorCode;
                        ImiLog.e("awaitInTask OPEN failed");
                        // Undoes whatever part of the open succeeded.
                        device.close();
                        String keyreason = "open device failed";
                        // Reasons are tried in a fixed order across both codes: busy, invalid
                        // device, invalid mode, then the literal -9. For example a busy camera
                        // with an invalid-mode device reports device busy.
                        if (nCameraErr == IMI_DEVICE_BUSY.toNative()
                                || nDeviceErr == IMI_DEVICE_BUSY.toNative()) {
                            //被占用
                            keyreason = "device busy";
                        } else if (nCameraErr == IMI_INVALID_DEVICE.toNative()
                                || nDeviceErr == IMI_INVALID_DEVICE.toNative()) {
                            //UVC 失败
                            keyreason = "Device is not UVC-compliant";
                        } else if (nCameraErr == IMI_INVALID_MODE.toNative()
                                || nDeviceErr == IMI_INVALID_MODE.toNative()) {
                            //模式不支持
                            keyreason = "Mode not supported";
                        } else if ((nCameraErr == -9) || (nDeviceErr == -9)) {
                            //UVC 管道错误
                            keyreason = "UVC pipe error";
                        } else {
                            // With neither special code, the text names the side or sides that
                            // opened but carry a non-zero code.
                            if (b_CameraOpened && b_DeviceOpened &&
                                    (nCameraErr != 0 && nDeviceErr != 0)) {
                                keyreason = "start Camera+Device stream failed";
                            } else if (nCameraErr != 0 && b_CameraOpened) {
                                keyreason = "start Camera stream failed";
                            } else if (nDeviceErr != 0 && b_DeviceOpened) {
                                keyreason = "start Device stream failed";
                            }
                        }
                        // The camera's code is reported when non-zero, else the device's; when
                        // both codes are 0 no failure callback is made.
                        if (nCameraErr != 0) {
                            m_openlistener.onOpenDeviceFailed("[" + nCameraErr + "] " + keyreason);
                        } else if (nDeviceErr != 0) {
                            m_openlistener.onOpenDeviceFailed("[" + nDeviceErr + "] " + keyreason);
                        }
                    }
                } catch (InterruptedException e) {
                    // Interruption is only logged; the listener hears nothing.
                    ImiLog.e("awaitInTask OPEN failed catch " + e.toString());
                }
                return 0;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the device side in a pool task, caches stream modes, reads the serial number, starts
     * the requested device streams and then either counts down the open latch (UVC) or reports to
     * the listener itself (non-UVC).
     */
    private void openDeviceInTask(final ImiDevice device, final int fd, final UsbDevice dev,
                                  final int streamFlags) {
        new ImiLoaderTask() {
            @Override
            protected int doTask() {
                ImiLog.d("ImiLoaderTask openimidevice");
                int ret = -1;
                try {
                    // An IllegalStateException is reported at once, and because ret stays -1 the
                    // failure branch below then runs as well.
                    ret = device.openDevice(dev.getVendorId(), dev.getProductId(), fd,
                            dev.getDeviceName());
                } catch (IllegalStateException e) {
                    ImiLog.e("IllegalStateException open device");
                    m_openlistener.onOpenDeviceFailed("[-1] InTask open device catch Exception = "
                            + e.getMessage());
                }
                if (ret == 0) {
                    // If destroy() ran while the device was opening, the task returns here without
                    // a callback or latch countdown. destroy() also drops the status object.
                    if (!b_Instance) {
                        if (m_Status != null) {
                            m_Status.setStatus(ImiStatus.IMI_STATUS_open_ImiDevice_was_destroyed, IMI_NOT_IMPLEMENTED.toNative());
                        }
                        ImiLog.d("ImiDevice Instance was destroyed");
                        return ret;
                    }
                    ImiLog.d("Device Opened use " + (System.currentTimeMillis() - tmpDeviceTime));
                    // Marked open before the mode queries, since getSupportFrameMode and
                    // getCurrentFrameMode return early while the device side is closed.
                    b_DeviceOpened = true;
                    tmpDeviceTime = System.currentTimeMillis();
                    ImiStream tmpstream;
                    // Fills each device-side stream's supported-mode cache so later mode sets can
                    // be checked.
                    tmpstream = m_Streams.get(ImiStreamType.IR);
                    ArrayList<ImiFrameMode> ksupFrameModes = tmpstream.getSupportFrameMode();
                    tmpstream = m_Streams.get(ImiStreamType.DEPTH);
                    ksupFrameModes = tmpstream.getSupportFrameMode();
                    tmpstream = m_Streams.get(ImiStreamType.DEPTH_SKELETON);
                    ksupFrameModes = tmpstream.getSupportFrameMode();
                    tmpstream = m_Streams.get(ImiStreamType.USER_INDEX_SKELETON);
                    ksupFrameModes = tmpstream.getSupportFrameMode();
                    tmpstream = m_Streams.get(ImiStreamType.SKELETON);
                    ksupFrameModes = tmpstream.getSupportFrameMode();
                    tmpstream = m_Streams.get(ImiStreamType.DEPTH_IR);
                    ksupFrameModes = tmpstream.getSupportFrameMode();
                    tmpstream = m_Streams.get(ImiStreamType.FLOOD_IR);
                    ksupFrameModes = tmpstream.getSupportFrameMode();
                    //----------------------------------------------------------------------------------------
                    tmpstream = m_Streams.get(ImiStreamType.IR);
                    // Replaces each cached mode with what the device currently reports.
                    ImiFrameMode frameMode = tmpstream.getCurrentFrameMode();
                    tmpstream = m_Streams.get(ImiStreamType.DEPTH);
                    frameMode = tmpstream.getCurrentFrameMode();
                    tmpstream = m_Streams.get(ImiStreamType.DEPTH_SKELETON);
                    frameMode = tmpstream.getCurrentFrameMode();
                    tmpstream = m_Streams.get(ImiStreamType.USER_INDEX_SKELETON);
                    frameMode = tmpstream.getCurrentFrameMode();
                    tmpstream = m_Streams.get(ImiStreamType.SKELETON);
                    frameMode = tmpstream.getCurrentFrameMode();
                    tmpstream = m_Streams.get(ImiStreamType.DEPTH_IR);
                    frameMode = tmpstream.getCurrentFrameMode();
                    tmpstream = m_Streams.get(ImiStreamType.FLOOD_IR);
                    frameMode = tmpstream.getCurrentFrameMode();
                    //----------------------------------------------------------------------------------------
                    if (!bSupportUVC) {
                        tmpstream = m_Streams.get(ImiStreamType.COLOR);
                        ksupFrameModes = tmpstream.getSupportFrameMode();
                        frameMode = tmpstream.getCurrentFrameMode();
                    }
                    //----------------------------------------------------------------------------------------
                    // 属性1: 设备序列号
                    final Object serialNumberData = getProperty(IMI_PROPERTY_GENERAL_SERIAL_NUMBER);
                    // A failed serial read yields an empty string rather than null.
                    String serialNumber = serialNumberData != null ? (String) serialNumberData : "";
                    // The product id is narrowed to short for the attribute object.
                    m_DeviceAttribute = new ImiDeviceAttribute(dev.getVendorId(),
                            (short) dev.getProductId(),
                            dev.getDeviceId(),
                            serialNumber,
                            dev.getDeviceName());
                    //----------------------------------------------------------------------------------------
                    if (bSupportUVC) {
                        if (isFlagOn(streamFlags, ImiStreamType.IR)) {
                            ret = device.startStream(ImiStreamType.IR.toNative());
                        }
                        if (isFlagOn(streamFlags, ImiStreamType.DEPTH)) {
                            ret = device.startStream(ImiStreamType.DEPTH.toNative());
                        }
                        if (isFlagOn(streamFlags, ImiStreamType.DEPTH_SKELETON)) {
                            ret = device.startStream(ImiStreamType.DEPTH_SKELETON.toNative());
                        }
                        if (isFlagOn(streamFlags, ImiStreamType.USER_INDEX_SKELETON)) {
                            ret = device.startStream(ImiStreamType.USER_INDEX_SKELETON.toNative());
                        }
                        if (isFlagOn(streamFlags, ImiStreamType.SKELETON)) {
                            ret = device.startStream(ImiStreamType.SKELETON.toNative());
                        }
                        if (isFlagOn(streamFlags, ImiStreamType.DEPTH_IR)) {
                            ret = device.startStream(ImiStreamType.DEPTH_IR.toNative());
                        }
                        if (isFlagOn(streamFlags, ImiStreamType.FLOOD_IR)) {
                            ret = device.startStream(ImiStreamType.FLOOD_IR.toNative());
                        }
                    } else {
                        // Without UVC one call starts every requested stream, Color included.
                        ret = device.startStream(streamFlags);
                    }
                } else {
                    m_Status.setStatus(ImiStatus.IMI_STATUS_open_Device_openFailed, ret);
                    ImiLog.e("Device open failed ret = " + ret);
                }
                // Saved for awaitInTask's error reporting.
                tmp_DeviceErrorCode = ret;
                // With UVC the latch is counted down and awaitInTask reports; without UVC the
                // result is reported here.
                if (bSupportUVC) {
                    m_openDeviceLatch.countDown();
                } else {
                    b_DeviceOpenning = false;
                    // Success needs the device open and every requested stream running.
                    if (b_DeviceOpened && isStreamOn(streamFlags)) {
                        m_Status.setStatus(ImiStatus.IMI_STATUS_NO_ERROR, 0);
                        m_openlistener.onOpenDeviceSuccess();
                    } else {
                        int nDeviceErr = tmp_DeviceErrorCode;
                        ImiLog.e("OPEN failed");
                        // Undoes the partial open before reporting.
                        device.close();
                        String keyreason = "open device failed";
                        if (nDeviceErr == IMI_DEVICE_BUSY.toNative()) {
                            //被占用
                            keyreason = "device busy";
                        } else if (nDeviceErr == IMI_INVALID_DEVICE.toNative()) {
                            //UVC 失败
                            keyreason = "Device is not UVC-compliant";
                        } else if (nDeviceErr == IMI_INVALID_MODE.toNative()) {
                            //模式不支持
                            keyreason = "Mode not supported";
                        }
                        // The message is "[code]reason" with no space between them.
                        m_openlistener.onOpenDeviceFailed("[" + ret + "]" + keyreason);
                    }
                }
                return ret;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Passes this object to the native open together with the USB identifiers and the derived
     * file-system path.
     */
    private int openCamera(int vid, int pid, int fd, int busNum, int devAddr, String usbFs_name) {
        return nativeOpenCamera2(this, vid, pid, fd, busNum, devAddr, usbFs_name);
    }

    /**
     * Drops the last two path parts of the device name. For /dev/bus/usb/001/002 the split gives
     * "", dev, bus, usb, 001, 002; parts 0 to 3 are joined back into /dev/bus/usb. An empty name
     * or one with fewer than three parts returns null.
     */
    private String getUSBFSName(String devname) {
        String retstr = null;
        String[] devnameStrings = null;
        if (!TextUtils.isEmpty(devname)) {
            devnameStrings = devname.split("/");
        }
        if ((devnameStrings != null) && (devnameStrings.length > 2)) {
            StringBuilder udevName = new StringBuilder(devnameStrings[0]);
            for (int i = 1; i < devnameStrings.length - 2; i++) {
                udevName.append("/").append(devnameStrings[i]);
            }
            retstr = udevName.toString();
        }
        return retstr;
    }

    /**
     * Opens the camera side in a pool task, caches Color modes, starts Color if requested, records
     * its result and counts down the open latch.
     */
    private void openCameraInTask(final ImiDevice device, final int fd, final UsbDevice dev,
                                  final int streamFlags) {

        new ImiLoaderTask() {

            @Override
            protected int doTask() {

                int busNum = 0;
                int devAddr = 0;

                String[] devnameStrings = null;
                String devname = dev.getDeviceName();
                ImiLog.d("ImiLoaderTask openimicamera " + devname);
                if (!TextUtils.isEmpty(devname)) {
                    devnameStrings = devname.split("/");
                }

                // Bus and address are the last two path parts parsed as integers;
                // /dev/bus/usb/001/002 gives bus 1 and address 2.
                if (devnameStrings != null) {
                    busNum = Integer.parseInt(devnameStrings[devnameStrings.length - 2]);
                    devAddr = Integer.parseInt(devnameStrings[devnameStrings.length - 1]);
                }

                int ret = -1;
                try {
                    // The descriptor file is written before the native open so it exists when the
                    // camera opens.
                    SetSonixFwFd(fd);
                    ret = device.openCamera(dev.getVendorId(), dev.getProductId(), fd, busNum,
                            devAddr, getUSBFSName(devname));
                } catch (IllegalStateException e) {
                    ImiLog.e("IllegalStateException open camera");
                    m_openlistener.onOpenDeviceFailed("[-1] InTask open camera catch Exception = "
                            + e.getMessage());
                }

                if (ret == 0) {
                    ImiLog.d("Camera Opened use " + (System.currentTimeMillis() - tmpCameraTime));
                    tmpCameraTime = System.currentTimeMillis();
                    // Marked open before the Color mode queries, which return early while the
                    // camera is closed.
                    b_CameraOpened = true;
                    ImiStream tmpstream = m_Streams.get(ImiStreamType.COLOR);
                    ArrayList<ImiFrameMode> supFrameModes = tmpstream.getSupportFrameMode();
                    ImiFrameMode frameMode = tmpstream.getCurrentFrameMode();
                    // Color starts only if requested; otherwise ret keeps the camera open result
                    // of 0.
                    if (isFlagOn(streamFlags, ImiStreamType.COLOR)) {
                        ret = device.startStream(ImiStreamType.COLOR.toNative());
                    }
                } else {
                    m_Status.setStatus(ImiStatus.IMI_STATUS_open_Camera_openFailed, ret);
                    ImiLog.e("Camera open failed ret = " + ret);
                }
                // Saved for awaitInTask's error reporting, and the latch is counted down whatever
                // the result.
                tmp_CameraErrorCode = ret;
                m_openDeviceLatch.countDown();
                return ret;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pool task for the paired start: opens Color, stores its result, and counts down the start
     * latch even if an IllegalStateException was thrown.
     */
    private void startCameraStreamInTask(final ImiDevice device) {
        new ImiLoaderTask() {
            @Override
            protected int doTask() {
                ImiLog.d("ImiLoaderTask startColorStream");
                int ret = -1;
                try {
                    ret = m_Streams.get(ImiStreamType.COLOR).open();
                } catch (IllegalStateException e) {
                    ImiLog.e("IllegalStateException start Camera stream");
                }
                tmp_CameraErrorCode = ret;
                m_startStreamLatch.countDown();
                return ret;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pool task for the paired start on the device side. Only the first set bit among DEPTH,
     * DEPTH_SKELETON, USER_INDEX_SKELETON and SKELETON is opened, since startStream already
     * refused more than one; IR, DEPTH_IR and FLOOD_IR are opened independently.
     */
    private void startDeviceStreamInTask(final ImiDevice device, final int streamFlags) {
        new ImiLoaderTask() {
            @Override
            protected int doTask() {
                ImiLog.d("ImiLoaderTask startDeviceStream");
                int ret = -1;
                try {
                    if (isFlagOn(streamFlags, ImiStreamType.DEPTH)) {
                        ret = m_Streams.get(ImiStreamType.DEPTH).open();
                    } else if (isFlagOn(streamFlags, ImiStreamType.DEPTH_SKELETON)) {
                        ret = m_Streams.get(ImiStreamType.DEPTH_SKELETON).open();
                    } else if (isFlagOn(streamFlags, ImiStreamType.USER_INDEX_SKELETON)) {
                        ret = m_Streams.get(ImiStreamType.USER_INDEX_SKELETON).open();
                    } else if (isFlagOn(streamFlags, ImiStreamType.SKELETON)) {
                        ret = m_Streams.get(ImiStreamType.SKELETON).open();
                    }
                    if (isFlagOn(streamFlags, ImiStreamType.IR)) {
                        ret = m_Streams.get(ImiStreamType.IR).open();
                    }
                    if (isFlagOn(streamFlags, ImiStreamType.DEPTH_IR)) {
                        ret = m_Streams.get(ImiStreamType.DEPTH_IR).open();
                    }
                    if (isFlagOn(streamFlags, ImiStreamType.FLOOD_IR)) {
                        ret = m_Streams.get(ImiStreamType.FLOOD_IR).open();
                    }
                } catch (IllegalStateException e) {
                    ImiLog.e("IllegalStateException start Device stream");
                }
                // Only the last open result is kept, so an earlier failure can be masked by a
                // later success; startStream checks isStreamOn afterwards instead.
                tmp_DeviceErrorCode = ret;
                m_startStreamLatch.countDown();
                return ret;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pool task for the paired stop: closes Color and counts down the stop latch; its result is
     * not stored.
     */
    private void stopCameraStreamInTask(final ImiDevice device) {

        new ImiLoaderTask() {
            @Override
            protected int doTask() {
                ImiLog.d("ImiLoaderTask stopColorStream");
                int ret = -1;
                try {
                    ret = m_Streams.get(ImiStreamType.COLOR).close();
                } catch (IllegalStateException e) {
                    ImiLog.e("IllegalStateException stop Camera stream");
                }
                m_stopStreamLatch.countDown();
                return ret;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pool task for the paired stop on the device side: closes each flagged device stream; closing
     * one that is not open returns IMI_OK.
     */
    private void stopDeviceStreamInTask(final ImiDevice device, final int streamFlags) {
        new ImiLoaderTask() {
            @Override
            protected int doTask() {
                ImiLog.d("ImiLoaderTask stopDepthStream");
                int ret = -1;
                try {
                    if (isFlagOn(streamFlags, ImiStreamType.DEPTH)) {
                        ret = m_Streams.get(ImiStreamType.DEPTH).close();
                    }
                    if (isFlagOn(streamFlags, ImiStreamType.DEPTH_SKELETON)) {
                        ret = m_Streams.get(ImiStreamType.DEPTH_SKELETON).close();
                    }
                    if (isFlagOn(streamFlags, ImiStreamType.USER_INDEX_SKELETON)) {
                        ret = m_Streams.get(ImiStreamType.USER_INDEX_SKELETON).close();
                    }
                    if (isFlagOn(streamFlags, ImiStreamType.SKELETON)) {
                        ret = m_Streams.get(ImiStreamType.SKELETON).close();
                    }
                    if (isFlagOn(streamFlags, ImiStreamType.IR)) {
                        ret = m_Streams.get(ImiStreamType.IR).close();
                    }
                    if (isFlagOn(streamFlags, ImiStreamType.DEPTH_IR)) {
                        ret = m_Streams.get(ImiStreamType.DEPTH_IR).close();
                    }
                    if (isFlagOn(streamFlags, ImiStreamType.FLOOD_IR)) {
                        ret = m_Streams.get(ImiStreamType.FLOOD_IR).close();
                    }
                } catch (IllegalStateException e) {
                    ImiLog.e("IllegalStateException stop Device stream");
                }
                // Counted down even after an exception so stopStream's wait ends.
                m_stopStreamLatch.countDown();
                return ret;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * 默认为打开. 是否允许设置深度与彩色帧的时间同步.
     *
     * @param value
     * @return
     */
    public int setFramesSync(boolean value) {
        // Only stores the switch; it takes effect at the next syncFrames call and never calls
        // native code itself.
        b_EnableFramesSync = value;
        return 0;
    }

    /**
     * Turns native frame sync on or off, locked on this object. It returns 0 without a native call
     * when already in the requested state or while another call is running. Turning on is refused
     * with IMI_NOT_PERMITTED while the user switch is off.
     */
    private int syncFrames(boolean b_On) {
        synchronized (this) {
            if (b_SyncFramesExecuting || (b_SyncFramesOn == b_On)) {
                return 0;
            }
            // The refusal applies only when sync is currently off, so turning it off is still
            // allowed with the switch disabled.
            if (!b_EnableFramesSync && !b_SyncFramesOn) {
                ImiLog.d("FramesSync is Off");
                return IMI_NOT_PERMITTED.toNative();
            }
            // The guard is cleared only after the native call returns.
            b_SyncFramesExecuting = true;
            int ret = nativeSetFramesSync(m_cameraHandle, b_On);
            if (ret != 0) {
                if (b_DeviceOpenning) {
                    m_Status.setStatus(ImiStatus.IMI_STATUS_open_SyncFrames_Failed, ret);
                } else {
                    m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_SyncFrames_Failed, ret);
                }
            }
            ImiLog.d("syncFrames " + b_On + " ret = " + ret);
            // The requested state is recorded even if the native call failed, so a retry with the
            // same value is skipped.
            b_SyncFramesOn = b_On;
            b_SyncFramesExecuting = false;
            return ret;
        }
    }

    /**
     * 立即清理曝光区域及 恢复自动曝光。
     * 入参：无
     * <p>
     * 返回值：IMI_OK:0  设置成功
     * 非0 :  错误码
     *
     * @return
     */
    public int clearExposureArea() {
        // Applies only to an IMI_A200 device with Color open; otherwise it returns -1 without a
        // native call.
        int ret = -1;
        if(m_CurDeviceWrapper != null
                && m_CurDeviceWrapper.getDeviceType() == ImiDeviceType.IMI_A200
                && m_Streams.get(ImiStreamType.COLOR).isOpened()) {
            ret = nativeClearExposureArea(m_cameraHandle);
        }
        ImiLog.d("ClearExposureArea  ret = " + ret);
        return ret;
    }

    /**
     * 设置曝光区域为自定义区域。（需要 已打开Color流及A200设备后才进行设置）
     * 入参：左，上 ，右， 下
     * <p>
     * 返回值：IMI_OK:0  设置成功
     * 非0 :  错误码
     *
     * @return
     */
    public int setExposureArea(int left,int top,int right,int bottom) {
        // Same preconditions as clearExposureArea; the four edges go to native code as given, with
        // no range check here.
        int ret = -1;
        if(m_CurDeviceWrapper != null
                && m_CurDeviceWrapper.getDeviceType() == ImiDeviceType.IMI_A200
                && m_Streams.get(ImiStreamType.COLOR).isOpened()) {
            ret = nativeSetExposureArea(m_cameraHandle, left, top, right, bottom);
        }
        ImiLog.d("SetExposureArea  ret = " + ret);
        return ret;
    }

    /**
     * Returns the internal array itself, so a caller that changes it changes what later calls
     * return.
     */
    public int[] getSupportedExposureAbsoluteTimes() {
        return EXP_TIMES;
    }

    private ImiDevice() {
    }

    /**
     * Returns null until ImiNect is initialized. The first successful call copies the driver info
     * and creates the instance; later calls return the same object until destroy().
     */
    public static ImiDevice getInstance() {
        if (!ImiNect.isInitialized()) {
            ImiLog.e("ImiNect not Initialized !!!");
            return null;
        }

        if (m_Device == null) {
            m_driverInfo = ImiNect.get_DriverInfo();
            m_Device = new ImiDevice();
            b_Instance = true;
        }
        return m_Device;
    }

    /**
     * 销毁单例，释放资源. 退出activity前调用该方法
     */
    public static void destroy() {
        // Clears and releases the shared maps, stream set and status, then drops the instance. A
        // later getInstance() builds a new object whose initializer recreates them.
        if (!b_Instance) {
            return;
        }
        if (SFM != null) {
            SFM.clear();
            SFM = null;
        }
        if (FSM != null) {
            FSM.clear();
            FSM = null;
        }
        if (streamNames != null) {
            streamNames.clear();
            streamNames = null;
        }
        if (m_Streams != null) {
            m_Streams.clear();
            m_Streams = null;
        }
        // The driver info is dropped as well, so the next instance copies it afresh from ImiNect.
        m_driverInfo = null;
        m_Device = null;
        b_Instance = false;
        m_Status = null;
    }

    /**
     * Runs on every open(): copies config assets, then replaces the USB permission helper unless
     * the device is open, whose connection and state listeners the helper holds.
     */
    private void setContext(Context context) {
        m_context = context;
        pushConfig(m_context);
        // An open device keeps its existing helper, and with it the USB connection and registered
        // listeners.
        if (m_UsbHelper != null && b_DeviceOpened) {
            return;
        }
        if (m_UsbHelper != null) {
            // The helper is closed only when no open is in progress; it is destroyed either way.
            if (!b_DeviceOpenning) {
                m_UsbHelper.close();
            }
            m_UsbHelper.destroy();
            m_UsbHelper = null;
        }
        m_UsbHelper = new ImiUsbPermissionHelper(m_context);
    }

    /**
     * 切换默认彩色图和双目原始图, Camera打开后才支持
     *
     * @param getRGB2Gray true 双目原始图  false 默认图像
     * @return
     */
    public int setRGB2Gray(boolean getRGB2Gray) {
        // Needs the camera side open; otherwise IMI_NOT_OPEN without a native call.
        if (!b_CameraOpened) {
            return IMI_NOT_OPEN.toNative();
        }
        int ret = nativeSetRGB2Gray(m_cameraHandle, getRGB2Gray);
        checkReturnStatus(ret);
        return ret;
    }

    /**
     * Needs the device side open; otherwise IMI_NOT_OPEN.
     */
    public int setOutput8BitIrData(boolean isOutput8BitIr) {
        if(!b_DeviceOpened) {
            return IMI_NOT_OPEN.toNative();
        }

        int ret = NativeMethods.imiSetOutput8BitIrData(m_deviceHandle, isOutput8BitIr);
        checkReturnStatus(ret);
        return ret;
    }

    /**
     * Returns false when no helper exists, which is before the first open and after close().
     */
    public boolean addDeviceStateListener(DeviceStateListener listener) {
        if (m_UsbHelper != null) {
            return m_UsbHelper.addDeviceListener(listener);
        } else {
            return false;
        }
    }

    /**
     * Returns false when no helper exists.
     */
    public boolean removeDeviceStateListener(DeviceStateListener listener) {
        if (m_UsbHelper != null) {
            return m_UsbHelper.removeDeviceListener(listener);
        }
        return false;
    }

    public boolean isOpenning() {
        return b_DeviceOpenning;
    }

    /**********************
     * 设备相关
     **********************/

    /**
     * 打开设备
     *
     * @param context
     *            ：上下文
     * @param streamFlags
     *            ：$ImiStreamType
     * @param listener
     *            : 打开设备的监听器，使用多流打开时，onOpenDeviceSuccess被调用是在所有流打开之后
     */
    public void open(Context context, int streamFlags, OpenDeviceListener listener) {
        // A null context records a status and still tells the listener; a null listener, checked
        // next, only records a status.
        if (context == null) {
            m_Status.setStatus(ImiStatus.IMI_STATUS_open_context_is_null, IMI_INVALID_PARAM.toNative());
            listener.onOpenDeviceFailed("[" + IMI_INVALID_PARAM.toNative() + "] context can not be null");
            return;
        }
        if (listener == null) {
            m_Status.setStatus(ImiStatus.IMI_STATUS_open_listener_is_null, IMI_INVALID_PARAM.toNative());
            return;
        }
        // Rejects values outside 0..255; 0 passes here.
        if (streamFlags < MIN_STREAM_FLAGS || streamFlags > MAX_STREAM_FLAGS) {
            m_Status.setStatus(ImiStatus.IMI_STATUS_open_streamFlags_invalid, IMI_INVALID_PARAM.toNative());
            listener.onOpenDeviceFailed("[" + IMI_INVALID_PARAM.toNative() + "] streamFlags is invalid");
            return;
        }
        // A second open while one is running records a status and returns without calling the
        // listener.
        if (b_DeviceOpenning) {
            m_Status.setStatus(ImiStatus.IMI_STATUS_open_is_opening, IMI_NOT_IMPLEMENTED.toNative());
            ImiLog.w("Device is opening !");
            return;
        }
        // Copies config assets and prepares the USB helper before any open path runs.
        setContext(context);
        // 文件或网络驱动方式打开
        if (open(streamFlags, listener)) {
            // The file or network path has already reported to the listener.
            return;
        }
        // USB方式打开
        ImiDeviceWrapper deviceWrapper = m_UsbHelper.checkDevice();
        // With no USB device found the listener is told and nothing else changes.
        if (deviceWrapper == null) {
            // no device found
            m_Status.setStatus(ImiStatus.IMI_STATUS_open_no_device_found, IMI_NOT_FOUND.toNative());
            listener.onOpenDeviceFailed("[" + IMI_NOT_FOUND.toNative() + "] no device found");
            return;
        } else {
            //是否支持UVC 模式
            if(deviceWrapper.getUvcDev() != null) {
                Log.d("JAVAAPI", "support UVC");
                // Set once a UVC camera is seen and kept until close() resets it.
                bSupportUVC = true ;
            }
        }
        //规则判断
        if(!bSupportUVC) {
            // A non-UVC IMI_A100S_PLUS has no Color stream: the flag is cleared and a Color
            // request is refused.
            if (deviceWrapper.getDeviceType() == ImiDeviceType.IMI_A100S_PLUS) {
                //不支持Color双目模组
                bSupportColorStream = false;
                if(isFlagOn(streamFlags, ImiStreamType.COLOR)) {
                    m_Status.setStatus(ImiStatus.IMI_STATUS_open_not_support_Color, IMI_NOT_SUPPORTED.toNative());
                    listener.onOpenDeviceFailed("[" + IMI_NOT_SUPPORTED.toNative() + "] this Device is not support Color Stream");
                    ImiLog.w("this Device is not support Color Stream");
                    return;
                }
            }
            // Any other non-UVC type except IMI_A200 refuses Color with IR; COLOR|IR = 0x05 is
            // rejected here.
            if(deviceWrapper.getDeviceType() != ImiDeviceType.IMI_A200) {
                //非A200 非UVC
                if(isFlagOn(streamFlags, ImiStreamType.COLOR)
                        && isFlagOn(streamFlags, ImiStreamType.IR)) {

                    m_Status.setStatus(ImiStatus.IMI_STATUS_open_not_support_Color_IR_together, IMI_NOT_SUPPORTED.toNative());
                    listener.onOpenDeviceFailed("[" + IMI_NOT_SUPPORTED.toNative() + "] this Device is not support Color and IR together");
                    ImiLog.w("this Device is not support Color and IR together");
                    return;
                }
            }
        }
        //规则判断
        if(deviceWrapper.getDeviceType() == ImiDeviceType.IMI_A200) {
            // IMI_A200 refuses Depth with IR (0x06) and Depth with FLOOD_IR (0x82); both record
            // the same Depth+IR status code.
            if(isFlagOn(streamFlags, ImiStreamType.DEPTH)
                    && isFlagOn(streamFlags, ImiStreamType.IR)) {
                m_Status.setStatus(ImiStatus.IMI_STATUS_open_not_support_Depth_IR_together, IMI_NOT_SUPPORTED.toNative());
                listener.onOpenDeviceFailed("[" + IMI_NOT_SUPPORTED.toNative() + "] this Device is not support Depth and IR together");
                ImiLog.w("this Device is not support Depth and IR together");
                return;
            }
            if(isFlagOn(streamFlags, ImiStreamType.DEPTH)
                    && isFlagOn(streamFlags, ImiStreamType.FLOOD_IR)) {
                m_Status.setStatus(ImiStatus.IMI_STATUS_open_not_support_Depth_IR_together, IMI_NOT_SUPPORTED.toNative());
                listener.onOpenDeviceFailed("[" + IMI_NOT_SUPPORTED.toNative() + "] this Device is not support Depth and Flood_IR together");
                ImiLog.w("this Device is not support Depth and Flood_IR together");
                return;
            }
        }

        // More than one depth-family bit, such as DEPTH|DEPTH_IR = 0x42, is refused for every
        // device type.
        if (isStreamFlagsInvalid(streamFlags)) {
            m_Status.setStatus(ImiStatus.IMI_STATUS_open_not_support_Depth_5_together, IMI_NOT_SUPPORTED.toNative());
            listener.onOpenDeviceFailed("[" + IMI_NOT_SUPPORTED.toNative() + "] this Device is not support Depth/DepthSK/UIndex/Skeleton/Depth_IR together");
            ImiLog.w("this Device is not support Depth/DepthSK/UIndex/Skeleton/Depth_IR together");
            return;
        }
        // Already open, counting the camera only with UVC: success is reported with a was_opened
        // status, and the requested flags are not applied.
        if(b_DeviceOpened && (bSupportUVC && b_CameraOpened || !bSupportUVC)) {
            m_Status.setStatus(ImiStatus.IMI_STATUS_open_was_opened, IMI_NOT_IMPLEMENTED.toNative());
            // 已经Open过
            listener.onOpenDeviceSuccess();
            ImiLog.w("Device is already opened");
            return;
        }
        // Clears the permission guards so the new request's callbacks are accepted.
        b_DeviceOpenning = true;
        b_DevicePermissionGranted = false;
        b_CameraPermissionGranted = false;
        open(deviceWrapper, streamFlags, listener);
    }

    /**
     * Calls native code only with a positive descriptor and a non-empty name; otherwise returns
     * -1.
     */
    private int openDevice(int vid, int pid, int fd, String deviceName_uri) {
        int ret = -1;
        if (fd > 0 && !TextUtils.isEmpty(deviceName_uri)) {
            ret = imiOpenDevice2(vid, pid, fd, deviceName_uri, this,
                    ImiDeviceFlags.IMI_DEVICE.toNative());
            checkReturnStatus(ret);
        }
        return ret;

    }

    /**
     * 关闭设备 当调用了close()后，需要重新open()后才能进行后续查询、读取操作
     *
     * @return 0 表示关闭成功
     */
    public int close() {
        // A close already in progress returns IMI_NOT_PERMITTED.
        if(b_DeviceClosing) {
            ImiLog.w("Device is closing !");
            return IMI_NOT_PERMITTED.toNative();
        }
        // With nothing open the helper is still torn down, and IMI_NOT_OPEN is returned.
        if(!b_DeviceOpened && (bSupportUVC && !b_CameraOpened || !bSupportUVC)) {
            if (m_UsbHelper != null) {
                if (!b_DeviceOpenning) {
                    m_UsbHelper.close();
                }
                m_UsbHelper.destroy();
                m_UsbHelper = null;
            }
            return IMI_NOT_OPEN.toNative();
        }
        b_DeviceClosing = true;
        long tmptime = System.currentTimeMillis();
        // Stops every stream first, passing all eight bits, so each stream is closed while its
        // handle is still valid.
        stopStream(MAX_STREAM_FLAGS);
        ImiLog.d("stopStream all use " + (System.currentTimeMillis() - tmptime));
        int ret = -1;

        // The device result is logged, and the camera result below overwrites it.
        if(b_DeviceOpened) {
            tmpDeviceTime = System.currentTimeMillis();
            ret = imiCloseDevice(m_deviceHandle);
            checkReturnStatus(ret);
            if (ret == ImiErrorCode.IMI_OK.toNative()) {
                ImiLog.d("Device Closed use " + (System.currentTimeMillis() - tmpDeviceTime));
            } else {
                ImiLog.e("Device Close failed ret = " + ret);
            }
        }

        // The camera side is closed only if it was opened.
        if(b_CameraOpened) {
            tmpCameraTime = System.currentTimeMillis();
            ret = nativeCloseCamera(m_cameraHandle);
            if (ret == 0) {
                ImiLog.d("Camera Closed use " + (System.currentTimeMillis() - tmpCameraTime));
            } else {
                ImiLog.e("Camera Close failed ret = " + ret);
            }
        }
        // Drops the context and helper so the next open() sets them up again.
        m_context = null;
        if (m_UsbHelper != null) {
            if (!b_DeviceOpenning) {
                m_UsbHelper.close();
            }
            m_UsbHelper.destroy();
            m_UsbHelper = null;
        }
        // Restores every per-open setting, including UVC support and sync state, to its initial
        // value.
        m_CurDeviceWrapper = null;
        bSupportColorStream = true;
        b_EnableFramesSync = true;
        b_SyncFramesOn = false;
        b_SyncFramesExecuting = false;
        m_CameraAEMode = 0;
        tmp_CameraErrorCode = -1;
        tmp_DeviceErrorCode = -1;
        m_DeviceAttribute = null;
        m_deviceHandle = -1;
        b_DeviceOpened = false;
        m_cameraHandle = -1;
        b_CameraOpened = false;
        bSupportUVC = false;
        // Each stream returns to its default mode and cleared caches.
        for (ImiStream mStream : m_Streams.values()) {
            mStream.reset();
        }
        m_openDeviceLatch = null;
        m_startStreamLatch = null;
        m_stopStreamLatch = null;
        b_DeviceClosing = false;
        ImiLog.d("close end");
        // Returns 0 once past the guards, whatever the native close calls returned.
        return 0;
    }

    public ImiStatus getRuntimeStatus() {
        return m_Status;
    }

    public ImiDeviceAttribute getAttribute() {
        return m_DeviceAttribute;
    }

    /**********************
     * 拍照录像
     **********************/
    /**
     * 将DEPTH/IR/Color/UserIndex/Flood_IR 帧保存为图片
     *
     * @param frame
     *            :
     * @return 保存结果
     */
    public int saveFrameToPicture(ImiFrame frame) {
        // Maps the frame's stream type to a picture type 0 to 4. Depth, user-index and IR-like
        // frames are first converted to RGB888 with Utils; Color data goes as is. Any other type
        // returns IMI_NOT_SUPPORTED.
        int type = 0;
        ByteBuffer data = frame.getData();

        if (frame.getType() == ImiStreamType.DEPTH.toNative()) {
            type = 0;
            data = Utils.depth2RGB888(frame, true, false);
        } else if (frame.getType() == ImiStreamType.IR.toNative()) {
            type = 1;
            data = Utils.ir2RGB888(frame, false);
        } else if (frame.getType() == ImiStreamType.COLOR.toNative()) {
            type = 2;
        } else if (frame.getType() == ImiStreamType.USER_INDEX_SKELETON.toNative()) {
            type = 3;
            data = Utils.depth2RGB888(frame, true, true);
        } else if (frame.getType() == ImiStreamType.FLOOD_IR.toNative()) {
            type = 4;
            data = Utils.ir2RGB888(frame, false);
        } else {
            return IMI_NOT_SUPPORTED.toNative();
        }
        // Dimensions come from the frame itself, not from the stream's cached mode.
        int ret = imiSavePicture(type, data, frame.getWidth(), frame.getHeight());
        ImiLog.d("save " + streamNames.get(ImiStreamType.fromNative(frame.getType())) + " frame to picture file = " + ret);
        return ret;
    }

    /**
     * 将DEPTH/IR/Color/UserIndex 原始数据保存为raw文件
     *
     * @param frame
     *            :
     * @return 保存结果
     */
    public int saveFrameToRaw(ImiFrame frame) {
        // Maps the stream type to raw type 0 to 3 and passes the untouched buffer with its size;
        // FLOOD_IR and skeleton-only frames return IMI_NOT_SUPPORTED.
        int type = 0;

        if (frame.getType() == ImiStreamType.DEPTH.toNative()) {
            type = 0;
        } else if (frame.getType() == ImiStreamType.IR.toNative()) {
            type = 1;
        } else if (frame.getType() == ImiStreamType.COLOR.toNative()) {
            type = 2;
        } else if (frame.getType() == ImiStreamType.USER_INDEX_SKELETON.toNative()) {
            type = 3;
        } else {
            return IMI_NOT_SUPPORTED.toNative();
        }
        int ret = imiSaveRawData(type, frame.getData(), frame.getWidth(), frame.getHeight(),
                frame.getSize());
        ImiLog.d("save " + streamNames.get(ImiStreamType.fromNative(frame.getType())) + " frame to raw file = " + ret);
        return ret;
    }

    /**********************
     * 获取相关
     **********************/
    /**
     * 获取指定流支持的帧模式
     *
     * @param streamType
     * @return
     */
    public ArrayList<ImiFrameMode> getSupportFrameMode(ImiStreamType streamType) {
        // Returns the stream's own cached list object, or null while its side is closed.
        return m_Streams.get(streamType).getSupportFrameMode();
    }

    /**
     * 获取当前流的分辨率信息,如Color/Depth/IR/DepthSK/UserIndexSK/Skeleton
     * <p>
     * <p>
     *
     * @param streamType
     * @return
     */
    public ImiFrameMode getCurrentFrameMode(ImiStreamType streamType) {
        // Returns the cached mode while the serving side is closed, and a device-reported mode
        // otherwise.
        return m_Streams.get(streamType).getCurrentFrameMode();
    }

    /**
     * 获取版本信息：包括SDK、FW、HW版本
     * <p>
     *
     * @return
     */
    public ImiVersions getVersions() {
        // Returns null while the device is closed or still opening.
        if(!b_DeviceOpened || b_DeviceOpenning) {
            return null;
        }
        ImiVersions imiVersions = new ImiVersions();
        checkReturnStatus(imiGetVersion(m_deviceHandle, imiVersions));
        ImiLog.i(String.format(Locale.getDefault(),
                "SN(%s)vid(0x%04x)pid(0x%04x)sdk(%d.%d.%d)hw(%d.%d.%d)fw(%d.%d.%d)ufw(%s)bfw(%s)",
                m_DeviceAttribute.getSerialNumber(),
                m_DeviceAttribute.getVendorId(), m_DeviceAttribute.getProductId(),
                imiVersions.getSdkMajor(), imiVersions.getSdkMinor(), imiVersions.getSdkRevision(),
                imiVersions.getHwHardware(), imiVersions.getHwChip(), imiVersions.getHwApHardware(),
                imiVersions.getFwMajor(), imiVersions.getFwMinor(), imiVersions.getFwRevision(),
                imiVersions.getUvcColorVersion(), imiVersions.getBridgeFwVersion()));
        return imiVersions;
    }

    public long getDeviceHandle() {
        // Returns 0 rather than -1 while closed.
        return b_DeviceOpened ? m_deviceHandle : 0;

    }

    public long getStreamHandle(ImiStreamType type) {
        if (!b_DeviceOpened) return 0;
        // UVC Color has no stream handle, so 0 is returned for it.
        if (type == ImiStreamType.COLOR && bSupportUVC) return 0;
        ImiStream mImiStream = m_Streams.get(type);
        return mImiStream.getHandle();
    }

    /**
     * 获取设备支持能力
     *
     * @return
     */
    public ImiSupportCapacity getSupportCapacity() {
        // Returns null while the device is closed or still opening.
        if(!b_DeviceOpened || b_DeviceOpenning) {
            return null;
        }
        ImiSupportCapacity imiCapacity = new ImiSupportCapacity();
        checkReturnStatus(imiGetSupportCapacity(m_deviceHandle, imiCapacity));
        return imiCapacity;
    }

    /**
     * 获取设备属性
     *
     * @param propertyId
     *            :属性ID
     * @return 属性值, 失败或不支持时为null
     */
    public Object getProperty(int propertyId) {
        // Returns null unless the side needed is open: the device side, or with UVC either side.
        // Values come back boxed according to the property's width, and null means failure or an
        // unknown id.
        if(!b_DeviceOpened && (bSupportUVC && !b_CameraOpened || !bSupportUVC)) {
            return null;
        }
        Object datas = null;
        ByteBuffer resultdata;
        switch (propertyId) {
            case IMI_PROPERTY_GENERAL_SERIAL_NUMBER:
                // 序列号, 首字节为长度
                resultdata = ByteBuffer.allocateDirect(65);
                resultdata.order(ByteOrder.nativeOrder());
                if (imiGetDevProperty(m_deviceHandle, propertyId, resultdata) == 0) {
                    resultdata.order(ByteOrder.nativeOrder());
                    resultdata.position(0);
                    byte len = resultdata.get(0);
                    resultdata.position(1);
                    CharBuffer cb = Charset.forName("UTF-8").decode(resultdata);
                    // The length byte trims the decoded text; a first byte of 12 keeps the first
                    // 12 characters.
                    datas = new String(cb.array()).substring(0, len);
                }
                break;
            case IMI_PROPERTY_IMAGE_MIRROR:
                // With UVC the mirror value is the Java-side flag set by setProperty, not a device
                // read.
                if(bSupportUVC) {
                    datas = m_Streams.get(ImiStreamType.COLOR).isMirror();
                } else {
                    if(!bSupportColorStream) {
                        //不支持Color双目模组
                        ImiLog.e("getProperty:this Device is not support Color stream");
                        return datas;
                    }
                    resultdata = ByteBuffer.allocateDirect(1);
                    resultdata.order(ByteOrder.nativeOrder());
                    if (imiGetDevProperty(m_deviceHandle, propertyId, resultdata) == 0) {
                        resultdata.order(ByteOrder.nativeOrder());
                        resultdata.position(0);
                        byte b_Mirror = resultdata.get(0);
                        datas = (b_Mirror == 0) ? false : true;
                    }
                }
                break;
            case IMI_PROPERTY_IMAGE_REGISTRATION:
            // Single-byte flags: any non-zero byte reads as true.
            case IMI_PROPERTY_DEPTH_HOLE_FILTER:
            case IMI_PROPERTY_DEPTH_MIRROR:
            case IMI_PROPERTY_DEPTH_DENOISE:
            case IMI_PROPERTY_SKELETON_MIRROR:
            case IMI_PROPERTY_SKELETON_CALIBRATION:
            case IMI_PROPERTY_LD_OPERATE:
            case IMI_PROPERTY_FLOODLIGHT:
            case IMI_PROPERTY_LASER_SAFETY_MODE:
            case IMI_PROPERTY_AMBIENT_LIGHT_MODE:
            case IMI_PROPERTY_DEPTH_IR_MIRROR:
            case IMI_PROPERTY_IR_MIRROR:
                // 布尔属性
                resultdata = ByteBuffer.allocateDirect(1);
                resultdata.order(ByteOrder.nativeOrder());
                if (imiGetDevProperty(m_deviceHandle, propertyId, resultdata) == 0) {
                    resultdata.order(ByteOrder.nativeOrder());
                    resultdata.position(0);
                    byte b_Value = resultdata.get(0);
                    datas = (b_Value == 0) ? false : true;
                }
                break;
            // Nine native floats in 36 bytes, read in the same order setProperty writes them: fx,
            // fy, cx, cy, k1, k2, k3, p1, p2.
            case IMI_PROPERTY_IMAGE_INTRINSIC_PARAMS:
            case IMI_PROPERTY_DEPTH_INTRINSIC_PARAMS:
            case IMI_PROPERTY_IR_INTRINSIC_PARAMS:
                // 相机内参
                resultdata = ByteBuffer.allocateDirect(36);
                resultdata.order(ByteOrder.nativeOrder());
                if (imiGetDevProperty(m_deviceHandle, propertyId, resultdata) == 0) {
                    resultdata.order(ByteOrder.nativeOrder());
                    FloatBuffer floats = resultdata.asFloatBuffer();
                    floats.position(0);
                    datas = new ImiCameraIntrinsic(floats.get(0), floats.get(1), floats.get(2),
                            floats.get(3), floats.get(4), floats.get(5), floats.get(6), floats.get(7),
                            floats.get(8));
                }
                break;
            case IMI_PROPERTY_SKELETON_USER_SELECTOR_MODE:
            // Single-byte values, returned boxed as Byte.
            case 264:
            case 520:
            case 521:
            case 522:
                // 单字节属性
                resultdata = ByteBuffer.allocateDirect(1);
                resultdata.order(ByteOrder.nativeOrder());
                if (imiGetDevProperty(m_deviceHandle, propertyId, resultdata) == 0) {
                    resultdata.order(ByteOrder.nativeOrder());
                    resultdata.position(0);
                    datas = resultdata.get(0);
                }
                break;
            case IMI_PROPERTY_SAFETY_DIST:
            case IMI_PROPERTY_REAL_SAFETY_DIST:
            // Two-byte values, returned boxed as Short.
            case 512:
            case 513:
            case 514:
            case 515:
            case 516:
            case 517:
            case 518:
            case 519:
            case 523:
            case 524:
                // short 属性
                resultdata = ByteBuffer.allocateDirect(2);
                resultdata.order(ByteOrder.nativeOrder());
                if (imiGetDevProperty(m_deviceHandle, propertyId, resultdata) == 0) {
                    resultdata.order(ByteOrder.nativeOrder());
                    resultdata.position(0);
                    datas = resultdata.getShort(0);
                }
                break;
            case IMI_PROPERTY_LIGHT_THRESHOLD:
            case IMI_PROPERTY_REAL_LIGHT_THRESHOLD:
                // int 属性
                resultdata = ByteBuffer.allocateDirect(4);
                resultdata.order(ByteOrder.nativeOrder());
                // Four-byte values, returned boxed as Integer.
                if (imiGetDevProperty(m_deviceHandle, propertyId, resultdata) == 0) {
                    resultdata.order(ByteOrder.nativeOrder());
                    IntBuffer ints = resultdata.asIntBuffer();
                    ints.position(0);
                    datas = ints.get(0);
                }
                break;
            case IMI_CAM_PROPERTY_COLOR_AE_MODE:
                // 自动曝光模式
                if(!bSupportUVC) {
                    return null;
                } else {
                    // Reads camera property 0x0000 and, on success, caches the mode that gates the
                    // next two properties.
                    OutArg<Byte> arg = new OutArg<Byte>();
                    int readret = nativeImiCamGetByteProperty(m_cameraHandle, 0x0000, arg);
                    checkReturnStatus(readret);
                    if(readret == 0) {
                        m_CameraAEMode = arg.mData;
                        datas = arg.mData;
                    }
                }
                break;
            case IMI_CAM_PROPERTY_COLOR_EXPOSURE_ABSOLUTE_TIME:
                // 曝光时间
                if(!bSupportUVC) {
                    return null;
                } else if(m_CameraAEMode == 0) {
                    ImiLog.w("automatic exposure mode does not allow get exposure time");
                    return null;
                } else {
                    OutArg<Integer> arg = new OutArg<Integer>();
                    int readret = nativeImiCamGetIntProperty(m_cameraHandle, 0x0001, arg);
                    checkReturnStatus(readret);
                    if(readret == 0) {
                        datas = arg.mData;
                    }
                }
                break;
            case IMI_CAM_PROPERTY_COLOR_BACKLIGHT_COMPENSATION:
                // 背光补偿
                if(!bSupportUVC) {
                    return null;
                } else if(1 == m_CameraAEMode) {
                    ImiLog.w("manual exposure mode does not allow get backlight compensation");
                    return null;
                } else {
                    OutArg<Integer> arg = new OutArg<Integer>();
                    int readret = nativeImiCamGetIntProperty(m_cameraHandle, 0x0002, arg);
                    checkReturnStatus(readret);
                    if(readret == 0) {
                        datas = arg.mData;
                    }
                }
                break;
            case IMI_CAM_PROPERTY_COLOR_FOCUS_ABS:
            case IMI_CAM_PROPERTY_COLOR_IRIS_ABS:
            case IMI_CAM_PROPERTY_COLOR_ZOOM_ABS:
            case IMI_CAM_PROPERTY_COLOR_PAN_ABS:
            case IMI_CAM_PROPERTY_COLOR_TILT_ABS:
            case IMI_CAM_PROPERTY_COLOR_ROLL_ABS:
            case IMI_CAM_PROPERTY_COLOR_BRIGHTNESS:
            case IMI_CAM_PROPERTY_COLOR_CONTRAST:
            case IMI_CAM_PROPERTY_COLOR_GAIN:
            case IMI_CAM_PROPERTY_COLOR_HUE:
            case IMI_CAM_PROPERTY_COLOR_SATURATION:
            case IMI_CAM_PROPERTY_COLOR_SHARPNESS:
            case IMI_CAM_PROPERTY_COLOR_GAMMA:
            case IMI_CAM_PROPERTY_COLOR_WHITE_BALANCE_TEMPERATURE:
                // UVC 相机属性
                if(bSupportUVC) {
                    // Passed to the camera with the public property id unchanged.
                    OutArg<Integer> arg = new OutArg<Integer>();
                    int readret = nativeImiCamGetIntProperty(m_cameraHandle, propertyId, arg);
                    checkReturnStatus(readret);
                    if(readret == 0) {
                        datas = arg.mData;
                    }
                } else {
                    return null;
                }
                break;
            default:
                // Unknown ids return null rather than an error code.
                return null;
        }
        return datas;
    }

    /**
     * 读取指定流的帧数据
     *
     * @param streamType
     * @param timeoutMs
     * @return
     */
    public ImiFrame readNextFrame(ImiStreamType streamType, int timeoutMs) {
        // A device-side stream read while the device is closed sleeps 20 ms and returns null.
        if(!b_DeviceOpened &&
                (streamType == ImiStreamType.DEPTH
                        || streamType == ImiStreamType.IR
                        || streamType == ImiStreamType.DEPTH_SKELETON
                        || streamType == ImiStreamType.USER_INDEX_SKELETON
                        || streamType == ImiStreamType.SKELETON
                        || streamType == ImiStreamType.DEPTH_IR
                        || streamType == ImiStreamType.FLOOD_IR)) {
            SystemClock.sleep(20);
            return null;
        }
        //不支持Color双目模组
        if(streamType == ImiStreamType.COLOR) {
            // Color needs its serving side open and Color support; otherwise the same 20 ms sleep
            // and null.
            if ((bSupportUVC && !b_CameraOpened) || (!bSupportUVC && !b_DeviceOpened) || (!bSupportColorStream)) {
                SystemClock.sleep(20);
                return null;
            }
        }
        //防止Device已经释放，Camera还未执行。
        if(m_Streams == null || m_Streams.get(streamType) == null) {
            SystemClock.sleep(20);
            return null;
        }
        // Delegates to the stream, which also sleeps 20 ms and returns null when no frame arrived.
        return m_Streams.get(streamType).readNextFrame(timeoutMs);
    }

    /**********************
     * 设置
     **********************/
    /**
     * 设置升级通道码
     *
     * @param channelCode
     * @return
     */
    public int setUpgradeChannelCode(String channelCode) {
        // Checks initialization and a non-empty code; no open device is needed.
        if (!ImiNect.isInitialized()) {
            ImiLog.e("ImiNect not Initialized !!!");
            return IMI_NOT_INITIALIZED.toNative();
        }

        if (TextUtils.isEmpty(channelCode)) {
            return IMI_INVALID_PARAM.toNative();
        }

        return imiSetUpgradeChannelCode(channelCode);
    }

    /**
     * Needs ImiNect initialized and the device open.
     */
    public int requestUpgrade() {
        if (!ImiNect.isInitialized()) {
            return IMI_NOT_INITIALIZED.toNative();
        }
        if (!b_DeviceOpened) {
            return IMI_NOT_OPEN.toNative();
        }
        return imiDeviceRequestUpgrade(m_deviceHandle);
    }

    public int startUpgrade() {
        if (!ImiNect.isInitialized()) {
            return IMI_NOT_INITIALIZED.toNative();
        }
        if (!b_DeviceOpened) {
            return IMI_NOT_OPEN.toNative();
        }
        return imiDeviceStartUpgrade(m_deviceHandle);
    }

    /**
     * Passes the firmware, UVC color and bridge ROM paths from the given object.
     */
    public int startUpgradeOffLine(ImiUpgradeRomPath romPath) {
        if (!ImiNect.isInitialized()) {
            return IMI_NOT_INITIALIZED.toNative();
        }
        if (!b_DeviceOpened) {
            return IMI_NOT_OPEN.toNative();
        }
        return imiDeviceStartUpgradeOffLine(m_deviceHandle, romPath.getFwRomPath(),
                romPath.getUvcColorRomPath(), romPath.getBridgeFwRomPath());
    }

    /**
     * 配置并启动流
     * <p>
     * 该函数可以多次调用，进行一种流的多次scheme更改，或者多流的更改。
     *
     * @param streamFlags
     * @return
     */
    public int startStream(int streamFlags) {
        // Checks run in a fixed order: range, open state, already running, device-type conflicts
        // with open streams, driver limits, depth-family conflicts. It then opens either in
        // parallel tasks or one by one, and can be called again to add streams.
        if (streamFlags < MIN_STREAM_FLAGS || streamFlags > MAX_STREAM_FLAGS) {
            if (b_DeviceOpenning)
                m_Status.setStatus(ImiStatus.IMI_STATUS_open_streamFlags_invalid, IMI_INVALID_PARAM.toNative());
            else
                m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_streamFlags_invalid, IMI_INVALID_PARAM.toNative());
            return IMI_INVALID_PARAM.toNative();
        }
        // Needs the device side open, or with UVC either side.
        if (!b_DeviceOpened &&
                (bSupportUVC && !b_CameraOpened || !bSupportUVC)) {
            m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_device_not_opened,
                    IMI_NOT_OPEN.toNative());
            return IMI_NOT_OPEN.toNative();
        }
        // Returns IMI_OK when every requested stream already runs; flags of 0 also end here.
        if (isStreamOn(streamFlags)) {
            ImiLog.w("streams was already started");
            return IMI_OK.toNative();
        }
        // Non-IMI_A200 USB devices refuse Color with IR, counting streams already open: with Color
        // running, a request for IR fails.
        if(m_CurDeviceWrapper != null
                && m_CurDeviceWrapper.getDeviceType() != ImiDeviceType.IMI_A200) {
            if(m_Streams.get(ImiStreamType.COLOR).isOpened() && isFlagOn(streamFlags, ImiStreamType.IR)
                    || m_Streams.get(ImiStreamType.IR).isOpened() && isFlagOn(streamFlags, ImiStreamType.COLOR)) {
                m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_not_support_Color_IR_together,
                        IMI_NOT_SUPPORTED.toNative());
                ImiLog.w("this Device is not support Color and IR together");
                return IMI_NOT_SUPPORTED.toNative();
            }
        } else {
            // IMI_A200 devices, and opens without a USB wrapper, refuse Depth with IR or FLOOD_IR
            // across running and requested streams.
            if ((m_Streams.get(ImiStreamType.DEPTH).isOpened() && isFlagOn(streamFlags, ImiStreamType.IR))
                    || (m_Streams.get(ImiStreamType.IR).isOpened() && isFlagOn(streamFlags,
                    ImiStreamType.DEPTH))) {
                m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_not_support_Depth_IR_together,
                        IMI_NOT_SUPPORTED.toNative());
                ImiLog.w("this Device is not support Depth and IR together");
                return IMI_NOT_SUPPORTED.toNative();
            }
            if ((m_Streams.get(ImiStreamType.DEPTH).isOpened() && isFlagOn(streamFlags, ImiStreamType.FLOOD_IR))
                    || (m_Streams.get(ImiStreamType.FLOOD_IR).isOpened() && isFlagOn(streamFlags,
                    ImiStreamType.DEPTH))) {
                m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_not_support_Depth_IR_together,
                        IMI_NOT_SUPPORTED.toNative());
                ImiLog.w("this Device is not support Depth and FLOOD_IR together");
                return IMI_NOT_SUPPORTED.toNative();
            }
        }
        // Non-USB drivers refuse IR and DEPTH_IR without recording a status.
        if (m_driverInfo != null
                && m_driverInfo.getDriverType() != ImiDriverType.IMI_DRIVER_USB
                && (isFlagOn(streamFlags, ImiStreamType.IR) || isFlagOn(streamFlags, ImiStreamType.DEPTH_IR))) {
            ImiLog.w("this Device is not support IR/Depth_IR");
            return IMI_NOT_SUPPORTED.toNative();
        }
        // Refuses more than one depth-family bit in the request itself.
        if (isStreamFlagsInvalid(streamFlags)) {
            m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_not_support_Depth_5_together,
                    IMI_NOT_SUPPORTED.toNative());
            ImiLog.w("this Device is not support Depth/DepthSK/UIndex/Skeleton/Depth_IR together");
            return IMI_NOT_SUPPORTED.toNative();
        }
        // Then refuses a depth-family request while a different depth-family stream already runs;
        // for example DEPTH requested with SKELETON open fails.
        if ((isFlagOn(streamFlags, ImiStreamType.DEPTH) && (m_Streams.get(ImiStreamType.DEPTH_SKELETON).isOpened()
                || m_Streams.get(ImiStreamType.USER_INDEX_SKELETON).isOpened() || m_Streams.get(ImiStreamType.SKELETON).isOpened() || m_Streams.get(ImiStreamType.DEPTH_IR).isOpened()))
                || (isFlagOn(streamFlags, ImiStreamType.DEPTH_SKELETON) && (m_Streams.get(ImiStreamType.DEPTH).isOpened()
                || m_Streams.get(ImiStreamType.USER_INDEX_SKELETON).isOpened() || m_Streams.get(ImiStreamType.SKELETON).isOpened() || m_Streams.get(ImiStreamType.DEPTH_IR).isOpened()))
                || (isFlagOn(streamFlags, ImiStreamType.USER_INDEX_SKELETON) && (m_Streams.get(ImiStreamType.DEPTH).isOpened()
                || m_Streams.get(ImiStreamType.DEPTH_SKELETON).isOpened() || m_Streams.get(ImiStreamType.SKELETON).isOpened() || m_Streams.get(ImiStreamType.DEPTH_IR).isOpened()))
                || (isFlagOn(streamFlags, ImiStreamType.SKELETON) && (m_Streams.get(ImiStreamType.DEPTH).isOpened()
                || m_Streams.get(ImiStreamType.DEPTH_SKELETON).isOpened() || m_Streams.get(ImiStreamType.USER_INDEX_SKELETON).isOpened() || m_Streams.get(ImiStreamType.DEPTH_IR).isOpened()))
                || (isFlagOn(streamFlags, ImiStreamType.DEPTH_IR) && (m_Streams.get(ImiStreamType.DEPTH).isOpened()
                || m_Streams.get(ImiStreamType.DEPTH_SKELETON).isOpened() || m_Streams.get(ImiStreamType.USER_INDEX_SKELETON).isOpened() || m_Streams.get(ImiStreamType.SKELETON).isOpened()))) {
            m_Status.setStatus(ImiStatus.IMI_STATUS_startStream_not_support_Depth_5_together,
                    IMI_NOT_SUPPORTED.toNative());
            ImiLog.w("this Device is not support Depth/DepthSK/UIndex/Skeleton/Depth_IR together");
            return IMI_NOT_SUPPORTED.toNative();
        }
        // Stays -1 when the paired path times out or leaves a stream closed.
        int ret = -1;
        // With UVC, a request holding Color and at least one device-side stream opens both sides
        // in parallel pool tasks.
        if (bSupportUVC && (isFlagOn(streamFlags, ImiStreamType.DEPTH)
                || isFlagOn(streamFlags, ImiStreamType.DEPTH_SKELETON)
                || isFlagOn(streamFlags, ImiStreamType.USER_INDEX_SKELETON)
                || isFlagOn(streamFlags, ImiStreamType.SKELETON)
                || isFlagOn(streamFlags, ImiStreamType.IR)
                || isFlagOn(streamFlags, ImiStreamType.DEPTH_IR)
                || isFlagOn(streamFlags, ImiStreamType.FLOOD_IR)) && isFlagOn(streamFlags, ImiStreamType.COLOR)) {
            // A paired start already running returns IMI_NOT_PERMITTED.
            if (b_StreamStarting) {
                ImiLog.w("Stream is starting !");
                return IMI_NOT_PERMITTED.toNative();
            }

            // Both sides have to be open for the paired path; otherwise IMI_NOT_OPEN.
            if(b_DeviceOpened && b_CameraOpened) {
                b_StreamStarting = true;
                m_startStreamLatch = new CountDownLatch(2);
                startCameraStreamInTask(ImiDevice.this);
                startDeviceStreamInTask(ImiDevice.this, streamFlags);
                try {
                    // Waits up to 20 seconds, then judges success by whether every requested
                    // stream runs, not by the task results.
                    m_startStreamLatch.await(20, TimeUnit.SECONDS);
                    if (isStreamOn(streamFlags)) {
                        if ( m_CurDeviceWrapper != null &&
                                m_CurDeviceWrapper.getDeviceType() == ImiDeviceType.IMI_A200
                                && (isFlagOn(streamFlags, ImiStreamType.DEPTH)
                                || isFlagOn(streamFlags, ImiStreamType.DEPTH_SKELETON)
                                || isFlagOn(streamFlags, ImiStreamType.USER_INDEX_SKELETON)
                                || isFlagOn(streamFlags, ImiStreamType.SKELETON)
                                || isFlagOn(streamFlags, ImiStreamType.IR)
                                || isFlagOn(streamFlags, ImiStreamType.DEPTH_IR)
                                || isFlagOn(streamFlags, ImiStreamType.FLOOD_IR)) && isFlagOn(streamFlags, ImiStreamType.COLOR)) {
                            // Sync is turned on after both sides run, unless DEPTH_IR is requested
                            // on a portrait device.
                            if(isFlagOn(streamFlags, ImiStreamType.DEPTH_IR) && (m_DeviceAttribute.isPortraitDevice())) {
                                ImiLog.d("portrait  deivce open depth_ir stream no need set sync");
                            } else {
                                syncFrames(true);
                            }
                        }
                        // This path returns directly without resetting the status to no error.
                        ret = 0;
                    }
                } catch (InterruptedException e) {
                    ImiLog.e("startStream:InterruptedException catch Exception = " + e.getMessage());
                }
                b_StreamStarting = false;
            } else {
                // Returned as is; no status is recorded for this case.
                ret = IMI_NOT_OPEN.toNative();
            }
            return ret;
        } else {
            // One by one in the order IR, DEPTH, COLOR, then the skeleton kinds, DEPTH_IR and
            // FLOOD_IR, stopping at the first failure; streams opened before it stay open.
            if (isFlagOn(streamFlags, ImiStreamType.IR)) {
                ret = m_Streams.get(ImiStreamType.IR).open();
                if (ret != 0) {
                    return ret;
                }
            }
            if (isFlagOn(streamFlags, ImiStreamType.DEPTH)) {
                ret = m_Streams.get(ImiStreamType.DEPTH).open();
                if (ret != 0) {
                    return ret;
                }
            }
            if (isFlagOn(streamFlags, ImiStreamType.COLOR)) {
                ret = m_Streams.get(ImiStreamType.COLOR).open();
                if (ret != 0) {
                    return ret;
                }
            }
            if (isFlagOn(streamFlags, ImiStreamType.DEPTH_SKELETON)) {
                ret = m_Streams.get(ImiStreamType.DEPTH_SKELETON).open();
                if (ret != 0) {
                    return ret;
                }
            }
            if (isFlagOn(streamFlags, ImiStreamType.USER_INDEX_SKELETON)) {
                ret = m_Streams.get(ImiStreamType.USER_INDEX_SKELETON).open();
                if (ret != 0) {
                    return ret;
                }
            }
            if (isFlagOn(streamFlags, ImiStreamType.SKELETON)) {
                ret = m_Streams.get(ImiStreamType.SKELETON).open();
                if (ret != 0) {
                    return ret;
                }
            }
            if (isFlagOn(streamFlags, ImiStreamType.DEPTH_IR)) {
                ret = m_Streams.get(ImiStreamType.DEPTH_IR).open();
                if (ret != 0) {
                    return ret;
                }
            }
            if (isFlagOn(streamFlags, ImiStreamType.FLOOD_IR)) {
                ret = m_Streams.get(ImiStreamType.FLOOD_IR).open();
                if (ret != 0) {
                    return ret;
                }
            }
        }

        // Inside an open the caller records the final status, so it is reset to no error here only
        // for a standalone call.
        if(!b_DeviceOpenning) {
            m_Status.setStatus(ImiStatus.IMI_STATUS_NO_ERROR, 0);
        }
        return ret;
    }

    /**
     * 停止流
     *
     * @param streamFlags
     * @return
     */
    public int stopStream(int streamFlags) {

        // Rejects values outside 0..255 without recording a status.
        if(streamFlags <  MIN_STREAM_FLAGS || streamFlags > MAX_STREAM_FLAGS) {
            return IMI_INVALID_PARAM.toNative();
        }

        if (!b_DeviceOpened &&
                (bSupportUVC && !b_CameraOpened || !bSupportUVC)) {
            return IMI_NOT_OPEN.toNative();
        }
        // Returns IMI_OK when every requested stream is already closed.
        if (isStreamOff(streamFlags)) {
            ImiLog.w("streams was already stoped");
            return IMI_OK.toNative();
        }
        int ret = -1;

        // With UVC, a request holding Color and a device-side stream stops both sides in parallel
        // pool tasks.
        if (bSupportUVC && (isFlagOn(streamFlags, ImiStreamType.DEPTH)
                || isFlagOn(streamFlags, ImiStreamType.DEPTH_SKELETON)
                || isFlagOn(streamFlags, ImiStreamType.USER_INDEX_SKELETON)
                || isFlagOn(streamFlags, ImiStreamType.SKELETON)
                || isFlagOn(streamFlags, ImiStreamType.IR)
                || isFlagOn(streamFlags, ImiStreamType.DEPTH_IR)
                || isFlagOn(streamFlags, ImiStreamType.FLOOD_IR)) && isFlagOn(streamFlags, ImiStreamType.COLOR)) {
            // A paired stop already running returns IMI_NOT_PERMITTED.
            if (b_StreamStopping) {
                ImiLog.w("Stream is stopping !");
                return IMI_NOT_PERMITTED.toNative();
            }
            if(b_DeviceOpened && b_CameraOpened) {
                b_StreamStopping = true;
                // Two counts, one from each stop task.
                m_stopStreamLatch = new CountDownLatch(2);
                //A200 特殊处理
                if (m_CurDeviceWrapper != null
                        && m_CurDeviceWrapper.getDeviceType() == ImiDeviceType.IMI_A200
                        && m_Streams.get(ImiStreamType.COLOR).isOpened()) {
                    // On IMI_A200 with Color running, sync is turned off before either side stops,
                    // except for DEPTH_IR on a portrait device.
                    if(isFlagOn(streamFlags, ImiStreamType.DEPTH_IR) && (m_DeviceAttribute.isPortraitDevice())) {
                        ImiLog.d("portrait  deivce close depth_ir stream no need set sync");
                    } else {
                        syncFrames(false);
                    }
                }
                stopCameraStreamInTask(ImiDevice.this);
                stopDeviceStreamInTask(ImiDevice.this, streamFlags);
                try {
                    // Waits up to 20 seconds, then judges success by whether every requested
                    // stream is closed.
                    m_stopStreamLatch.await(20, TimeUnit.SECONDS);
                    if (isStreamOff(streamFlags)) {
                        ret = 0;
                    }
                } catch (InterruptedException e) {
                    ImiLog.e("stopStream:InterruptedException catch Exception = " + e.getMessage());
                }
                b_StreamStopping = false;
            } else {
                ret = IMI_NOT_OPEN.toNative();
            }
        } else {
            // Every requested stream is closed whatever earlier closes returned; ret keeps only
            // the last result.
            if (isFlagOn(streamFlags, ImiStreamType.DEPTH)) {
                ret = m_Streams.get(ImiStreamType.DEPTH).close();
            }
            if (isFlagOn(streamFlags, ImiStreamType.IR)) {
                ret = m_Streams.get(ImiStreamType.IR).close();
            }
            if (isFlagOn(streamFlags, ImiStreamType.COLOR)) {
                ret = m_Streams.get(ImiStreamType.COLOR).close();
            }
            if (isFlagOn(streamFlags, ImiStreamType.DEPTH_SKELETON)) {
                ret = m_Streams.get(ImiStreamType.DEPTH_SKELETON).close();
            }
            if (isFlagOn(streamFlags, ImiStreamType.USER_INDEX_SKELETON)) {
                ret = m_Streams.get(ImiStreamType.USER_INDEX_SKELETON).close();
            }
            if (isFlagOn(streamFlags, ImiStreamType.SKELETON)) {
                ret = m_Streams.get(ImiStreamType.SKELETON).close();
            }
            if (isFlagOn(streamFlags, ImiStreamType.DEPTH_IR)) {
                ret = m_Streams.get(ImiStreamType.DEPTH_IR).close();
            }
            if (isFlagOn(streamFlags, ImiStreamType.FLOOD_IR)) {
                ret = m_Streams.get(ImiStreamType.FLOOD_IR).close();
            }
        }
        return ret;
    }

    /**
     * 设置指定流的帧模式(帧率和分辨率)
     * <p>
     * 注意：frameMode 及其格式不允许为null；流运行中不允许设置，需先停止该流
     *
     * @param streamType
     * @param frameMode
     * @return
     */
    public int setFrameMode(ImiStreamType streamType, ImiFrameMode frameMode) {

        // Rejects a null mode or format before the stream sees it; the stream's rules decide the
        // rest.
        if(frameMode == null || frameMode.getFormat() == null) {
            return IMI_INVALID_PARAM.toNative();
        }
        return m_Streams.get(streamType).setFrameMode(frameMode);
    }

    /**
     * 设置设备属性
     *
     * @param propertyId
     *            :属性ID
     * @param value
     *            :属性值，根据属性ID对应的数据类型传入参数
     * @return 0 成功, 其他 失败
     */
    public int setProperty(int propertyId, Object value) {
        // Needs the device side open, or with UVC either side. Each property group checks the
        // boxed value type first, so setProperty(520, 1) passes an Integer and gets
        // IMI_INVALID_PARAM while (byte) 1 is accepted.
        if(!b_DeviceOpened &&
                (bSupportUVC && !b_CameraOpened || !bSupportUVC)) {
            return IMI_NOT_OPEN.toNative();
        }
        int ret = -1;
        switch (propertyId) {
            case IMI_PROPERTY_IMAGE_MIRROR:
                // Mirror takes only a Boolean.
                if (!(value instanceof Boolean)) {
                    return IMI_INVALID_PARAM.toNative();
                }
                if (bSupportUVC) {
                    // With UVC the camera call sets the mirror, and the Java-side flag read by
                    // getProperty changes only on success.
                    ret = nativeSetCameraMirrorCapability(m_cameraHandle, (Boolean) value);
                    if(ret == 0) {
                        final ImiStream _oImiStream = m_Streams.get(ImiStreamType.COLOR);
                        _oImiStream.setMirror((Boolean) value);
                    }
                } else {
                    if(!bSupportColorStream) {
                        //不支持Color双目模组
                        ImiLog.e("setProperty:this Device is not support Color stream");
                        return IMI_NOT_SUPPORTED.toNative();
                    }
                    // Without UVC the mirror is a one-byte device property, 1 for true and 0 for
                    // false.
                    ByteBuffer resultdata = ByteBuffer.allocateDirect(1);
                    resultdata.order(ByteOrder.nativeOrder());
                    resultdata.put(((Boolean) value).booleanValue() ? (byte) 0x01 : 0x00);
                    ret = imiSetDevProperty(m_deviceHandle, propertyId, resultdata);
                    checkReturnStatus(ret);
                }
                break;
            case IMI_PROPERTY_IMAGE_REGISTRATION:
            case IMI_PROPERTY_RESET_DEVICE:
            case IMI_PROPERTY_DEVICE_SWITCH_POWER:
            case IMI_PROPERTY_DEPTH_HOLE_FILTER:
            case IMI_PROPERTY_DEPTH_MIRROR:
            case IMI_PROPERTY_DEPTH_DENOISE:
            case IMI_PROPERTY_SKELETON_MIRROR:
            case IMI_PROPERTY_SKELETON_CALIBRATION:
            case IMI_PROPERTY_GROUND_EQUATION:
            case IMI_PROPERTY_GROUND_CLEANUP:
            case IMI_PROPERTY_LD_OPERATE:
            case IMI_PROPERTY_FLOODLIGHT:
            case IMI_PROPERTY_LASER_SAFETY_MODE:
            case IMI_PROPERTY_AMBIENT_LIGHT_MODE:
            case IMI_PROPERTY_DEPTH_IR_MIRROR:
            case IMI_PROPERTY_IR_MIRROR:
                // 布尔属性
                if (!(value instanceof Boolean))
                    return IMI_INVALID_PARAM.toNative();
                else {
                    // Boolean properties are sent as one byte, 1 for true and 0 for false.
                    ByteBuffer resultdata = ByteBuffer.allocateDirect(1);
                    resultdata.order(ByteOrder.nativeOrder());
                    resultdata.put(((Boolean) value).booleanValue() ? (byte) 0x01 : 0x00);
                    ret = imiSetDevProperty(m_deviceHandle, propertyId, resultdata);
                    checkReturnStatus(ret);
                }
                break;
            case IMI_PROPERTY_SKELETON_USER_SELECTOR_MODE:
            case IMI_PROPERTY_SKELETON_SELECT_TRACK_USER:
            case IMI_PROPERTY_SKELETON_UNSELECT_TRACK_USER:
            case 520:
            case 521:
            case 522:
                // 单字节属性
                if(value instanceof Byte) {
                    // Byte properties take a Byte and are sent as one byte.
                    ByteBuffer resultdata = ByteBuffer.allocateDirect(1);
                    resultdata.order(ByteOrder.nativeOrder());
                    resultdata.put((Byte) value);
                    ret = imiSetDevProperty(m_deviceHandle, propertyId, resultdata);
                    checkReturnStatus(ret);
                } else {
                    return IMI_INVALID_PARAM.toNative();
                }
                break;
            case IMI_PROPERTY_SAFETY_DIST:
            case 512:
            case 513:
            case 514:
            case 515:
            case 516:
            case 517:
            case 518:
            case 519:
            case 523:
            case 524:
                // short 属性
                if(value instanceof Short) {
                    ByteBuffer resultdata = ByteBuffer.allocateDirect(2);
                    resultdata.order(ByteOrder.nativeOrder());
                    // Short properties take a Short, written through a short view in native byte
                    // order.
                    resultdata.asShortBuffer().put((Short) value);
                    ret = imiSetDevProperty(m_deviceHandle, propertyId, resultdata);
                    checkReturnStatus(ret);
                } else {
                    return IMI_INVALID_PARAM.toNative();
                }
                break;
            case IMI_PROPERTY_LIGHT_THRESHOLD:
                // int 属性
                if(value instanceof Integer) {
                    // Int properties take an Integer, written through an int view in native byte
                    // order.
                    ByteBuffer resultdata = ByteBuffer.allocateDirect(4);
                    resultdata.order(ByteOrder.nativeOrder());
                    resultdata.asIntBuffer().put((Integer) value);
                    ret = imiSetDevProperty(m_deviceHandle, propertyId, resultdata);
                    checkReturnStatus(ret);
                } else {
                    return IMI_INVALID_PARAM.toNative();
                }
                break;
            case IMI_CAM_PROPERTY_COLOR_AE_MODE:
                // 自动曝光模式
                if(!bSupportUVC) {
                    return IMI_NOT_SUPPORTED.toNative();
                } else {
                    if(!(value instanceof Byte)) {
                        return IMI_INVALID_PARAM.toNative();
                    } else {
                        byte aemode = (Byte) value;
                        // Only 0 and 1 are accepted; the cached mode changes only when the camera
                        // accepted the value.
                        if((aemode == 0) || (aemode == 1)) {
                            ret = nativeImiCamSetByteProperty(m_cameraHandle, 0x0000, aemode);
                            checkReturnStatus(ret);
                            if(ret == 0) {
                                m_CameraAEMode = aemode;
                            }
                        } else {
                            return IMI_INVALID_PARAM.toNative();
                        }
                    }

                }
                break;
            case IMI_CAM_PROPERTY_COLOR_EXPOSURE_ABSOLUTE_TIME:
                // 曝光时间
                if(!bSupportUVC) {
                    return IMI_NOT_SUPPORTED.toNative();
                } else {
                    if(!(value instanceof Integer)) {
                        return IMI_INVALID_PARAM.toNative();
                    } else if(m_CameraAEMode == 0) {
                        // Exposure time is refused while the cached mode is 0; set the AE mode to
                        // 1 first.
                        ImiLog.w("automatic exposure mode does not allow set exposure time");
                        return IMI_NOT_PERMITTED.toNative();
                    } else {
                        int  exposure_time = ((Integer) value).intValue();
                        ret = nativeImiCamSetIntProperty(m_cameraHandle, 0x0001, exposure_time);
                        checkReturnStatus(ret);
                    }
                }
                break;
            case IMI_CAM_PROPERTY_COLOR_BACKLIGHT_COMPENSATION:
                // 背光补偿
                if(!bSupportUVC) {
                    return IMI_NOT_SUPPORTED.toNative();
                } else {
                    if(!(value instanceof Integer)) {
                        return IMI_INVALID_PARAM.toNative();
                    } else if(1 == m_CameraAEMode) {
                        // Backlight compensation is refused while the cached mode is 1.
                        ImiLog.w("manual exposure mode does not allow set backlight compensation");
                        return IMI_NOT_PERMITTED.toNative();
                    } else {
                        int  mebl = ((Integer) value).intValue();
                        ret = nativeImiCamSetIntProperty(m_cameraHandle, 0x0002, mebl);
                        checkReturnStatus(ret);
                    }
                }
                break;
            case IMI_PROPERTY_IMAGE_INTRINSIC_PARAMS:
            case IMI_PROPERTY_DEPTH_INTRINSIC_PARAMS:
            case IMI_PROPERTY_IR_INTRINSIC_PARAMS:
                // 相机内参
                if (!(value instanceof ImiCameraIntrinsic))
                    return IMI_INVALID_PARAM.toNative();
                else {
                    final ImiCameraIntrinsic sCameraIntrinsic = (ImiCameraIntrinsic) value;
                    // Nine floats in 36 bytes in the order fx, fy, cx, cy, k1, k2, k3, p1, p2,
                    // matching what getProperty reads back.
                    ByteBuffer resultdata = ByteBuffer.allocateDirect(36);
                    resultdata.order(ByteOrder.nativeOrder());
                    FloatBuffer datas = resultdata.asFloatBuffer();
                    datas.position(0);
                    datas.put(sCameraIntrinsic.getfxParam());
                    datas.put(sCameraIntrinsic.getfyParam());
                    datas.put(sCameraIntrinsic.getcxParam());
                    datas.put(sCameraIntrinsic.getcyParam());
                    datas.put(sCameraIntrinsic.getk1Param());
                    datas.put(sCameraIntrinsic.getk2Param());
                    datas.put(sCameraIntrinsic.getk3Param());
                    datas.put(sCameraIntrinsic.getp1Param());
                    datas.put(sCameraIntrinsic.getp2Param());
                    ret = imiSetDevProperty(m_deviceHandle, propertyId, resultdata);
                    checkReturnStatus(ret);
                }
                break;
            case IMI_CAM_PROPERTY_COLOR_FOCUS_ABS:
            case IMI_CAM_PROPERTY_COLOR_IRIS_ABS:
            case IMI_CAM_PROPERTY_COLOR_ZOOM_ABS:
            case IMI_CAM_PROPERTY_COLOR_PAN_ABS:
            case IMI_CAM_PROPERTY_COLOR_TILT_ABS:
            case IMI_CAM_PROPERTY_COLOR_ROLL_ABS:
            case IMI_CAM_PROPERTY_COLOR_BRIGHTNESS:
            case IMI_CAM_PROPERTY_COLOR_CONTRAST:
            case IMI_CAM_PROPERTY_COLOR_GAIN:
            case IMI_CAM_PROPERTY_COLOR_HUE:
            case IMI_CAM_PROPERTY_COLOR_SATURATION:
            case IMI_CAM_PROPERTY_COLOR_SHARPNESS:
            case IMI_CAM_PROPERTY_COLOR_GAMMA:
            case IMI_CAM_PROPERTY_COLOR_WHITE_BALANCE_TEMPERATURE:
                // UVC 相机属性
                if(bSupportUVC) {
                    if (!(value instanceof Integer)) {
                        return IMI_INVALID_PARAM.toNative();
                    } else {
                        // Sent to the camera with the public property id unchanged.
                        int propvalue = (Integer) value;
                        ret = nativeImiCamSetIntProperty(m_cameraHandle, propertyId, propvalue);
                        checkReturnStatus(ret);
                    }
                } else {
                    return IMI_NOT_SUPPORTED.toNative();
                }
                break;
            default:
                // Unknown ids return IMI_NOT_SUPPORTED.
                return IMI_NOT_SUPPORTED.toNative();
        }
        return ret;
    }

    /**
     * Needs the device side open; otherwise IMI_NOT_OPEN.
     */
    public int setImageRegistration(boolean b_On) {
        if(!b_DeviceOpened)
            return IMI_NOT_OPEN.toNative();
        int ret = NativeMethods.imiSetImageRegistration(m_deviceHandle, b_On);
        checkReturnStatus(ret);
        return ret;
    }

    public boolean isRegistrationEnable() {
        // Reports false while the device is closed without asking native code.
        return b_DeviceOpened ? NativeMethods.imiIsImageRegistrationEnable(m_deviceHandle) : false;
    }

    /**
     * 设置设备及相机的旋转角度
     *
     * @param rotate
     *            旋转角度
     * @return
     */
    public int setRotationAngle(ImiRotationAngle rotate) {
        // The device side is set first; if it is closed the result stays IMI_FAILURE and the
        // camera is not touched, and a device failure likewise skips the camera.
        int ret = IMI_FAILURE.toNative();
        if (b_DeviceOpened) {
            ret = imiSetRotationAngle(m_deviceHandle, rotate.toNative());
            checkReturnStatus(ret);
        }
        if (ret != IMI_OK.toNative()) {
            return ret;
        }

        // With the device set, the camera follows only if it is open; otherwise the device result
        // is returned.
        if(b_CameraOpened) {
            ret = nativeSetRotationAngle(m_cameraHandle, rotate.toNative());
            checkReturnStatus(ret);
        }
        return ret;
    }

    /**
     * 获取IR Drop点数
     *
     * @return IRDist
     */
    public short getIRDist() {
        // Returns -1 while the device is closed or when the read fails.
        if (!b_DeviceOpened)
            return -1;
        ByteBuffer nIRDist = ByteBuffer.allocateDirect(2);
        nIRDist.order(ByteOrder.nativeOrder());
        if (imiGetDevProperty(
                m_deviceHandle,
                IMI_PROPERTY_IR_DIST, nIRDist) == 0) {
            nIRDist.order(ByteOrder.nativeOrder());
            ShortBuffer shorts = nIRDist.asShortBuffer();
            shorts.position(0);
            return shorts.get(0);
        }
        return -1;
    }

    /**
     * 设置Ir Drop点数, 取值 0~255
     *
     * @param nIRDist
     *            distance
     * @return
     */
    public int setIRDist(short nIRDist) {
        if (!b_DeviceOpened)
            return IMI_NOT_OPEN.toNative();
        // Accepts 0..255 only and sends the value as a two-byte short.
        if (nIRDist < 0 || nIRDist > 255)
            return IMI_INVALID_PARAM.toNative();
        ByteBuffer resultdata = ByteBuffer.allocateDirect(2);
        resultdata.order(ByteOrder.nativeOrder());
        resultdata.asShortBuffer().put(nIRDist);
        int ret = NativeMethods.imiSetDevProperty(m_deviceHandle, IMI_PROPERTY_IR_DIST, resultdata);
        checkReturnStatus(ret);
        return ret;

    }

    /**
     * Maps the four known camera pixel formats to image formats; any other falls back to RGB24.
     * Width, height and fps carry over, so a YUYV 1280x720 mode at 30 fps becomes YUV422 1280x720
     * at 30.
     */
    private ImiFrameMode CameraFrameModeToFrameMode(ImiCameraFrameMode cameraframeMode) {
        ImiPixelFormat pixform = ImiPixelFormat.IMI_PIXEL_FORMAT_IMAGE_RGB24;
        switch(cameraframeMode.getPixelFormat()) {
            case IMI_CAMERA_PIXEL_FORMAT_YUYV:
                pixform = ImiPixelFormat.IMI_PIXEL_FORMAT_IMAGE_YUV422;
                break;
            case IMI_CAMERA_PIXEL_FORMAT_RGB888:
                pixform = ImiPixelFormat.IMI_PIXEL_FORMAT_IMAGE_RGB24;
                break;
            case IMI_CAMERA_PIXEL_FORMAT_YUV420SP:
                pixform = ImiPixelFormat.IMI_PIXEL_FORMAT_IMAGE_YUV420SP;
                break;
            case IMI_CAMERA_PIXEL_FORMAT_MJPEG:
                pixform = ImiPixelFormat.IMI_PIXEL_FORMAT_IMAGE_MJPEG;
                break;
            default :
                break;
        }
        ImiFrameMode frameMode = new ImiFrameMode(pixform, cameraframeMode.getWidth(), cameraframeMode.getHeight()
                , cameraframeMode.getFps());
        return frameMode;
    }

    /**
     * Reverse of the mapping above; any format outside the four becomes RGB888, so a depth format
     * passed in turns into an RGB888 camera mode.
     */
    private ImiCameraFrameMode FrameModeToCameraFrameMode(ImiFrameMode frameMode) {
        ImiCameraPixelFormat pixform = ImiCameraPixelFormat.IMI_CAMERA_PIXEL_FORMAT_RGB888;
        switch(frameMode.getFormat()) {
            case IMI_PIXEL_FORMAT_IMAGE_YUV422:
                pixform = ImiCameraPixelFormat.IMI_CAMERA_PIXEL_FORMAT_YUYV;
                break;
            case IMI_PIXEL_FORMAT_IMAGE_RGB24:
                pixform = ImiCameraPixelFormat.IMI_CAMERA_PIXEL_FORMAT_RGB888;
                break;
            case IMI_PIXEL_FORMAT_IMAGE_YUV420SP:
                pixform = ImiCameraPixelFormat.IMI_CAMERA_PIXEL_FORMAT_YUV420SP;
                break;
            case IMI_PIXEL_FORMAT_IMAGE_MJPEG:
                pixform = ImiCameraPixelFormat.IMI_CAMERA_PIXEL_FORMAT_MJPEG;
                break;
            default :
                break;
        }

        ImiCameraFrameMode cameraframemode = new ImiCameraFrameMode(pixform, frameMode.getResolutionX(),
                frameMode.getResolutionY(), frameMode.getFramerate());
        return cameraframemode;
    }

    /**********************
     * 姿态关节
     **********************/
    /**
     * 获取骨架关节数据点的方向
     *
     * @param skeletonJoint
     *            :骨架关节点
     *
     * @return 关节方向
     */
    public ImiSkeletonJointOrientation getSkeletonJointOrientation(
            ImiVector4[] skeletonJoint) {
        // Returns whatever the native call placed in the out argument; no device needs to be open.
        OutArg<ImiSkeletonJointOrientation> arg = new OutArg<ImiSkeletonJointOrientation>();
        imiGetSkeletonJointOrientation(skeletonJoint, arg);
        return arg.mData;
    }

    /**********************
     * 坐标转换
     **********************/
    /**
     * 深度坐标系点转换到世界坐标系点
     *
     * @param depthPoint
     * @param imiMode
     * @param imiAngle
     * @return
     */
    public ImiVector4 imiConvertCoordinateDepthToWorld(
            ImiVector4I depthPoint, int imiMode, int imiAngle) {
        // Converts one point by the given mode and angle through native code and returns the out
        // argument's contents.
        OutArg<ImiVector4> arg = new OutArg<ImiVector4>();
        NativeMethods.imiConvertCoordinateDepthToWorld(depthPoint, imiMode, imiAngle, arg);
        return arg.mData;
    }

    /**
     * 世界坐标系点转换到深度坐标系点
     *
     * @param worldPoint
     * @param eMode
     * @param imiAngle
     * @return
     */
    public ImiVector4I imiConvertCoordinateWorldToDepth(
            ImiVector4 worldPoint, int eMode, int imiAngle) {
        // Reverse conversion, returned the same way.
        OutArg<ImiVector4I> arg = new OutArg<ImiVector4I>();
        NativeMethods.imiConvertCoordinateWorldToDepth(worldPoint, eMode, imiAngle, arg);
        return arg.mData;
    }

    /**********************
     * ERRORCODE
     **********************/
    /**
     * 获取SDK最近的错误码
     *
     * @return 错误码
     */
    public int imiGetLastError() {
        // Asks native code directly; nothing is cached here.
        return NativeMethods.imiGetLastError();

    }

    /**
     * 根据错误码获取对应串信息
     *
     * @return 错误信息
     */
    public String imiGetErrorString(int errorCode) {
        return NativeMethods.imiGetErrorString(errorCode);

    }

    public int imiConvertDepthToPointCloud(ImiFrame imiImageframe, float hfovDegrees, float vfovDegrees, float centerX, float centerY, float inputScale, FloatBuffer outArg)
    {
        // The frame's stream type is mapped back to a native frame type through SFM before the
        // call, so a frame whose type has no enum value throws from fromNative.
        int ret = NativeMethods.imiConvertDepthToPointCloud(imiImageframe.getData(), SFM.get(ImiStreamType.fromNative(imiImageframe.getType())).toNative(), imiImageframe.getWidth(), imiImageframe.getHeight(), hfovDegrees, vfovDegrees, centerX, centerY, inputScale, outArg);
        return ret;
    }
}
