/*
 * Converts between pixel-format codes and enum constants; fromNative checks each constant in turn
 * and returns IMI_CAMERA_PIXEL_FORMAT_NOT_SUPPORT for any unmatched code rather than throwing.
 */
package com.drarelio.api.iminect;

public enum ImiCameraPixelFormat {
	
	// 不支持 
    IMI_CAMERA_PIXEL_FORMAT_NOT_SUPPORT(-1),

    // RGB888
    IMI_CAMERA_PIXEL_FORMAT_RGB888(0),

    // MJPEG
    IMI_CAMERA_PIXEL_FORMAT_MJPEG(1),

    // YUYV
    IMI_CAMERA_PIXEL_FORMAT_YUYV(2),

    // YUV420sp
    IMI_CAMERA_PIXEL_FORMAT_YUV420SP(3);

    private final int mValue;

    private ImiCameraPixelFormat(int value) {
        mValue = value;
    }

    public static ImiCameraPixelFormat fromNative(int value) {
        for (ImiCameraPixelFormat i : values()) {
            if (i.toNative() == value) {
                return i;
            }
        }
        // Both -1 and unlisted codes such as 7 become NOT_SUPPORT, so callers cannot tell them
        // apart.
        return IMI_CAMERA_PIXEL_FORMAT_NOT_SUPPORT;
    }

    public int toNative() {
        return mValue;
    }



}
