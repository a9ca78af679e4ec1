/*
 * Maps picture types to the int codes 0 to 2 used by native calls.
 */
package com.drarelio.api.iminect;

public enum ImiPictureType {
    IMI_PICTURE_TYPE_UNKNOW(0),
    IMI_PICTURE_TYPE_COLOR(1),
    IMI_PICTURE_TYPE_GRAY(2);
    
    private final int mValue;

    private ImiPictureType(int nativeValue) {
        this.mValue = nativeValue;
    }

    /**
     * Unmatched codes fall back: fromNative(5) returns IMI_PICTURE_TYPE_UNKNOW.
     */
    public static ImiPictureType fromNative(int nativeValue) {
        for (ImiPictureType e : values()) {
            if (e.mValue == nativeValue) {
                return e;
            }
        }
        return IMI_PICTURE_TYPE_UNKNOW;
    }

    public int toNative() {
        return this.mValue;
    }
}
