/*
 * Shows a decoded GIF one frame at a time, scaled to fit centred in the view, and lets touch
 * gestures on rectangular regions of the current frame jump to another frame. loadStream decodes
 * on an AsyncTask and then shows frame 0. A static FrameHandler on the main looper, shared by
 * every instance, receives messages with what 1 or 0 and this view as obj; through FrameTarget it
 * reads frames, the index and loop counters. showFrame builds a touch listener from the frame's
 * blocks. For each block, getDelay selects the gesture, and a match inside its bounds requests the
 * frame given by getDisposal.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public class IGifImageView extends BaseImageView implements FrameHandler.FrameTarget {

    /**
     * All instances share this handler, so every send, remove and hasMessages call passes this
     * view as obj to target only its own messages.
     */
    private static final FrameHandler gifHandler = new FrameHandler(Looper.getMainLooper());

    private GifDecoder decoder = new GifDecoder();
    private Bitmap frameBitmap;
    /**
     * Offsets between the top-left of the filled mapping and that of the centred mapping; they are
     * subtracted from scaled block bounds.
     */
    private float offsetX, offsetY;
    private boolean pinching;
    /**
     * Number of downs that came in quick succession. It is reset only by an up that arrives while
     * it equals 2.
     */
    private int tapCount;
    private long lastTouchTime;
    private float currentDistance, previousDistance;
    protected RectF imageRect = new RectF();
    protected RectF fillRect = new RectF();
    private RectF bitmapRect = new RectF();
    private RectF viewRect = new RectF();
    private RectF interactionRect = new RectF();
    PointF downPoint = new PointF();
    /**
     * Frame index that the handler reads back through getFramesIndex.
     */
    private int framesIndex = 0;
    private int numLoops;
    private Matrix matrix = new Matrix();

    private OnSuccessListener successListener;

    public IGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Refits frame 0 to the new size unless a what 1 message for this view is queued. Passing
        // 1 leaves imageRect and the offsets unchanged.
        if (w > 0 && h > 0) {
            if (decoder != null && decoder.getFrames() != null && decoder.getFrames().size() > 0) {
                if (!gifHandler.hasMessages(1, this)) {
                    displayFrame(decoder.getFrames().get(0), 1);
                }
            }
        }
    }

    /**
     * schemes is the current frame's block list of FrameInfo items. The DOWN, pointer-down and
     * pointer-up cases return early, so the gesture checks see only MOVE, UP and the other
     * unlisted actions.
     */
    private View.OnTouchListener createTouchListener(final List schemes) {
        return new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Counts the first down, or one within 500 ms of the previous down. For
                        // example, downs at 0 and 300 ms give 2, while downs at 0 and 800 ms leave
                        // the count at 1.
                        if (tapCount == 0 || SystemClock.uptimeMillis() - lastTouchTime < 500)
                            tapCount++;
                        lastTouchTime = SystemClock.uptimeMillis();
                        downPoint.set(event.getX(), event.getY());
                        return true;

                    // getAction() keeps the pointer index bits, so this case matches only when the
                    // pointer at index 0 lifts; the index 1 lift is the POINTER_2_UP case.
                    case MotionEvent.ACTION_POINTER_UP:
                        pinching = false;
                        previousDistance = currentDistance = 0;
                        return true;
                    case MotionEvent.ACTION_MOVE:

                        // distance between the first two pointers while pinching
                        if (pinching && event.getPointerCount() > 1) {
                            // Straight-line distance between pointers 0 and 1. For example, points
                            // (100,100) and (400,500) give 500.
                            float dx = event.getX(1) - event.getX(0);
                            float dy = event.getY(1) - event.getY(0);
                            currentDistance = (float) Math.sqrt((dx * dx) + (dy * dy));
                        }

                        break;
                    case MotionEvent.ACTION_POINTER_2_UP:
                        pinching = false;
                        previousDistance = currentDistance = 0;
                        return true;
                    // A pinch starts only when the pointer at index 1 goes down. Setting
                    // previousDistance here gives the first MOVE a value to compare against.
                    case MotionEvent.ACTION_POINTER_2_DOWN:

                        if (event.getPointerCount() > 1) {
                            pinching = true;
                            float dx = event.getX(1) - event.getX(0);
                            float dy = event.getY(1) - event.getY(0);
                            previousDistance = (float) Math.sqrt((dx * dx) + (dy * dy));
                        }

                        return true;
                }

                for (Iterator i = schemes.iterator(); i.hasNext();) {
                    FrameInfo scheme = (FrameInfo) i.next();
                    checkGesture(event, scheme);
                }

                // The reset comes after the checks, so the double-tap block still sees tapCount 2
                // on this up.
                if (event.getAction() == MotionEvent.ACTION_UP && tapCount == 2) {
                    tapCount = 0;
                }

                // Shifts the distance after the checks, so the pinch blocks compare this move with
                // the one before.
                if (event.getAction() == MotionEvent.ACTION_MOVE && pinching && event.getPointerCount() > 1) {
                    previousDistance = currentDistance;
                }

                // DOWN returned true, which keeps the rest of the gesture coming to this listener
                // even though these events return false.
                return false;
            }

        };
    }

    /**
     * what is the handler's message: only 0, the restart at frame 0, recomputes imageRect and the
     * offsets. A non-negative getNextFrame() cancels this view's pending frame request and becomes
     * the new index.
     */
    public void showFrame(GifFrame frame, int what) {
        displayFrame(frame, what);
        if (!frame.getBlocks().isEmpty()) {
            // A new listener is built for every frame shown, so only the current frame's blocks
            // respond to touch.
            setOnTouchListener(createTouchListener(frame.getBlocks()));
        } else {
            setOnTouchListener(null);
        }

        if (frame.getNextFrame() >= 0) {
            gifHandler.removeMessages(1, this);
            this.framesIndex = frame.getNextFrame();
        }
    }

    /**
     * Reads the view size at call time, which is why onSizeChanged and updateLayout run the fit
     * again. For example, a 200×100 bitmap in a 1000×1000 view is scaled by 5 and drawn 1000×500
     * starting at y 250.
     */
    private void displayFrame(GifFrame frame, int what) {
        frameBitmap = frame.getBitmap();
        bitmapRect.set(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
        viewRect.set(0, 0, getWidth(), getHeight());
        setImageBitmap(frameBitmap);
        Matrix matrix = getImageMatrix();
        matrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER);
        if (what == 0) {
            setupImageRectsAndOffsets(matrix);
        }
        setImageMatrix(matrix);
    }

    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The listener waits for the next layout pass, so updateLayout sees the new size, and then
        // it removes itself so it runs only once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateLayout();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void updateLayout() {
        // Nothing to fit before the first frame is shown.
        if (frameBitmap == null) {
            return;
        }
        bitmapRect.set(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
        viewRect.set(0, 0, getWidth(), getHeight());
        Matrix imageMatrix = getImageMatrix();
        imageMatrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER);
        setupImageRectsAndOffsets(imageMatrix);
        setImageMatrix(imageMatrix);
    }

    /**
     * For a 200×100 bitmap in a 1000×1000 view, CENTER gives imageRect (0,250,1000,750) and FILL
     * gives fillRect (0,0,1000,1000). That makes offsetY −250 and offsetX 0.
     */
    void setupImageRectsAndOffsets(Matrix matrix) {
        Matrix fillMatrix = new Matrix(matrix);
        fillMatrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.FILL);
        imageRect.set(0f, 0f, bitmapRect.width(), bitmapRect.height());
        fillRect.set(0f, 0f, bitmapRect.width(), bitmapRect.height());
        matrix.mapRect(imageRect);
        fillMatrix.mapRect(fillRect);
        offsetY = fillRect.top - imageRect.top;
        offsetX = fillRect.left - imageRect.left;
    }

    // Gesture type: 0 tap, 1-4 swipes down/up/left/right, 5 long press, 6 double tap, 7-8 pinch in/out
    private void checkGesture(MotionEvent event, FrameInfo scheme) {
        switch (scheme.getDelay()) {
            case 0:

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    triggerOnTap(downPoint, scheme);
                    return;
                }
                break;

            case 1:

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A swipe counts only if it covers more than a tenth of the fitted image's
                    // height, or its width for the left and right swipes. For example, a 500 px
                    // tall image needs a move of over 50 px.
                    if (event.getY() - downPoint.y > imageRect.height() * 0.1f) {
                        triggerOnTap(downPoint, scheme);
                        return;
                    }
                }
                break;
            case 2:

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (downPoint.y - event.getY() > imageRect.height() * 0.1f) {
                        triggerOnTap(downPoint, scheme);
                        return;
                    }
                }
                break;

            case 3:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (downPoint.x - event.getX() > imageRect.width() * 0.1f) {
                        triggerOnTap(downPoint, scheme);
                        return;
                    }
                }
                break;

            case 4:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() - downPoint.x > imageRect.width() * 0.1f) {
                        triggerOnTap(downPoint, scheme);
                        return;
                    }
                }
                break;

            case 5:

                if (event.getAction() == MotionEvent.ACTION_UP
                        && SystemClock.uptimeMillis() - lastTouchTime > 1000L) {
                    triggerOnTap(downPoint, scheme);
                    return;
                }

                break;

            case 6:

                if (event.getAction() == MotionEvent.ACTION_UP
                        && tapCount == 2) {
                    triggerOnTap(downPoint, scheme);
                    return;
                }

                break;

            case 7:
                // Both distances must exceed half the image height, and the step between them must
                // exceed 1% of it. With a 600 px tall image, both must be over 300 px and a shrink
                // of over 6 px fires. This can happen on every qualifying move of a single pinch.
                if (event.getAction() == MotionEvent.ACTION_MOVE && pinching && event.getPointerCount() > 1) {
                    if (Math.abs(currentDistance) > imageRect.height() * 0.5f && Math.abs(previousDistance) > imageRect.height() * 0.5f) {
                        if (previousDistance - currentDistance > imageRect.height() * 0.01f) {
                            triggerOnGesture(event, scheme);
                        }
                    }
                    return;
                }
                break;
            case 8:
                if (event.getAction() == MotionEvent.ACTION_MOVE && pinching && event.getPointerCount() > 1) {
                    if (Math.abs(currentDistance) > imageRect.height() * 0.5f && Math.abs(previousDistance) > imageRect.height() * 0.5f) {
                        if (currentDistance - previousDistance > imageRect.height() * 0.01f) {
                            triggerOnGesture(event, scheme);
                        }
                    }
                    return;
                }
                break;
        }
    }

    /**
     * Tests the down point, so a swipe's region is where the swipe started. triggerOnGesture tests
     * the current position of pointer 0 instead.
     */
    private void triggerOnTap(PointF point, FrameInfo scheme) {
        setupInteractionRect(scheme);
        if (interactionRect.contains(point.x, point.y)) {
            triggerScheme(scheme);
        }
    }

    private void triggerOnGesture(MotionEvent event, FrameInfo scheme) {
        setupInteractionRect(scheme);
        if (interactionRect.contains(event.getX(), event.getY())) {
            triggerScheme(scheme);
        }
    }

    /**
     * Block bounds are in 0..1000 units of the fitted image. For example, with a 1000×500 image
     * and offsetY −250, a corner at (500,500) scales to (500,250), and subtracting the offsets
     * gives (500,500), which is 250 px below the image's top at 250.
     */
    private void setupInteractionRect(FrameInfo scheme) {
        interactionRect.set(scheme.getBounds());
        float[] a = toScaledCoords(interactionRect.left, interactionRect.top);
        float[] b = toScaledCoords(interactionRect.right, interactionRect.bottom);
        interactionRect.set(a[0] - offsetX, a[1] - offsetY, b[0] - offsetX, b[1] - offsetY);
    }

    private float[] toScaledCoords(float x, float y) {
        float[] xy = new float[2];
        // No origin is added here; the offsets in setupInteractionRect place the result in view
        // coordinates.
        xy[0] = x * imageRect.width() / 1000f;
        xy[1] = y * imageRect.height() / 1000f;
        return xy;
    }

    class ImageLoadTask extends AsyncTask<InputStream, Integer, Void> {

        /**
         * Decodes off the main thread. onPostExecute shows the first frame, if the view still has
         * frames and the stream gave any.
         */
        protected Void doInBackground(InputStream... params) {
            // Runs off the main thread and fills the decoder's shared state, which onPostExecute
            // reads back on the main thread.
            decoder.read(params[0]);
            return null;
        }

        protected void onPostExecute(Void result) {
            List<GifFrame> frames = decoder.getFrames();
            if (frames != null && !frames.isEmpty()) {
                displayFrame(frames.get(0), 1);
            }
        }
    }

    void loadStream(InputStream stream) {
        new ImageLoadTask().execute(stream);
    }

    void triggerScheme(FrameInfo scheme) {
        // The getDisposal value is used as the index of the frame to show next.
        showFrameAt(scheme.getDisposal());
    }

    void showFrameAt(int x) {
        // Drops any frame request already queued for this view, so only this one is pending, then
        // sends it at once.
        gifHandler.removeMessages(1, this);
        framesIndex = x;
        gifHandler.sendMessage(gifHandler.obtainMessage(1, this));
    }

    void requestFadeOut() {
        // Queues a what 0 message for this view on the shared handler.
        gifHandler.obtainMessage(0, this).sendToTarget();
    }

    public void onDestroy() {
        // Releases the decoder buffers and recycles every frame bitmap. Afterwards decoder.frames
        // is null, which is what this view's getFrames returns.
        decoder.chunkBuffer = null;
        decoder.pixels = null;

        if (decoder.frames != null) {
            for (GifFrame f : decoder.frames) {
                f.setPixels(null);
                Bitmap b = f.getBitmap();
                b.recycle();
            }
            decoder.frames.clear();
            decoder.frames = null;
        }
    }

    public boolean shouldContinue() {
        // True only while this view and all its ancestors are visible and attached to a window.
        return isShown();
    }

    public List<GifFrame> getFrames() {
        return decoder.frames;
    }

    public int getFramesIndex() {
        return framesIndex;
    }

    public int getLoopCount() {
        return decoder.delay;
    }

    public int getNumLoops() {
        return numLoops;
    }

    public void setFramesIndex(int framesIndex) {
        this.framesIndex = framesIndex;
    }

    public void setNumLoops(int numLoops) {
        this.numLoops = numLoops;
    }

    void setOnSuccessListener(OnSuccessListener listener) {
        successListener = listener;
    }

    public void onSuccess() {
        // Does nothing when no listener has been set.
        if (successListener != null) {
            successListener.onSuccess();
        }
    }

    interface OnSuccessListener {

        void onSuccess();
    }

}
