/*
 * A RelativeLayout that refreshes a native ad on a timer. scheduleRefresh stores the placement and
 * posts a message to one handler shared by all containers. Each message shows a fetched ad through
 * AdManager and posts the next message: 60 s after an ad is shown, or 10 s after none was
 * available.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeAdView;

import java.util.List;

public class NativeAdContainer extends RelativeLayout {

    private String placement;

    /**
     * Runs on the main thread; msg.obj carries the container, so one handler serves every
     * instance.
     */
    private static Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            NativeAdContainer container = (NativeAdContainer) msg.obj;
            if (msg.what == 0) {
                // The argument 1 is the count requested; only the first ad of the list is shown.
                List<NativeAd> nativeAds = Appodeal.getNativeAds(1);
                if (!nativeAds.isEmpty()) {
                    AdManager.showNativeAd(container, nativeAds.get(0), container.placement);

                    Message delayMsg = this.obtainMessage(0, container);
                    this.sendMessageDelayed(delayMsg, 60000L);
                } else {
                    Message delayMsg = this.obtainMessage(0, container);
                    this.sendMessageDelayed(delayMsg, 10000L);
                }
            }
        }
    };

    public NativeAdContainer(Context context) {
        super(context);
    }

    /**
     * A removed container stops its refresh cycles, so the shared handler lets it go.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        refreshHandler.removeMessages(0, this);
    }

    public void destroyAd() {
        // Destroys the ad view if one is present; pending refresh messages are not touched.
        NativeAdView nativeAdView = findViewById(ViewIds.nativeAdView);
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
    }

    /**
     * Earlier messages are not cleared, so each call starts another cycle that runs until the view
     * detaches.
     */
    public void scheduleRefresh(String placement, long refreshTime) {
        this.placement = placement;
        Message msg = refreshHandler.obtainMessage(0, this);
        refreshHandler.sendMessageDelayed(msg, refreshTime);
    }
}
