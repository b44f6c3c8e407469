/* Stand-in for FunSDK's FunLoginType (not served by any registry): the login types the app names. */
package com.lib.funsdk.support.models;

public enum FunLoginType {
	LOGIN_BY_LOCAL
}
