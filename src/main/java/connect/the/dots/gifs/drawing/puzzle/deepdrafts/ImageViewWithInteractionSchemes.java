/*
 * An editor view that draws a bitmap centred in the view and overlays each scheme's bounds as a
 * translucent blue rectangle, which touches can reposition. Bounds are stored in 0..1000 units of
 * the displayed image. toPixelX/Y and toNormalizedX/Y convert between those units and view pixels
 * through displayRect, which the layout listener sets to where the centred image lands. setSchemes
 * must supply the list before the first touch reaches the listener, because the listener iterates
 * it.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.List;

public class ImageViewWithInteractionSchemes extends ImageView {

    /**
     * This is the view's own matrix object, which the layout listener edits and sets back.
     */
    protected Matrix imageMatrix;
    protected RectF displayRect = new RectF();
    private List schemes;
    private Bitmap bitmap;
    private FrameInfo selectedScheme;
    private RectF tempRect = new RectF();
    private Paint paint = new Paint();

    public ImageViewWithInteractionSchemes(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Converts 0..1000 units to view pixels of displayRect, measured from the image's top-left.
     * For example, x 400 on a 500 px wide image drawn from x 50 gives 250.
     */
    private float toPixelX(int x) {
        return displayRect.left + x * displayRect.width() / 1000f;
    }

    private float toPixelY(int y) {
        return displayRect.top + y * displayRect.height() / 1000f;
    }

    private float[] normalizeTouch(MotionEvent event) {
        float[] point = new float[2];
        point[0] = toNormalizedX(event.getX());
        point[1] = toNormalizedY(event.getY());
        return point;
    }

    public List<FrameInfo> getSchemes() {
        return schemes;
    }

    /**
     * The inverse of toPixelX. For example, x 250 px with a left of 50 and a width of 500 gives
     * 400.
     */
    public float toNormalizedX(float x) {
        return (x - displayRect.left) / displayRect.width() * 1000f;
    }

    public float toNormalizedY(float y) {
        return (y - displayRect.top) / displayRect.height() * 1000f;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Opaque blue whose alpha is then lowered to 0x80, about half opacity.
        paint.setColor(0xFF0000FF);
        paint.setAlpha(0x80);
        if (schemes != null) {
            for (Iterator i = schemes.iterator(); i.hasNext(); ) {
                FrameInfo scheme = (FrameInfo) i.next();
                // Bounds are cast to int before conversion, so fractional units are dropped.
                tempRect.set(scheme.getBounds());
                tempRect.left = toPixelX((int) tempRect.left);
                tempRect.top = toPixelY((int) tempRect.top);
                tempRect.right = toPixelX((int) tempRect.right);
                tempRect.bottom = toPixelY((int) tempRect.bottom);
                canvas.drawRect(tempRect, paint);
            }
        }
    }

    public void setSchemes(List<FrameInfo> schemes) {
        this.schemes = schemes;
    }

    public void setupImageViewWithInteractionSchemes(final Bitmap bitmap) {
        this.bitmap = bitmap;
        imageMatrix = getImageMatrix();
        setImageBitmap(bitmap);
        // The listener is never removed, so displayRect and the matrix are recomputed after every
        // layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                RectF viewRect = new RectF(0, 0, getWidth(), getHeight());
                RectF originalImageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                displayRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // For example, a 400×200 bitmap in an 800×800 view is scaled by 2, giving
                // displayRect (0,200,800,600).
                imageMatrix.setRectToRect(originalImageRect, viewRect, Matrix.ScaleToFit.CENTER);
                imageMatrix.mapRect(displayRect);
                setImageMatrix(imageMatrix);
            }
        });

        setOnTouchListener(new View.OnTouchListener() {

            // Belongs to this listener; it is true when the next down sets the left/top corner.
            private boolean firstPoint = true;

            // Only down events are used. The first down selects the scheme under the touch, the
            // next sets left/top and the one after sets right/bottom and clears the selection.
            // The corners are then put in order, so they may be touched either way round.
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (selectedScheme == null) {
                        RectF rect = new RectF();
                        for (Iterator i = schemes.iterator(); i.hasNext();) {
                            FrameInfo scheme = (FrameInfo) i.next();
                            rect.set(scheme.getBounds());
                            rect.left = toPixelX((int) rect.left);
                            rect.top = toPixelY((int) rect.top);
                            rect.right = toPixelX((int) rect.right);
                            rect.bottom = toPixelY((int) rect.bottom);
                            // The first scheme in list order whose pixel rectangle contains the
                            // touch is selected. A touch outside all of them selects nothing.
                            if (rect.contains((int) event.getX(), (int) event.getY())) {
                                selectedScheme = scheme;
                                return false;
                            }
                        }
                    } else {
                        float[] point = normalizeTouch(event);

                        if (firstPoint) {
                            selectedScheme.setLeft((int) point[0]);
                            selectedScheme.setTop((int) point[1]);
                            invalidate();
                            firstPoint = false;
                        } else {
                            selectedScheme.setRight((int) point[0]);
                            selectedScheme.setBottom((int) point[1]);
                            selectedScheme.getBounds().sort();
                            invalidate();
                            selectedScheme = null;
                            firstPoint = true;
                        }

                    }
                }
                return false;
            }
        });
    }
}
