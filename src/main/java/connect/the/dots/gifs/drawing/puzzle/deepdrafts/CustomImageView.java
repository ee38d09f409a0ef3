package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose running animation, such as the spin BaseImageView shows while it loads, can
 * be dropped.
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops and drops the running animation, so the image stands still and upright.
     */
    public void resetState() {
        clearAnimation();
    }
}
