/*
 * Holds three firmware file paths for an upgrade: main firmware, color camera firmware and bridge
 * firmware.
 */
package com.drarelio.api.iminect;

public class ImiUpgradeRomPath {
    private String bridge_fw_RomPath;
    private String fw_RomPath;
    private String uvc_color_RomPath;

    /**
     * Starts all three paths as empty strings, so the getters never return null unless a setter or
     * the other constructor stores null.
     */
    public ImiUpgradeRomPath() {
        this.fw_RomPath = "";
        this.uvc_color_RomPath = "";
        this.bridge_fw_RomPath = "";
    }

    public String getBridgeFwRomPath() {
        return this.bridge_fw_RomPath;
    }

    public String getFwRomPath() {
        return this.fw_RomPath;
    }

    public String getUvcColorRomPath() {
        return this.uvc_color_RomPath;
    }

    public void setBridgeFwRomPath(String bridgefw_RomPath) {
        this.bridge_fw_RomPath = bridgefw_RomPath;
    }

    public void setFwRomPath(String fw_RomPath) {
        this.fw_RomPath = fw_RomPath;
    }

    public void setUvcColorRomPath(String uvccolor_RomPath) {
        this.uvc_color_RomPath = uvccolor_RomPath;
    }

    /**
     * Stores the arguments as given, with no check for null or empty values; argument order is fw,
     * uvc color, bridge.
     */
    public ImiUpgradeRomPath(String fw_path, String uvccolor_path, String bridgefw_path) {
        this.fw_RomPath = fw_path;
        this.uvc_color_RomPath = uvccolor_path;
        this.bridge_fw_RomPath = bridgefw_path;
    }
}
