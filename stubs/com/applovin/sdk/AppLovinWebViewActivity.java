// Stand-in for AppLovin's web-view activity (com.applovin:applovin-sdk): only its type is used here.
package com.applovin.sdk;

import android.app.Activity;

public class AppLovinWebViewActivity extends Activity {
}
