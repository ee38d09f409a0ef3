/*
 * Plays GIF frames on a Looper thread by sending messages to itself, with msg.obj carrying the
 * FrameSource to play. Message 0 restarts playback from frame 0 and resets the count of loops
 * left. Each message 1 then shows the next frame and schedules the one after it using that frame's
 * delay. FrameSource holds all the shared state: the frame index, the loop count, the loops left
 * and the shouldContinue flag.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

public class GifHandler extends Handler {

	
	public GifHandler(Looper looper){
		super(looper);
	}
	
	interface FrameSource  {
		public int getLoopCount();
		public void setNumLoops(int loops);
		public int getNumLoops();
		public void showFrame(GifFrame frame, int what);
		public int getFramesIndex();
		public boolean shouldContinue();
		public void setFramesIndex(int index); 
		public List getFrames();
		public void onSuccess();
	}
	
	@Override
	public void handleMessage (Message msg) {
		// Both message kinds need a FrameSource in obj, or this cast throws.
		FrameSource frameSource = (FrameSource) msg.obj;
		List frames = frameSource.getFrames();
		switch (msg.what) {
			case 0:
				// Dropping pending messages for this source keeps a single playback chain alive
				// after a restart.
				removeMessages(0, msg.obj);
				removeMessages(1, msg.obj);
				
				frameSource.setFramesIndex(0);
				int currentIndex = frameSource.getFramesIndex();
				
				frameSource.setNumLoops(frameSource.getLoopCount());
				
				GifFrame nextFrame = (GifFrame) frames.get(currentIndex);
				frameSource.setFramesIndex(currentIndex + 1);
				
				frameSource.showFrame(nextFrame, msg.what);
				
				int delay = nextFrame.getDelay();
				// A negative delay ends the chain after this frame.
				if(delay >= 0){
					sendMessageDelayed(obtainMessage(1, msg.obj), delay);
				}
			break;
			
			case 1:
				if(frames == null){
					return;
				}
				else if(frameSource.getFramesIndex() == frames.size()){
					frameSource.setFramesIndex(0);
					
					// A loop count of 0 means repeat forever: each pass ends with a full restart
					// for as long as shouldContinue holds.
					if(frameSource.getLoopCount() == 0){
						if(frameSource.shouldContinue()){
							sendMessage(obtainMessage(0, msg.obj));
						}
					}
					else {
						// The loops left count down to 0. With 3 frames and a loop count of 2, the
						// frames play in 3 passes before playback stops.
						if (frameSource.getNumLoops() != 0) {
							frameSource.setNumLoops(frameSource.getNumLoops() - 1);
							// The next pass starts at frame 0 without a restart (what 0), which
							// would reset the loops left.
							if(frameSource.shouldContinue()){
								sendMessage(obtainMessage(1, msg.obj));
							}
						}
					}
					// This message shows no frame; it only decides whether another pass begins.
					return;
				}
				
				// onSuccess fires just before the last frame is shown, on every pass.
				if(frameSource.getFramesIndex() == frames.size() - 1){
					frameSource.onSuccess();
				}
				int frameIndex = frameSource.getFramesIndex();
				GifFrame frame = (GifFrame) frames.get(frameIndex);
				frameSource.setFramesIndex(frameIndex + 1);
				
				frameSource.showFrame(frame, msg.what);
				
				if(frameSource.shouldContinue() && frame.getDelay() >= 0){
					sendMessageDelayed(obtainMessage(1, frameSource), frame.getDelay());
				}
			break;
		}
	}

}
