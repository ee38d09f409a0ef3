/*
 * Scales an AnimatedShape about a pivot for AnimationHandler, adding the holder state the handler
 * needs. That state is one matrix Transformation that each frame fills before it is pushed to the
 * host, plus the host, the view to invalidate and a listener list. startScale uses that list to
 * chain a follow-up scale after this one ends.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>An animation that controls the scale of an object. You can specify the point to use
 * for the center of scaling.</p>
 */
public class ScaleAnimator extends ResizableScaleAnimation implements AnimationHolder {
    private float fromScaleX;
    private float toScaleX;
    private float fromScaleY;
    private float toScaleY;
    private Transformation transformation;
    private AnimatedShape target;
    private View view;
    private boolean running;
    private List listeners;

    public ScaleAnimator(float fromScaleX, float toScaleX, float fromScaleY,
                         float toScaleY, float pivotX, float pivotY, AnimatedShape target, View view) {
        super(fromScaleX, toScaleX, fromScaleY, toScaleY, pivotX, pivotY);
        this.fromScaleX = fromScaleX;
        this.fromScaleY = fromScaleY;
        this.toScaleX = toScaleX;
        this.toScaleY = toScaleY;
        transformation = new Transformation();
        transformation.setTransformationType(Transformation.TYPE_MATRIX);
        // The matrix starts at the from scale about the pivot and goes to the host at once, so the
        // shape shows its starting size before the first frame. Here the pivot is not multiplied
        // by any scale factor.
        transformation.getMatrix().setScale(fromScaleX, fromScaleY, pivotX, pivotY);
        target.initTransformation(transformation);
        this.target = target;
        this.view = view;
        listeners = new ArrayList<Animation.AnimationListener>();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
    }

    @Override
    public List getListeners() {
        return listeners;
    }

    @Override
    public void addListener(AnimationListener listener) {
        // Null listeners are accepted; the handler skips them when it notifies.
        listeners.add(listener);
    }

    @Override
    public Transformation getTransform() {
        return transformation;
    }

    @Override
    public void setActive(boolean active) {
        this.running = active;
    }

    @Override
    public AnimatedShape getHost() {
        return target;
    }

    @Override
    public View getView() {
        return view;
    }
}
