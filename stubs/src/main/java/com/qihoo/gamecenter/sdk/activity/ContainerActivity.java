/* Stand-in for the 360 game-center SDK, which can't be had here: the activity its windows run in. */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
