/*
 * Holds int identifiers for device and camera properties as plain constants, 46 in all, sorted by
 * name rather than by value. No two names share a number, so a value identifies a single property.
 * The class has no methods, and callers pass these ints where a property id is expected.
 */
package com.drarelio.api.iminect;

public class ImiPropertIds {
    /**
     * The 17 color-camera entries fall in two bands, 160 to 162 and 769 to 782, apart from the
     * values of the other properties.
     */
    public static final int IMI_CAM_PROPERTY_COLOR_AE_MODE = 160;
    public static final int IMI_CAM_PROPERTY_COLOR_BACKLIGHT_COMPENSATION = 162;
    public static final int IMI_CAM_PROPERTY_COLOR_BRIGHTNESS = 775;
    public static final int IMI_CAM_PROPERTY_COLOR_CONTRAST = 776;
    public static final int IMI_CAM_PROPERTY_COLOR_EXPOSURE_ABSOLUTE_TIME = 161;
    public static final int IMI_CAM_PROPERTY_COLOR_FOCUS_ABS = 769;
    public static final int IMI_CAM_PROPERTY_COLOR_GAIN = 777;
    public static final int IMI_CAM_PROPERTY_COLOR_GAMMA = 781;
    public static final int IMI_CAM_PROPERTY_COLOR_HUE = 778;
    public static final int IMI_CAM_PROPERTY_COLOR_IRIS_ABS = 770;
    public static final int IMI_CAM_PROPERTY_COLOR_PAN_ABS = 772;
    public static final int IMI_CAM_PROPERTY_COLOR_ROLL_ABS = 774;
    public static final int IMI_CAM_PROPERTY_COLOR_SATURATION = 779;
    public static final int IMI_CAM_PROPERTY_COLOR_SHARPNESS = 780;
    public static final int IMI_CAM_PROPERTY_COLOR_TILT_ABS = 773;
    public static final int IMI_CAM_PROPERTY_COLOR_WHITE_BALANCE_TEMPERATURE = 782;
    public static final int IMI_CAM_PROPERTY_COLOR_ZOOM_ABS = 771;
    /**
     * The remaining 29 properties are spread from 1 up to 4165, with no order by value.
     */
    public static final int IMI_PROPERTY_AMBIENT_LIGHT_MODE = 258;
    public static final int IMI_PROPERTY_DEPTH_DENOISE = 55;
    public static final int IMI_PROPERTY_DEPTH_HOLE_FILTER = 51;
    public static final int IMI_PROPERTY_DEPTH_INTRINSIC_PARAMS = 54;
    public static final int IMI_PROPERTY_DEPTH_IR_MIRROR = 261;
    public static final int IMI_PROPERTY_DEPTH_MIRROR = 52;
    public static final int IMI_PROPERTY_DEVICE_SWITCH_POWER = 9;
    public static final int IMI_PROPERTY_FLOODLIGHT = 144;
    public static final int IMI_PROPERTY_GENERAL_SERIAL_NUMBER = 1;
    public static final int IMI_PROPERTY_GROUND_CLEANUP = 113;
    public static final int IMI_PROPERTY_GROUND_EQUATION = 112;
    public static final int IMI_PROPERTY_IMAGE_INTRINSIC_PARAMS = 29;
    public static final int IMI_PROPERTY_IMAGE_MIRROR = 19;
    public static final int IMI_PROPERTY_IMAGE_REGISTRATION = 3;
    public static final int IMI_PROPERTY_IR_DIST = 7;
    public static final int IMI_PROPERTY_IR_INTRINSIC_PARAMS = 96;
    /**
     * At 4165, this is the largest value in the class, far above the rest.
     */
    public static final int IMI_PROPERTY_IR_MIRROR = 4165;
    public static final int IMI_PROPERTY_LASER_SAFETY_MODE = 153;
    public static final int IMI_PROPERTY_LD_OPERATE = 128;
    public static final int IMI_PROPERTY_LIGHT_THRESHOLD = 257;
    public static final int IMI_PROPERTY_REAL_LIGHT_THRESHOLD = 260;
    public static final int IMI_PROPERTY_REAL_SAFETY_DIST = 259;
    public static final int IMI_PROPERTY_RESET_DEVICE = 6;
    public static final int IMI_PROPERTY_SAFETY_DIST = 256;
    public static final int IMI_PROPERTY_SKELETON_CALIBRATION = 87;
    public static final int IMI_PROPERTY_SKELETON_MIRROR = 65;
    public static final int IMI_PROPERTY_SKELETON_SELECT_TRACK_USER = 84;
    public static final int IMI_PROPERTY_SKELETON_UNSELECT_TRACK_USER = 85;
    public static final int IMI_PROPERTY_SKELETON_USER_SELECTOR_MODE = 83;
}
