// Stand-in for Google Mobile Ads (AdMob), an ad service that isn't rebuilt here: no ad network
// stands behind it, it only lets the app's code run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{
    public static void initialize(Context context, String applicationCode) {
    }
}
