/*
 * Represents a segment between two connectable dots, with a padded bounding rect, an optional
 * bitmap layer centred on that rect, and a control point that serves as its scale pivot. Stroke
 * width, margin, bitmap size and paint are static, so every connector draws with the same
 * settings. initPaint must run before setColor, draw, getAlpha or any animation. Both dots must be
 * set before updateBounds, attachBitmap or the coordinate getters, and a bitmap layer must exist
 * before containsPoint or drawLine.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class DotConnector implements ConnectorLine, AnimatedShape {
    /**
     * Shared by all instances; setStrokeWidth keeps the margin at half of it.
     */
    private static float strokeWidth = 0.5f;
    private static float margin = 0.25f;
    private static float bitmapSize = 0;

    private GraphicRect rect;
    /**
     * Shared line paint, created by initPaint and null until then.
     */
    private static Paint paint;
    private BitmapLayer bitmapLayer;
    private ConnectablePoint start;
    private ConnectablePoint end;
    private Animation animation;
    private ConnectablePoint controlPoint;

    public DotConnector() {
        rect = new GraphicRect();
    }

    public static void initPaint() {
        if (paint == null) {
            paint = new Paint();
        }
    }

    public static float getStrokeWidth() {
        return strokeWidth;
    }

    static void resetStrokeWidth() {
        strokeWidth = 0.5f;
        // Back to the defaults, which match the field initializers: width 0.5, margin 0.25.
        setMargin(0.25f);
    }

    static void setStrokeWidth(float strokeWidth) {
        DotConnector.strokeWidth = strokeWidth;
        // Example: width 4 gives margin 2, so bounds grow by 2 on every side.
        setMargin(strokeWidth/2.0f);
    }

    private static void setMargin(float margin) {
        DotConnector.margin = margin;
    }

    public static void setBitmapSize(float bitmapSize) {
        DotConnector.bitmapSize = bitmapSize;
    }

    public static void setColor(int color) {
        // The paint takes the stroke width current at this call, so a later setStrokeWidth does
        // not reach the paint until setColor runs again. The fixed alpha 128 replaces the colour's
        // own alpha.
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setAlpha(128);
    }

    @Override
    public Animation getAnimation() {
        return animation;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        // The rect is drawn with its own paint, not the shared line paint.
        canvas.drawRect(rect, rect.getPaint());
    }

    public float getMargin() {
        return margin;
    }

    public void setBitmapLayer(BitmapLayer bitmapLayer) {
        this.bitmapLayer = bitmapLayer;
    }

    /**
     * Bounds span getStartDot() and getEndDot(), padded by the margin on every side. With margin
     * 0.25, (10,10) and (20,30) give (9.75, 9.75, 20.25, 30.25). Both dots must be set.
     */
    public void updateBounds() {
        ConnectablePoint start = getStartDot();
        ConnectablePoint end = getEndDot();
        // Each branch orders the coordinates so that left is at most right and top is at most
        // bottom, whichever way the segment runs.
        if (start.getX() < end.getX() && start.getY() < end.getY()) {
            // top-left, bottom-right
            rect.set(
                    start.getX() - getMargin(),
                    start.getY() - getMargin(),
                    end.getX() + getMargin(),
                    end.getY() + getMargin());
        } else if (start.getX() > end.getX() && start.getY() > end.getY()) {
            // bottom-right, top-left
            rect.set(
                    end.getX() - getMargin(),
                    end.getY() - getMargin(),
                    start.getX() + getMargin(),
                    start.getY() + getMargin());
        } else if (start.getX() > end.getX() && start.getY() < end.getY()) {
            // top-right, bottom-left
            rect.set(end.getX() - getMargin(),
                    start.getY() - getMargin(),
                    start.getX() + getMargin(),
                    end.getY() + getMargin());
        } else if (start.getX() < end.getX() && start.getY() > end.getY()) {
            // bottom-left, top-right
            rect.set(
                    start.getX() - getMargin(),
                    end.getY() - getMargin(),
                    end.getX() + getMargin(),
                    start.getY() + getMargin());
        } else if (start.getY() == end.getY() && start.getX() < end.getX()) {
            rect.set(
                    start.getX() - getMargin(),
                    start.getY() - getMargin(),
                    end.getX() + getMargin(),
                    start.getY() + getMargin());
        } else if (start.getY() == end.getY() && start.getX() > end.getX()) {
            rect.set(
                    end.getX() - getMargin(),
                    start.getY() - getMargin(),
                    start.getX() + getMargin(),
                    start.getY() + getMargin());
        } else if (start.getX() == end.getX() && start.getY() < end.getY()) {
            rect.set(
                    start.getX() - getMargin(),
                    start.getY() - getMargin(),
                    start.getX() + getMargin(),
                    end.getY() + getMargin());
        } else if (start.getX() == end.getX() && start.getY() > end.getY()) {
            rect.set(
                    start.getX() - getMargin(),
                    end.getY() - getMargin(),
                    start.getX() + getMargin(),
                    start.getY() + getMargin());
        } else {
            // Coincident dots give an empty rect.
            rect.setEmpty();
        }
    }

    public void attachBitmap(Bitmap bitmap) {
        updateBounds();
        // Example: with bitmapSize 8 and rect (9.75, 9.75, 20.25, 30.25), the centre is (15, 20)
        // and the layer gets (11, 16, 19, 24). bitmapSize starts at 0, which gives a zero-size
        // layer until setBitmapSize is called.
        BitmapLayer layer = new BitmapLayer(bitmap);
        layer.setBounds(
                rect.centerX() - bitmapSize/2.0f,
                rect.centerY()- bitmapSize/2.0f,
                rect.centerX() + bitmapSize/2.0f,
                rect.centerY() + bitmapSize/2.0f);
        // Replaces any earlier layer.
        setBitmapLayer(layer);
    }

    @Override
    public void handleTouch(MotionEvent motionEvent, Canvas canvas) {

    }

    @Override
    public void draw(Canvas canvas) {
        // Draws from getStartDot() (x, y) to getEndDot() (x, y).
        canvas.drawLine(
                getStartX(),
                getStartY(),
                getEndX(),
                getEndY(), paint);
    }

    @Override
    public float getAlpha() {
        // Reports the shared paint alpha on a 0 to 1 scale: 128 gives about 0.5.
        return paint.getAlpha() / 255.0f;
    }

    @Override
    public void setEndDot(ConnectablePoint endDot) {
        this.end = endDot;
    }

    @Override
    public ConnectablePoint getControlPoint() {
        return this.controlPoint;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof ConnectorLine)) {
            return false;
        }
        // Direction does not matter: A to B equals B to A, and any ConnectorLine is compared by
        // its dots.
        if (getStartDot().equals(((ConnectorLine)object).getStartDot()) &&
                getEndDot().equals(((ConnectorLine)object).getEndDot())) {
            return true;
        } else if (getStartDot().equals(((ConnectorLine) object).getEndDot()) &&
                getEndDot().equals(((ConnectorLine) object).getStartDot())) {
            return true;
        }
        return false;
    }

    @Override
    public void setStartDot(ConnectablePoint startDot) {
        this.start = startDot;
    }

    @Override
    public ConnectablePoint getStartDot() {
        return this.start;
    }

    @Override
    public RectF getBounds() {
        return rect;
    }

    @Override
    public float getStartY() {
        return getStartDot().getY();
    }

    @Override
    public float getEndX() {
        return getEndDot().getX();
    }

    @Override
    public float getPivotX() {
        // getPivotX and getPivotY read the dot set through setControlPoint. AnimationHandler uses
        // them as the scale pivot.
        return getControlPoint().getX();
    }

    @Override
    public BitmapLayer getBitmapLayer() {
        return bitmapLayer;
    }

    @Override
    public float getEndY() {
        return getEndDot().getY();
    }

    @Override
    public void drawLine(Canvas canvas) {
        // Draws only the bitmap layer; the segment itself is drawn by draw.
        bitmapLayer.draw(canvas);
    }

    @Override
    public ConnectablePoint getEndDot() {
        return this.end;
    }

    @Override
    public void initTransformation(Transformation t) {
        // Only the alpha is read, whatever the transformation type. Because the paint is static,
        // this changes the line alpha of every connector.
        paint.setAlpha((int)(t.getAlpha() * 255.0f));
    }

    @Override
    public float getStartX() {
        return getStartDot().getX();
    }

    @Override
    public GraphicRect getRect() {
        return rect;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Hit testing uses the bitmap layer's square, not the line.
        return bitmapLayer.containsPoint(x, y);
    }

    @Override
    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    @Override
    public void setControlPoint(ConnectablePoint target) {
        this.controlPoint = target;
    }

    @Override
    public float getPivotY() {
        // Needs setControlPoint to have run first.
        return getControlPoint().getY();
    }
}
