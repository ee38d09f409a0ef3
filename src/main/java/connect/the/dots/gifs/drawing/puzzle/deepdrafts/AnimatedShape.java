/*
 * Contract for a shape that an animation can drive: it seeds a Transformation, gives a pivot and
 * an alpha, and keeps its current Animation.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public interface AnimatedShape {
	public void initTransformation(Transformation transformation);
	public float getPivotY();
	public float getPivotX();
	public Animation getAnimation();
	public void setAnimation(Animation animation);
	public float getAlpha();
}
