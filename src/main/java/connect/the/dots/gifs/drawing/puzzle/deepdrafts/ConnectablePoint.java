/*
 * Contract for a dot on the puzzle: it draws itself, tracks whether it is connected, reports its
 * position, size and alpha, and answers hit tests and touches.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.graphics.Canvas;
import android.view.MotionEvent;

// ConnectablePoint represents a connection capable Point
interface ConnectablePoint extends CanvasDrawable {
  public void clearState();
  public boolean isConnected();
  public void setConnected(boolean connected);
  public float getX();
  public float getY();
  public float getAlpha();
  public float getSize();
  public boolean containsPoint(float[] pos);
  public void handleTouch(MotionEvent event, Canvas canvas);
}
