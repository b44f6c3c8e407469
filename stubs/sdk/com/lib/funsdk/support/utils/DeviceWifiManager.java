/* Stand-in for FunSDK's DeviceWifiManager (not served by any registry): the gateway of the Wi-Fi a camera made for
 * the phone to join. No camera is near here, so there is none (null). */
package com.lib.funsdk.support.utils;

public class DeviceWifiManager {
	public String getGatewayIp() {
		return null;
	}
}
