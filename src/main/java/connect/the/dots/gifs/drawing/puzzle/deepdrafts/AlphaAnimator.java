/*
 * Fades an AnimatedShape by wrapping the platform alpha animation so AnimationHandler can drive it
 * frame by frame. The holder keeps one alpha Transformation that each frame fills before the
 * handler pushes it to the host shape. It also holds the host, the view to invalidate and the
 * listener list that the handler calls on start and finish.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;
import java.util.List;

public class AlphaAnimator extends AlphaAnimation implements AnimationHolder {
    private float fromAlpha;
    private float toAlpha;

    private Transformation cachedTransformation;

    private AnimatedShape target;
    private View view;
    private boolean running;
    private List listeners;

    public AlphaAnimator(float fromAlpha, float toAlpha, AnimatedShape target, View view) {
        super(fromAlpha, toAlpha);
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
        // The transformation starts at fromAlpha and is applied to the host at once, so the shape
        // shows its starting alpha before the first frame runs.
        cachedTransformation = new Transformation();
        cachedTransformation.setTransformationType(Transformation.TYPE_ALPHA);
        cachedTransformation.setAlpha(fromAlpha);
        target.initTransformation(cachedTransformation);
        this.target = target;
        this.view = view;
        listeners = new ArrayList<Animation.AnimationListener>();
    }

    @Override
    public List getListeners() {
        return listeners;
    }

    @Override
    public void addListener(Animation.AnimationListener listener) {
        // Null listeners are accepted; the handler skips them when it notifies.
        listeners.add(listener);
    }

    @Override
    public Transformation getTransform() {
        return cachedTransformation;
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
