/*
 * Mutable holder for a driver type, a network listen port and a recording file path, filled field
 * by field through setters or all at once by the three-argument constructor.
 */
package com.drarelio.api.iminect;

public class ImiDriverInfo {

private ImiDriverType driverType;

private int netListenPort;

private String recordFilePath;

/**
 * Defaults are IMI_DRIVER_NONE, port 0 and an empty path rather than nulls.
 */
public ImiDriverInfo() {
    this.driverType = ImiDriverType.IMI_DRIVER_NONE;
    this.netListenPort = 0;
    this.recordFilePath = "";
}

public ImiDriverType getDriverType() {
    return driverType;
}

public int getNetListenPort() {
    return netListenPort;
}

public String getRecordFilePath() {
    return recordFilePath;
}

public void setDriverType(ImiDriverType driverType) {
    this.driverType = driverType;
}

public void setNetListenPort(int netListenPort) {
    this.netListenPort = netListenPort;
}

public void setRecordFilePath(String recordFilePath) {
    this.recordFilePath = recordFilePath;
}

public ImiDriverInfo(ImiDriverType driverType, int netListenPort,
        String recordFilePath) {
    this.driverType = driverType;
    this.netListenPort = netListenPort;
    this.recordFilePath = recordFilePath;
}
}
