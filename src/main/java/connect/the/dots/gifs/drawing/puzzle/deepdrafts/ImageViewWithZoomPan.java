package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a bitmap that pans and zooms through a single image matrix. Touch input goes through a
 * listener chain. Listeners stay pending until stop() activates them.
 */
public class ImageViewWithZoomPan extends BaseImageView {

    // Stash a reference to the set drawable bitmap so we
    // can get its dimensions later.
    protected Bitmap bitmap;

    // The pivot point used for zooming.
    protected PointF pivot = new PointF();

    // The image bounds when stretched to fill the view, and when
    // fitted and centered within the view.
    protected RectF fittedRect = new RectF();
    protected RectF centeredRect = new RectF();

    // A scratch copy of the image matrix used to test transformations
    // before they are applied.
    Matrix tempMatrix = new Matrix();

    // The current scale, starting at 1.
    protected PointF scale = new PointF(1, 1);

    // The current image matrix to apply to the ImageView. Only
    // translations and scales are applied to it.
    protected Matrix imageMatrix;

    // The bounds that the mapped image has to keep covering while panning.
    protected RectF visibleRect = new RectF();

    // Time of the last processed move event, used to compute the fling speed.
    long lastTouchTime;

    /**
     * A simple interface for getting a callback post setup.
     */
    interface OnPostSetupListener
    {
        void onPostSetup();
    }

    /**
     * Interface for notifying interested parties that the scale
     * has changed.
     */
    interface OnScaleChangedListener
    {
        void onScaleChanged(float x, float y);
    }

