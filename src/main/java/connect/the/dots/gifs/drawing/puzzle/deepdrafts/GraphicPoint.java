/*
 * A connect-the-dots dot that can be hit-tested, marked connected and drawn as a circle whose
 * alpha and size an animation can change. The untransformed square radiusRect is kept apart from
 * bounds, and each matrix transformation rebuilds bounds from radiusRect, so draw always paints
 * the latest animated size. The static radius and hitRadius are shared by every instance. radius
 * sizes dots built afterwards and is the value getSize reports, while hitRadius sets the touch
 * square for all dots at once.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class GraphicPoint extends PointF implements ConnectablePoint, AnimatedShape, ImageViewWithZoomPanHiddenFig.Overlay {

    /**
     * Read at construction and by getSize; changing it does not resize dots already built unless
     * updateBounds is called with the new value.
     */
    private static float radius = 2.0f;
    private static float hitRadius = 8f;

    private Animation animation;
    private Paint paint = new Paint();
    private RectF radiusRect;
    private RectF bounds;
    private boolean connected;

    GraphicPoint(float x, float y) {
        super(x,y);
        paint.setColor(Color.BLACK);
        paint.setAlpha(64);
        // Square with sides 2*radius centred on the dot, e.g. (10,20) with radius 2 gives 8,18 to
        // 12,22.
        radiusRect = new RectF(x-radius,y-radius,x+radius,y+radius);
        bounds = new RectF();
        bounds.set(radiusRect);
    }

    public static float getDefaultRadius() {
        return radius;
    }

    static void resetRadius() {
        radius = 2f;
    }

    static void setRadius(float radius) {
        GraphicPoint.radius = radius;
    }

    static void setHitRadius(float hitRadius) {
        GraphicPoint.hitRadius = hitRadius;
    }

    @Override
    public Animation getAnimation() {
        return animation;
    }

    public void setAlpha(int value) {
        paint.setAlpha(value);
    }

    public void updateBounds(float radius) {
        radiusRect.set(x-radius,y-radius,x+radius,y+radius);
        bounds.set(radiusRect);
    }

    @Override
    public void handleTouch(MotionEvent event, Canvas canvas) {

    }

    @Override
    public void draw(Canvas canvas) {
        // Half the bounds width, so a matrix that scales the square by 3 draws a circle three
        // times larger; vertical scale is ignored.
        final float _radius = Math.abs(bounds.left-bounds.centerX());
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), _radius, paint);
    }

    @Override
    public float getAlpha() {
        return paint.getAlpha()/255f;
    }

    @Override
    public boolean equals(Object obj) {
        // Any ConnectablePoint with the same coordinates counts as equal, whatever its class.
        if (obj != null && obj instanceof ConnectablePoint) {
            ConnectablePoint dot = (ConnectablePoint) obj;
            return dot.getX()==getX() && dot.getY() == getY();
        }
        return false;
    }

    @Override
    public boolean containsPoint(float[] xy) {
        float x1 = xy[0];
        float y1 = xy[1];

        // Inclusive square test, not a circle: with hitRadius 8 a dot at (100,50) accepts x from
        // 92 to 108 and y from 42 to 58.
        return x1>=x-hitRadius
                && x1<=x+hitRadius
                && y1>=y-hitRadius
                && y1<=y+hitRadius;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void clearState() {
        // noop
    }

    @Override
    public void setConnected(boolean value) {
        connected = value;
        // Connected dots are fully opaque, while others go back to the faint alpha of 64 set in
        // the constructor.
        if (value) paint.setAlpha(255);
        else paint.setAlpha(64);
    }

    @Override
    public float getPivotY() {
        return y;
    }

    @Override
    public float getPivotX() {
        return x;
    }

    @Override
    public void initTransformation(Transformation transformation) {
        switch(transformation.getTransformationType()) {
            case Transformation.TYPE_ALPHA:
                // Converts the 0..1 alpha to 0..255 by truncation, so 0.5 gives 127.
                paint.setAlpha((int)(transformation.getAlpha()*255));
                break;
            case Transformation.TYPE_MATRIX:
                // Reset from the untransformed square first so each frame's matrix is applied once
                // and scales do not compound across frames.
                bounds.set(radiusRect);
                Matrix matrix = transformation.getMatrix();
                matrix.mapRect(bounds);
                break;
        }
    }

    @Override
    public float getSize() {
        return radius;
    }

    @Override
    public void setAnimation(Animation animation) {
        this.animation = animation;
    }
}
