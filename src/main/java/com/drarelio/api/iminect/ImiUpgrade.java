package com.drarelio.api.iminect;

import java.util.NoSuchElementException;

/**
 * The upgrade listener is one static slot shared by the whole process.
 */
public class ImiUpgrade {
    private static UpgradeCheckedListener mUpgradeCheckedListener;
    
    /**
     * fromNative throws NoSuchElementException for an unknown code, unlike the enums that return a
     * fallback. -7 has no constant, so that code throws too.
     */
    public enum UpgradeErrCode {
        IMI_UPGRADEERR_VERSION_NOT_CORRECT((int) (-11)),
        IMI_UPGRADEERR_SN_NOT_CORRECT((int) (-10)),
        IMI_UPGRADEERR_NOT_CONNECT_NET((int) (-9)),
        IMI_UPGRADEERR_NOT_SUPPORT((int) (-8)),
        IMI_UPGRADEERR_NOT_FOUND((int) (-6)),
        IMI_UPGRADEERR_NOT_OPEN((int) (-5)),
        IMI_UPGRADEERR_CHECK_UPGRADEINFO_FAILED((int) (-4)),
        IMI_UPGRADEERR_NO_NEED_UPGRADE((int) (-3)),
        IMI_UPGRADEERR_DEVICE_UPGRADE_DISABLED((int) (-2)),
        IMI_UPGRADEERR_NOT_INIT((int) (-1)),
        IMI_UPGRADEERR_OK((int) 0),
        IMI_UPGRADEERR_DOWNLOAD_FAILED((int) 1),
        IMI_UPGRADEERR_PACKAGE_NOT_EXIST((int) 2),
        IMI_UPGRADEERR_UPLOADBLOCK_FAILED((int) 3),
        IMI_UPGRADEERR_CHECK_FAILED((int) 4),
        IMI_UPGRADEERR_DEVICE_DISCONNECT((int) 5);
        
        private final int mValue;

        private UpgradeErrCode(int nativeValue) {
            this.mValue = nativeValue;
        }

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
     * Codes run 0 to 15 with no gaps. Any other code makes fromNative throw.
     */
    public enum UpgradeStatus {
        IMI_DOWNLOAD_START((int) 0),
        IMI_DOWNLOADING((int) 1),
        IMI_DOWNLOAD_SUCCESS((int) 2),
        IMI_DOWNLOAD_FAILED((int) 3),
        IMI_UPGRADE_START((int) 4),
        IMI_UPLOADBLOCK_START((int) 5),
        IMI_UPLOADBLOCK_UPLOADING((int) 6),
        IMI_UPLOADBLOCK_SUCCESS((int) 7),
        IMI_UPLOADBLOCK_FAILED((int) 8),
        IMI_CHECK_START((int) 9),
        IMI_CHECK_CHECKING((int) 10),
        IMI_CHECK_SUCCESS((int) 11),
        IMI_CHECK_FAILED((int) 12),
        IMI_UPGRADE_SUCCESS((int) 13),
        IMI_UPGRADE_SUCCESS_NEED_REBOOT((int) 14),
        IMI_UPGRADE_FAILED((int) 15);
        
        private final int mValue;

        private UpgradeStatus(int nativeValue) {
            this.mValue = nativeValue;
        }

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
     * The listener is read once into a local, so a concurrent set to null between the check and
     * the call cannot cause a NullPointerException. An unknown status or error code throws before
     * the listener is reached. With no listener, the event is dropped.
     */
    private static void onUpgradeStepPromptUser(int upgradeStatus, float floatValue, int errCode, String imiDeviceUri) {
        UpgradeCheckedListener listener = mUpgradeCheckedListener;
        if (listener != null) {
            listener.onUpgradeStepPrompt(UpgradeStatus.fromNative(upgradeStatus), floatValue, UpgradeErrCode.fromNative(errCode), imiDeviceUri);
        }
    }

    /**
     * Replaces any earlier listener, and only one is kept. Passing null stops delivery.
     */
    public static void setUpgradeCheckedListener(UpgradeCheckedListener listener) {
        mUpgradeCheckedListener = listener;
    }
}
