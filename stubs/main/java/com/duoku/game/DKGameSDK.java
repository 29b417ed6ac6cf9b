// Stand-in for the Duoku channel SDK's game hooks: pause and resume have nothing to do here.
package com.duoku.game;

import android.app.Activity;

public class DKGameSDK {
	public static void onPause(Activity activity, String appKey) {
	}

	public static void onResume(Activity activity, String appKey) {
	}
}
