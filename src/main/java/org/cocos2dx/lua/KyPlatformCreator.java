/*
 * The factory initSDK calls; it always returns a new BDPlatform.
 */
package org.cocos2dx.lua;

public class KyPlatformCreator {
	
	public static IKyPlatform creator() {
		return new BDPlatform();
	}
}
