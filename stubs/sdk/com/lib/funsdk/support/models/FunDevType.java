/* Stand-in for FunSDK's FunDevType (not served by any registry): the device types the app names. */
package com.lib.funsdk.support.models;

public enum FunDevType {
	EE_DEV_NORMAL_MONITOR, EE_DEV_UNKNOWN
}
