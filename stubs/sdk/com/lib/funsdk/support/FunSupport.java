/* Stand-in for FunSDK's FunSupport (the workshop camera's SDK, not served by any registry), a device: no camera
 * answers here. A status request reports the device offline, a login fails and a config request fails, each handed to
 * the listeners on the main thread as the SDK does. The devices asked for are kept, with ids from 1; they are reached
 * through the cloud by serial (isRemote). */
package com.lib.funsdk.support;

import android.os.Handler;
import android.os.Looper;

import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunLoginType;
import com.lib.funsdk.support.utils.DeviceWifiManager;

import java.util.ArrayList;
import java.util.List;

public class FunSupport {
	/** The error code the listeners get when the device does not answer. */
	private static final Integer NO_ANSWER = -1;
	private static FunSupport instance;

	private final List<FunDevice> devices = new ArrayList<FunDevice>();
	private final List<OnFunDeviceListener> deviceListeners = new ArrayList<OnFunDeviceListener>();
	private final List<OnFunDeviceOptListener> optListeners = new ArrayList<OnFunDeviceOptListener>();
	private final DeviceWifiManager wifiManager = new DeviceWifiManager();
	private FunLoginType loginType;

	public static synchronized FunSupport getInstance() {
		if (instance == null) {
			instance = new FunSupport();
		}
		return instance;
	}

	public void setLoginType(FunLoginType type) {
		loginType = type;
	}

	public void registerOnFunDeviceListener(OnFunDeviceListener l) {
		deviceListeners.add(l);
	}

	public void removeOnFunDeviceListener(OnFunDeviceListener l) {
		deviceListeners.remove(l);
	}

	public void registerOnFunDeviceOptListener(OnFunDeviceOptListener l) {
		optListeners.add(l);
	}

	public void removeOnFunDeviceOptListener(OnFunDeviceOptListener l) {
		optListeners.remove(l);
	}

	public FunDevice findDeviceById(int id) {
		for (FunDevice d : devices) {
			if (d.getId() == id) {
				return d;
			}
		}
		return null;
	}

	/** Asks the cloud for the device's status: it has not heard from the camera, so it is offline. */
	public void requestDeviceStatus(FunDevType type, String devSn) {
		FunDevice found = null;
		for (FunDevice d : devices) {
			if (d.getDevSn().equals(devSn)) {
				found = d;
			}
		}
		if (found == null) {
			found = new FunDevice(devices.size() + 1, devSn);
			devices.add(found);
		}
		found.devStatus = FunDevStatus.STATUS_OFFLINE;
		final FunDevice device = found;
		post(new Runnable() {
			public void run() {
				for (OnFunDeviceListener l : new ArrayList<OnFunDeviceListener>(deviceListeners)) {
					l.onDeviceStatusChanged(device);
				}
			}
		});
	}

	public void requestDeviceLogin(final FunDevice device) {
		post(new Runnable() {
			public void run() {
				for (OnFunDeviceOptListener l : new ArrayList<OnFunDeviceOptListener>(optListeners)) {
					l.onDeviceLoginFailed(device, NO_ANSWER);
				}
			}
		});
	}

	public void requestDeviceConfig(FunDevice device, String configName) {
		requestDeviceConfig(device, configName, -1);
	}

	public void requestDeviceConfig(final FunDevice device, String configName, int channel) {
		post(new Runnable() {
			public void run() {
				for (OnFunDeviceOptListener l : new ArrayList<OnFunDeviceOptListener>(optListeners)) {
					l.onDeviceGetConfigFailed(device, NO_ANSWER);
				}
			}
		});
	}

	public DeviceWifiManager getDeviceWifiManager() {
		return wifiManager;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
