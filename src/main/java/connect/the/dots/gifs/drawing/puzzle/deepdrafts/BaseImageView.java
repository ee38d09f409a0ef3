/*
 * An image view that rocks back and forth as a loading indicator until a real bitmap arrives. The
 * spin starts once the view has a nonzero size, either on attach or on its first layout. It starts
 * again after a temporary detach, which also swaps in the loading placeholder. Setting a bitmap
 * cancels and clears it.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public abstract class BaseImageView extends CustomImageView {

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reuses an existing animation if there is one. Otherwise it builds a rotation from -10 to 10
     * degrees about the centre, repeated forever in reverse, with each 600 ms swing tilting 20
     * degrees.
     */
    private void startSpin(int width, int height) {
        if (getAnimation() == null) {
            setAnimation(new RotateAnimation(-10, 10, width / 2, height / 2));
            getAnimation().setRepeatCount(Animation.INFINITE);
            getAnimation().setRepeatMode(Animation.REVERSE);
            getAnimation().setDuration(600);
        }
        startAnimation(getAnimation());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isShown() && getAnimation() == null && getWidth() > 0 && getHeight() > 0) {
            startSpin(getWidth(), getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Old sizes of 0 by 0 limit this to the first layout, so a later resize does not start a
        // second spin.
        if (isShown() && getAnimation() == null && w > 0 && h > 0 && oldw == 0 && oldh == 0) {
            startSpin(w, h);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();

        setImageResource(DrawableIds.loadingPlaceholder);
        
        if (isEnabled()) {
            if (getAnimation() == null) { startSpin(getWidth(), getHeight()); }
            else { startAnimation(getAnimation());}
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Clearing the animation lets the getAnimation() == null checks above build a fresh spin
        // later.
        if (getAnimation() != null) {
            getAnimation().cancel();
            setAnimation(null);
        }
    }
}
