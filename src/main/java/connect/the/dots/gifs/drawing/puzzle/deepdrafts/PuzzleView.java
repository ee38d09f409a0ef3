package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.view.animation.Animation;

public interface PuzzleView {
	public interface OnFinishListener {
		public void onFinish();
	}
	
	public interface OnBeforeSolFoundListener {
		public void onBeforeSolFound();
	}
	
	void setStatusText(String text);
	void setAnimationListener(Animation.AnimationListener listener);
	void setSolution(String solution1, String solution2);
	void setOnFinishListener(OnFinishListener listener);
	void stop();
	void setMessage(String message);
	void setOnBeforeSolFoundListener(OnBeforeSolFoundListener listener);
	void play();
	void reset();
	void onDestroy();
}
