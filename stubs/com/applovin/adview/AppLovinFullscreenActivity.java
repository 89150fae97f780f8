// Stand-in for AppLovin's full-screen ad activity (com.applovin:applovin-sdk): only its type is used here.
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {
}
