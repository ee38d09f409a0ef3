/*
 * Animates a translation by editing a caller-supplied Matrix in place each frame, leaving the
 * Transformation untouched, and passes the updated matrix to an optional listener. initialize
 * resolves the from and to offsets. applyTransformation interpolates between them, removes the
 * previous frame's offset and adds the new one, so the matrix holds its base plus exactly the
 * current offset.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MatrixTranslateAnimation extends Animation {
    protected float fromXDelta;
    protected float toXDelta;
    protected float fromYDelta;
    protected float toYDelta;
    /**
     * Resolved offsets, filled in by initialize; before that they are 0.
     */
    protected float startX;
    protected float endX;
    protected float startY;
    protected float endY;
    private int fromXType;
    private int toXType;
    private int fromYType;
    private int toYType;
    /**
     * Offset applied on the previous frame, undone on the next one.
     */
    private float lastX;
    private float lastY;
    private Matrix matrix;
    private MatrixTranslateAnimation.MatrixListener listener;

    /**
     * All types are ABSOLUTE, so resolveSize in initialize treats the values as absolute offsets.
     */
    public MatrixTranslateAnimation(float fromX, float toX, float fromY, float toY, Matrix matrix, MatrixTranslateAnimation.MatrixListener listener) {
        this.fromXDelta = fromX;
        this.toXDelta = toX;
        this.fromYDelta = fromY;
        this.toYDelta = toY;
        this.fromXType = ABSOLUTE;
        this.toXType = ABSOLUTE;
        this.fromYType = ABSOLUTE;
        this.toYType = ABSOLUTE;
        this.matrix = matrix;
        this.listener = listener;
    }

    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        float tx = this.startX;
        float ty = this.startY;
        // Linear interpolation; equal endpoints skip the arithmetic and keep the start value.
        if (this.startX != this.endX) {
            tx += (this.endX - this.startX) * interpolatedTime;
        }

        if (this.startY != this.endY) {
            ty += (this.endY - this.startY) * interpolatedTime;
        }

        // Undoing the last offset first keeps the matrix at its base plus the current offset:
        // frames at 10 and then 25 post -10 and then 25, a net 25. At an offset of 0 there is
        // nothing to undo.
        if (this.lastX != 0.0F || this.lastY != 0.0F) {
            this.matrix.postTranslate(-this.lastX, -this.lastY);
        }

        this.matrix.postTranslate(tx, ty);
        if (this.listener != null) {
            this.listener.apply(this.matrix);
        }

        this.lastX = tx;
        this.lastY = ty;
    }

    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // With the ABSOLUTE type, resolveSize returns the value unchanged, so the width and parent
        // sizes have no effect.
        this.startX = this.resolveSize(this.fromXType, this.fromXDelta, width, parentWidth);
        this.endX = this.resolveSize(this.toXType, this.toXDelta, width, parentWidth);
        this.startY = this.resolveSize(this.fromYType, this.fromYDelta, height, parentHeight);
        this.endY = this.resolveSize(this.toYType, this.toYDelta, height, parentHeight);
    }

    interface MatrixListener {
        void apply(Matrix matrix);
    }
}
