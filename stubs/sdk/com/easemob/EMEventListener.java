/* Stand-in for the Easemob chat SDK (not served by any registry): told of the chat service's incoming events. */
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
