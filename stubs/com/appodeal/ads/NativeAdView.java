/*
 * Stand-in for the Appodeal ad SDK's native ad view (see Appodeal in this folder).
 */
package com.appodeal.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void registerView(NativeAd nativeAd, String placement) {
        this.nativeAd = nativeAd;
    }

    public void destroy() {
        nativeAd = null;
        removeAllViews();
    }
}
