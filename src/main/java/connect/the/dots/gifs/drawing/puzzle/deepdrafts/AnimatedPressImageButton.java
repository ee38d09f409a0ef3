/*
 * The button's press animation shrinks it to 90% around its center and grows it back, 100 ms each
 * way.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;

public class AnimatedPressImageButton extends ImageButton {

	public AnimatedPressImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void playPressAnimation() {
		// The animation is built once, with the pivot set from the size at the first press, and
		// reused afterwards.
		if (getAnimation() == null) {
			Animation animation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, getWidth() / 2, getHeight() / 2);
			animation.setRepeatCount(1);
			animation.setRepeatMode(Animation.REVERSE);
			animation.setDuration(100);
			setAnimation(animation);
		}
		startAnimation(getAnimation());
	}

	public void playPressAnimationWithListener(Animation.AnimationListener animListener) {
		playPressAnimation();
		// Set on the shared animation, so it replaces any earlier listener.
		getAnimation().setAnimationListener(animListener);
	}
}
