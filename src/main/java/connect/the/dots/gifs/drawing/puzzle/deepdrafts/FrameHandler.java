/*
 * Plays frame sequences for FrameTarget objects on the given looper's thread using two message
 * codes: 0 restarts from the first frame and 1 shows the next frame. Each frame schedules the
 * following one after its own delay, and the message object is the target, so one handler can
 * drive several targets whose pending messages are cleared separately.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

public class FrameHandler extends Handler {
	public FrameHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message message) {
		FrameTarget target = (FrameTarget) message.obj;
		List gifFrames = target.getFrames();
		int what = message.what;
		if (what != 0) {
			if (what == 1 && gifFrames != null) {
				// End of the list. A loopCount of 0 repeats through a restart, calling onSuccess
				// each pass; otherwise numLoops counts extra passes, e.g. loopCount 2 with three
				// frames shows frames 0, 1, 2 three times before onSuccess.
				if (target.getFramesIndex() == gifFrames.size()) {
					target.setFramesIndex(0);
					if (target.getLoopCount() == 0) {
						target.onSuccess();
						if (target.shouldContinue()) {
							sendMessage(obtainMessage(0, message.obj));
						}
					} else if (target.getNumLoops() == 0) {
						target.onSuccess();
					} else {
						target.setNumLoops(target.getNumLoops() - 1);
						// The next pass starts at frame 0 without a restart (what 0), which would
						// reset the loops left.
						if (target.shouldContinue()) {
							sendMessage(obtainMessage(1, message.obj));
						}
					}
				} else {
					int frameIdx = target.getFramesIndex();
					GifFrame gifFrame = (GifFrame) gifFrames.get(frameIdx);
					target.setFramesIndex(frameIdx + 1);
					target.showFrame(gifFrame, message.what);
					if (target.shouldContinue()) {
						// A negative delay ends playback after this frame.
						if (gifFrame.getDelay() >= 0) {
							sendMessageDelayed(obtainMessage(1, target), gifFrame.getDelay());
						}
					}
				}
			}
		} else {
			// Clearing this target's pending messages keeps a restart from running alongside an
			// older schedule. The frame list must be non-empty here.
			removeMessages(0, message.obj);
			removeMessages(1, message.obj);

			target.setFramesIndex(0);
			int frameIdx = target.getFramesIndex();
			target.setNumLoops(target.getLoopCount());
			GifFrame gifFrame = (GifFrame) gifFrames.get(frameIdx);
			target.setFramesIndex(frameIdx + 1);
			target.showFrame(gifFrame, message.what);
			if (gifFrame.getDelay() >= 0) {
				sendMessageDelayed(obtainMessage(1, message.obj), gifFrame.getDelay());
			}
		}
	}

	interface FrameTarget {
		boolean shouldContinue();

		void showFrame(GifFrame gifFrame, int what);

		List getFrames();

		int getFramesIndex();

		int getLoopCount();

		int getNumLoops();

		void onSuccess();

		void setFramesIndex(int value);

		void setNumLoops(int value);
	}
}
