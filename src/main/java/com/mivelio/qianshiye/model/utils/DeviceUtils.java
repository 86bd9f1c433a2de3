/*
 * Finds the device's first non-loopback IPv4 address by walking every network interface and its
 * addresses in enumeration order.
 */
package com.mivelio.qianshiye.model.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class DeviceUtils {
    /**
     * Returns the dotted address text, or null when no interface has such an address or the
     * listing throws SocketException; IPv6 addresses are skipped.
     */
    public static String getLocalIpAddress() {
        try {
            List<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : nilist) {
                List<InetAddress> ialist = Collections.list(ni.getInetAddresses());
                for (InetAddress address : ialist) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }

        } catch (SocketException ex) {

        }
        return null;
    }
}
