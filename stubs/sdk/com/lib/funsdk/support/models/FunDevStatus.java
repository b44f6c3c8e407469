/* Stand-in for FunSDK's FunDevStatus (not served by any registry): a device's states: online, or offline when it does not answer. */
package com.lib.funsdk.support.models;

public enum FunDevStatus {
	STATUS_ONLINE, STATUS_OFFLINE
}
