/*
 * Contract for SDK adapters: the activity forwards script calls and lifecycle events through it,
 * and the result of doDestory decides whether the exit dialog shows.
 */
package org.cocos2dx.lua;

public interface IKyPlatform {
	void init(Cocos2dxActivity activity, boolean openPay, String noPayTips, String serverUrl);
	void showSDKLoginPage();
	void enterSNSCenter();
	void enterBBS();
	void logoff();
	void showPayPage(String jsonStr);
	int getSdkId();
	void showQuickIcon();
	void hideQuickIcon();
	void onPause();
	void onDestory();
	void onResume();
	boolean doDestory();
	void callCustomFunc(String data);
}
