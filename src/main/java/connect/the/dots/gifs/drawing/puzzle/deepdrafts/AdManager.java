package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.app.Activity;
import android.view.View;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeAdView;

/**
 * The app's glue to its ad SDK: the bottom banner, the interstitial shown before an ad-gated
 * draft, and native ads.
 */
public abstract class AdManager {
	/**
	 * Set for a build without ads. This package name takes the ad branches either way.
	 */
	public static boolean noAds;

	/**
	 * Shows the bottom banner once the screen that holds view is laid out.
	 */
	static void showBanner(final Activity activity, View view) {
		view.post(new Runnable() {
			@Override
			public void run() {
				Appodeal.show(activity, Appodeal.BANNER_BOTTOM);
			}
		});
	}

	/**
	 * An interstitial that is not loaded is not shown; the callbacks hear of it as a failed show.
	 */
	static void showInterstitial(Activity activity, InterstitialCallbacks callbacks) {
		Appodeal.setInterstitialCallbacks(callbacks);
		if (!Appodeal.show(activity, Appodeal.INTERSTITIAL)) {
			callbacks.onInterstitialShowFailed();
		}
	}

	static void destroyBanner() {
		Appodeal.destroy(Appodeal.BANNER);
	}

	static void destroyInterstitial() {
		Appodeal.destroy(Appodeal.INTERSTITIAL);
	}

	static void resume(Activity activity) {
		Appodeal.onResume(activity, Appodeal.BANNER_BOTTOM);
	}

	/**
	 * Replaces the container's ad view with one that shows nativeAd.
	 */
	static void showNativeAd(NativeAdContainer container, NativeAd nativeAd, String placement) {
		container.destroyAd();
		container.removeAllViews();
		NativeAdView nativeAdView = new NativeAdView(container.getContext());
		nativeAdView.setId(ViewIds.nativeAdView);
		nativeAdView.registerView(nativeAd, placement);
		container.addView(nativeAdView);
	}
}
