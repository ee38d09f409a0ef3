package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Like an {@link android.widget.ImageView} but handles GIFs.
 */
public class GifImageView extends BaseImageView implements FrameHandler.FrameTarget {

    /**
     * One handler on the main looper serves every instance. Messages carry the view as their
     * object, so removeMessages(what, this) clears only this view's pending frames.
     */
    private static final FrameHandler handler = new FrameHandler(Looper.getMainLooper());

    private GifDecoder decoder = new GifDecoder();

    private int framesIndex = 0;
    private int numLoops;

    protected RectF imageRect = new RectF();
    protected RectF scaledRect = new RectF();
    private RectF sourceRect = new RectF();
    private RectF viewRect = new RectF();
    private RectF interactionRect = new RectF();
    private float offsetX;
    private float offsetY;
    PointF centerPoint = new PointF();
    private Bitmap staticBitmap;

    private boolean isGif;

    public GifImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Maps a point from a 0..1000 space onto the displayed image size. For example, x=500 on an
     * image 720 wide gives 360.
     */
    private float[] scalePoint(float x, float y) {
        return new float[]{
                x * imageRect.width() / 1000f,
                y * imageRect.height() / 1000f
        };
    }

    /**
     * Turns region bounds, given in the 0..1000 space, into view pixels, then shifts them by the
     * centering offsets.
     */
    private void setupInteractionRect(FrameInfo region) {
        interactionRect.set(region.getBounds());
        float[] p1 = scalePoint(interactionRect.left, interactionRect.top);
        float[] p2 = scalePoint(interactionRect.right, interactionRect.bottom);
        interactionRect.left = p1[0] - offsetX;
        interactionRect.top = p1[1] - offsetY;
        interactionRect.right = p2[0] - offsetX;
        interactionRect.bottom = p2[1] - offsetY;
    }

    @Override
    public boolean shouldContinue() {
        // Frame scheduling stops once the view is no longer shown.
        return isShown();
    }

    @Override
    public void showFrame(GifFrame frame, int what) {
        // A new RGB_565 bitmap is built for every frame, so frame transparency is not kept.
        final Bitmap bitmap = Bitmap.createBitmap(frame.getPixels(), frame.getWidth(), frame.getHeight(), Bitmap.Config.RGB_565);
        sourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        viewRect.set(0, 0, getWidth(), getHeight());
        setImageBitmap(bitmap);
        // CENTER keeps the aspect ratio and centers the frame inside the view.
        getImageMatrix().setRectToRect(sourceRect, viewRect, Matrix.ScaleToFit.CENTER);
        // Rects and offsets are computed only from the first frame (what 0, the restart), so later
        // frames are expected to share its size.
        if (what==0) setupImageRectsAndOffsets(getImageMatrix());
    }

    @Override
    public List<GifFrame> getFrames() {
        return decoder.frames;
    }

    @Override
    public int getFramesIndex() {
        return framesIndex;
    }

    @Override
    public int getLoopCount() {
        return decoder.loopCount;
    }

    @Override
    public int getNumLoops() {
        return numLoops;
    }

    void loadAsset(AssetManager assetManager, String assetFileName) {
        try {
            InputStream input = assetManager.open(assetFileName);
            // Only ".gif" and ".igif" go through the frame decoder; every other file is decoded as
            // a single bitmap. An IOException leaves the previous state unchanged.
            if (assetFileName.endsWith(".gif")||assetFileName.endsWith(".igif")) {
                decoder.read(input);
                isGif = true;
            }
            else {
                staticBitmap = BitmapFactory.decodeStream(input);
                input.close();
                isGif = false;
            }
        } catch (IOException e) {
        }
    }

    public void playAnimation() {
        if (isGif) {
            handler.obtainMessage(0, this).sendToTarget();
        }
        else {
            // Clears any frame messages still pending before the static image is shown.
            stopAnimation();
            if (staticBitmap != null) {
                setImageBitmap(staticBitmap);
            }
        }
    }

    public void stopAnimation() {
        handler.removeMessages(0, this);
        handler.removeMessages(1, this);
    }

    public void onDestroy() {
        if (staticBitmap != null) {
            // After this, playAnimation shows nothing for a static asset until it is loaded
            // again.
            staticBitmap.recycle();
            staticBitmap = null;
        }
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void setFramesIndex(int framesIndex) {
        this.framesIndex = framesIndex;
    }

    @Override
    public void setNumLoops(int numLoops) {
        this.numLoops = numLoops;
    }

    /**
     * Offsets are the FILL mapping minus the CENTER mapping. For a 100x100 source in a 200x400
     * view, CENTER gives (0,100,200,300) and FILL gives (0,0,200,400), so offsetY=-100 and
     * offsetX=0.
     */
    void setupImageRectsAndOffsets(Matrix scalingMatrix) {

        // Copied so the passed CENTER matrix is left untouched.
        Matrix fitMatrix = new Matrix(scalingMatrix);
        fitMatrix.setRectToRect(sourceRect, viewRect, Matrix.ScaleToFit.FILL);

        // let's assume we scale the image
        // imageRect will be the top-left => bottom-right
        // as the user will see it, with scaling and everything
        imageRect.set(0, 0, sourceRect.width(), sourceRect.height());

        // scaledRect, on the other hand, will be just scaled, with
        // no translation
        scaledRect.set(0, 0, sourceRect.width(), sourceRect.height());

        // now let's actually scale the rect to fit the view
        scalingMatrix.mapRect(imageRect);

        // and then scale scaledRect with the fit matrix to see
        // how much it needs to be scaled
        fitMatrix.mapRect(scaledRect);

        // subtract top coords to get vertical offset
        offsetY = scaledRect.top - imageRect.top;

        // subtract left coords to get horizontal offset
        offsetX = scaledRect.left - imageRect.left;
    }
}
