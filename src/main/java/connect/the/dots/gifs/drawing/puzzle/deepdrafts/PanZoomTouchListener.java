package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;

/**
 * Pans by the movement within each move event, keeping a pan only while the mapped bitmap still
 * covers visibleRect. Pinches zoom in fixed steps. Fast pans start a fling.
 */
class PanZoomTouchListener implements View.OnTouchListener {

    final ImageViewWithZoomPan imageView;
    final Bitmap bitmap;

    // The distance between the two pointers at the last pinch step.
    private float lastSpan;

    // The last point centered between the two pointers.
    private float pivotX;
    private float pivotY;

    // A flag that indicates that pinching (scaling) is occuring.
    private boolean pinching;

    // The fling of the last fast move, started once the finger lifts.
    private Animation fling;

    PanZoomTouchListener(ImageViewWithZoomPan parent, Bitmap bmp) {
        imageView = parent;
        bitmap = bmp;
    }

    /**
     * Compute the translation that snaps the fitted rect back towards the target rect,
     * depending on where the touch happened.
     */
    final PointF computeSnapOffset(RectF target, RectF fitted, float touchX, float touchY) {
        // The center zone spans a quarter of the width/height on each side of the center.
        float widthBuffer = fitted.width() / 4;
        float heightBuffer = fitted.height() / 4;

        // A touch inside the center zone snaps center to center.
        if (touchX > fitted.centerX() - widthBuffer && touchX < fitted.centerX() + widthBuffer
                && touchY > fitted.centerY() - heightBuffer && touchY < fitted.centerY() + heightBuffer) {
            return new PointF(
                    target.centerX() - fitted.centerX(),
                    target.centerY() - fitted.centerY()
            );
        }

        // Otherwise we figure out the closest edge or corner point and return the needed translation.
        // The smallest result is the closest point.
        float topLeft = distance(touchX, touchY, fitted.left, fitted.top);
        float topRight = distance(touchX, touchY, fitted.right, fitted.top);
        float bottomRight = distance(touchX, touchY, fitted.right, fitted.bottom);
        float bottomLeft = distance(touchX, touchY, fitted.left, fitted.bottom);
        float right = distance(touchX, touchY, fitted.right, fitted.centerY());
        float left = distance(touchX, touchY, fitted.left, fitted.centerY());
        float top = distance(touchX, touchY, fitted.centerX(), fitted.top);
        float bottom = distance(touchX, touchY, fitted.centerX(), fitted.bottom);

        float smallest = Math.min(topLeft, Math.min(topRight, Math.min(bottomRight, Math.min(bottomLeft, Math.min(right, Math.min(left, Math.min(top, bottom)))))));

        // Edge points snap along one axis towards the target edge, corner points along both.
        if (smallest == top) {
            float x = target.centerX() - fitted.centerX();
            float y = target.top - fitted.centerY() ;

            // Now flip the vector towards the centerline (y).
            y += fitted.height() / 2;

            return new PointF(x, y);
        } else if (smallest == bottom) {
            float x = target.centerX() - fitted.centerX();
            float y = target.bottom - fitted.centerY();

            // Now flip the vector towards the centerline (y).
            y -= fitted.height() / 2;

            return new PointF(x, y);
        } else if (smallest == left) {
            float x = target.left - fitted.centerX();
            float y = target.centerY() - fitted.centerY();

            // Now flip the vector towards the centerline (x).
            x += fitted.width() / 2;

            return new PointF(x, y);
        } else if (smallest == right) {
            float x = target.right - fitted.centerX();
            float y = target.centerY() - fitted.centerY();

            // Now flip the vector towards the centerline (x).
            x -= fitted.width() / 2;

            return new PointF(x, y);
        } else if (smallest == topLeft) {
            float x = target.left - fitted.centerX();
            float y = target.top - fitted.centerY() ;

            // Flip along both axes to center the corner values in the fitted rect.
            x += fitted.width() / 2;
            y += fitted.height() / 2;

            return new PointF(x, y);
        } else if (smallest == topRight) {
            float x = target.right - fitted.centerX();
            float y = target.top - fitted.centerY();

            // Flip along both axes to center the corner values in the fitted rect.
            x -= fitted.width() / 2;
            y += fitted.height() / 2;

            return new PointF(x, y);
        } else if (smallest == bottomRight) {
            float x = target.right - fitted.centerX();
            float y = target.bottom - fitted.centerY();

            // Flip along both axes to center the corner values in the fitted rect.
            x -= fitted.width() / 2;
            y -= fitted.height() / 2;

            return new PointF(x, y);
        } else if (smallest == bottomLeft) {
            float x = target.left - fitted.centerX();
            float y = target.bottom - fitted.centerY();

            // Flip along both axes to center the corner values in the fitted rect.
            x += fitted.width() / 2;
            y -= fitted.height() / 2;

            return new PointF(x, y);
        }

        // Shouldn't get here ...
        return new PointF();
    }

