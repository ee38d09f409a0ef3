/*
 * Contract for a line between two ConnectablePoints. It holds a start dot, an end dot and a
 * control point. It exposes its end coordinates, bounds, rectangle and bitmap layer, and it draws
 * both the line and an overlay.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

// ConnectorLine represents a connecting line between two connectable points
interface ConnectorLine extends CanvasDrawable {
  public void setEndDot(ConnectablePoint endDot);
  public ConnectablePoint getControlPoint();
  public void setStartDot(ConnectablePoint startDot);
  public ConnectablePoint getStartDot();
  /**
   * Unlike ConnectablePoint.containsPoint, this hit test takes the coordinates as two separate
   * floats rather than as an array.
   */
  public boolean containsPoint(float clickX, float clickY);
  public void drawLine(Canvas canvas);
  public void drawOverlay(Canvas canvas);
  public void handleTouch(MotionEvent event, Canvas overlay);
  public void setControlPoint(ConnectablePoint dot);
  public GraphicRect getRect();
  public float getEndY();
  public float getEndX();
  public float getStartY();
  public float getStartX();
  public BitmapLayer getBitmapLayer();
  public RectF getBounds();
  public ConnectablePoint getEndDot();
}
