/*
 * Wraps a native camera SDK behind static methods that load four native libraries once and track,
 * in static flags, whether the SDK is initialized. Either initialize overload must succeed before
 * setConfigureDataPath or getConfigureDataPath do anything, and destroy clears that state so
 * initialize can run again. Both initialize overloads and destroy time their native call and log
 * the elapsed milliseconds.
 */
package com.drarelio.api.iminect;

public class ImiNect {

    private static boolean bInitialized;
    private static boolean bLibraryLoaded;
    private static String m_ConfigureDataPath;
    private static ImiDriverInfo m_driverInfo;
    /**
     * Start time in milliseconds of the current initialize or destroy call; it only feeds the
     * elapsed time in the log line.
     */
    private static long tmpNectTime = 0;

    private ImiNect() {
    }

    /**
     * Does nothing when not initialized. It clears the flag and driver info but keeps
     * m_ConfigureDataPath, which getConfigureDataPath still hides by returning null.
     */
    public static void destroy() {
        if (bInitialized) {
            tmpNectTime = System.currentTimeMillis();
            NativeMethods.imiDestroy();
            ImiLog.d("destroy use " + (System.currentTimeMillis() - tmpNectTime));
            bInitialized = false;
            m_driverInfo = null;
        }
    }

    public static String getConfigureDataPath() {
        if (bInitialized) {
            return m_ConfigureDataPath;
        }
        ImiLog.d("not initialize");
        return null;
    }

    public static ImiDriverInfo get_DriverInfo() {
        return m_driverInfo;
    }

    /**
     * loadLib runs before the flag check, so libraries load even on a repeat call, which returns 0
     * without touching native code. A non-zero native result leaves bInitialized false, so a later
     * call retries.
     */
    public static int initialize() {
        loadLib();
        if (bInitialized) {
            ImiLog.d("already initialize");
            return 0;
        }
        tmpNectTime = System.currentTimeMillis();
        int iRet = NativeMethods.imiInitialize();
        if (iRet == 0) {
            ImiLog.d("initialize success use " + (System.currentTimeMillis() - tmpNectTime));
            bInitialized = true;
        } else {
            ImiLog.e("initialize failed(" + iRet + ") use " + (System.currentTimeMillis() - tmpNectTime));
        }
        return iRet;
    }

    /**
     * driverInfo must not be null, since its getters are called. Defaults are replaced only by a
     * non-null type, a port above 0 and a non-null path: a port of -1 stays 0. m_driverInfo is set
     * before the native call, so it stays set when that call fails.
     */
    public static int initialize(ImiDriverInfo driverInfo) {
        loadLib();
        if (bInitialized) {
            ImiLog.d("already initialize");
            return 0;
        }
        tmpNectTime = System.currentTimeMillis();
        m_driverInfo = new ImiDriverInfo(ImiDriverType.IMI_DRIVER_NONE, 0, "");
        if (driverInfo.getDriverType() != null) {
            m_driverInfo.setDriverType(driverInfo.getDriverType());
        }
        if (driverInfo.getNetListenPort() > 0) {
            m_driverInfo.setNetListenPort(driverInfo.getNetListenPort());
        }
        if (driverInfo.getRecordFilePath() != null) {
            m_driverInfo.setRecordFilePath(driverInfo.getRecordFilePath());
        }
        int iRet = NativeMethods.imiInitialize2(m_driverInfo.getDriverType().toNative(), m_driverInfo.getNetListenPort(), m_driverInfo.getRecordFilePath());
        if (iRet == 0) {
            ImiLog.d("initialize2 success use " + (System.currentTimeMillis() - tmpNectTime));
            bInitialized = true;
        } else {
            ImiLog.e("initialize2 failed(" + iRet + ") use " + (System.currentTimeMillis() - tmpNectTime));
        }
        return iRet;
    }

    public static boolean isInitialized() {
        return bInitialized;
    }

    /**
     * bLibraryLoaded is set only after all four loads return, so if one throws, the next call
     * loads all four again in the same order.
     */
    private static void loadLib() {
        if (!bLibraryLoaded) {
            System.loadLibrary("ImiCamera.jni");
            System.loadLibrary("ImiSdk.jni");
            System.loadLibrary("ImiCamera");
            System.loadLibrary("iminect");
            bLibraryLoaded = true;
        }
    }

    /**
     * The path is cached only when the native call returns 0. Without initialization it returns -1
     * and makes no native call.
     */
    public static int setConfigureDataPath(String configureDataPath) {
        if (bInitialized) {
            int iRet = NativeMethods.imiNativeSetConfigureDataPath(configureDataPath);
            if (iRet == 0) {
                m_ConfigureDataPath = configureDataPath;
            }
            return iRet;
        }
        ImiLog.d("not initialize");
        return -1;
    }
}
