/* Stand-in for the Easemob chat SDK (a chat and sign-in service, not served by any registry): an operation's outcome. */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
