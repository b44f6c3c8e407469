/* Stand-in for the Alipay SDK (a billing service, not served by any registry): the Alipay cashier is not here, so
 * pay answers unpaid, in the result text the SDK gives ("resultStatus={…};memo={…};result={…}"). Only a test may
 * set status to "9000" (paid); nothing in the app assigns it. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** The answer of every payment: "6001" (not paid, the cashier was left). */
	static String status = "6001";

	public PayTask(Activity activity) {
	}

	/** Blocks as the SDK does; call it on a worker thread. */
	public String pay(String payInfo) {
		String memo = "9000".equals(status) ? "" : "支付宝不可用";
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + ("9000".equals(status) ? payInfo : "") + "}";
	}
}
