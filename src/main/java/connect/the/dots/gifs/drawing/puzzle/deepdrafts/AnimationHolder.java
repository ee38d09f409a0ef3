/*
 * Contract that pairs an Animation with the View it runs in and the AnimatedShape it moves. It
 * also holds a Transformation, an active flag and a list of animation listeners. Its timing
 * methods have the same signatures as the public methods of android.view.animation.Animation, so
 * an Animation subclass can satisfy them by inheritance.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.List;

public interface AnimationHolder {
	public boolean getTransformation(long currentTime, Transformation outTransformation);
	public void setDuration(long durationMillis);
	public long getDuration();
	public void setStartTime(long startTimeMillis);
	public long getStartTime();
	public View getView();
	public void initialize(int width, int height, int parentWidth, int parentHeight);
	public void setActive(boolean active);
	public AnimatedShape getHost();
	public Transformation getTransform();
	public void addListener(Animation.AnimationListener listener);
	/**
	 * The list is raw, so callers must cast each element back to Animation.AnimationListener.
	 */
	public List getListeners();
}
