// Stands in for the face camera's native library (the JNI calls of the iminect and ImiCamera
// libraries): own code, one attached depth camera that opens, reports its serial number and
// modes, and delivers no frames. Upgrade, recording, pictures and skeleton maths are not offered.
package com.drarelio.api.iminect;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Every int-returning call passes through result, which records its code for imiGetLastError.
 * imiOpenDevice2 fails unless fd is positive. A stream handle is simply the frame type number.
 * Every native camera call answers not-open, so that camera is never usable.
 */
public class NativeMethods {

    /** The attached camera's serial number (property 1). */
    public static String serialNumber = "IMI0A100S2024001";

    private static final int OK = 0;
    private static final int NOT_SUPPORTED = ImiErrorCode.IMI_NOT_SUPPORTED.toNative();
    private static final int TIME_OUT = ImiErrorCode.IMI_TIME_OUT.toNative();
    private static int lastError = OK;
    /**
     * Image registration is the only device state kept between calls, and the handle argument is
     * ignored, so one setting is shared by every device.
     */
    private static boolean registration;

    private static int result(int code) {
        lastError = code;
        return code;
    }

    public static void checkReturnStatus(int status) {
        if (status != OK) {
            ImiLog.e("native call failed(" + status + ")");
        }
    }

    public static int imiInitialize() {
        return result(OK);
    }

    public static int imiInitialize2(int driverType, int netListenPort, String recordFilePath) {
        return result(OK);
    }

    public static void imiDestroy() {
    }

    public static int imiNativeSetConfigureDataPath(String path) {
        return result(OK);
    }

    public static void imiDeviceStatusChange(int vid, int pid, int bus, int addr, int state) {
    }

    public static ImiDeviceAttribute[] imiGetDeviceList() {
        return new ImiDeviceAttribute[]{new ImiDeviceAttribute(0x2DBB, (short) 0x0300, 2, serialNumber, "/dev/bus/usb/001/002")};
    }

    public static int imiOpenDevice(String uri, ImiDevice device, int flags) {
        return result(OK);
    }

    public static int imiOpenDevice2(int vid, int pid, int fd, String uri, ImiDevice device, int flags) {
        return result(fd > 0 ? OK : ImiErrorCode.IMI_INVALID_PARAM.toNative());
    }

    public static int imiCloseDevice(long handle) {
        return result(OK);
    }

    /** Property 1 is the serial number: a length byte, then its bytes. */
    public static int imiGetDevProperty(long handle, int propertyId, ByteBuffer data) {
        if (propertyId != 1) {
            return result(NOT_SUPPORTED);
        }
        byte[] sn = serialNumber.getBytes(StandardCharsets.UTF_8);
        data.put(0, (byte) sn.length);
        for (int i = 0; i < sn.length; i++) {
            data.put(i + 1, sn[i]);
        }
        return result(OK);
    }

    public static int imiSetDevProperty(long handle, int propertyId, ByteBuffer data) {
        return result(NOT_SUPPORTED);
    }

    /** One mode a stream: 640x480 at 30 fps in the stream's pixel format. */
    public static int imiGetSupportFrameMode(long handle, int frameType, ArrayList<ImiFrameMode> modes) {
        // Any frame type that is not colour, either IR kind or depth-IR, including plain depth,
        // falls through to the 16-bit depth format.
        ImiFrameType type = ImiFrameType.fromNative(frameType);
        ImiPixelFormat format = type == ImiFrameType.COLOR ? ImiPixelFormat.IMI_PIXEL_FORMAT_IMAGE_RGB24
                : type == ImiFrameType.IR || type == ImiFrameType.FLOOD_IR ? ImiPixelFormat.IMI_PIXEL_FORMAT_IR_16BIT
                : type == ImiFrameType.DEPTH_IR ? ImiPixelFormat.IMI_PIXEL_FORMAT_DEP_IR_16BIT
                : ImiPixelFormat.IMI_PIXEL_FORMAT_DEP_16BIT;
        modes.add(new ImiFrameMode(format, 640, 480, 30));
        return result(OK);
    }

    public static int imiGetCurrentFrameMode(long handle, int frameType, ImiFrameMode mode) {
        return result(OK);
    }

    public static int imiSetFrameMode(long handle, int frameType, int format, int width, int height, int bits, int fps) {
        return result(OK);
    }

    public static int imiOpenStream(long handle, int frameType, OutArg<Long> streamHandle) {
        streamHandle.mData = (long) frameType;
        return result(OK);
    }

    public static int imiCloseStream(long streamHandle) {
        return result(OK);
    }

    /**
     * This read always times out, whatever the handle or timeout, so any frame loop gets only
     * timeout codes.
     */
    public static int imiReadNextFrame(long streamHandle, OutArg<ImiImageFrame> frame, int timeoutMs) {
        return result(TIME_OUT);
    }

    public static int imiSetOutput8BitIrData(long handle, boolean on) {
        return result(OK);
    }

    public static int imiSetImageRegistration(long handle, boolean on) {
        registration = on;
        return result(OK);
    }

    public static boolean imiIsImageRegistrationEnable(long handle) {
        return registration;
    }

    public static int imiSetRotationAngle(long handle, int angle) {
        return result(OK);
    }

    public static int imiGetVersion(long handle, ImiVersions versions) {
        return result(OK);
    }

    public static int imiGetSupportCapacity(long handle, ImiSupportCapacity capacity) {
        return result(OK);
    }

    public static int imiSetUpgradeChannelCode(String channelCode) {
        return result(NOT_SUPPORTED);
    }

