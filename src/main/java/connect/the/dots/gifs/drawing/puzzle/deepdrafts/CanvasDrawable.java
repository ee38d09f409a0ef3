/*
 * Contract for anything that can render itself onto a Canvas.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.graphics.Canvas;

public interface CanvasDrawable {
	public void draw(Canvas canvas);
}
