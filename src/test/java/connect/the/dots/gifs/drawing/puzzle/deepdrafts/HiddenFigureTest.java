/*
 * Exercises the hidden-figure draft screen under Robolectric's clock. Lines are drawn by dragging
 * between the level's dots. Lines are removed by taps, by redrawing and by the reset dialog. Zoom,
 * help and edge panning move the image, a drag flings it, and particle groups animate. The helpers
 * turn fractions of the level image into view points through the puzzle's image matrix. They drive
 * touches with Host.touch and let time pass with Host.advance, so the order of touches and waits
 * decides what the screen sees.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HiddenFigureTest {
    /**
     * The controller is kept so that a test can pause, stop and destroy the screen, then open it
     * again.
     */
    private ActivityController<HiddenFigureDraftActivity> controller;
    private HiddenFigureDraftActivity activity;
    private ImageViewWithZoomPanHiddenFig puzzle;

    @Before
    public void setUp() {
        Host.install();
    }

    /**
     * This must run before at, draw, move or lines, since they all read puzzle.
     */
    private void open(Intent intent) {
        controller = Host.start(HiddenFigureDraftActivity.class, intent);
        activity = controller.get();
        puzzle = activity.findViewById(ViewIds.puzzleView);
    }

    /** The view point over the level's point (fx, fy), given as fractions of the image. */
    private float[] at(float fx, float fy) {
        float[] p = {fx * puzzle.bitmap.getWidth(), fy * puzzle.bitmap.getHeight()};
        // Mapping through the current image matrix makes the point follow zoom and pan. After any
        // zoom, points must be computed again. On a 400 by 300 bitmap, for example, (0.5, 0.2) is
        // (200, 60) before mapping.
        puzzle.imageMatrix.mapPoints(p);
        return p;
    }

    /** Presses on the first point and drags over the others, waiting wait ms on each. */
    private void draw(long wait, float... fractions) {
        // The fractions come in x, y pairs, and at least one pair is needed. The first pair is
        // pressed, and the last is where the finger lifts.
        float[] p = at(fractions[0], fractions[1]);
        Host.touch(puzzle, MotionEvent.ACTION_DOWN, p[0], p[1]);
        Host.advance(150);
        for (int i = 2; i < fractions.length; i += 2) {
            p = at(fractions[i], fractions[i + 1]);
            Host.touch(puzzle, MotionEvent.ACTION_MOVE, p[0], p[1]);
            Host.advance(wait);
        }
        Host.touch(puzzle, MotionEvent.ACTION_UP, p[0], p[1]);
        // The 600 ms after the lift let the screen's timed work after a drag run before the caller
        // checks.
        Host.advance(600);
    }

    /** One move event that carries the finger from fromX to toX. */
    private void move(float fromX, float toX, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, fromX, y, 0);
        // One event carries two samples: fromX is kept as the historical one and toX is the
        // current one, both at the same time.
        event.addBatch(now, toX, y, 1, 1, 0);
        puzzle.dispatchTouchEvent(event);
    }

    private int lines() {
        // Reads the private field lines by reflection, so renaming that field fails here at run
        // time.
        return ((List) ReflectionHelpers.getField(puzzle, "lines")).size();
    }

    @Test
    public void drawingTheSolutionFromTheLauncherSolvesTheDraft() {
        AndroidLauncher launcher = Host.start(AndroidLauncher.class, null).get();
        ListView list = launcher.findViewById(ViewIds.draftList);
        list.getChildAt(0).findViewById(ViewIds.draftTitle).performClick();
        open(shadowOf(launcher).getNextStartedActivity());

        // The finger goes from the top dot to the lower left, then the lower right, and back to
        // the top, drawing the three lines of the solution.
        draw(50, 0.5f, 0.2f, 0.2f, 0.8f, 0.8f, 0.8f, 0.5f, 0.2f);
        // Four seconds let the solve sequence finish before the texts, badge and store are
        // checked.
        Host.advance(4000);

        assertEquals(activity.getString(StringIds.solvedText), ((TextView) activity.findViewById(ViewIds.solvedText)).getText().toString());
        assertTrue(activity.findViewById(ViewIds.solvedImage).isShown());
        assertTrue(activity.findViewById(ViewIds.firstSolveBadge).isShown());
        // Row 0 of the launcher is the house draft at level 0, which is now recorded as solved.
        assertTrue(DraftStore.getInstance().getSolvedLevels().get("house").contains(0));
        assertEquals("1", ((TextView) launcher.findViewById(ViewIds.loveCount)).getText().toString());
    }

    @Test
    public void onlySolutionLinesCanBeDrawnAndTheyComeBackAfterLeaving() {
        open(Host.draft("kite", "05_kite.png", 4));
        // Top to bottom is a diagonal of the kite, not one of its lines.
        draw(50, 0.5f, 0.1f, 0.5f, 0.9f);
        assertEquals(0, lines());
        draw(50, 0.5f, 0.1f, 0.2f, 0.5f, 0.5f, 0.9f);
        assertEquals(2, lines());
        assertFalse(activity.findViewById(ViewIds.solvedText).isShown());
        // Leaving destroys the screen. Reopening the same draft still shows the two lines.
        controller.pause().stop().destroy();

        open(Host.draft("kite", "05_kite.png", 4));
        assertEquals(2, lines());
    }

    @Test
    public void linesAreRemovedByTwoTapsByDraggingBackAndByTheResetDialog() {
        open(Host.draft("house", "01_house.png", 0));
        draw(50, 0.2f, 0.8f, 0.8f, 0.8f);
        float[] middle = at(0.5f, 0.8f);
        for (int i = 0; i < 2; i++) {
            Host.touch(puzzle, MotionEvent.ACTION_DOWN, middle[0], middle[1]);
            Host.touch(puzzle, MotionEvent.ACTION_UP, middle[0], middle[1]);
            // Two press-and-lift pairs on the middle of the line, 50 ms apart, remove it.
            Host.advance(50);
        }
        assertEquals(0, lines());

        // Dragging back over the dot just left keeps a new line for 700 ms, then removes it.
        draw(100, 0.2f, 0.8f, 0.8f, 0.8f, 0.2f, 0.8f);
        assertEquals(1, lines());
        // Drawing an existing line again, from its other end, removes it.
        draw(50, 0.8f, 0.8f, 0.2f, 0.8f);
        assertEquals(0, lines());

        draw(50, 0.5f, 0.2f, 0.2f, 0.8f);
        activity.findViewById(ViewIds.resetButton).performClick();
        // The dialog's first button confirms the reset, and 800 ms let it finish.
        Host.latestDialog().findViewById(ViewIds.dialogFirstButton).performClick();
        Host.advance(800);
        assertEquals(0, lines());
    }

    @Test
    public void zoomButtonsHelpAndEdgesMoveTheImage() {
        // The launcher seeds the pan speed that the settings keep.
        Host.start(AndroidLauncher.class, null);
        open(Host.draft("house", "01_house.png", 0));
        activity.findViewById(ViewIds.zoomInButton).performClick();
        assertEquals(1.25f, puzzle.getScale().x, 0.001f);
        activity.findViewById(ViewIds.zoomOutButton).performClick();
        activity.findViewById(ViewIds.zoomOutButton).performClick();
        // Zoom in multiplies the scale by 1.25, and zoom out divides by it: 1.25, then 1, then
        // 0.8.
        assertEquals(0.8f, puzzle.getScale().x, 0.001f);
        Host.advance(600);
        activity.findViewById(ViewIds.zoomResetButton).performClick();
        Host.advance(1200);
        assertEquals(1f, puzzle.getScale().x, 0.001f);

        // Help zooms by house_help_zoom onto a dot whose lines are wrong.
        activity.findViewById(ViewIds.hintButton).performClick();
        Host.advance(1200);
        assertEquals(2f, puzzle.getScale().x, 0.001f);
        activity.findViewById(ViewIds.zoomResetButton).performClick();
        Host.advance(1200);

        // Holding a drawn line in the left edge area pans the image right, a step each 16 ms.
        float[] dot = at(0.2f, 0.8f);
        float before = at(0, 0)[0];
        Host.touch(puzzle, MotionEvent.ACTION_DOWN, dot[0], dot[1]);
        Host.advance(150);
        // A point a quarter of the width less 10 pixels from the left lies in the left edge area.
        float edgeX = puzzle.getWidth() / 4f - 10;
        Host.touch(puzzle, MotionEvent.ACTION_MOVE, edgeX, puzzle.getHeight() / 2f);
        Host.advance(160);
        Host.touch(puzzle, MotionEvent.ACTION_UP, edgeX, puzzle.getHeight() / 2f);
        // 160 ms at one step each 16 ms gives 10 steps of the pan factor. The tolerance allows two
        // steps either way.
        assertEquals(before + 10 * ImageViewWithZoomPanHiddenFig.getMoveImgLineFactorDefault(), at(0, 0)[0], 2 * ImageViewWithZoomPanHiddenFig.getMoveImgLineFactorDefault());
    }

    @Test
    public void aFastDragFlingsTheImageOnlyOnceTheFingerLifts() {
        open(Host.draft("house", "01_house.png", 0));
        float x = puzzle.getWidth() / 2f, y = puzzle.getHeight() / 2f;
        Host.touch(puzzle, MotionEvent.ACTION_DOWN, x, y);
        Host.advance(150);
        move(x, x + 5, y);
        Host.advance(16);
        move(x + 5, x + 105, y);
        // Even after a 100-pixel move within one event, nothing animates while the finger is down.
        assertNull(puzzle.getAnimation());
        Host.touch(puzzle, MotionEvent.ACTION_UP, x + 105, y);
        assertNotNull(puzzle.getAnimation());
    }

    @Test
    public void particleGroupsMoveTowardsTheirTargetAndReportStartAndEndOnce() {
        open(Host.draft("house", "01_house.png", 0));
        // On the main looper, the handler's messages run as Host.advance moves the clock.
        AnimationHandler handler = new AnimationHandler(Looper.getMainLooper());
        GraphicPoint particle = new GraphicPoint(100, 100);
        int[] calls = new int[2];
        handler.startGroup(0, 0, 0, 60, 1, 1, 1000, particle, puzzle, new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) { calls[0]++; }
            public void onAnimationEnd(Animation animation) { calls[1]++; }
            public void onAnimationRepeat(Animation animation) { }
        });
        // The handler takes a null listener.
        handler.startGroup(0, 0, 0, 60, 1, 1, 1000, new GraphicPoint(50, 50), puzzle, null);
        Host.advance(500);
        float[] moved = {0, 0};
        ((AnimationGroup) particle.getAnimation()).getTransform().getMatrix().mapPoints(moved);
        // Halfway through, the particle's y offset lies strictly between 0 and 60: it has moved
        // but not yet arrived.
        assertTrue(moved[1] > 0 && moved[1] < 60);
        Host.advance(1000);
        // After 1500 ms, the start and end callbacks have each run exactly once.
        assertArrayEquals(new int[]{1, 1}, calls);
    }

    @Test
    public void closingBeforeItsImagesLoadLeavesTheScreen() {
        // Tasks handed to the executor are dropped, so the images never load.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        open(Host.draft("house", "01_house.png", 0));
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }
}
