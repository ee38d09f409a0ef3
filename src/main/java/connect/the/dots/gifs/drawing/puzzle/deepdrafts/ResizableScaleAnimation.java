/*
 * Scales a shape's matrix between two factors about a fixed pivot as the animation runs. The
 * constructor stores the from and to factors and an absolute pivot. initialize passes them through
 * size resolution, and each frame applyTransformation interpolates the factors and writes the
 * scale into the transformation's matrix. Subclasses supply the holder state the handler needs.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public abstract class ResizableScaleAnimation extends Animation {
    private float fromX;
    private float toX;
    private float fromY;
    private float toY;

    /**
     * Every value type starts as ABSOLUTE and nothing here changes it, so initialize keeps the
     * constructor's factors and pivot.
     */
    private int fromXType = Animation.ABSOLUTE;
    private int toXType = Animation.ABSOLUTE;
    private int fromYType = Animation.ABSOLUTE;
    private int toYType = Animation.ABSOLUTE;

    private int fromXValue = 0;
    private int toXValue = 0;
    private int fromYValue = 0;
    private int toYValue = 0;

    private float pivotX;
    private float pivotY;

    private int pivotXType = ABSOLUTE;
    private int pivotYType = ABSOLUTE;
    private float pivotXValue;
    private float pivotYValue;

    private final Resources resources = null;

    public ResizableScaleAnimation(float fromX, float toX, float fromY, float toY,
            float pivotX, float pivotY) {
        this.fromX = fromX;
        this.toX = toX;

        this.fromY = fromY;
        this.toY = toY;

        pivotXType = Animation.ABSOLUTE;
        pivotYType = Animation.ABSOLUTE;
        pivotXValue = pivotX;
        pivotYValue = pivotY;
        initPivots();

    }

    private void initPivots() {
        if (pivotXType == Animation.ABSOLUTE) {
            pivotX = pivotXValue;
        }
        if (pivotYType == Animation.ABSOLUTE) {
            pivotY = pivotYValue;
        }
    }


    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        float sx;
        float sy;
        // Scale factor; it is 1 unless getTransformation is called with another value, as
        // AnimationGroup does for its children.
        float scale = getScaleFactor();

        if ((fromX == 1.0f) && (toX == 1.0f)) {
            sx = 1.0f;
        } else {
            // Linear interpolation: fromX 1 and toX 2 at interpolatedTime 0.25 give 1.25.
            sx = fromX + ((toX - fromX) * interpolatedTime);
        }

        if ((fromY == 1.0f) && (toY == 1.0f)) {
            sy = 1.0f;
        } else {
            sy = fromY + ((toY - fromY) * interpolatedTime);
        }

        if ((pivotX == 0.0f) && (pivotY == 0.0f)) {
            // setScale replaces the whole matrix, so each frame starts fresh instead of building
            // on the previous one.
            transformation.getMatrix().setScale(sx, sy);
        } else {
            // The pivot is in the host's coordinates and is multiplied by the scale factor.
            transformation.getMatrix().setScale(sx, sy, scale * pivotX, scale* pivotY);
        }
    }

    // Converts a fraction or dimension value into a scale relative to the resized size;
    // any other type keeps the given value.
    float resolveDimension(float value, int type, int orig, int resizedDimension, int containingDimension) {
        final float newValue;
        switch (type) {
            case TypedValue.TYPE_FRACTION:
                newValue = TypedValue.complexToFraction(orig, resizedDimension,
                        containingDimension);
                break;
            case TypedValue.TYPE_DIMENSION:
                newValue = TypedValue.complexToDimension(orig, resources.getDisplayMetrics());
                break;
            default:
                return value;
        }
        // The result is relative to the resized size: 50 px against a width of 200 gives 0.25. A
        // zero size gives 1.
        return resizedDimension == 0 ? 1 : newValue / resizedDimension;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // With ABSOLUTE types, each call returns the stored factor unchanged.
        fromX = resolveDimension(fromX, fromXType, fromXValue, width, parentWidth);
        toX = resolveDimension(toX, toXType, toXValue, width, parentWidth);
        fromY = resolveDimension(fromY, fromYType, fromYValue, height, parentHeight);
        toY = resolveDimension(toY, toYType, toYValue, height, parentHeight);

        // resolveSize with ABSOLUTE returns the pivot value as it is.
        pivotX = resolveSize(pivotXType, pivotXValue, width, parentWidth);
        pivotY = resolveSize(pivotYType, pivotYValue, height, parentHeight);
    }
}