    /**
     * A message handler for doing a delayed update of the image
     * bounds.
     */
    private static Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be the view itself, as refreshOnLayout sends it. Any other payload
            // fails this cast.
            ImageViewWithZoomPan view = (ImageViewWithZoomPan)msg.obj;
            view.updateBounds();
            if(view.postSetupListener != null) {
                view.postSetupListener.onPostSetup();
            }
        }
    };

    /**
     * A listener chain that can pass touch events (MotionEvents) on to multiple
     * listeners, and that can move its listeners between an active and a pending list.
     */
    protected interface TouchListenerChain extends View.OnTouchListener {
        void activateListeners();
        void deactivateListeners();
        void addPendingListener(View.OnTouchListener listener);
    }

    /**
     * A chain implementation that keeps lists of active and pending listeners, and can toggle them
     * back and forth accordingly.
     */
    protected TouchListenerChain touchListeners;

    //****
    // Listeners ...
    //****
    // A listener to call back to once the setup for the view is complete.
    private OnPostSetupListener postSetupListener;

    // A listener to notify when the scale of the view changes.
    OnScaleChangedListener scaleListener;

    /**
     * Constructor.
     */
    public ImageViewWithZoomPan(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupTouchListeners();
    }

    public void stop()
    {
        // Pending pan and zoom listeners become active here, so touches only move the image after
        // stop(). play() parks them again.
        touchListeners.activateListeners();
    }

    public void play()
    {
        touchListeners.deactivateListeners();
    }

    /**
     * Handle any changes in view configurations.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Just setup the listener to refresh the layout once the changes have occurred.
        refreshOnLayout();
    }

    /**
     * Fit the drawable to the view when the view first gets a size.
     */
    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // We only fit on size changes if the width and height values
        // are both positive and this is the first change.
        if(w > 0 && h > 0 && oldw == 0 && oldh == 0) {
            fitDrawable(w, h);
        }
    }

    /**
     * Fit the drawable matrix to the view.
     */
    private void fitDrawable(int w, int h) {
        if(this.getDrawable() != null) {
            Matrix matrix = this.getImageMatrix();

            RectF viewRect = new RectF(0, 0, w, h);
            // The drawable's minimum size is the source rect. Example: a 200x100 drawable in a
            // 400x400 view gets scale 2 and is drawn at 400x200, offset 100 down.
            RectF bitmapRect = new RectF(0, 0, this.getDrawable().getMinimumWidth(),
                    this.getDrawable().getMinimumHeight());

            matrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER);

            this.setImageMatrix(matrix);
        }
    }

    /**
     * Reset the view to the base matrix.
     */
    public void reset()
    {
        updateBounds();
    }

    /**
     * Update the image bounds used for zooming and panning.
     */
    private void updateBounds() {
        // In this class, bitmap and imageMatrix are assigned together in
        // setupImageViewWithZoomPan. This guard therefore also keeps a null imageMatrix from being
        // used.
        if(bitmap == null) {
            return;
        }

        // The view bounds.
        RectF viewRect = new RectF(0, 0, getWidth(), getHeight());

        // The unmapped bitmap bounds.
        RectF bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

        fittedRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        centeredRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        visibleRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // FILL maps the bitmap rect exactly onto viewRect, so fittedRect always ends up equal to
        // the view bounds.
        imageMatrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.FILL);
        imageMatrix.mapRect(fittedRect);

        // CENTER must be the last setRectToRect. It is the matrix that stays applied and that
        // later pans and zooms build on.
        imageMatrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER);
        imageMatrix.mapRect(centeredRect);

        // The visible rect is the centered bitmap rect ...
        imageMatrix.mapRect(visibleRect);

        // ... inset by half the view size on each side.
        float horizontalBoundsOffset = getWidth() / 2.0f;
        float verticalBoundsOffset = getHeight() / 2.0f;

        // Example: a 1000x800 view with a square bitmap gives a centered rect of (100,0,900,800).
        // Insetting by 500 and 400 gives left 600, right 400, top = bottom = 400. A pan is then
        // kept while the mapped left stays at or below 600, the right at or above 400, and the
        // image spans y = 400.
        visibleRect.inset(horizontalBoundsOffset, verticalBoundsOffset);

        // Zoom around the center of the view.
        pivot.set(getWidth() / 2.0f, getHeight() / 2.0f);

        // Can't forget the scale, which should start at 1.
        scale.x = 1;
        // The matrix was just rebuilt from the fit, so any earlier zoom no longer applies.
        scale.y = 1;

        //
        // Update the canvas!
        //
        this.setImageMatrix(imageMatrix);
    }

    /**
     * Refresh the view once the next layout pass has completed.
     */
    private void refreshOnLayout() {
        // This is a one-shot listener: it removes itself after the first layout. The 100 ms delay
        // lets bounds settle after a configuration change, then runs updateBounds and the
        // post-setup callback.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Let the handler update the bounds after a short delay.
                Message message = updateHandler.obtainMessage(0, ImageViewWithZoomPan.this);
                updateHandler.sendMessageDelayed(message, 100);
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Setup the different types of touch listeners.
     */
    private void setupTouchListeners() {
        // Active listeners run in insertion order. The first one returning false stops the rest.
        // The chain still reports the event as handled, so the view consumes every touch, even
        // with no active listeners.
        touchListeners = new TouchListenerChain() {
            private List active = new ArrayList();
            private List pending = new ArrayList();

            @Override
            public void activateListeners() {
                active.addAll(pending);
                pending.clear();
            }

            @Override
            public void deactivateListeners() {
                pending.addAll(active);
                active.clear();
            }

            @Override
            public void addPendingListener(View.OnTouchListener listener) {
                pending.add(listener);
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean result = true;

                // Apply the active listeners.
                int count = active.size();
                for(int i = 0; i < count; i++)
                {
                    // The lists are raw. Only addPendingListener fills them, so every element is
                    // an OnTouchListener.
                    result = ((OnTouchListener)active.get(i)).onTouch(view, event);

                    // Stop at the first listener that doesn't handle the event.
                    if(!result) {
                        result = true;
                        break;
                    }
                }

                return result;
            }
        };
        setOnTouchListener(touchListeners);
    }

    /**
     * Convenience method that animates to center and resets the current scale to a normalized value (e.g., 1).
     */
    public void animateReset(Animation.AnimationListener listener) {
        // If we're not completely setup yet, bail.
        if(imageMatrix == null || !this.isShown()) {
            return;
        }

        RectF bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Calculate what the resulting transformation rect would look like
        // if it were applied to the imageMatrix.
        imageMatrix.mapRect(bitmapRect);

        // Animate to the center of the the image and to normal scale (i.e., 1).
        animateTo(bitmapRect.centerX(), bitmapRect.centerY(), 1, 1, listener);
    }

    /**
     * Animates the given point to the center of the fitted rect, then animates to the given scale.
     */
    void animateTo(float destBitmapX, float destBitmapY, final float scaleX, final float scaleY, final Animation.AnimationListener listener) {
        // Create a mapped bitmap rect so we can check that animating to the destination
        // still results in coverage of the visible rect.
        RectF bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        tempMatrix.set(imageMatrix);

        // Get the difference between the destination center and the current center.
        // This give us the distance we need to translate.
        float dx = fittedRect.centerX() - destBitmapX;
        float dy = fittedRect.centerY() - destBitmapY;

        tempMatrix.postTranslate(dx, dy);
        tempMatrix.mapRect(bitmapRect);

        // If the bitmap rect still fully covers the visible rect, we can
        // animate to the dest values.
        if(bitmapRect.contains(visibleRect)) {
            // Generate the needed scale steps.
            float endScaleX = scaleX / scale.x;
            float endScaleY = scaleY / scale.y;

            final Animation animateToScale = new MatrixScaleAnimation(1, endScaleX,
                    1, endScaleY,
                    centeredRect.centerX(), centeredRect.centerY(),
                    imageMatrix, new MatrixScaleAnimation.MatrixListener() {
                @Override
                public void apply(Matrix matrix) {
                    setImageMatrix(matrix);
                }
            });

            animateToScale.setDuration(500);
            animateToScale.setRepeatCount(0);
            animateToScale.setFillAfter(true);

            final Animation animateToPoint = new MatrixTranslateAnimation(0, dx,
                    0, dy,
                    imageMatrix, new MatrixTranslateAnimation.MatrixListener() {
                @Override
                public void apply(Matrix matrix) {
                    setImageMatrix(matrix);
                }
            });

            animateToPoint.setDuration(500);
            animateToPoint.setRepeatCount(0);
            animateToPoint.setFillAfter(true);

            // Use an AnimationLister to a) start a staggered scale animation when the
            // translation is completed and b) pass on other animation events to any external
            // listener.
            animateToPoint.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if(listener != null) {
                        listener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once the translation is complete, we start the scale animation.
                    startAnimation(animateToScale);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });


            // Attach a listener so that we know when the animation is done.
            animateToScale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once this base animation (scaling) is finished, we do a bit of housekeeping
                    // and update the scale values to represent the end result of the animation. From
                    // this point forward, any changes in the scale will be relative to this updated scale.
                    scale.x = scaleX;
                    scale.y = scaleY;

                    if(listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // We first animate to the new point and in the end listener, we start the scale animation.
            startAnimation(animateToPoint);
        }

        // Clean up the tempMatrix for the next use.
        tempMatrix.reset();
    }

    /**
     * Zoom in by 25%.
     */
    public void zoomIn()
    {
        if(imageMatrix == null) {
            return;
        }

        // 1.25 and 0.8 are inverses, so a zoomIn followed by a zoomOut restores the scale (1.25 *
        // 0.8 = 1). Unlike panning, zooming is not checked against visibleRect.
        scale.x *= 1.25f;
        scale.y *= 1.25f;
        // pivot is the view center set in updateBounds. Before the first updateBounds it is (0,0).
        imageMatrix.postScale(1.25f, 1.25f, pivot.x, pivot.y);
        this.setImageMatrix(imageMatrix);
        this.invalidate();

        if(scaleListener != null) {
            scaleListener.onScaleChanged(scale.x, scale.y);
        }
    }

    /**
     * Zoom out by 20%.
     */
    public void zoomOut()
    {
        if(imageMatrix == null) {
            return;
        }

        scale.x *= .8f;
        scale.y *= .8f;
        imageMatrix.postScale(.8f, .8f, pivot.x, pivot.y);
        this.setImageMatrix(imageMatrix);
        this.invalidate();

        if(scaleListener != null) {
            scaleListener.onScaleChanged(scale.x, scale.y);
        }
    }

    /**
     * Set the OnPostSetupListener.
     */
    public void setOnPostSetupListener(OnPostSetupListener listener) {
        postSetupListener = listener;
    }

    /**
     * Set the OnScaleChangedListener.
     */
    public void setOnScaleChangedListener(OnScaleChangedListener listener) {
        this.scaleListener = listener;
    }

    public PointF getScale()
    {
        // Returns the live field, so a caller that modifies it changes the view's scale state.
        return scale;
    }

    /**
     * Set up the ImageView such that the bitmap is loaded and then the required matrix bounds
     * are calculated for panning and zooming.
     */
    public void setupImageViewWithZoomPan(final Bitmap bitmap)
    {
        this.bitmap = bitmap;

        // A fresh matrix for the pan and zoom transformations.
        imageMatrix = new Matrix();

        // Set the main view bitmap.
        this.setImageBitmap(bitmap);

        // Update the bounds once the layout is done.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateBounds();
                if(postSetupListener != null) {
                    postSetupListener.onPostSetup();
                }
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Finally we add the listeners to the pending touchListeners, where they can be activated/deactivated as needed.
        PanZoomTouchListener panZoomListener = new PanZoomTouchListener(this, bitmap);
        touchListeners.addPendingListener(panZoomListener);
    }
}
