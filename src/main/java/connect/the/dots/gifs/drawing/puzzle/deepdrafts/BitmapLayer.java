/*
 * Draws a bitmap stretched into a rectangle and lets alpha and matrix animations change it.
 * initialBounds holds the untransformed rectangle and bounds holds the drawn one. A matrix frame
 * rebuilds bounds from initialBounds, and an alpha frame sets the paint's alpha.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class BitmapLayer implements AnimatedShape, ImageViewWithZoomPanHiddenFig.Overlay {
    private Bitmap bitmap;
    private RectF bounds;
    private Paint paint;
    private RectF initialBounds;
    private Animation animation;


    BitmapLayer(Bitmap bitmap) {
        this.bitmap = bitmap;
        bounds = new RectF();
        paint = new Paint();
        initialBounds = new RectF();
    }

    @Override
    public Animation getAnimation() {
        return animation;
    }

    boolean containsPoint(float x, float y) {
        return bounds.contains(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bounds != null && bitmap != null) {
            // A null source rect draws the whole bitmap scaled to fill bounds.
            canvas.drawBitmap(bitmap, null, bounds, paint);
        }
    }

    @Override
    public float getAlpha() {
        // Returns the paint alpha on its 0 to 255 scale.
        return paint.getAlpha();
    }

    BitmapLayer(Bitmap bitmap, int alpha) {
        this.bitmap = bitmap;
        bounds = new RectF();
        paint = new Paint();
        paint.setAlpha(alpha);
        initialBounds = new RectF();
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBounds(float left, float top, float right, float bottom) {
        bounds.set(left, top, right, bottom);
        initialBounds.set(left, top, right, bottom);
    }

    /**
     * bounds keeps the caller's RectF itself; initialBounds keeps a copy, so matrix frames map
     * from the untransformed rect.
     */
    public void setCurrentBounds(RectF bounds) {
        this.bounds = bounds;
        this.initialBounds = new RectF(bounds);
    }

    @Override
    public float getPivotY() {
        // Pivots are the centre of the current bounds, which may already be transformed.
        return bounds.centerY();
    }

    @Override
    public float getPivotX() {
        return bounds.centerX();
    }

    @Override
    public void initTransformation(Transformation t) {
        switch (t.getTransformationType()) {
            case Transformation.TYPE_ALPHA:
                // Alpha from 0 to 1 maps to 0 to 255 with truncation: 0.5 gives 127.
                paint.setAlpha((int)(t.getAlpha() * 255.0f));
                break;
            case Transformation.TYPE_MATRIX:
                // Resetting first stops frames from compounding, so a 2x scale stays 2x on every
                // frame instead of doubling again. After setCurrentBounds, the mapped result is
                // written into the caller's RectF.
                bounds.set(initialBounds);
                t.getMatrix().mapRect(bounds);
                break;
        }
    }

    @Override
    public void setAnimation(Animation animator) {
        this.animation = animator;
    }
}
