/* Stand-in for FunSDK's FunDevice (not served by any registry): a camera known by its serial. No camera answers
 * here, so none is logged in or connected, and none reports pan-tilt support. */
package com.lib.funsdk.support.models;

public class FunDevice {
	public boolean isRemote = true;
	public String loginName;
	public String loginPsw;
	public FunDevStatus devStatus;
	public FunDevType devType;

	private final int id;
	private final String devSn;

	public FunDevice(int id, String devSn) {
		this.id = id;
		this.devSn = devSn;
	}

	public int getId() {
		return id;
	}

	public String getDevSn() {
		return devSn;
	}

	public boolean hasLogin() {
		return false;
	}

	public boolean hasConnected() {
		return false;
	}

	public boolean isSupportPTZ() {
		return false;
	}
}
