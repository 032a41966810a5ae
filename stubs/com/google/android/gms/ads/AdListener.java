// Stand-in for Google Mobile Ads (AdMob): the interstitial's listener.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdClosed() {
    }
}
