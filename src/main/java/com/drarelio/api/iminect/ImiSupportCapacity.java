/*
 * Holds device capability flags and three field-of-view rectangles, at 28, 60 and 100 cm, each
 * given as top-left x and y plus width and height. The fields have package access and there are no
 * setters, so outside this package the object can only be read through the getters.
 */
package com.drarelio.api.iminect;

public class ImiSupportCapacity {
    /**
     * Unset fields keep Java defaults, false or 0, which the getters return as is.
     */
    boolean bSupportColorDepthIr;
    boolean bSupportFloodIr;
    boolean bSupportOutdoorMode;
    boolean bSupportReset;
    boolean bSupportScanCodeMode;
    int fov_arear_100cm_height;
    int fov_arear_100cm_topLeftX;
    int fov_arear_100cm_topLeftY;
    int fov_arear_100cm_width;
    int fov_arear_28cm_height;
    int fov_arear_28cm_topLeftX;
    int fov_arear_28cm_topLeftY;
    int fov_arear_28cm_width;
    int fov_arear_60cm_height;
    int fov_arear_60cm_topLeftX;
    int fov_arear_60cm_topLeftY;
    int fov_arear_60cm_width;

    /**
     * Getter names drop the underscores of the field names; "Arear" is kept as it stands.
     */
    public int getFovArear100cmHeight() {
        return this.fov_arear_100cm_height;
    }

    public int getFovArear100cmTopLeftX() {
        return this.fov_arear_100cm_topLeftX;
    }

    public int getFovArear100cmTopLeftY() {
        return this.fov_arear_100cm_topLeftY;
    }

    public int getFovArear100cmWidth() {
        return this.fov_arear_100cm_width;
    }

    public int getFovArear28cmHeight() {
        return this.fov_arear_28cm_height;
    }

    public int getFovArear28cmTopLeftX() {
        return this.fov_arear_28cm_topLeftX;
    }

    public int getFovArear28cmTopLeftY() {
        return this.fov_arear_28cm_topLeftY;
    }

    public int getFovArear28cmWidth() {
        return this.fov_arear_28cm_width;
    }

    public int getFovArear60cmHeight() {
        return this.fov_arear_60cm_height;
    }

    public int getFovArear60cmTopLeftX() {
        return this.fov_arear_60cm_topLeftX;
    }

    public int getFovArear60cmTopLeftY() {
        return this.fov_arear_60cm_topLeftY;
    }

    public int getFovArear60cmWidth() {
        return this.fov_arear_60cm_width;
    }

    public boolean isSupportColorDepthIr() {
        return this.bSupportColorDepthIr;
    }

    public boolean isSupportFloodIr() {
        return this.bSupportFloodIr;
    }

    public boolean isSupportOutdoorMode() {
        return this.bSupportOutdoorMode;
    }

    public boolean isSupportReset() {
        return this.bSupportReset;
    }

    public boolean isSupportScanCodeMode() {
        return this.bSupportScanCodeMode;
    }
}
