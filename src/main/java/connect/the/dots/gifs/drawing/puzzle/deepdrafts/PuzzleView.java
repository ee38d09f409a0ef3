/*
 * Contract for a connect-the-dots puzzle: it loads a solution, plays, stops and resets, saves and
 * restores drawn lines by name, shows hints, and notifies listeners before a solution is found and
 * when the puzzle finishes.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.view.animation.Animation;

public interface PuzzleView {
	public interface OnFinishListener {
		public void onFinish();
	}
	
	public interface OnBeforeSolFoundListener {
		public void onBeforeSolFound();
	}
	
	void restoreLines(String name);
	void showHint(Animation.AnimationListener listener);
	void setSolution(String name, String packageName);
	void setOnFinishListener(OnFinishListener listener);
	void stop();
	void saveLines(String name);
	void setOnBeforeSolFoundListener(OnBeforeSolFoundListener listener);
	void play();
	void reset();
	void onDestroy();
}
