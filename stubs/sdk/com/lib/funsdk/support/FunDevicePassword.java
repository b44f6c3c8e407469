/* Stand-in for FunSDK's FunDevicePassword (not served by any registry): the passwords saved by device serial. */
package com.lib.funsdk.support;

import java.util.HashMap;
import java.util.Map;

public class FunDevicePassword {
	private static final FunDevicePassword instance = new FunDevicePassword();
	private final Map<String, String> passwords = new HashMap<String, String>();

	public static FunDevicePassword getInstance() {
		return instance;
	}

	public void saveDevicePassword(String devSn, String pwd) {
		passwords.put(devSn, pwd);
	}
}
