/* Stand-in for FunSDK's FunStreamType (not served by any registry): the video streams the app names. */
package com.lib.funsdk.support.models;

public enum FunStreamType {
	STREAM_MAIN, STREAM_SECONDARY
}
