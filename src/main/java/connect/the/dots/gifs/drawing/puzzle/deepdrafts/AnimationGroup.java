/*
 * Runs several animations as one, here the translate and scale built by
 * AnimationHandler.startGroup. Children are added with addAnimation, share the start time given to
 * setStartTime, and are initialized with the same sizes. The group's duration and start time are
 * derived from theirs. Each frame, getTransformation evaluates every child into a scratch
 * transformation and composes the results into the group's matrix transformation, which the
 * handler then pushes to the host shape.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;
import java.util.List;

public class AnimationGroup extends Animation implements AnimationHolder {
    /**
     * Bit masks over flags. addAnimation sets the matrix and bounds bits; getDuration and
     * initialize read the duration, interpolator and start-times bits.
     */
    private static final int PROPERTY_START_TIMES_MASK = 0x8;
    private static final int PROPERTY_INTERPOLATOR_MASK = 0x10;
    private static final int PROPERTY_DURATION_MASK = 0x20;
    private static final int PROPERTY_MORPH_MATRIX_MASK = 0x40;
    private static final int PROPERTY_CHANGE_BOUNDS_MASK = 0x80;

    private int flags = 0;
    private Transformation transformation;
    /**
     * Scratch transformation reused for every child on every frame and cleared before each use.
     */
    private Transformation childTransformation;
    private long[] childStartTimes;
    private AnimatedShape target;
    private View view;
    private boolean startNotified;
    private boolean endNotified;
    private boolean childAdded;
    private boolean running;
    private ArrayList children;
    private List listeners;
    public AnimationGroup(AnimatedShape target, View view) {
        transformation = new Transformation();
        childTransformation = new Transformation();
        transformation.setTransformationType(Transformation.TYPE_MATRIX);
        target.initTransformation(transformation);
        this.target = target;
        this.view = view;
        children = new ArrayList();
        listeners = new ArrayList();
    }
    /**
     * Bits are only ever added, so once any child changes the matrix or bounds, the flag stays on
     * for the group.
     */
    public void addAnimation(Animation animation) {
        children.add(animation);

        boolean noMatrix = (flags & PROPERTY_MORPH_MATRIX_MASK) == 0;
        if (noMatrix && animation.willChangeTransformationMatrix()) {
            flags |= PROPERTY_MORPH_MATRIX_MASK;
        }

        boolean noBounds = (flags & PROPERTY_CHANGE_BOUNDS_MASK) == 0;
        if (noBounds && animation.willChangeBounds()) {
            flags |= PROPERTY_CHANGE_BOUNDS_MASK;
        }

        childAdded = true;
    }

    @Override
    public List getListeners() {
        return listeners;
    }

    @Override
    public void addListener(AnimationListener listener) {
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
    public long getDuration() {
        // When the duration bit is clear, the group lasts as long as its longest child: translate
        // 300 ms and scale 500 ms give 500. With no children it gives 0.
        long duration = 0;
        ArrayList<Animation> children = this.children;
        int count = children.size();

        boolean durationSet = (flags & PROPERTY_DURATION_MASK) == PROPERTY_DURATION_MASK;

        if (durationSet) {
            duration = super.getDuration();
        } else {
            for (int i = 0; i < count; i++) {
                Animation a = children.get(i);
                duration = Math.max(duration, a.getDuration());
            }
        }

        return duration;
    }

    @Override
    public long getStartTime() {
        // The earliest child start wins; with no children the result stays Long.MAX_VALUE.
        long startTime = Long.MAX_VALUE;
        int count = children.size();
        ArrayList<Animation> children = this.children;

        for (int i = 0; i < count; i++) {
            Animation a = children.get(i);
            startTime = Math.min(startTime, a.getStartTime());
        }

        return startTime;
    }

    // Composes the children's transformations into t and reports start and end to the listeners
    @Override
    public boolean getTransformation(long currentTime, Transformation t) {
        int count = children.size();
        ArrayList<Animation> children = this.children;
        boolean more = false;
        boolean started = false;
        boolean ended = true;
        final Transformation temp = childTransformation;

        // The group's scale factor is passed to every child, so scale children multiply their
        // pivot by it.
        float scale = getScaleFactor();

        // t starts each frame from identity, so the handler's stored transformation does not
        // carry the last frame's matrix over. Children are composed last to first onto it. Matrix
        // composition is not commutative, so changing the order changes the result.
        t.getMatrix().reset();
        for (int i = count - 1; i >= 0; --i) {
            final Animation a = children.get(i);

            temp.clear();
            // The child is evaluated before the or, so every child runs each frame; more stays
            // true while any child still has frames left.
            more = a.getTransformation(currentTime, temp, scale) || more;
            t.compose(temp);

            started = started || a.hasStarted();
            // ended starts true, so it stays true only if every child has ended; an empty group
            // counts as ended at once.
            ended = a.hasEnded() && ended;
        }

        // Start is reported once, on the first frame where any child has started. While the
        // handler runs the group (running), the handler reports start and end itself.
        if (!running && started && !startNotified) {
            // onStart
            for (Object listener : listeners) {
                AnimationListener animationListener = (AnimationListener) listener;
                if (animationListener != null) {
                    animationListener.onAnimationStart(this);
                }
            }
            startNotified = true;
        }
        // End listeners fire whenever the all-ended state differs from the last one recorded, and
        // that state is then stored.
        if (!running && ended != this.endNotified) {
            for (Object listener : listeners) {
                AnimationListener animationListener = (AnimationListener) listener;
                if (animationListener != null) {
                    animationListener.onAnimationEnd(this);
                }
            }
            this.endNotified = ended;
        }
        return more;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        final boolean interpolatorSet = (flags & PROPERTY_INTERPOLATOR_MASK) == PROPERTY_INTERPOLATOR_MASK;
        final boolean startTimesSet = (flags & PROPERTY_START_TIMES_MASK) == PROPERTY_START_TIMES_MASK;

        if (interpolatorSet) {
            // Fills in a default interpolator if none has been set.
            ensureInterpolator();
        }

        ArrayList<Animation> children = this.children;
        int count = children.size();
        long[] startTimes = this.childStartTimes;
        // childStartTimes is sized to the child count when the start-times bit is set, and dropped
        // when it is clear.
        if (startTimesSet) {
            if (startTimes == null || startTimes.length != count) {
                startTimes = childStartTimes = new long[count];
            }
        } else if (startTimes != null) {
            startTimes = childStartTimes = null;
        }

        // Every child gets the group's own size and parent size, so relative values in each child
        // resolve against the same view.
        for (int i = 0; i < count; i++) {
            Animation a = children.get(i);
            a.initialize(width, height, parentWidth, parentHeight);
        }
    }

    @Override
    public void setDuration(long duration) {
        super.setDuration(duration);
    }

    @Override
    public void setStartTime(long startTime) {
        // Every child gets the same start time, so getStartTime then returns exactly this value.
        super.setStartTime(startTime);
        int count = children.size();
        ArrayList<Animation> children = this.children;
        for (int i = 0; i < count; i++) {
            Animation a = children.get(i);
            a.setStartTime(startTime);
        }
    }
}
