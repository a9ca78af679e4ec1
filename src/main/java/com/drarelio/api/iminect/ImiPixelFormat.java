/*
 * Maps pixel formats to native int codes and back, with NOT_SUPPORT for codes it does not know.
 */
package com.drarelio.api.iminect;

public enum ImiPixelFormat {
    NOT_SUPPORT(-1),
    IMI_PIXEL_FORMAT_DEP_16BIT(0),
    IMI_PIXEL_FORMAT_IMAGE_YUV422(1),
    IMI_PIXEL_FORMAT_IMAGE_H264(2),
    IMI_PIXEL_FORMAT_IMAGE_RGB24(3),
    IMI_PIXEL_FORMAT_IMAGE_YUV420SP(4),
    IMI_PIXEL_FORMAT_DEP_IR_16BIT(5),
    IMI_PIXEL_FORMAT_IR_16BIT(9),
    IMI_PIXEL_FORMAT_IMAGE_MJPEG(16);

    private final int mValue;

    private ImiPixelFormat(int nativeValue) {
        this.mValue = nativeValue;
    }

    /**
     * The codes have gaps (6 to 8 and 10 to 15), so fromNative(7) returns NOT_SUPPORT, as does -1.
     */
    public static ImiPixelFormat fromNative(int nativeValue) {
        for (ImiPixelFormat e : values()) {
            if (e.mValue == nativeValue) {
                return e;
            }
        }
        return NOT_SUPPORT;
    }

    public int toNative() {
        return this.mValue;
    }
}
