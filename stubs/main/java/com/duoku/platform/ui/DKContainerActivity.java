// Stand-in for one of the Duoku channel SDK's screens: an empty activity.
package com.duoku.platform.ui;

import android.app.Activity;

public class DKContainerActivity extends Activity {
}
