package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MatrixScaleAnimation extends Animation {
    private int reserved1 = 0;
    private int reserved2 = 0;
    private int reserved3 = 0;
    private int reserved4 = 0;
    private int reserved5 = 0;
    private int reserved6 = 0;
    private int reserved7 = 0;
    private int reserved8 = 0;
    private float startX;
    private float endX;
    private float startY;
    private float endY;
    private int pivotXType;
    private int pivotYType;
    private float pivotX;
    private float pivotY;
    private float scaledPivotX;
    private float scaledPivotY;
    private float lastScaleX;
    private float lastScaleY;
    private Matrix matrix;
    private MatrixScaleAnimation.MatrixListener listener;

    /**
     * The pivot types are fixed at ABSOLUTE, so initPivot uses pivotX and pivotY as given.
     */
    public MatrixScaleAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY, Matrix matrix, MatrixScaleAnimation.MatrixListener listener) {
        this.startX = fromX;
        this.endX = toX;
        this.startY = fromY;
        this.endY = toY;
        this.pivotXType = ABSOLUTE;
        this.pivotYType = ABSOLUTE;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.initPivot();
        this.matrix = matrix;
        this.listener = listener;
    }

    private void initPivot() {
        if (this.pivotXType == ABSOLUTE) {
            this.scaledPivotX = this.pivotX;
        }
        if (this.pivotYType == ABSOLUTE) {
            this.scaledPivotY = this.pivotY;
        }
    }

    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        float scale = this.getScaleFactor();
        float scaleX;
        // When both ends are exactly 1, scale stays at 1 for the whole animation.
        if (this.startX == 1.0F && this.endX == 1.0F) {
            scaleX = 1.0F;
        } else {
            scaleX = this.startX + (this.endX - this.startX) * interpolatedTime;
        }

        float scaleY;
        if (this.startY == 1.0F && this.endY == 1.0F) {
            scaleY = 1.0F;
        } else {
            scaleY = this.startY + (this.endY - this.startY) * interpolatedTime;
        }

        // This undoes the previous frame's scale, about the same pivot, before the new one is
        // applied, so the matrix carries only the current frame's scale over its base. lastScale
        // is 0 before the first frame, so there is nothing to undo. For example, frames at 1.5
        // and then 2.0 post 1/1.5 and then 2.0, for a net scale of 2.0.
        if (this.lastScaleX != 0.0F || this.lastScaleY != 0.0F) {
            this.matrix.postScale(1.0F / this.lastScaleX, 1.0F / this.lastScaleY, scale * this.scaledPivotX, scale * this.scaledPivotY);
        }

        this.matrix.postScale(scaleX, scaleY, scale * this.scaledPivotX, scale * this.scaledPivotY);
        if (this.listener != null) {
            // The listener receives the same shared matrix on every frame.
            this.listener.apply(this.matrix);
        }

        this.lastScaleX = scaleX;
        this.lastScaleY = scaleY;
    }

    /**
     * Called after each frame's change to the matrix.
     */
    interface MatrixListener {
        void apply(Matrix matrix);
    }
}
