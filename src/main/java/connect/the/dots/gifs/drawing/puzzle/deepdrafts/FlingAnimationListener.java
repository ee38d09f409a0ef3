/*
 * Runs each step of a fling animation: every new matrix goes to the image view, and the mapped
 * bitmap bounds are checked against the view's visibleRect. When the bounds stop covering that
 * rect, the fling is cleared and a half-second snap-back translation starts. The snap-back's steps
 * are applied by FlingMatrixListener. The stored motion event supplies the touch point that
 * decides where the image snaps to.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;

class FlingAnimationListener implements MatrixTranslateAnimation.MatrixListener {

    /**
     * Owner of the bitmap, the image view and computeSnapOffset, shared with FlingMatrixListener
     * through the fling field.
     */
    final PanZoomTouchListener touchListener;
    final MotionEvent event;

    FlingAnimationListener(PanZoomTouchListener parent, MotionEvent motionEvent) {
        touchListener = parent;
        event = motionEvent;
    }

    @Override
    public void apply(Matrix matrix) {
        // Map the full bitmap bounds through this step's matrix, so coverage can be tested before
        // deciding to keep flinging.
        RectF targetRect = new RectF(0, 0, touchListener.bitmap.getWidth(), touchListener.bitmap.getHeight());
        matrix.mapRect(targetRect);

        touchListener.imageView.setImageMatrix(matrix);

        // Once the image no longer covers the visible rect, stop the fling.
        if (!targetRect.contains(touchListener.imageView.visibleRect)) {
            // Clearing the running fling keeps it from fighting the snap-back started below.
            touchListener.imageView.setAnimation(null);

            // Get the closest corner, edge mid-point, or center point and perform a snap back by
            // translating to that point.
            PointF snapOffset = touchListener.computeSnapOffset(touchListener.imageView.fittedRect, targetRect,
                                                                event.getX(), event.getY());

            // The snap-back starts from the view's current imageMatrix and moves by the computed
            // offset, so it continues from where the fling stopped.
            Animation animation = new MatrixTranslateAnimation(0, snapOffset.x,
                    0, snapOffset.y,
                    touchListener.imageView.imageMatrix,
                    new FlingMatrixListener(this));
            animation.setInterpolator(new AccelerateDecelerateInterpolator());

            long duration = 500;
            animation.setDuration(duration);
            animation.setRepeatCount(0);
            // Fill-before makes the first frame use the start matrix, so the view does not jump
            // before the translation begins.
            animation.setFillBefore(true);
            touchListener.imageView.startAnimation(animation);
        }
    }
}
