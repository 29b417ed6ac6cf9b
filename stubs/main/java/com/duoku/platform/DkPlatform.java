// Stand-in for the Duoku sign-in and billing SDK. It keeps what it is given and never answers by
// itself: no one is signed in and nothing is paid until a caller answers through the kept callbacks.
package com.duoku.platform;

import android.content.Context;
import android.content.Intent;

public class DkPlatform {
	public static DkPlatformSettings settings;
	public static IDKSDKCallBack suspendWindowCallBack;
	public static IDKSDKCallBack activityCallBack;

	public static void init(Context context, DkPlatformSettings appInfo) {
		settings = appInfo;
	}

	public static void setDKSuspendWindowCallBack(IDKSDKCallBack callBack) {
		suspendWindowCallBack = callBack;
	}

	public static void invokeActivity(Context context, Intent intent, IDKSDKCallBack callBack) {
		activityCallBack = callBack;
		context.startActivity(intent);
	}

	public static void destroy(Context context) {
		settings = null;
		suspendWindowCallBack = null;
		activityCallBack = null;
	}
}
