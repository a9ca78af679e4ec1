/*
 * Finds the machine's first non-loopback IPv4 address by walking every network interface and its
 * addresses in the order the platform lists them, returning the first match at once.
 */
package app.pay;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetUtil {

    //本机第一个非回环IPv4地址，没有时返回空字符串
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // A null interface list makes Collections.list throw, so that case is logged here too
            // and ends in the empty string.
            FileLogger.logError("获取本机IP失败，错误信息：", e.toString());
        }
        return "";
    }
}
