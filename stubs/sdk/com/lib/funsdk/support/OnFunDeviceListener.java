/* Stand-in for FunSDK's device list listener (not served by any registry). */
package com.lib.funsdk.support;

import com.lib.funsdk.support.models.FunDevice;

public interface OnFunDeviceListener {
	void onDeviceListChanged();

	void onDeviceStatusChanged(FunDevice funDevice);

	void onDeviceAddedSuccess();

	void onDeviceAddedFailed(Integer errCode);

	void onDeviceRemovedSuccess();

	void onDeviceRemovedFailed(Integer errCode);

	void onAPDeviceListChanged();

	void onLanDeviceListChanged();
}
