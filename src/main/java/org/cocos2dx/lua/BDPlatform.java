/*
 * Adapts the DkPlatform SDK to the IKyPlatform calls made by Cocos2dxActivity. init stores the
 * activity and server URL, then posts the SDK setup and a floating-window callback to the UI
 * thread. Login and pay each build an Intent whose extras carry a function code, and launch it
 * through DkPlatform.invokeActivity. SDK replies arrive as JSON strings whose state_code picks the
 * branch, and results go back to script as packJson strings through the activity's callBack. The
 * pause, resume and destroy hooks pass the stored activity and app key to the SDK, so init must
 * run before them.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.duoku.game.DKGameSDK;
import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.IDKSDKCallBack;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BDPlatform implements IKyPlatform {

	/**
	 * Set by init. The login, pay and lifecycle methods all dereference it, so none of them may
	 * run before init.
	 */
	private Cocos2dxActivity _activity;
	private boolean _openPay;
	private String _serverUrl;
	private String _appKey;

	@Override
	public void init(Cocos2dxActivity activity, boolean openPay, String noPayTips,
			String serverUrl) {
		_activity = activity;
		_openPay = openPay;
		_serverUrl = serverUrl;

		// Assigned before initApp posts its runnable, because that runnable reads _appKey when it
		// runs on the UI thread.
		_appKey = "HtHddodBnZtncrHrPPYKLuFM";
		initApp();
		// 设置返回到游戏界面
		setDkSuspendWindowCallBack();
	}

	private void initApp() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DkPlatformSettings appInfo = new DkPlatformSettings();
				// 设置游戏类别
				appInfo.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
				appInfo.setAppid("4478266");
				appInfo.setAppkey(_appKey);

				// 设置横屏
				appInfo.setOrient(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE);
				// This runs whenever the UI thread picks up the posted runnable, so init can
				// return before the SDK is set up.
				DkPlatform.init(_activity, appInfo);
			}
		});
	}

	private void setDkSuspendWindowCallBack() {

		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

		DkPlatform.setDKSuspendWindowCallBack(new IDKSDKCallBack() {

			@Override
			public void onResponse(String response) {
					// Stays 0 if the reply is not JSON or has no state_code. Zero matches no
					// branch, so nothing is sent.
					int _stateCode = 0;
					try {
						JSONObject obj = new JSONObject(response);
						_stateCode = obj.getInt("state_code");
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Only this state produces a callback, as status 2 with empty vals.
					if (_stateCode == 2005) {
						// 进入游戏界面
						String ret = _activity.packJson(2, "");
						_activity.callBack(ret);
					}
			}
		});
			}
		});
	}

	/**
	 * Builds a fresh Intent on each call, aimed at the SDK's container activity, with the login
	 * function code in its extras.
	 */
	public Intent getLoginIntent() {

		Intent intent = null;
		Bundle bundle = new Bundle();
		// 功能码，必须为1001,即登录功能
		bundle.putInt("function_code", 1001);
		intent = new Intent(_activity, DKContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * 显示sdk登录界面
	 * */
	@Override
	public void showSDKLoginPage() {
		 _activity.runOnUiThread(new Runnable()
		 {
		 @Override
		 public void run()
		 {
			 DkPlatform.invokeActivity(_activity, getLoginIntent(), new IDKSDKCallBack() {
					@Override
					public void onResponse(String response) {
						
						// These defaults stand when parsing throws. Fields read before the failing
						// key keep their values and later ones stay empty, so a state_code read
						// earlier still selects its branch.
						int _loginState = 0;
						String _userId = "";
						String _userSessionId = "";
						String _userName = "";

						try {
							JSONObject obj = new JSONObject(response);
							_loginState = obj.getInt("state_code");
							_userName = obj.getString("user_name");
							_userId = obj.getString("user_id");
							_userSessionId = obj.getString("user_sessionid");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (_loginState == 1021) {
				            // For server URL S, session abc and user 7, the request is
				            // S?sid=abc&uid=7, with the values appended as they are.
				            String link = _serverUrl + "?sid=" + _userSessionId + "&uid=" + _userId;
				            // httpGet runs synchronously inside this callback, so the callback
				            // does not return until the server replies or the request fails.
				            String data = _activity.httpGet(link);
				            
							String ret = _activity.packJson(1, data);
							_activity.callBack(ret);

                        } else if (_loginState == 1106) {
							// Cancelling only shows a toast, and script gets no callback.
							Toast.makeText(_activity, "登录取消", Toast.LENGTH_SHORT).show();

						} else if (_loginState == 1004) {
							Toast.makeText(_activity, "登录失败", Toast.LENGTH_SHORT).show();
							// Failure both shows a toast and sends status 2, the same status the
							// floating-window callback sends.
							String ret = _activity.packJson(2, "");
							_activity.callBack(ret);
						}
					}
				});
		 }
		 });
	}

	/**
	 * 显示社区
	 * */
	@Override
	public void enterSNSCenter() {
	}

	/**
	 * 显示论坛
	 * */
	@Override
	public void enterBBS() {
	}

	/**
	 * 注销
	 * */
	@Override
	public void logoff() {
	}

	/**
	 * 显示支付界面
	 * */
	@Override
	public void showPayPage(final String jsonStr) {
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// If parsing throws, these defaults reach the SDK. A failure after payNum keeps
				// the parsed gold but leaves billNO empty.
				int gold = 0;
				String feeName = "钻石";
				String billNO = "";
				
				try {
					JSONObject obj = (JSONObject) new JSONTokener(jsonStr).nextValue();
					
					gold = obj.getInt("payNum");
					// Any non-positive amount becomes 100, so 0 or -5 both order 100.
					if(gold <= 0){
						gold = 100;
					}
					
					int lvl = obj.getInt("level");
					int serverID = obj.getInt("serverID");
					String account = obj.getString("account");
					String name = obj.getString("name");
					String level = obj.getString("level");	
					String yuanbao = obj.getString("yuanbao");
			    	String uniteName = obj.getString("uniteName");
			    	String serverName = obj.getString("serverName");
			    	
					// The order id joins epoch seconds, server id and account with underscores,
					// e.g. T_3_bob for seconds T, server 3 and account bob.
					Long tsLong = System.currentTimeMillis()/1000;
			    	billNO = tsLong + "_" + serverID + "_" + account;
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				int exChangeRatio = 10;
				// 支付描述
				String strPayDesc = "none";
				DkPlatform.invokeActivity(_activity,
						getRechargeIntent(gold, exChangeRatio, feeName,
								billNO, strPayDesc), new IDKSDKCallBack() {
							@Override
							public void onResponse(String response) {
							}
						});
				
			}
		});
	}

	/**
	 * Packs the order into string extras for the SDK's pay-center activity. The numbers go through
	 * String.valueOf, so 100 becomes "100".
	 */
	private Intent getRechargeIntent(int amount, int exChangeRatio,
			String strGamebiName, String strOrderId, String strPayDesc) {

		Intent intent = null;
		Bundle bundle = new Bundle();
		// 功能码，2001即支付功能
		bundle.putInt("function_code", 2001);

		// 支付金额
		bundle.putString("cp_amount", String.valueOf(amount));

		// 游戏币对人民币的兑换比例
		bundle.putString("cp_exchange_ratio", String.valueOf(exChangeRatio));

		// 订单ID
		bundle.putString("cp_order_id", strOrderId);

		// 支付描述
		bundle.putString("cp_pay_desc", strPayDesc);

		bundle.putString("cp_gamebi_name", strGamebiName);

		intent = new Intent(_activity, DKPaycenterActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * 获取sdkid
	 * */
	@Override
	public int getSdkId() {
		// initSDK stores this value and getSDKID hands it to script.
		return 100;
	}

	/**
	 * 显示快捷图标
	 * */
	@Override
	public void showQuickIcon() {
	}

	/**
	 * 隐藏快捷图标
	 * */
	@Override
	public void hideQuickIcon() {
	}

	/**
	 * 游戏暂停
	 * */
	@Override
	public void onPause() {
		// Uses the app key set in init, which also fills _activity.
		DKGameSDK.onPause(_activity, _appKey);
	}

	/**
	 * 游戏销毁
	 * */
	@Override
	public void onDestory() {
		DkPlatform.destroy(_activity);
	}

	/**
	 * 游戏恢复
	 * */
	@Override
	public void onResume() {
		DKGameSDK.onResume(_activity, _appKey);
	}

	@Override
	public boolean doDestory() {
		// Returning true makes doExit show the quit confirmation dialog.
		return true;
	}

	/**
	 * 自定义方法
	 * */
	@Override
	public void callCustomFunc(String data) {
		
	}
}
