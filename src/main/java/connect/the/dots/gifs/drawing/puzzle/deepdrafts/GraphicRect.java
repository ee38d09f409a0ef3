/*
 * A translucent white rectangle whose only animated property is its paint alpha; getPaint exposes
 * that paint for drawing.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class GraphicRect extends RectF implements AnimatedShape {

    private Paint paint = new Paint();
    private Animation animation;

    public GraphicRect() {
        paint.setColor(Color.WHITE);
        paint.setAlpha(63);
    }

    @Override
    public Animation getAnimation() {
        return animation;
    }

    @Override
    public float getAlpha() {
        // Returns the raw 0..255 paint alpha, e.g. 63 at construction, not a 0..1 fraction.
        return paint.getAlpha();
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    public float getPivotY() {
        return centerY();
    }

    @Override
    public float getPivotX() {
        return centerX();
    }

    @Override
    public void initTransformation(Transformation transformation) {
        // Every transformation type is treated as alpha, and any matrix in it is not applied to
        // the rectangle's coordinates; alpha 0.25 gives 63.
        float value = transformation.getAlpha()*255;
        paint.setAlpha((int)value);
    }

    @Override
    public void setAnimation(Animation animation) {
        this.animation = animation;
    }
}
