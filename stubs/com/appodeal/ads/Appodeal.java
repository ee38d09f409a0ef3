/*
 * Stand-in for the Appodeal ad SDK, which no reachable registry serves. It loads no ads and uses
 * no network: the banner is a plain "Ad" bar at the bottom of the activity, an interstitial
 * reports itself shown and then closed through its callbacks, and there are no native ads.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_BOTTOM = 8;

    private static InterstitialCallbacks interstitialCallbacks;
    private static View banner;

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static boolean show(Activity activity, int adType) {
        if (adType == INTERSTITIAL) {
            if (interstitialCallbacks != null) {
                interstitialCallbacks.onInterstitialShown();
                interstitialCallbacks.onInterstitialClosed();
            }
            return true;
        }
        destroy(BANNER);
        TextView bar = new TextView(activity);
        bar.setText("Ad");
        bar.setGravity(Gravity.CENTER);
        bar.setBackgroundColor(Color.LTGRAY);
        int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        banner = bar;
        return true;
    }

    /** Moves a shown banner to the resumed activity. */
    public static void onResume(Activity activity, int adType) {
        if (banner != null && banner.getContext() != activity) {
            show(activity, adType);
        }
    }

    public static void destroy(int adType) {
        if (adType == BANNER && banner != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
            banner = null;
        }
    }

    public static List<NativeAd> getNativeAds(int count) {
        return new ArrayList<>();
    }
}
