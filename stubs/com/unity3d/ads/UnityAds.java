// Stand-in for Unity Ads, an ad service that isn't rebuilt here: only the finish states.
package com.unity3d.ads;

public class UnityAds
{
    public enum FinishState { ERROR, SKIPPED, COMPLETED }
}
