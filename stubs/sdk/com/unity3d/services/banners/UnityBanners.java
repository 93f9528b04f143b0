// Stand-in for Unity Ads' UnityBanners: no ad network is reached, so every banner load answers
// the listener, on the main thread, that no banner is available.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.services.banners.view.BannerPosition;

public class UnityBanners {
    private static IUnityBannerListener bannerListener;

    public static void setBannerListener(IUnityBannerListener listener) {
        bannerListener = listener;
    }

    /**
     * Position is ignored here, unlike Unity Ads.
     */
    public static void setBannerPosition(BannerPosition position) {
    }

    public static void loadBanner(Activity activity, final String placementId) {
        final IUnityBannerListener listener = bannerListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onUnityBannerError("No fill for " + placementId));
        }
    }
}
