/*
 * Applies each step of the snap-back started by FlingAnimationListener, pushing every interpolated
 * matrix straight to the image view.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.graphics.Matrix;

class FlingMatrixListener implements MatrixTranslateAnimation.MatrixListener {

    final FlingAnimationListener fling;

    FlingMatrixListener(FlingAnimationListener flingAnimationListener) {
        fling = flingAnimationListener;
    }

    @Override
    public void apply(Matrix matrix) {
        // Apply each step of the snap back.
        fling.touchListener.imageView.setImageMatrix(matrix);
    }
}
