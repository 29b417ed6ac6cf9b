// Stand-in for the Duoku channel SDK's settings: it keeps what its setters are given.
package com.duoku.platform;

public class DkPlatformSettings {
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;

	public enum GameCategory {
		ONLINE_Game
	}

	public GameCategory gameCategory;
	public String appid;
	public String appkey;
	public int orient = -1;

	public void setGameCategory(GameCategory category) {
		gameCategory = category;
	}

	public void setAppid(String id) {
		appid = id;
	}

	public void setAppkey(String key) {
		appkey = key;
	}

	public void setOrient(int orientation) {
		orient = orientation;
	}
}
