package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

// ConnectorLine represents a connecting line between two connectable points
interface ConnectorLine extends CanvasDrawable {
  public void setStartDot(ConnectablePoint startDot);
  public ConnectablePoint getStartDot();
  public void setEndDot(ConnectablePoint endDot);
  public ConnectablePoint getEndDot();
  public boolean containsPoint(float clickX, float clickY);
  public void drawLine(Canvas canvas);
  public void drawOverlay(Canvas canvas);
  public void handleTouch(MotionEvent event, Canvas overlay);
  public void setHoveredDot(ConnectablePoint dot);
  public GraphicRect getRect();
  public float getScale();
  public float getAngle();
  public float getDistance();
  public float getThickness();
  public BitmapLayer getLineStyle();
  public RectF getBounds();
  public ConnectablePoint getHoveredDot();
}
