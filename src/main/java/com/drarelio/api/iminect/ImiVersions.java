/*
 * Holds SDK, firmware and hardware version numbers plus two version strings, all readable through
 * getters only. The fields have package access and no setters, so from outside the package the
 * object is read-only.
 */
package com.drarelio.api.iminect;

public class ImiVersions {
    /**
     * The two String fields start as null, since nothing here assigns them, and their getters
     * return null until something sets them.
     */
    String bridge_fw_version;
    int fwApmajor;
    int fwApminor;
    int fwApversion;
    /**
     * The fw and sdk fields form major, minor and revision triples; the int getters return 0 for
     * anything unset.
     */
    int fwMajor;
    int fwMinor;
    int fwRevision;
    int hwApHardware;
    int hwChip;
    int hwHardware;
    int sdkMajor;
    int sdkMinor;
    int sdkRevision;
    String uvc_color_Version;

    public String getBridgeFwVersion() {
        return this.bridge_fw_version;
    }

    public int getFwApmajor() {
        return this.fwApmajor;
    }

    public int getFwApminor() {
        return this.fwApminor;
    }

    public int getFwApversion() {
        return this.fwApversion;
    }

    public int getFwMajor() {
        return this.fwMajor;
    }

    public int getFwMinor() {
        return this.fwMinor;
    }

    public int getFwRevision() {
        return this.fwRevision;
    }

    public int getHwApHardware() {
        return this.hwApHardware;
    }

    public int getHwChip() {
        return this.hwChip;
    }

    public int getHwHardware() {
        return this.hwHardware;
    }

    public int getSdkMajor() {
        return this.sdkMajor;
    }

    public int getSdkMinor() {
        return this.sdkMinor;
    }

    public int getSdkRevision() {
        return this.sdkRevision;
    }

    public String getUvcColorVersion() {
        return this.uvc_color_Version;
    }
}