    private float distance(float x0, float y0, float x1, float y1)
    {
        float dx = x1 - x0;
        float dy = y1 - y0;

        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Each move event scales by a fixed 3%, however far the fingers moved. A zero span change
     * counts as pinching out. Example: ten outward moves give 1.03^10, about 1.34.
     */
    private void handlePinch(MotionEvent motionEvent, RectF targetRect) {
        // The center of the two points.
        float x = (motionEvent.getX(0) + motionEvent.getX(1)) / 2;
        float y = (motionEvent.getY(0) + motionEvent.getY(1)) / 2;

        // The pinch distance.
        float x0 = motionEvent.getX(1) - motionEvent.getX(0);
        float y0 = motionEvent.getY(1) - motionEvent.getY(0);

        // lastSpan is 0 after a pointer goes up, so any later pinch move there reads as pinching
        // out.
        float diff = (float) Math.sqrt(x0 * x0 + y0 * y0) - lastSpan;

        // Difference > 0 means we're pinching out. < 0 means we're pinching in.
        float factor = 1.03f;
        if (diff < 0) {
            factor = 0.97f;
        }

        pivotX = x;
        pivotY = y;

        imageView.tempMatrix.postScale(factor, factor, x, y);
        imageView.tempMatrix.mapRect(targetRect);

        imageView.scale.x *= factor;
        imageView.scale.y *= factor;

        imageView.imageMatrix.postScale(factor, factor, x, y);
        imageView.setImageMatrix(imageView.imageMatrix);

        // Notify any OnScaleChangedListeners that something has changed.
        if(imageView.scaleListener != null) {
            imageView.scaleListener.onScaleChanged(imageView.scale.x, imageView.scale.y);
        }

        // Update the span.
        lastSpan = (float) Math.sqrt(x0 * x0 + y0 * y0);

        // This cleans up tempMatrix so we don't add to it repeatedly.
        imageView.tempMatrix.reset();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The action is masked, so the pointer cases match whichever pointer index goes up or
        // down.
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if(imageView.getAnimation() != null) {
                    // A new touch cancels a running fling or snap-back, so the finger takes over
                    // from the current matrix.
                    imageView.setAnimation(null);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                pinching = false;
                lastSpan = 0;
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (fling != null) {
                    imageView.startAnimation(fling);
                    fling = null;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // We only switch into pinch mode once a second touch event
                // occurs.
                if (motionEvent.getPointerCount() > 1) {
                    pinching = true;
                    fling = null;

                    float x0 = motionEvent.getX(1) - motionEvent.getX(0);
                    float y0 = motionEvent.getY(1) - motionEvent.getY(0);
                    lastSpan = (float) Math.sqrt(x0 * x0 + y0 * y0);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Calculate the rectangle obtained by applying the move action.
                RectF targetRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

                // Start from the current transformation, so the resulting
                // bounds can be checked before the move is applied.
                imageView.tempMatrix.set(imageView.imageMatrix);

                // Handle pinch/zoom.
                if (pinching) {
                    // We only handle pinching if we have a second pointer.
                    if (motionEvent.getPointerCount() > 1) {
                        handlePinch(motionEvent, targetRect);
                    }
                } else  // Handle Panning
                {
                    // Nothing to pan without a historical point.
                    if (motionEvent.getHistorySize() < 1) {
                        break;
                    }

                    float x = motionEvent.getHistoricalX(0);
                    float y = motionEvent.getHistoricalY(0);
                    float dx = motionEvent.getX() - x;
                    float dy = motionEvent.getY() - y;

                    imageView.tempMatrix.postTranslate(dx, dy);
                    imageView.tempMatrix.mapRect(targetRect);

                    // Final transformation happens on the image Matrix
                    if (targetRect.contains(imageView.visibleRect)) {
                        imageView.imageMatrix.postTranslate(dx, dy);
                        imageView.setImageMatrix(imageView.imageMatrix);
                        imageView.invalidate();
                    }

                    // Handle fling at the end of the swipe.
                    // Get the time difference and dx/dy to compute a "speed"
                    // v = dx/t
                    // A fast move keeps its fling for the release; a slower one drops it.
                    long time = SystemClock.uptimeMillis() - imageView.lastTouchTime;
                    float vx = dx / time;
                    float vy = dy / time;

                    fling = null;
                    if (Math.abs(vx) > 3 || Math.abs(vy) > 3) {
                        float bitmapSize = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getHeight() : bitmap.getWidth();
                        // The fling distance scales with the bitmap's larger side. Example: a 1000
                        // px side gives a scale of 10, so dx 60 flings 600 px over 50 * 15 = 750
                        // ms.
                        float scale = bitmapSize / 100;
                        PointF velocity = new PointF(dx * scale, dy * scale);

                        imageView.tempMatrix.postTranslate(velocity.x, velocity.y);

                        Animation animation = new MatrixTranslateAnimation(0, velocity.x,
                                0, velocity.y,
                                imageView.imageMatrix,
                                new FlingAnimationListener(this, MotionEvent.obtain(motionEvent)));
                        animation.setInterpolator(new AccelerateDecelerateInterpolator());

                        long duration = 50 * time;
                        animation.setDuration(duration);
                        animation.setRepeatCount(0);
                        animation.setFillBefore(true);
                        fling = animation;
                    }
                }

                // Pinch moves also update this timestamp, so a pan right after a pinch measures
                // its interval from the last pinch step.
                imageView.lastTouchTime = SystemClock.uptimeMillis();

                break;
            }
        }
        return true;
    }
}
