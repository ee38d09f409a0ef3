/*
 * Tests the tap-to-play GIF draft, IGifDraftActivity. One test opens it from the launcher's third
 * row and plays it with taps. It checks the frame index, the buttons shown at the end and that
 * love is counted once. The other starts the activity directly with files that give no frames and
 * checks that it still survives a configuration change and closes. tap sends a down and an up at
 * one point, then advances 100 ms, rounded up to 112, so the frame change has run before the next
 * assertion.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InteractiveGifTest {

    @Before
    public void setUp() {
        Host.install();
    }

    private static void tap(IGifImageView view, float x, float y) {
        Host.touch(view, MotionEvent.ACTION_DOWN, x, y);
        Host.touch(view, MotionEvent.ACTION_UP, x, y);
        Host.advance(100);
    }

    @Test
    public void tapsInsideTheFrameBlockPlayTheGifToItsEnd() {
        AndroidLauncher launcher = Host.start(AndroidLauncher.class, null).get();
        ListView list = launcher.findViewById(ViewIds.draftList);
        // Row 2 is "Wave - Tap to play", whose id is "wave".
        list.getChildAt(2).findViewById(ViewIds.draftTitle).performClick();
        ActivityController<IGifDraftActivity> controller = Host.start(IGifDraftActivity.class, shadowOf(launcher).getNextStartedActivity());
        IGifDraftActivity activity = controller.get();
        IGifImageView gif = activity.findViewById(R.id.gifimageview);
        // Before any input, the view's drawable holds the very bitmap of frame 0.
        assertSame(gif.getFrames().get(0).getBitmap(), ((android.graphics.drawable.BitmapDrawable) gif.getDrawable()).getBitmap());

        // Clicking the background view dismisses it; 1500 ms later it is no longer shown.
        activity.findViewById(R.id.background_view).performClick();
        Host.advance(1500);
        assertFalse(activity.findViewById(R.id.background_view).isShown());
        // Frame 0 waits on itself until its block (the middle half) is tapped.
        assertEquals(0, gif.getFramesIndex());
        // A tap in the corner at (5, 5) falls outside the frame's block, so the index stays 0.
        tap(gif, 5, 5);
        assertEquals(0, gif.getFramesIndex());
        // A tap at the centre falls inside the block. Within the 112 ms that tap advances,
        // playback has moved on to index 2.
        tap(gif, gif.getWidth() / 2f, gif.getHeight() / 2f);
        assertEquals(2, gif.getFramesIndex());

        // After playback ends, the back and next buttons appear and the launcher's love reads 1.
        Host.advance(1200);
        assertTrue(activity.findViewById(R.id.gif_back_btn).isShown());
        assertTrue(activity.findViewById(R.id.next_btn).isShown());
        assertEquals("1", ((TextView) launcher.findViewById(ViewIds.loveCount)).getText().toString());

        // Playing it again earns no more love.
        tap(gif, gif.getWidth() / 2f, gif.getHeight() / 2f);
        Host.advance(1500);
        assertEquals("1", ((TextView) launcher.findViewById(ViewIds.loveCount)).getText().toString());
        // The solved list for "wave" still holds one entry after the replay, which matches the
        // unchanged love count.
        assertEquals(1, DraftStore.getInstance().getSolvedLevels().get("wave").size());
    }

    @Test
    public void aDraftWithoutAReadableGifStillOpensAndCloses() {
        // A PNG decodes to no frames, so no frame is ever shown, not even after a configuration
        // change.
        ActivityController<IGifDraftActivity> controller = Host.start(IGifDraftActivity.class, Host.draft("wave", "01_house.png", 2));
        IGifImageView gif = controller.get().findViewById(R.id.gifimageview);
        assertTrue(gif.getFrames().isEmpty());
        // Dispatches a copy of the current configuration to exercise the configuration-change path
        // with an empty frame list.
        controller.get().getWindow().getDecorView().dispatchConfigurationChanged(new Configuration(controller.get().getResources().getConfiguration()));
        gif.requestLayout();
        // Host.advance(50) runs 64 ms, long enough for the requested layout pass; even then the
        // drawable stays null.
        Host.advance(50);
        assertNull(gif.getDrawable());
        // Destroying the first controller before starting a second keeps the two activity
        // instances from overlapping.
        controller.pause().stop().destroy();

        // A file name with no asset behind it: the screen still opens, and the back button
        // finishes it.
        controller = Host.start(IGifDraftActivity.class, Host.draft("wave", "missing.gif", 2));
        controller.get().findViewById(R.id.gif_back_btn).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
