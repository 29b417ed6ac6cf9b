/*
 * Hosts the native game and bridges static entry points to a pluggable IKyPlatform held in a
 * static field. initSDK must fill that field before init or any forwarding call reaches it;
 * initSDK also records the SDK id. Platform results come back through callBack, which queues the
 * script function registered by setCallback on the GL thread, passing a packJson string. While in
 * the foreground the activity holds a screen wake lock. It forwards pause, resume and destroy to
 * the platform, and sends status 4 after a background stay longer than the reset time. httpGet and
 * httpPost give platforms blocking HTTP helpers.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Cocos2dxActivity extends NativeActivity
{
	/**
	 * Set in onCreate and handed to the platform by init, so init must not run before the activity
	 * is created.
	 */
	private static Cocos2dxActivity _instance;
	private static IKyPlatform _platform;
	private static int _sdkID;
	/**
	 * In milliseconds. setResetTime truncates its float argument, so 1500.9 gives 1500.
	 */
	private static int _resetTime = 300000;
	/**
	 * Handle of the script function. 0 means none is registered, and callBack only dispatches when
	 * this is positive.
	 */
	private static int _callBack = 0;
	private PowerManager.WakeLock mWakeLock;
	
	/**
	 * Wall-clock milliseconds taken at the last onPause.
	 */
	private long pauseTime;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		_instance = this;
		startSetLock();
	}

	@Override
	protected void onPause()
	{
		pauseTime = System.currentTimeMillis();
		// The lock is released while paused and nulled so that startSetLock acquires a new one on
		// resume.
		if (mWakeLock != null)
		{
			mWakeLock.release();
			mWakeLock = null;
		}
		
		if(_platform != null){
			_platform.onPause();
		}
		
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		startSetLock();
		// Taken before the platform and super resume run, so the background time is measured from
		// pause to the start of resume.
		long ts = System.currentTimeMillis();
		if(_platform != null){
			_platform.onResume();
		}
		
		super.onResume();
		
		// 后台停留超过重置时间则通知重进
		if (pauseTime > 0 && ts - pauseTime > _resetTime)
		{
			// pauseTime is 0 until the first pause, so a fresh start never restarts. Example:
			// paused at 1000 and resumed at 301001 sends status 4.
			reStart();
		}
	}

	@Override
	protected void onDestroy()
	{
		if(_platform != null){
			_platform.onDestory();
		}
		
		super.onDestroy();
	}

	/**
	 * Sends status 4 with empty vals to script.
	 */
	private void reStart()
	{
		String json = packJson(4, "");
		callBack(json);
	}

	private void startSetLock()
	{
		// onCreate and onResume both call this, and the null check keeps at most one lock held at
		// a time.
		if (mWakeLock == null)
		{
			mWakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
			mWakeLock.acquire();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Both keys return true without reaching super, so they only trigger the exit flow.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
		{
			doExit();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void doExit()
	{
		boolean showAlert = true;
		if(_platform != null){
			// A platform that returns false suppresses the confirmation dialog.
			showAlert = _platform.doDestory();
		}
		
		if(showAlert){
			// The id must match the case in onCreateDialog that builds the quit confirmation.
			showDialog(10001);
		}
	}

	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case 10001:
			dialog = new AlertDialog.Builder(this).setTitle("确定要退出神魔九天？").setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					gameExit();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.cancel();
				}
			}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	public void gameExit()
	{
		if (mWakeLock != null)
		{
			mWakeLock.release();
			mWakeLock = null;
		}
		// Ends the process at once, right after the wake lock is released.
		System.exit(0);
	}

	// //////////////////////////////////////////////////////////////////////////
	public static String chgHostToIP(String host)
	{
		// If the lookup fails, the host comes back unchanged. The lookup blocks while it resolves
		// the name.
		String IPAddress = host;
		try
		{
			IPAddress = InetAddress.getByName(host).getHostAddress();
		} catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		return IPAddress;
	}

	public static String setResetTime(float resetTime)
	{
		_resetTime = (int)resetTime;
		return "";
	}

	// 功能的入口方法
	public static String initSDK()
	{
		// Replaces any earlier platform. A null result records id 0.
		_platform = KyPlatformCreator.creator();
		if(_platform == null){
			_sdkID = 0;
		}else{
			_sdkID = _platform.getSdkId();
		}
		
		return "";
	}
	
	public static String getSDKID()
	{
		return String.valueOf(_sdkID);
	}
	
	// 设置服务器返回URL
	public static String init(boolean openPay, String noPayTips, String serverUrl) {
        if (_platform != null) {
            _platform.init(_instance, openPay, noPayTips, serverUrl);
        } else {
        	System.out.println ("#没有初始化SDK");
        }
        
		return "";
	}
	
	// 设置回调
	public static String setCallback(int callback) {
		// callBack reads this value later; a value of 0 or less turns callbacks off.
		_callBack = callback;
		return "";
	}

	public static String showSDKLoginPage()
	{
        if (_platform != null) {
            _platform.showSDKLoginPage();
        } else {
        	System.out.println ("#没有初始化SDK");
        }
        
		return "";
	}

	public static String enterSNSCenter()
	{
        if (_platform != null) {
            _platform.enterSNSCenter();
        } else {
        	System.out.println ("#没有初始化SDK");
        }
        
		return "";
	}

	public static String enterBBS()
	{
        if (_platform != null) {
            _platform.enterBBS();
        } else {
        	System.out.println ("#没有初始化SDK");
        }
        
		return "";
	}

	public static String logoff()
	{
        if (_platform != null) {
            _platform.logoff();
        } else {
        	System.out.println ("#没有初始化SDK");
        }
        
		return "";
	}
	
	public static String showPayPage(String jsonStr)
	{
        if (_platform != null) {
            _platform.showPayPage(jsonStr);
        } else {
        	System.out.println ("#没有初始化SDK");
        }
        
		return "";
	}
	
	/**
	 * With no platform this returns silently, while the other forwarders print a notice.
	 */
	public static String callCustomFunc(String data) {
        if (_platform != null) {
            _platform.callCustomFunc(data);
        }
        
		return "";
	}
	
	public static String showQuickIcon()
	{
        if (_platform != null) {
            _platform.showQuickIcon();
        } else {
        	System.out.println ("#没有初始化SDK");
        }
        
		return "";
	}
	
	public static String hideQuickIcon()
	{
        if (_platform != null) {
            _platform.hideQuickIcon();
        } else {
        	System.out.println ("#没有初始化SDK");
        }
        
		return "";
	}
	
    /**
     * Created while the activity is constructed, so it handles messages on that thread's looper
     * whatever thread calls showTip.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	// msg.what carries the string resource id passed to showTip. An empty string shows no
        	// toast.
        	String tips = getString(msg.what);
        	if (!tips.isEmpty()) {
        		Toast.makeText(Cocos2dxActivity.this, tips, Toast.LENGTH_SHORT).show();
        	}
        }
     };
	
    public void showTip(int stringResId) {
    	handler.sendEmptyMessage(stringResId);
    }
    
	public void callBack(final String vals) {
		if(_callBack > 0){
			// The script call is queued, so callBack returns before the Lua function runs.
			Cocos2dxHelper.runOnGLThread(new Runnable(){
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_callBack, vals);
				}
			});
		}else{
        	System.out.println ("#没有调置回调方法");
		}
	}
	
    /**
     * For example, packJson(1, "x") gives a JSON object with status 1 and vals "x". A put failure
     * is only printed and the partial object is still returned.
     */
    public String packJson(int status, String vals) {
    	JSONObject ret = new JSONObject();
    	
    	try {
			ret.put("status", status);
			ret.put("vals", vals);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	return ret.toString();
    }

  /**
   * Passes null, which sends a POST with an empty body.
   */
  public String httpPost(String linkUrl) {
      return httpPost(linkUrl, null);
  }

  /**
   * Returns null on any failure, and reply lines are joined without newlines. postData is sent as
   * UTF-8.
   */
  public String httpPost(String linkUrl, String postData) {
      String result = null;
      HttpURLConnection connection = null;
      InputStreamReader input = null;
      try {
          URL url = new URL(linkUrl);
          connection = (HttpURLConnection) url.openConnection();
          connection.setDoInput(true);
          connection.setDoOutput(true);
          connection.setRequestMethod("POST");
          connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
          connection.setRequestProperty("Charset", "utf-8");
          DataOutputStream dop = new DataOutputStream(connection.getOutputStream());
          // With null data nothing is written, but the stream is still opened and closed before
          // the reply is read.
          if (postData != null) {
              dop.write(postData.getBytes("UTF-8"));
          }
          
          dop.flush();
          dop.close();
          input = new InputStreamReader(connection.getInputStream());
          BufferedReader bufReader = new BufferedReader(input);

          String line = "";
          StringBuffer strBuffer = new StringBuffer();
          while ((line = bufReader.readLine()) != null) {
              strBuffer.append(line);
          }
          result = strBuffer.toString();

      } catch (Exception e) {
          e.printStackTrace();
      } finally {
          if (connection != null) {
              connection.disconnect();
          }
          if (input != null) {
              try {
                  input.close();
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
      }
      return result;
  }

  /**
   * Works like httpPost: it returns null on any failure and joins reply lines without separators,
   * so a reply "a\nb" returns "ab".
   */
  public String httpGet(String linkUrl) {
      String result = null;
      HttpURLConnection connection = null;
      InputStreamReader input = null;
      try {
          URL url = new URL(linkUrl);
          connection = (HttpURLConnection) url.openConnection();
          // Uses the connection's default GET and blocks the calling thread until the whole reply
          // is read.
          input = new InputStreamReader(connection.getInputStream());
          BufferedReader bufReader = new BufferedReader(input);

          String line = "";
          StringBuffer strBuffer = new StringBuffer();
          while ((line = bufReader.readLine()) != null) {
              strBuffer.append(line);
          }
          result = strBuffer.toString();

      } catch (Exception e) {
          e.printStackTrace();
      } finally {
          if (connection != null) {
              connection.disconnect();
          }
          if (input != null) {
              try {
                  input.close();
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
      }
      return result;
  }
}
