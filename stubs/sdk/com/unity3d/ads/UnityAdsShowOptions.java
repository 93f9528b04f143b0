// Stand-in for Unity Ads' UnityAdsShowOptions: this app passes no options.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
