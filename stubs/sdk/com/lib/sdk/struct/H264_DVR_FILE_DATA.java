/* Stand-in for FunSDK's recorded file entry (not served by any registry); the app only names the type. */
package com.lib.sdk.struct;

public class H264_DVR_FILE_DATA {
}
