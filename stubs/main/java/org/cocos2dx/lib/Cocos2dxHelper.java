// Stand-in for the game engine's Java helper: there is no GL thread here, so the runnable runs at once.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	public static void runOnGLThread(Runnable runnable) {
		// Runs at once; the engine instead queues it on the GL thread.
		runnable.run();
	}
}
