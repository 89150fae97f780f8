// Stand-in for Meta Audience Network's ad activity (com.facebook.android:audience-network-sdk): only its type is used here.
package com.facebook.ads;

import android.app.Activity;

public class AudienceNetworkActivity extends Activity {
}
