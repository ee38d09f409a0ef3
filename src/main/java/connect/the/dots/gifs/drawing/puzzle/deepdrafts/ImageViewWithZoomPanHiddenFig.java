/*
 * Runs a connect-the-dots puzzle over a zoomable, pannable image: holding a finger on a dot for
 * 100 ms makes it the active dot, dragging onto another dot adds a line between them, and
 * retracing a drawn line after the 700 ms removal delay takes it away. setSolution loads the dots
 * and one or more solution line sets from string resources, scaled to the current bitmap, so the
 * bitmap must be set before it runs. While a dot is active, edge and corner areas of the view pan
 * the image through a self-reposting 16 ms message, and outside a drag a tap selects a line and a
 * second tap on it deletes it. Each finger lift compares the drawn lines with every solution, and
 * a full match starts the inherited reset animation and calls the finish listener registered at
 * that solution's index. saveLines and restoreLines keep the lines as coordinate text in
 * DraftStore, and the timed work runs through two static main-thread handlers and a shared
 * AnimationHandler.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Puzzle state is per instance, but the pan speed, the vibration switch, the drag and hover
 * handlers and the animator are static and shared by all instances, so each handler message
 * carries its target view in obj and the handler casts it back.
 */
public class ImageViewWithZoomPanHiddenFig extends ImageViewWithZoomPan implements PuzzleView {

    /**
     * Finger position mapped into image coordinates, set while a dot is active and refreshed by
     * each pan tick; onDraw draws the rubber-band line and finger circle to it, and ACTION_UP sets
     * it to null to hide both.
     */
    private float[] touchPoint;
    /**
     * Dot the next line grows from: chosen by the hover handler after the hold delay, moved to
     * each newly joined dot, and set to null only when the tile fade-out started on ACTION_UP
     * ends.
     */
    private ConnectablePoint activeDot;
    private Paint linePaint;
    private Paint circlePaint;
    private Paint redPaint;
    private Paint bluePaint;
    private Bitmap lineBitmap;
    /**
     * Lines the player has drawn, in the order they were added; saveLines writes them in this
     * order and checkSolved compares them with each solution.
     */
    private List<ConnectorLine> lines;
    /**
     * Copy of the latest touch event, read later by the hover and pan handlers for the finger
     * position and by onDraw to pick what to draw for the current action.
     */
    private MotionEvent lastEvent;
    /**
     * Milliseconds that must pass after the last new connection before retracing an existing line
     * removes it, so a line just made is not undone by the finger wobbling back over its start
     * dot.
     */
    private long removeDelay = 700;
    /**
     * Line selected by a tap; a second tap inside it deletes it. It is cleared by a tap that
     * misses it, by deleting or retracing it, and by clearPuzzle.
     */
    private ConnectorLine hoveredLine;

    /**
     * SystemClock.uptimeMillis of the latest added line, measured against removeDelay.
     */
    private long lastConnectTime;
    /**
     * Replaced wholesale by the loaded array in the init callback; until then every entry is null,
     * and the tile code indexes it relative to its length.
     */
    private Bitmap[] tileBitmaps = new Bitmap[16];
    private Bitmap effectBitmap;

    /**
     * Pan step in pixels per 16 ms tick along each axis, static so setMoveImgLineFactor affects
     * every instance. At 5, a held edge tile moves the image about 312 px per second; a corner
     * tile moves both axes at once.
     */
    private static float moveImgLineFactor = 5f;

