// Stand-in for the Duoku channel SDK's callback: the SDK answers with a JSON string.
package com.duoku.platform;

public interface IDKSDKCallBack {
	void onResponse(String response);
}
