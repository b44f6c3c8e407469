/* Stand-in for Tencent XG push (not served by any registry): the device token a registration gave. */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	private final String token;

	XGPushRegisterResult(String token) {
		this.token = token;
	}

	@Override
	public String toString() {
		return "TPushRegisterMessage [token=" + token + "]";
	}
}