    private static final float DEFAULT_MOVE_IMG_LINE_FACTOR = 5f;
    /**
     * Static switch read by addConnection before each 70 ms vibration.
     */
    private static boolean vibrateEnabled = true;
    /**
     * Reused buffer for the inverse of imageMatrix; recomputed on every mapTouchToImage call
     * because panning and zooming change the matrix.
     */
    private Matrix inverseMatrix;
    private List<ConnectablePoint> points;
    /**
     * One line list per solution, filled by setSolution. Index i pairs with the i-th listener from
     * setOnFinishListener, and when there is exactly one solution, only its segments can be drawn.
     */
    private List<List<ConnectorLine>> solutions;
    /**
     * Zoom level used by showHint, read from the level's help zoom resource or 4 when that
     * resource is absent.
     */
    private float helpZoom;
    /**
     * Twenty overlay layers once the tile bitmaps load, empty before: 0–3 are the edge areas, 4–7
     * the corners and 16–19 squares centered in the edges. They are drawn in view coordinates only
     * while a dot is active.
     */
    private List<BitmapLayer> tiles;
    /**
     * Eight view-space hit areas, edges 0–3 then corners 4–7, in the same order as tiles 0–7;
     * setPressedMoveImgLineBitmap relies on that shared index.
     */
    private List<RectF> tileRects;
    /**
     * Pan direction per axis, each -1, 0 or 1 as set by startMoveLine.
     */
    private float dragDirX;
    private float dragDirY;
    /**
     * True while the finger rests on a tile area; the drag handler keeps rescheduling itself only
     * while this holds.
     */
    private boolean dragging;
    /**
     * Pan loop: each message with what 0 shifts the image one step along dragDir and reposts
     * itself, so panning continues while the finger is held still on a tile.
     */
    private static final Handler dragHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                final ImageViewWithZoomPanHiddenFig view = (ImageViewWithZoomPanHiddenFig) msg.obj;
                if (view.dragging) {
                    // Maps the bitmap's bounds into view coordinates so the finger can be tested
                    // against the image as drawn on screen.
                    RectF rect = new RectF(0, 0, view.bitmap.getWidth(), view.bitmap.getHeight());
                    view.imageMatrix.mapRect(rect);
                    // Pans only while the finger is over the image; outside it the loop keeps
                    // ticking without moving anything.
                    if (rect.contains(view.lastEvent.getX(), view.lastEvent.getY())) {
                        float dx = view.dragDirX * moveImgLineFactor;
                        float dy = view.dragDirY * moveImgLineFactor;
                        view.imageMatrix.postTranslate(dx, dy);
                        view.setImageMatrix(view.imageMatrix);
                        // The finger is still but the image moved beneath it, so the image-space
                        // touch point is refreshed to keep the rubber-band line under the finger.
                        view.touchPoint = view.mapTouchToImage(view.lastEvent.getX(), view.lastEvent.getY());
                    }
                    // Roughly one step per frame; the removeMessages(0) calls in startMoveLine and
                    // the touch handler keep a single loop alive.
                    sendMessageDelayed(obtainMessage(0, view), 16);
                }
            }
        }
    };

    /**
     * Fires 100 ms after ACTION_DOWN unless the finger lifts or a second finger lands first, so a
     * quick tap never activates a dot. It reads the latest event, so a finger that drifted during
     * the delay selects the dot it is over now.
     */
    private static final Handler hoverHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            final ImageViewWithZoomPanHiddenFig view = (ImageViewWithZoomPanHiddenFig) msg.obj;
            float[] touchCoords = view.mapTouchToImage(view.lastEvent.getX(), view.lastEvent.getY());
            // Every dot under the finger is processed in order, so with overlapping dots the last
            // one becomes active.
            for (ConnectablePoint point : view.points) {
                if (point.containsPoint(touchCoords)) {
                    view.activeDot = point;
                    // Pulses the picked dot to twice its size and back, 500 ms each way.
                    animator.startScale(1, 2, 500, (AnimatedShape) point, view, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animator.startScale(2, 1, 500, (AnimatedShape) point, view, null);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    // Shows the pan tiles, which onDraw draws only while activeDot is set.
                    view.fadeInTiles();
                    view.activeDot.clearState();
                }
            }
        }
    };

    /**
     * Finish callbacks matched to solutions by index; a solution with no listener at its index is
     * still checked, with null.
     */
    private List<OnFinishListener> listeners;
    /**
     * Shared by all instances; every alpha, scale and movement animation in this view goes through
     * it with this view passed along.
     */
    private static final AnimationHandler animator = new AnimationHandler(Looper.getMainLooper());

    /**
     * Previously selected line, kept so it can be drawn and faded out under the new selection;
     * highlightHoverLine clears it when the same line is picked again.
     */
    private ConnectorLine lastHoveredLine;
    /**
     * Raw list of particles and burst bitmaps; onDraw casts every item to Overlay, so anything
     * added here has to implement it. Each item removes itself when its last animation ends.
     */
    private List effects;

    private OnBeforeSolFoundListener beforeSolFoundListener;

    public ImageViewWithZoomPanHiddenFig(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Called before the line is taken out of lines, so removedLine is skipped explicitly. A dot is
     * marked unconnected only when no remaining line starts or ends at it; for example removing
     * A–B while B–C exists leaves B connected and frees A.
     */
    private void releaseDots(ConnectablePoint startDot, ConnectablePoint endDot, ConnectorLine removedLine) {
        boolean startDotStillConnected = false;
        boolean endDotStillConnected = false;
        for (ConnectorLine l : lines) {
            if (!l.equals(removedLine) && (l.getStartDot().equals(endDot) || l.getEndDot().equals(endDot))) {
                endDotStillConnected = true;
            }
            if (!l.equals(removedLine) && (l.getStartDot().equals(startDot) || l.getEndDot().equals(startDot))) {
                startDotStillConnected = true;
            }
        }
        if (!startDotStillConnected) {
            startDot.setConnected(false);
        }
        if (!endDotStillConnected) {
            endDot.setConnected(false);
        }
    }

    /**
     * Matches by the dots' equals against a probe GraphicPoint at x, y, returning the first hit or
     * null; restoreLines uses it to turn saved coordinates back into the dot objects in points.
     */
    private ConnectablePoint findPoint(float x, float y) {
        ConnectablePoint result = null;
        GraphicPoint tempPoint = new GraphicPoint(x, y);
        for (ConnectablePoint point : points) {
            if (point.equals(tempPoint)) {
                result = point;
                break;
            }
        }
        return result;
    }

    /**
     * Direction does not matter: A–B and B–A both match. Returns null if no drawn line joins the
     * two dots.
     */
    private ConnectorLine findLine(ConnectablePoint p1, ConnectablePoint p2) {
        ConnectorLine connectorLine = null;
        for (ConnectorLine l : lines) {
            if ((l.getStartDot().equals(p1) && l.getEndDot().equals(p2)) || (l.getStartDot().equals(p2) && l.getEndDot().equals(p1))) {
                connectorLine = l;
                break;
            }
        }
        return connectorLine;
    }

    /**
     * Passes the same listener to every tile's 500 ms fade, so its end callback can run once per
     * tile.
     */
    private void fadeOutTiles(Animation.AnimationListener listener) {
        for (BitmapLayer tile : tiles) {
            animator.startAlpha(1, 0, 500, tile, this, listener);
        }
    }

    /**
     * The direction runs from the pressed tile's center toward pivot and keeps only its sign, so
     * the pan speed comes solely from moveImgLineFactor.
     */
    private void startMoveLine(RectF imgRect) {
        dragging = true;
        float directionX = pivot.x - imgRect.centerX();
        float directionY = pivot.y - imgRect.centerY();
        // Components within half a pixel count as 0. For example with pivot.x 540 and the left
        // edge tile centered at x 135, directionX is 405 and dragDirX is 1; a pivot.x equal to the
        // top tile's center gives 0, so that tile pans only vertically.
        dragDirX = Math.signum((directionX <= 0.5f && directionX >= -0.5f) ? 0 : directionX);
        dragDirY = Math.signum((directionY <= 0.5f && directionY >= -0.5f) ? 0 : directionY);
        // startMoveLine runs on every move event inside a tile; dropping the pending tick first
        // keeps one loop running instead of stacking several, which would pan faster with each
        // event.
        dragHandler.removeMessages(0);
        Message msg = dragHandler.obtainMessage(0, this);
        msg.sendToTarget();
    }

    /**
     * Sets up collections and paints, starts both bitmap loads and registers the touch listener.
     * The loads deliver later through their callbacks, so tiles stays empty and lineBitmap and
     * effectBitmap stay null until then; computeTileRects returns early while tiles is empty.
     */
    private void init() {
        points = new ArrayList<>();
        lines = new ArrayList<>();
        solutions = new ArrayList<>();
        listeners = new ArrayList<>();
        effects = new ArrayList();
        DotConnector.initPaint();
        if (linePaint == null) {
            linePaint = new Paint();
        }
        if (circlePaint == null) {
            circlePaint = new Paint();
        }
        if (redPaint == null) {
            redPaint = new Paint();
        }
        if (bluePaint == null) {
            bluePaint = new Paint();
        }
        redPaint.setColor(Color.RED);
        bluePaint.setColor(Color.BLUE);
        redPaint.setAlpha(128);
        tiles = new ArrayList<>();
        tileRects = new ArrayList<>();
        AsyncResourceBitmapLoader loader = new AsyncResourceBitmapLoader();
        loader.setResources(getResources());
        loader.setListener(new AsyncResourceBitmapLoader.BitmapsListener() {
            @Override
            public void onBitmapsLoaded(Bitmap[] bitmaps) {
                tileBitmaps = bitmaps;
                // Builds twenty layers from positions in the loaded array: tiles 0–3 share the
                // second-to-last bitmap, 4–7 take entries 4–7, 8–11 share the last bitmap, 12–15
                // take entries 12–15 and 16–19 take entries 0–3. resetTileBitmaps and
                // setPressedMoveImgLineBitmap use the same positions.
                int index = bitmaps.length - 2;
                int i;
                for (i = 0; i <= 3; i++) {
                    tiles.add(new BitmapLayer(bitmaps[index], 0));
                }
                for (i = 4; i <= 7; i++) {
                    tiles.add(new BitmapLayer(bitmaps[i], 0));
                }
                index = bitmaps.length - 1;
                for (i = 8; i <= 11; i++) {
                    tiles.add(new BitmapLayer(bitmaps[index], 0));
                }
                for (i = 12; i <= 15; i++) {
                    tiles.add(new BitmapLayer(bitmaps[i], 0));
                }
                for (i = 0; i <= 3; i++) {
                    tiles.add(new BitmapLayer(bitmaps[i], 0));
                }
            }
        });
        // The callback reads the result by position, so this argument order decides which bitmap
        // each tile gets.
        loader.execute(DrawableIds.icTopic04, DrawableIds.tileArrowTop, DrawableIds.icTopic07,
                DrawableIds.icTopic2, DrawableIds.icTopic06, DrawableIds.icTopic09,
                DrawableIds.icTopic05, DrawableIds.icTopic08, DrawableIds.icTopic6,
                DrawableIds.icTopic03, DrawableIds.icTopic9, DrawableIds.icTopic4, DrawableIds.icTopic8,
                DrawableIds.icTopic02, DrawableIds.icTopic7, DrawableIds.icTopic01,
                DrawableIds.icTopic3, DrawableIds.icTopic5);

        AsyncResourceBitmapLoader moveLineLoader = new AsyncResourceBitmapLoader();
        moveLineLoader.setResources(getResources());
        moveLineLoader.setListener(new AsyncResourceBitmapLoader.BitmapsListener() {
            @Override
            public void onBitmapsLoaded(Bitmap[] bitmaps) {
                // Position matters: the first id gives the line bitmap attached to new lines, the
                // second the burst bitmap used by animateNewLine.
                lineBitmap = bitmaps[0];
                effectBitmap = bitmaps[1];
            }
        });
        moveLineLoader.execute(DrawableIds.icTopic10, DrawableIds.icSaveMenu);

        // Dispatches on the action: down selects or deletes lines and schedules dot selection,
        // move draws lines and drives panning, up checks the solutions, and a second finger
        // cancels selection and panning.
        touchListeners.addPendingListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A copy: the framework recycles the event once it has been dispatched, and the
                // hover and pan handlers read it later.
                lastEvent = MotionEvent.obtain(event);
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Dot selection waits for a 100 ms hold; see hoverHandler.
                    hoverHandler.sendMessageDelayed(hoverHandler.obtainMessage(0, ImageViewWithZoomPanHiddenFig.this), 100);
                    float[] touchImg = mapTouchToImage(event.getX(), event.getY());
                    // A line is already selected: a tap inside it deletes it, and a tap elsewhere
                    // clears the selection while lastHoveredLine keeps it for fading out.
                    if (hoveredLine != null) {
                        lastHoveredLine = hoveredLine;
                        if (hoveredLine.containsPoint(touchImg[0], touchImg[1])) {
                            // If the selected line is no longer in lines, nothing is removed and
                            // the scan below runs with the selection unchanged.
                            if (lines.contains(hoveredLine)) {
                                lines.remove(hoveredLine);
                                ConnectablePoint startDot = hoveredLine.getStartDot();
                                ConnectablePoint endDot = hoveredLine.getEndDot();
                                boolean hasStart = false;
                                boolean hasEnd = false;
                                // The line was removed just above, so unlike releaseDots this scan
                                // needs no exclusion.
                                for (ConnectorLine l : lines) {
                                    if (l.getStartDot().equals(startDot) || l.getEndDot().equals(startDot)) {
                                        hasStart = true;
                                    }
                                    if (l.getStartDot().equals(endDot) || l.getEndDot().equals(endDot)) {
                                        hasEnd = true;
                                    }
                                }
                                if (!hasStart) {
                                    startDot.setConnected(false);
                                }
                                if (!hasEnd) {
                                    endDot.setConnected(false);
                                }
                                // Fades both end dots from full alpha back to their own alpha
                                // value.
                                restoreNodeAlpha(startDot, endDot);
                                hoveredLine = null;
                                // lastHoveredLine holds the deleted line here, so this fades its
                                // highlight out.
                                unhighlightHoverLine();
                                return true;
                            }
                        } else {
                            hoveredLine = null;
                        }
                    } else {
                        lastHoveredLine = null;
                    }
                    // Selects the first line whose bounds hold the tap and that differs from the
                    // current selection. Empty bounds are skipped, and a hit line without a
                    // control point gets one at the center of its bounds.
                    boolean isDiff = false;
                    for (ConnectorLine l : lines) {
                        RectF bounds = l.getBounds();
                        if (bounds.isEmpty() || !bounds.contains(touchImg[0], touchImg[1])) {
                            continue;
                        }
                        if (l.getControlPoint() == null) {
                            l.setControlPoint(new GraphicPoint(bounds.centerX(), bounds.centerY()));
                        }
                        if (!l.equals(hoveredLine)) {
                            isDiff = true;
                        }
                        hoveredLine = l;
                        if (isDiff) {
                            highlightHoverLine();
                            break;
                        }
                    }
                    // Nothing selected after the scan, so any earlier highlight is faded out.
                    if (hoveredLine == null) {
                        unhighlightHoverLine();
                    }
                    return true;
                } else if (action == MotionEvent.ACTION_UP) {
                    // The tiles fade out and activeDot is cleared when their fade ends, so the
                    // tiles stay drawn while they fade.
                    if (activeDot != null) {
                        fadeOutTiles(createClearSelectionListener());
                    }
                    hoverHandler.removeMessages(0);
                    dragging = false;
                    dragHandler.removeMessages(0);
                    // Each solution is checked with the listener at its index; with more solutions
                    // than listeners the extra ones get null.
                    for (int i = 0; i < solutions.size(); i++) {
                        OnFinishListener listener = null;
                        if (i < listeners.size()) {
                            listener = listeners.get(i);
                        }
                        checkSolved(solutions.get(i), listener);
                    }
                    // Hides the rubber-band line and finger circle in onDraw.
                    touchPoint = null;
                    invalidate();
                    return true;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (activeDot != null) {
                        // Covers a size change that happened before the tile bitmaps loaded, when
                        // computeTileRects had nothing to lay out.
                        if (tileRects.isEmpty()) {
                            computeTileRects();
                        }
                        boolean contained = false;
                        // Rectangles are in view coordinates, so the raw event position is tested.
                        // The first hit presses that tile and pans; leaving every tile restores
                        // the normal bitmaps and stops the pan.
                        for (int i = 0; i < tileRects.size(); i++) {
                            RectF rect = tileRects.get(i);
                            if (rect.contains(event.getX(), event.getY())) {
                                setPressedMoveImgLineBitmap(i);
                                startMoveLine(rect);
                                contained = true;
                                break;
                            }
                        }
                        if (!contained) {
                            resetTileBitmaps();
                            dragging = false;
                            dragHandler.removeMessages(0);
                        }
                        // Each dot under the finger is tested against the active dot. line is
                        // looked up before any addition, so a line added in this pass is never
                        // removed in the same pass.
                        touchPoint = mapTouchToImage(event.getX(), event.getY());
                        for (ConnectablePoint point : points) {
                            if (point.containsPoint(touchPoint)) {
                                ConnectablePoint startDot = activeDot;
                                ConnectablePoint endDot = point;
                                ConnectorLine line = findLine(startDot, endDot);
                                // With a single solution only its segments can be drawn; with
                                // several, any new pair of distinct dots is accepted.
                                if (solutions.size() == 1) {
                                    if (!startDot.equals(endDot) && line == null && isInFirstSolution(startDot, endDot)) {
                                        addConnection(startDot, endDot);
                                    }
                                } else if (!startDot.equals(endDot) && line == null) {
                                    addConnection(startDot, endDot);
                                }
                                // Retracing an existing line removes it once removeDelay has
                                // passed since the last connection. For example, a line joined at
                                // 1000 ms and retraced at 1500 ms stays; at 1800 ms it is removed
                                // and the active dot moves to the retraced end.
                                if (!startDot.equals(endDot) && line != null && SystemClock.uptimeMillis() - lastConnectTime >= removeDelay) {
                                    releaseDots(startDot, endDot, line);
                                    restoreNodeAlpha(startDot, endDot);
                                    activeDot = endDot;
                                    if (line.equals(hoveredLine)) {
                                        hoveredLine = null;
                                        unhighlightHoverLine();
                                    }
                                    // Removed only after releaseDots, which skips this line itself
                                    // while checking the ends.
                                    lines.remove(line);
                                }
                            }
                        }
                        invalidate();
                        return false;
                    }
                    return true;
                } else if (action == MotionEvent.ACTION_POINTER_2_DOWN) {
                    hoverHandler.removeMessages(0);
                    dragging = false;
                    dragHandler.removeMessages(0);
                }
                return true;
            }
        });
    }

    /**
     * Same undirected test as findLine, against solutions.get(0). Solution lines hold their own
     * GraphicPoint objects from parseSolutionLines, so the match depends on the dots' equals
     * rather than identity.
     */
    private boolean isInFirstSolution(ConnectablePoint startDot, ConnectablePoint endDot) {
        for (ConnectorLine line : solutions.get(0)) {
            if ((line.getStartDot().equals(startDot) && line.getEndDot().equals(endDot)) || (line.getEndDot().equals(startDot) && line.getStartDot().equals(endDot))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the unpressed bitmaps back on tiles 0–7 and 16–19, using the same positions as the init
     * callback; tiles 8–15 are left alone.
     */
    private void resetTileBitmaps() {
        int index = tileBitmaps.length - 2;
        int i;
        for (i = 0; i <= 3; i++) {
            tiles.get(i).setBitmap(tileBitmaps[index]);
        }
        for (i = 4; i <= 7; i++) {
            tiles.get(i).setBitmap(tileBitmaps[i]);
        }
        for (i = 16; i <= 19; i++) {
            tiles.get(i).setBitmap(tileBitmaps[i - 16]);
        }
    }

    /**
     * Counterpart of fadeOutTiles: alpha 0 to 1 over 500 ms, with no listener.
     */
    private void fadeInTiles() {
        for (BitmapLayer tile : tiles) {
            animator.startAlpha(0, 1, 500, tile, this, null);
        }
    }

    /**
     * Dots fade from 1 back to the getAlpha value, mirroring restoreNodeAlpha. The end dot pulses
     * to twice its size and back.
     */
    private void animateNewLine(final ConnectablePoint startDot, final ConnectablePoint endDot) {
        // Each dot's alpha rises from its own getAlpha value to 1 over 500 ms; restoreNodeAlpha
        // runs the reverse when a line goes away.
        animator.startAlpha(startDot.getAlpha(), 1, 500, (AnimatedShape) startDot, this, null);
        animator.startAlpha(endDot.getAlpha(), 1, 500, (AnimatedShape) endDot, this, null);
        animator.startScale(1, 2, 500, (AnimatedShape) endDot, this, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animator.startScale(2, 1, 500, (AnimatedShape) endDot, ImageViewWithZoomPanHiddenFig.this, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Eight particles all start on the end dot's center and are spread outward by the group
        // animations below.
        final GraphicPoint p1 = new GraphicPoint(endDot.getX(), endDot.getY());
        final GraphicPoint p2 = new GraphicPoint(endDot.getX(), endDot.getY());
        final GraphicPoint p3 = new GraphicPoint(endDot.getX(), endDot.getY());
        final GraphicPoint p4 = new GraphicPoint(endDot.getX(), endDot.getY());
        final GraphicPoint p5 = new GraphicPoint(endDot.getX(), endDot.getY());
        final GraphicPoint p6 = new GraphicPoint(endDot.getX(), endDot.getY());
        final GraphicPoint p7 = new GraphicPoint(endDot.getX(), endDot.getY());
        final GraphicPoint p8 = new GraphicPoint(endDot.getX(), endDot.getY());
        final BitmapLayer b1 = new BitmapLayer(effectBitmap);
        final BitmapLayer b2 = new BitmapLayer(effectBitmap);
        final BitmapLayer b3 = new BitmapLayer(effectBitmap);

        // Three bursts, each twice the dot's size and offset by twice its size: one above, one
        // lower left, one lower right. For a dot of size 10 at (100, 100), size is 20 and the
        // bounds are (90, 70, 110, 90), (70, 110, 90, 130) and (110, 110, 130, 130).
        final float size = endDot.getSize() * 2f;
        float left = (endDot.getX() - size / 2);
        float top = (endDot.getY() - size / 2 - endDot.getSize() * 2f);
        b1.setBounds(left, top, left + size, top + size);
        left = endDot.getX() - size / 2 - endDot.getSize() * 2f;
        top = endDot.getY() - size / 2 + endDot.getSize() * 2f;
        b2.setBounds(left, top, left + size, top + size);
        left = endDot.getX() - size / 2 + endDot.getSize() * 2f;
        top = endDot.getY() - size / 2 + endDot.getSize() * 2f;
        b3.setBounds(left, top, left + size, top + size);
        // Taken from a freshly created GraphicPoint, so every particle uses that default size
        // rather than the end dot's.
        final float pointSize = p2.getSize();
        p1.updateBounds(pointSize);
        p2.updateBounds(pointSize);
        p3.updateBounds(pointSize);
        p4.updateBounds(pointSize);
        p5.updateBounds(pointSize);
        p6.updateBounds(pointSize);
        p7.updateBounds(pointSize);
        p8.updateBounds(pointSize);
        p1.setAlpha(255);
        p2.setAlpha(255);
        p3.setAlpha(255);
        p4.setAlpha(255);
        p5.setAlpha(255);
        p6.setAlpha(255);
        p7.setAlpha(255);
        p8.setAlpha(255);
        effects.add(p1);
        effects.add(p2);
        effects.add(p3);
        effects.add(p4);
        effects.add(p5);
        effects.add(p6);
        effects.add(p7);
        effects.add(p8);
        effects.add(b1);
        effects.add(b2);
        effects.add(b3);
        // Bursts grow to double and then shrink to nothing, each phase taking 600, 800 or 1000 ms,
        // so b1 leaves effects after 1200 ms, b2 after 1600 and b3 after 2000.
        animator.startScale(1, 2, 600, b1, this, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animator.startScale(2, 0, 600, b1, ImageViewWithZoomPanHiddenFig.this, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        effects.remove(b1);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animator.startScale(1, 2, 800, b2, this, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animator.startScale(2, 0, 800, b2, ImageViewWithZoomPanHiddenFig.this, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        effects.remove(b2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animator.startScale(1, 2, 1000, b3, this, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animator.startScale(2, 0, 1000, b3, ImageViewWithZoomPanHiddenFig.this, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        effects.remove(b3);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The eight particle offsets take every combination of -1, 0 and 1 times the distance.
        // Diagonal particles move radius / sqrt(2) on each axis, so all eight end the same distance
        // from the dot. For example, pointSize 3 gives radius 60 and diagonal ≈ 42.43. Each
        // particle leaves effects when its 3000 ms run ends.
        float radius = pointSize * 20;
        float diagonal = (float) Math.sqrt(radius * radius / 2f);
        animator.startGroup(0, 0, 0, radius, 1, 0, 3000, p1, this, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                effects.remove(p1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animator.startGroup(0, diagonal, 0, diagonal, 1, 0, 3000, p2, this, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                effects.remove(p2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animator.startGroup(0, -diagonal, 0, diagonal, 1, 0, 3000, p3, this, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                effects.remove(p3);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animator.startGroup(0, 0, 0, -radius, 1, 0, 3000, p4, this, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                effects.remove(p4);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animator.startGroup(0, diagonal, 0, -diagonal, 1, 0, 3000, p5, this, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                effects.remove(p5);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animator.startGroup(0, -diagonal, 0, -diagonal, 1, 0, 3000, p6, this, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                effects.remove(p6);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animator.startGroup(0, radius, 0, 0, 1, 0, 3000, p7, this, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                effects.remove(p7);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animator.startGroup(0, -radius, 0, 0, 1, 0, 3000, p8, this, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                effects.remove(p8);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Reverse of the alpha rise in animateNewLine: from 1 back to each dot's getAlpha value over
     * 500 ms.
     */
    private void restoreNodeAlpha(ConnectablePoint startDot, ConnectablePoint endDot) {
        animator.startAlpha(1, startDot.getAlpha(), 500, (AnimatedShape) startDot, this, null);
        animator.startAlpha(1, endDot.getAlpha(), 500, (AnimatedShape) endDot, this, null);
    }

    /**
     * Clicking the line that was already highlighted skips the grow-in and clears
     * lastHoveredLine. Otherwise the new line grows in and the previous one, kept in
     * lastHoveredLine, fades out.
     */
    private void highlightHoverLine() {
        if (hoveredLine != null && lastHoveredLine != null && hoveredLine.equals(lastHoveredLine)) {
            lastHoveredLine = null;
            return;
        }
        if (hoveredLine == null) return;
        // The line's bitmap layer scales from 0.7 to 1 and fades fully in, while its rectangle
        // only reaches alpha 0.25.
        animator.startScale(0.7f, 1, 500, hoveredLine.getBitmapLayer(), this, null);
        animator.startAlpha(0, 1, 500, hoveredLine.getBitmapLayer(), this, null);
        animator.startAlpha(0, 0.25f, 500, hoveredLine.getRect(), this, null);
        unhighlightHoverLine();
    }

    public static float getMoveImgLineFactor() {
        return moveImgLineFactor;
    }

    /**
     * fadeOutTiles hands this one listener to every tile, so the end callback can run several
     * times; each run just sets activeDot to null again.
     */
    private Animation.AnimationListener createClearSelectionListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                activeDot = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    /**
     * Counts pairs of equal lines between the drawing and the solution using ConnectorLine equals,
     * so how direction is treated depends on that method. The puzzle counts as solved when the
     * match count equals both the drawn count and the solution size.
     */
    private void checkSolved(List solution, final OnFinishListener listener) {
        int count = lines.size();
        int maxSol = solution.size();
        int matches = 0;
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < maxSol; j++) {
                if (lines.get(i).equals(solution.get(j))) {
                    matches++;
                }
            }
        }
        // For example, a 5-line solution with 5 drawn lines that all match gives 5 matches and is
        // solved; 4 correct lines give count 4 and are not, nor are 5 lines of which one is wrong,
        // giving 4 matches.
        if (matches == count && count == maxSol) {
            if (beforeSolFoundListener != null) {
                beforeSolFoundListener.onBeforeSolFound();
            }
            // beforeSolFoundListener runs first; touches are switched off when the reset animation
            // starts, and the finish listener for this solution runs when it ends.
            animateReset(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    touchListeners.deactivateListeners();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Static, so the new step applies to every instance's pan loop from its next tick.
     */
    public static void setMoveImgLineFactor(float moveImgLineFactor) {
        ImageViewWithZoomPanHiddenFig.moveImgLineFactor = moveImgLineFactor;
    }

    /**
     * Resets all tiles first so only one tile shows pressed. An edge index 0–3 gets the last
     * bitmap and its centered square, tile index + 16, gets bitmap index + 8; a corner 4–7 gets
     * bitmap index + 8. For example the top edge, 1, uses the last bitmap and tile 17 uses bitmap
     * 9, and the top-right corner, 5, uses bitmap 13.
     */
    private void setPressedMoveImgLineBitmap(int index) {
        resetTileBitmaps();
        int lastIndex = tileBitmaps.length - 1;
        if (index <= 3) {
            tiles.get(index).setBitmap(tileBitmaps[lastIndex]);
            tiles.get(index + 16).setBitmap(tileBitmaps[index + 8]);
        } else {
            tiles.get(index).setBitmap(tileBitmaps[index + 8]);
        }
    }

    /**
     * Static, so it applies to every instance.
     */
    public static void setVibrate(boolean vibrate) {
        ImageViewWithZoomPanHiddenFig.vibrateEnabled = vibrate;
    }

    /**
     * Compares raw start and end coordinates in the same direction only, so a reversed line is not
     * found here; the move handler's findLine check, which ignores direction, runs before
     * addConnection is called.
     */
    private boolean containsLine(List set, ConnectorLine line) {
        boolean contains = false;
        ConnectorLine l;
        for (Object o : set) {
            l = (ConnectorLine) o;
            if (l.getStartDot().getX() == line.getStartDot().getX() &&
                    l.getStartDot().getY() == line.getStartDot().getY() &&
                    l.getEndDot().getX() == line.getEndDot().getX() &&
                    l.getEndDot().getY() == line.getEndDot().getY()) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Inverts imageMatrix to turn view coordinates into bitmap coordinates. For example, with a
     * scale of 2 and a translation of (100, 0), a touch at (300, 50) maps to (100, 25).
     */
    private float[] mapTouchToImage(float x, float y) {
        if (inverseMatrix == null) {
            inverseMatrix = new Matrix();
        }
        imageMatrix.invert(inverseMatrix);
        float[] points = new float[]{x, y};
        inverseMatrix.mapPoints(points);
        return points;
    }

    /**
     * Shrinks the rectangle to a square of its shorter side, centered on the original. A 270 by
     * 480 corner area at (0, 0) becomes (0, 105, 270, 375).
     */
    private RectF makeSquare(RectF rect) {
        RectF newRect = new RectF(rect);
        float side;
        if (newRect.width() < newRect.height()) {
            side = newRect.width();
        } else {
            side = newRect.height();
        }
        newRect.right = rect.left + side;
        newRect.bottom = rect.top + side;
        newRect.offset(rect.centerX() - newRect.centerX(), rect.centerY() - newRect.centerY());
        return newRect;
    }

    /**
     * The new line starts at newPoint and ends on hoveredDot. The active dot then moves to
     * hoveredDot. lastConnectTime starts the removal delay.
     */
    private void addConnection(ConnectablePoint newPoint, ConnectablePoint hoveredDot) {
        DotConnector line = new DotConnector();
        line.setStartDot(newPoint);
        line.setEndDot(hoveredDot);
        // A same-direction duplicate changes nothing, not even activeDot.
        if (!containsLine(lines, line)) {
            lastConnectTime = SystemClock.uptimeMillis();
            animateNewLine(newPoint, hoveredDot);
            if (vibrateEnabled) {
                Vibrator vib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vib.vibrate(70);
            }
            newPoint.setConnected(true);
            hoveredDot.setConnected(true);
            lines.add(line);
            line.attachBitmap(lineBitmap);
            activeDot = hoveredDot;
        }
    }

    /**
     * Each entry is "x,y" as fractions of the bitmap size, so the bitmap must be set first. For
     * example "0.25,0.5" on an 800 by 600 bitmap gives (200, 300). A non-numeric value stops
     * parsing, and points already added stay.
     */
    private void parsePointList(String[] points, List list) {
        try {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float x, y;
            String[] strXY;
            for (int i = 0; i < points.length; i++) {
                strXY = points[i].split(",");
                x = Float.parseFloat(strXY[0]);
                y = Float.parseFloat(strXY[1]);
                list.add(new GraphicPoint(x * width, y * height));
            }
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Consecutive entries pair up into one line: the first point goes to setStartDot and the second
     * to setEndDot.
     */
    private void parseSolutionLines(String[] points, List list) {
        // Same scaling as parsePointList; for example entries "0,0" and "0.5,0" on an 800-wide
        // bitmap give a line from (0, 0) to (400, 0). A bad number stops parsing and keeps the
        // lines built so far.
        try {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float x1, y1, x2, y2;
            String[] strXY;
            for (int i = 0; i < points.length; i += 2) {
                strXY = points[i].split(",");
                x1 = Float.parseFloat(strXY[0]);
                y1 = Float.parseFloat(strXY[1]);
                strXY = points[i + 1].split(",");
                x2 = Float.parseFloat(strXY[0]);
                y2 = Float.parseFloat(strXY[1]);
                ConnectorLine line = new DotConnector();
                line.setStartDot(new GraphicPoint(x1 * width, y1 * height));
                line.setEndDot(new GraphicPoint(x2 * width, y2 * height));
                list.add(line);
            }
        } catch (NumberFormatException ignored) {
        }
    }

    /** Lays out the edge and corner touch areas used to pan the image while drawing a line. */
    void computeTileRects() {
        // Nothing to lay out until the tile bitmaps arrive; the move handler retries while
        // tileRects is empty.
        if (tiles.isEmpty()) {
            return;
        }
        tileRects.clear();
        // The view splits into quarters: the middle half of each side is an edge area and each
        // corner is a quarter-by-quarter block. Integer division applies, so on a 1080 by 1920
        // view the left edge area is (0, 480, 270, 1440).
        RectF area = new RectF(0, getHeight() / 4, getWidth() / 4, getHeight() * 3 / 4);
        tiles.get(0).setCurrentBounds(area);
        tileRects.add(area);
        area = new RectF(getWidth() / 4, 0, getWidth() * 3 / 4, getHeight() / 4);
        tiles.get(1).setCurrentBounds(area);
        tileRects.add(area);
        area = new RectF(getWidth() * 3 / 4, getHeight() / 4, getWidth(), getHeight() * 3 / 4);
        tiles.get(2).setCurrentBounds(area);
        tileRects.add(area);
        area = new RectF(getWidth() / 4, getHeight() * 3 / 4, getWidth() * 3 / 4, getHeight());
        tiles.get(3).setCurrentBounds(area);
        tileRects.add(area);
        // Corner hit areas keep their full rectangle, but their tiles are drawn squared by
        // makeSquare.
        area = new RectF(0, 0, getWidth() / 4, getHeight() / 4);
        tiles.get(4).setCurrentBounds(makeSquare(area));
        tileRects.add(area);
        area = new RectF(getWidth() * 3 / 4, 0, getWidth(), getHeight() / 4);
        tiles.get(5).setCurrentBounds(makeSquare(area));
        tileRects.add(area);
        area = new RectF(0, getHeight() * 3 / 4, getWidth() / 4, getHeight());
        tiles.get(6).setCurrentBounds(makeSquare(area));
        tileRects.add(area);
        area = new RectF(getWidth() * 3 / 4, getHeight() * 3 / 4, getWidth(), getHeight());
        tiles.get(7).setCurrentBounds(makeSquare(area));
        tileRects.add(area);
        // Tiles 16–19 sit as squares centered in the four edge areas; they have no hit rectangles
        // of their own.
        RectF moveBounds = new RectF(0, getHeight() / 4, getWidth() / 4, getHeight() * 3 / 4);
        tiles.get(16).setCurrentBounds(makeSquare(moveBounds));
        moveBounds = new RectF(getWidth() / 4, 0, getWidth() * 3 / 4, getHeight() / 4);
        tiles.get(17).setCurrentBounds(makeSquare(moveBounds));
        moveBounds = new RectF(getWidth() * 3 / 4, getHeight() / 4, getWidth(), getHeight() * 3 / 4);
        tiles.get(18).setCurrentBounds(makeSquare(moveBounds));
        moveBounds = new RectF(getWidth() / 4, getHeight() * 3 / 4, getWidth() * 3 / 4, getHeight());
        tiles.get(19).setCurrentBounds(makeSquare(moveBounds));
    }

    /**
     * Reverse of highlightHoverLine's animations, applied to lastHoveredLine: the layer shrinks to
     * 0.7 and fades out, and the rectangle goes from 0.25 to 0.
     */
    void unhighlightHoverLine() {
        if (lastHoveredLine == null) return;
        animator.startScale(1, 0.7f, 500, lastHoveredLine.getBitmapLayer(), this, null);
        animator.startAlpha(1, 0, 500, lastHoveredLine.getBitmapLayer(), this, null);
        animator.startAlpha(0.25f, 0, 500, lastHoveredLine.getRect(), this, null);
    }

    @Override
    public void setOnFinishListener(OnFinishListener listener) {
        // Appends rather than replaces: the n-th registered listener belongs to the n-th solution.
        listeners.add(listener);
    }

    @Override
    public void restoreLines(String name) {
        // Reads the text saveLines wrote under the same name. Coordinates are absolute image
        // positions and are matched back to dots with findPoint.
        String data = (String) DraftStore.getInstance().getSavedData().get(name);
        if (data == null) {
            return;
        }
        lines.clear();
        // split drops the trailing empty piece after the last ";", so the entries pair up as start
        // and end.
        String[] points = data.split(";");
        try {
            float startX, startY, endX, endY;
            String[] strXY;
            for (int i = 0; i < points.length; i += 2) {
                strXY = points[i].split(",");
                startX = Float.parseFloat(strXY[0]);
                startY = Float.parseFloat(strXY[1]);
                strXY = points[i + 1].split(",");
                endX = Float.parseFloat(strXY[0]);
                endY = Float.parseFloat(strXY[1]);
                DotConnector line = new DotConnector();
                // A coordinate with no matching dot gives null, and the NullPointerException from
                // setConnected ends restoring; lines added before it stay, and invalidate is
                // skipped.
                line.setStartDot(findPoint(startX, startY));
                line.setEndDot(findPoint(endX, endY));
                line.getStartDot().setConnected(true);
                line.getEndDot().setConnected(true);
                lines.add(line);
                line.attachBitmap(lineBitmap);
            }
            invalidate();
        } catch (NumberFormatException | NullPointerException ignored) {
        }
    }

    /**
     * Calls animateTo at helpZoom for each dot whose drawn lines differ from the first solution's
     * lines at that dot, compared by equals and by count. Touches are off while the animation
     * runs, and listener is called at both ends, so it has to be non-null.
     */
    @Override
    public void showHint(final Animation.AnimationListener listener) {
        if (!isShown()) {
            return;
        }
        List<ConnectorLine> drawnLines = new ArrayList<>();
        List<ConnectorLine> solutionLines = new ArrayList<>();
        for (ConnectablePoint point : points) {
            for (ConnectorLine line : lines) {
                if (line.getStartDot().equals(point) || line.getEndDot().equals(point)) {
                    drawnLines.add(line);
                }
            }
            for (ConnectorLine line : solutions.get(0)) {
                if (line.getStartDot().equals(point) || line.getEndDot().equals(point)) {
                    solutionLines.add(line);
                }
            }
            if (!drawnLines.containsAll(solutionLines) ||
                    drawnLines.size() != solutionLines.size()) {
                // Dot positions are in image coordinates; imageMatrix maps them to the view before
                // animateTo.
                float[] target = new float[]{point.getX(), point.getY()};
                imageMatrix.mapPoints(target);
                animateTo(target[0], target[1], helpZoom, helpZoom, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        touchListeners.deactivateListeners();
                        listener.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        touchListeners.activateListeners();
                        listener.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            drawnLines.clear();
            solutionLines.clear();
        }
    }

    /**
     * Reads the level's settings from string resources named after name in packName. A missing
     * optional resource gives identifier 0, and getString(0) throws Resources.NotFoundException,
     * which selects the fallback; a value that is present but not a number throws
     * NumberFormatException out of this method.
     */
    @Override
    public void setSolution(String name, String packName) {
        Resources res = getResources();
        int pointsId = res.getIdentifier(name + "_points", "string", packName);
        int numSolId = res.getIdentifier(name + "_num_sol", "string", packName);
        int pointRadiusId = res.getIdentifier(name + "_point_radius", "string", packName);
        int lineWidthId = res.getIdentifier(name + "_line_width", "string", packName);
        int remLineSizeId = res.getIdentifier(name + "_rem_line_size", "string", packName);
        int helpZoomId = res.getIdentifier(name + "_help_zoom", "string", packName);
        int numPartsSolId = res.getIdentifier(name + "_num_parts_sol", "string", packName);
        try {
            float radius = Float.parseFloat(res.getString(pointRadiusId));
            GraphicPoint.setRadius(radius);
            // The hit radius is twice what getDefaultRadius reports after setRadius has run.
            float hitRadius = GraphicPoint.getDefaultRadius() * 2f;
            GraphicPoint.setHitRadius(hitRadius);
        } catch (Resources.NotFoundException e) {
            GraphicPoint.resetRadius();
        }
        try {
            DotConnector.setStrokeWidth(Float.parseFloat(res.getString(lineWidthId)));
        } catch (Resources.NotFoundException e) {
            DotConnector.resetStrokeWidth();
        }
        try {
            DotConnector.setBitmapSize(Float.parseFloat(res.getString(remLineSizeId)));
        } catch (Resources.NotFoundException e) {
            DotConnector.setBitmapSize(10f);
        }
        try {
            helpZoom = Float.parseFloat(res.getString(helpZoomId));
        } catch (Resources.NotFoundException e) {
            helpZoom = 4f;
        }
        DotConnector.setColor(Color.BLACK);
        linePaint.setStrokeWidth(DotConnector.getStrokeWidth());
        linePaint.setColor(Color.BLACK);
        circlePaint.setColor(Color.BLACK);
        linePaint.setAlpha(128);
        // The points resource has no fallback, so a missing one throws here. Points are appended
        // to any already loaded.
        String[] pointStrings = res.getString(pointsId).split(";");
        parsePointList(pointStrings, points);
        int numberOfSolutions = 1;
        try {
            numberOfSolutions = Integer.parseInt(res.getString(numSolId));
        } catch (Resources.NotFoundException ignored) {
        }
        int parts = 1;
        try {
            parts = Integer.parseInt(res.getString(numPartsSolId));
        } catch (Resources.NotFoundException ignored) {
        }
        // Each solution joins its parts with ";" before parsing. For example, name "owl" with 2
        // solutions of 2 parts reads owl_sol_0_0, owl_sol_0_1, owl_sol_1_0 and owl_sol_1_1. Each
        // solution needs an even number of entries, since entries pair into lines.
        for (int i = 0; i < numberOfSolutions; i++) {
            String solution = "";
            for (int j = 0; j < parts; j++) {
                String currentSol = res.getString(res.getIdentifier(name + "_sol_" + i + "_" + j, "string", packName));
                if (solution.isEmpty()) {
                    solution = currentSol;
                } else {
                    solution += ";" + currentSol;
                }
            }
            pointStrings = solution.split(";");
            solutions.add(new ArrayList<ConnectorLine>());
            parseSolutionLines(pointStrings, solutions.get(i));
        }
    }

    /**
     * Writes four values per line, as startX,startY;endX,endY; in list order.
     */
    @Override
    public void saveLines(String name) {
        // For example, one line from (200, 300) to (400, 300) is stored as
        // "200.0,300.0;400.0,300.0;".
        String data = "";
        for (ConnectorLine line : lines) {
            data += line.getStartX() + "," + line.getStartY() + ";" + line.getEndX() + "," + line.getEndY() + ";";
        }
        DraftStore.getInstance().getSavedData().put(name, data);
    }

    @Override
    public void onDestroy() {
        // The loaders may not have delivered yet, leaving nulls.
        if (lineBitmap != null) {
            lineBitmap.recycle();
        }
        if (effectBitmap != null) {
            effectBitmap.recycle();
        }
        for (Bitmap bitmap : tileBitmaps) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Draws the base image, then switches to imageMatrix so dots, lines, effects and highlights
     * are drawn in bitmap coordinates, then resets the matrix so the tiles are drawn in view
     * coordinates.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setMatrix(imageMatrix);
        if (lastEvent != null) {
            // Picks extras by the latest action: on down the selected line and active dot handle
            // the touch, on move a rubber-band line runs from the active dot to the finger, and on
            // up panning is stopped.
            switch (lastEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (hoveredLine != null) {
                        hoveredLine.handleTouch(lastEvent, canvas);
                    }
                    if (activeDot != null) {
                        activeDot.handleTouch(lastEvent, canvas);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (activeDot != null && touchPoint != null) {
                        canvas.drawLine(activeDot.getX(), activeDot.getY(), touchPoint[0], touchPoint[1], linePaint);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    break;
            }
        }
        for (ConnectablePoint p : points) {
            p.draw(canvas);
        }
        for (ConnectorLine line : lines) {
            line.draw(canvas);
        }
        // Effects are drawn after the lines, then the fading previous selection, with the current
        // selection on top.
        for (Object drawable : effects) {
            ((Overlay) drawable).draw(canvas);
        }
        if (lastHoveredLine != null) {
            lastHoveredLine.drawOverlay(canvas);
            lastHoveredLine.drawLine(canvas);
        }
        if (hoveredLine != null) {
            hoveredLine.drawOverlay(canvas);
            hoveredLine.drawLine(canvas);
        }
        if (activeDot != null && touchPoint != null) {
            canvas.drawCircle(touchPoint[0], touchPoint[1], GraphicPoint.getDefaultRadius(), circlePaint);
        }
        // null resets the canvas matrix to identity; tiles are laid out in view pixels and drawn
        // only while a dot is active.
        canvas.setMatrix(null);
        if (activeDot != null) {
            for (BitmapLayer tile : tiles) {
                tile.draw(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The tile rectangles depend on the view size, so they are redone on every non-empty
        // resize.
        if (w > 0 && h > 0) {
            computeTileRects();
        }
    }

    /**
     * Resets the inherited view state, then fades out and clears the drawn lines.
     */
    @Override
    public void reset() {
        super.reset();
        clearPuzzle();
        invalidate();
    }

    @Override
    public void setOnBeforeSolFoundListener(OnBeforeSolFoundListener listener) {
        beforeSolFoundListener = listener;
    }

    /**
     * Fades the first line's alpha to 0 and, 100 ms after that fade ends, empties lines and sets
     * DotConnector's color back to black; until then the lines stay in the list and are drawn.
     * Selection is cleared at once, and each connected dot is unflagged and faded from 1 to its
     * own alpha.
     */
    public void clearPuzzle() {
        // With no lines nothing is faded, and the selection and dot flags are left as they are.
        if (lines.isEmpty()) {
            return;
        }
        AnimatedShape line = (AnimatedShape) lines.get(0);
        animator.startAlpha(line.getAlpha(), 0, 500, line, this, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        lines.clear();
                        DotConnector.setColor(Color.BLACK);
                    }
                };
                handler.sendEmptyMessageDelayed(0, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        lastHoveredLine = null;
        hoveredLine = null;
        for (ConnectablePoint point : points) {
            if (point.isConnected()) {
                point.setConnected(false);
                animator.startAlpha(1, point.getAlpha(), 500, (AnimatedShape) point, this, null);
            }
        }
    }

    /**
     * Default pan step, for restoring it through setMoveImgLineFactor.
     */
    public static float getMoveImgLineFactorDefault() {
        return DEFAULT_MOVE_IMG_LINE_FACTOR;
    }

    /**
     * Drawing contract for the items in effects, which onDraw draws in bitmap coordinates.
     */
    interface Overlay {

        void draw(Canvas canvas);
    }
}