    public static int imiDeviceRequestUpgrade(long handle) {
        return result(NOT_SUPPORTED);
    }

    public static int imiDeviceStartUpgrade(long handle) {
        return result(NOT_SUPPORTED);
    }

    public static int imiDeviceStartUpgradeOffLine(long handle, String fwRom, String uvcRom, String bridgeRom) {
        return result(NOT_SUPPORTED);
    }

    public static int imiSavePicture(int type, ByteBuffer data, int width, int height) {
        return result(NOT_SUPPORTED);
    }

    public static int imiSaveRawData(int type, ByteBuffer data, int width, int height, int size) {
        return result(NOT_SUPPORTED);
    }

    public static int imiCreateRecorder(String uri, ImiRecordStream recordStream) {
        return result(NOT_SUPPORTED);
    }

    public static int imiRecorderAttachStream(int recorder, int collectId, int dataType, boolean startRead) {
        return result(NOT_SUPPORTED);
    }

    public static int imiRecorderStart(int recorder) {
        return result(NOT_SUPPORTED);
    }

    public static int imiRecorderStop(int recorder) {
        return result(NOT_SUPPORTED);
    }

    public static int imiDestroyRecorder(int recorder) {
        return result(NOT_SUPPORTED);
    }

    public static int imiGetSkeletonJointOrientation(ImiVector4[] joints, OutArg<ImiSkeletonJointOrientation> out) {
        return result(NOT_SUPPORTED);
    }

    public static int imiConvertCoordinateDepthToWorld(ImiVector4I depthPoint, int mode, int angle, OutArg<ImiVector4> out) {
        return result(NOT_SUPPORTED);
    }

    public static int imiConvertCoordinateWorldToDepth(ImiVector4 worldPoint, int mode, int angle, OutArg<ImiVector4I> out) {
        return result(NOT_SUPPORTED);
    }

    public static int imiConvertDepthToPointCloud(ByteBuffer depth, int frameType, int width, int height, float hfov,
                                                  float vfov, float centerX, float centerY, float scale, FloatBuffer out) {
        return result(NOT_SUPPORTED);
    }

    public static int imiGetLastError() {
        return lastError;
    }

    public static String imiGetErrorString(int errorCode) {
        return ImiErrorCode.fromNative(errorCode).name();
    }

    // The UVC colour camera: this camera has none, so it is never opened.

    public static int nativeOpenCamera2(ImiDevice device, int vid, int pid, int fd, int busNum, int devAddr, String usbFs) {
        return result(ImiErrorCode.IMI_INVALID_DEVICE.toNative());
    }

    public static int nativeCloseCamera(long handle) {
        return result(ImiErrorCode.IMI_NOT_OPEN.toNative());
    }

    public static int nativeGetCameraSupportFrameModes(long handle, ArrayList<ImiCameraFrameMode> modes) {
        return result(ImiErrorCode.IMI_NOT_OPEN.toNative());
    }

    public static int nativeGetCameraCurrentFrameMode(long handle, ImiCameraFrameMode mode) {
        return result(ImiErrorCode.IMI_NOT_OPEN.toNative());
    }

    public static int nativeSetCameraFrameMode(long handle, int width, int height, int format, int fps) {
        return result(ImiErrorCode.IMI_NOT_OPEN.toNative());
    }

    public static int nativeStartCameraStream(long handle, int width, int height, int format, int fps) {
        return result(ImiErrorCode.IMI_NOT_OPEN.toNative());
    }

    public static int nativeStopCameraStream(long handle) {
        return result(ImiErrorCode.IMI_NOT_OPEN.toNative());
    }

    public static int nativeReadNextFrame(long handle, int timeoutMs, OutArg<ImiCameraFrame> frame) {
        return result(ImiErrorCode.IMI_NOT_OPEN.toNative());
    }

    public static int nativeSetFramesSync(long handle, boolean on) {
        return result(ImiErrorCode.IMI_NOT_OPEN.toNative());
    }

    public static int nativeSetRGB2Gray(long handle, boolean on) {
        return result(ImiErrorCode.IMI_NOT_OPEN.toNative());
    }

    public static int nativeSetExposureArea(long handle, int left, int top, int right, int bottom) {
        return result(ImiErrorCode.IMI_NOT_OPEN.toNative());
    }

    public static int nativeClearExposureArea(long handle) {
        return result(ImiErrorCode.IMI_NOT_OPEN.toNative());
    }

    public static int nativeSetCameraMirrorCapability(long handle, Boolean mirror) {
        return result(ImiErrorCode.IMI_NOT_OPEN.toNative());
    }

    public static int nativeSetRotationAngle(long handle, int angle) {
        return result(ImiErrorCode.IMI_NOT_OPEN.toNative());
    }

    public static int nativeImiCamGetByteProperty(long handle, int propertyId, OutArg<Byte> value) {
        return result(ImiErrorCode.IMI_NOT_OPEN.toNative());
    }

    public static int nativeImiCamSetByteProperty(long handle, int propertyId, byte value) {
        return result(ImiErrorCode.IMI_NOT_OPEN.toNative());
    }

    public static int nativeImiCamGetIntProperty(long handle, int propertyId, OutArg<Integer> value) {
        return result(ImiErrorCode.IMI_NOT_OPEN.toNative());
    }

    public static int nativeImiCamSetIntProperty(long handle, int propertyId, int value) {
        return result(ImiErrorCode.IMI_NOT_OPEN.toNative());
    }
}
