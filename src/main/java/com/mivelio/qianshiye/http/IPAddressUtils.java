package com.mivelio.qianshiye.http;

import com.mivelio.qianshiye.model.utils.DeviceUtils;

public class IPAddressUtils {

	/** The device's IPv4 address, or null when it has none. */
	public static String getIp() {
		return DeviceUtils.getLocalIpAddress();
	}
}
