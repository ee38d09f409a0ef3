/*
 * Runs the shape animations on the looper's thread by posting messages to itself instead of
 * handing them to a view. The start methods build an animation holder, make it the host shape's
 * current animation and post a start message. handleMessage then steps it about every 16 ms,
 * pushes each transformation to the host and invalidates the view, and finishes it once start time
 * plus duration has passed. Each host keeps one current animation, and each start method treats
 * the one already there differently.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;

import java.util.List;

public class AnimationHandler extends Handler {
    public AnimationHandler(Looper mLooper) {
        super(mLooper);
    }

    void startAlpha(float fromAlpha, float toAlpha, long duration, AnimatedShape target, View view,
    Animation.AnimationListener listener) {
        // A fade still in progress is cut short. Its queued start and frame messages are dropped,
        // and a finish message is posted before the new start message, so its end listeners run at
        // its final alpha before the new fade begins.
        if (target.getAnimation() != null && target.getAnimation() instanceof AlphaAnimator) {
            removeMessages(0, target.getAnimation());
            removeMessages(1, target.getAnimation());
            sendMessage(obtainMessage(2, target.getAnimation()));
        }

        AlphaAnimator a = new AlphaAnimator(fromAlpha, toAlpha, target, view);
        target.setAnimation(a);
        a.setDuration(duration);
        a.addListener(listener);
        sendMessage(obtainMessage(0, a));
    }


    void startScale(final float fromScale, final float toScale, final long duration,
            final AnimatedShape target, final View view,
            final Animation.AnimationListener listener) {
        // Only a running scale is chained behind. An alpha or group animation on the host is
        // replaced as the host's animation, and its own messages keep running.
        if (target.getAnimation() != null && target.getAnimation() instanceof ScaleAnimator) {
            // A scale is already running: start the new one once it ends
            ((ScaleAnimator)target.getAnimation()).addListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation a) {
                    // The pivot is read from the host's getPivotX() and getPivotY() when this
                    // listener runs. That is after the previous scale has finished.
                    ScaleAnimator scaleAnimator = new ScaleAnimator(
                            fromScale, toScale, fromScale, toScale,
                            target.getPivotX(), target.getPivotY(),
                            target, view);
                    target.setAnimation(scaleAnimator);
                    scaleAnimator.setDuration(duration);
                    scaleAnimator.addListener(listener);
                    sendMessage(obtainMessage(0, scaleAnimator));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
        } else {
            // The pivot is the host's pivot at this moment; later moves of the host do not move
            // it.
            ScaleAnimator scaleAnimator = new ScaleAnimator(
                    fromScale, toScale, fromScale, toScale,
                    target.getPivotX(), target.getPivotY(),
                    target, view);
            target.setAnimation(scaleAnimator);
            scaleAnimator.setDuration(duration);
            scaleAnimator.addListener(listener);
            sendMessage(obtainMessage(0, scaleAnimator));
        }
    }

    void startGroup(float fromX, float toX, float fromY, float toY,
            float fromScale, float toScale, long duration, AnimatedShape target, View view,
            Animation.AnimationListener listener) {
        // A group already on the host turns this call into a no-op: nothing runs and the listener
        // is never called.
        if (target.getAnimation() != null && target.getAnimation() instanceof AnimationGroup) {
            return;
        }
        AnimationGroup result = new AnimationGroup(target, view);
        ViewTranslateAnimation translateAnimation =
                new ViewTranslateAnimation(fromX, toX, fromY, toY, target, view);
        translateAnimation.setDuration(duration);

        ScaleAnimator scaleAnimator = new ScaleAnimator(
                fromScale, toScale, fromScale, toScale,
                target.getPivotX(), target.getPivotY(),
                target, view);
        // Both children share one duration, so the group, which lasts as long as its longest
        // child, lasts exactly that long.
        scaleAnimator.setDuration(duration);
        // The listener goes on the group only; the children's own listener lists stay empty.
        result.addListener(listener);
        target.setAnimation(result);
        result.addAnimation(translateAnimation);
        result.addAnimation(scaleAnimator);
        sendMessage(obtainMessage(0, result));
    }

    // what: 0 starts an animation, 1 advances a frame, 2 finishes it
    @Override
    public void handleMessage(Message msg) {
        AnimationHolder a = (AnimationHolder)msg.obj;
        switch (msg.what) {
            case 0:
                a.setStartTime(SystemClock.uptimeMillis());
                View view = a.getView();
                // The view must already have a parent View, because the parent's size is read for
                // initialize.
                View parent = (View)a.getView().getParent();
                a.initialize(view.getWidth(), view.getHeight(), parent.getWidth(), parent.getHeight());
                // Applies the starting transformation before the first frame.
                a.getHost().initTransformation(a.getTransform());
                a.setActive(true);
                for (Object o : a.getListeners()) {
                    Animation.AnimationListener listener =
                            (Animation.AnimationListener) o;
                    if (listener != null) {
                        listener.onAnimationStart((Animation) a);
                    }
                }
                // Once the current time is past start time plus duration, no frame is scheduled
                // and the finish step is posted at once. Otherwise the next frame comes after 16
                // ms, about 60 per second.
                if (SystemClock.uptimeMillis() <= a.getStartTime() + a.getDuration()) {
                    sendMessageDelayed(obtainMessage(1, msg.obj), 16);
                } else {
                    sendMessage(obtainMessage(2, msg.obj));
                }
                break;
            case 1:
                a.getTransformation(SystemClock.uptimeMillis(), a.getTransform());
                a.getHost().initTransformation(a.getTransform());
                a.getView().invalidate();
                // Example: with start 1000 and duration 300, frames run while the time is at most
                // 1300; the first check after that posts the finish step.
                if (SystemClock.uptimeMillis() <= a.getStartTime() + a.getDuration()) {
                    sendMessageDelayed(obtainMessage(1, msg.obj), 16);
                } else {
                    sendMessage(obtainMessage(2, msg.obj));
                }
                break;
            case 2:
                // Evaluating at now plus the duration puts the time past the end, so the last
                // value pushed is the end value even if frames fell behind.
                a.getTransformation(SystemClock.uptimeMillis() + a.getDuration(), a.getTransform());
                a.getHost().initTransformation(a.getTransform());
                a.getView().invalidate();
                // The host's animation is cleared before the end listeners run. A listener can
                // therefore install a follow-up animation, as startScale does, without it being
                // cleared afterwards. A newer animation that startAlpha already put on the host
                // stays.
                if (a.getHost().getAnimation() == a) {
                    a.getHost().setAnimation(null);
                }
                a.setActive(false);
                for (Object o : a.getListeners()) {
                    Animation.AnimationListener listener =
                            (Animation.AnimationListener) o;
                    if (listener != null) {
                        listener.onAnimationEnd((Animation) a);
                    }
                }
                break;
        }
    }
}
