/*
 * Passes firmware-upgrade progress to one static listener. It turns int status and error codes
 * into the nested enums before calling the listener. Unlike the other enums here, both of these
 * throw on codes they do not know instead of falling back to a default.
 */
package com.drarelio.api.iminect;

import java.util.NoSuchElementException;

public class ImiUpgrade {
    /**
     * A single listener is shared by the whole process; setting a new one replaces the old, and
     * null turns callbacks off.
     */
    private static UpgradeCheckedListener mUpgradeCheckedListener;
    
    /**
     * Negative codes report that an upgrade could not start, 0 is success, and positive codes
     * report failed steps.
     */
    public enum UpgradeErrCode {
        IMI_UPGRADEERR_VERSION_NOT_CORRECT(-11),
        IMI_UPGRADEERR_SN_NOT_CORRECT(-10),
        IMI_UPGRADEERR_NOT_CONNECT_NET(-9),
        IMI_UPGRADEERR_NOT_SUPPORT(-8),
        IMI_UPGRADEERR_NOT_FOUND(-6),
        IMI_UPGRADEERR_NOT_OPEN(-5),
        IMI_UPGRADEERR_CHECK_UPGRADEINFO_FAILED(-4),
        IMI_UPGRADEERR_NO_NEED_UPGRADE(-3),
        IMI_UPGRADEERR_DEVICE_UPGRADE_DISABLED(-2),
        IMI_UPGRADEERR_NOT_INIT(-1),
        IMI_UPGRADEERR_OK(0),
        IMI_UPGRADEERR_DOWNLOAD_FAILED(1),
        IMI_UPGRADEERR_PACKAGE_NOT_EXIST(2),
        IMI_UPGRADEERR_UPLOADBLOCK_FAILED(3),
        IMI_UPGRADEERR_CHECK_FAILED(4),
        IMI_UPGRADEERR_DEVICE_DISCONNECT(5);
        
        private final int mValue;

        private UpgradeErrCode(int nativeValue) {
            this.mValue = nativeValue;
        }

        /**
         * There is no default constant: fromNative(-7) throws NoSuchElementException, because no
         * constant holds -7.
         */
        public static UpgradeErrCode fromNative(int nativeValue) {
            for (UpgradeErrCode e : values()) {
                if (e.mValue == nativeValue) {
                    return e;
                }
            }
            throw new NoSuchElementException();
        }

        public int toNative() {
            return this.mValue;
        }
    }

    /**
     * Statuses run 0 to 15 with no gaps, in step order: download, upload, check, result.
     */
    public enum UpgradeStatus {
        IMI_DOWNLOAD_START(0),
        IMI_DOWNLOADING(1),
        IMI_DOWNLOAD_SUCCESS(2),
        IMI_DOWNLOAD_FAILED(3),
        IMI_UPGRADE_START(4),
        IMI_UPLOADBLOCK_START(5),
        IMI_UPLOADBLOCK_UPLOADING(6),
        IMI_UPLOADBLOCK_SUCCESS(7),
        IMI_UPLOADBLOCK_FAILED(8),
        IMI_CHECK_START(9),
        IMI_CHECK_CHECKING(10),
        IMI_CHECK_SUCCESS(11),
        IMI_CHECK_FAILED(12),
        IMI_UPGRADE_SUCCESS(13),
        IMI_UPGRADE_SUCCESS_NEED_REBOOT(14),
        IMI_UPGRADE_FAILED(15);
        
        private final int mValue;

        private UpgradeStatus(int nativeValue) {
            this.mValue = nativeValue;
        }

        /**
         * Throws for values outside 0 to 15, for example 16.
         */
        public static UpgradeStatus fromNative(int nativeValue) {
            for (UpgradeStatus e : values()) {
                if (e.mValue == nativeValue) {
                    return e;
                }
            }
            throw new NoSuchElementException();
        }

        public int toNative() {
            return this.mValue;
        }
    }

    public interface UpgradeCheckedListener {
        void onUpgradeStepPrompt(UpgradeStatus upgradeStatus, float floatValue, UpgradeErrCode UpgradeErrCode, String imiDeviceUri);
    }

    /**
     * Reads the field once into a local, so clearing the listener between the null check and the
     * call cannot cause a NullPointerException. If either code is unknown, fromNative throws
     * before the listener runs.
     */
    private static void onUpgradeStepPromptUser(int upgradeStatus, float floatValue, int errCode, String imiDeviceUri) {
        UpgradeCheckedListener listener = mUpgradeCheckedListener;
        if (listener != null) {
            listener.onUpgradeStepPrompt(UpgradeStatus.fromNative(upgradeStatus), floatValue, UpgradeErrCode.fromNative(errCode), imiDeviceUri);
        }
    }

    public static void setUpgradeCheckedListener(UpgradeCheckedListener listener) {
        mUpgradeCheckedListener = listener;
    }
}
