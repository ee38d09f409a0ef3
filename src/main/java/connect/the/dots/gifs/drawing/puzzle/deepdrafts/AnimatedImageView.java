/*
 * Once the view first gets a nonzero size, its image rocks between -10 and 10 degrees around its
 * center, reversing every 600 ms without end.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class AnimatedImageView extends ImageView {

	public AnimatedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The null check keeps later size changes from restarting it.
		if (getAnimation() == null && w > 0 && h > 0) {
			startRotation(w, h);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private void startRotation(final int w, final int h) {
		if (getAnimation() == null) {
			setAnimation(new RotateAnimation(-10.0f, 10.0f, w / 2, h / 2));
			getAnimation().setRepeatCount(Animation.INFINITE);
			getAnimation().setRepeatMode(Animation.REVERSE);
			getAnimation().setDuration(600);
		}
		startAnimation(getAnimation());
	}
}
