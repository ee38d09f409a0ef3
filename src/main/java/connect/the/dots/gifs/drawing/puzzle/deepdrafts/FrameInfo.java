/*
 * Holds one rectangle plus a delay and a disposal value for a frame region. GifDecoder builds
 * these from the eleven-byte entries it reads in readCommentBlock. The edge setters change the
 * stored Rect in place. getBounds returns that same Rect, so edits through it show up in the
 * getters too.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.graphics.Rect;

/**
 * Simple bean for encapsulating information about a GIF frame.
 */
public class FrameInfo
{

    /**
     * Bounding rectangle for the frame.
     */
    private Rect bounds;

    /**
     * Delay for this frame.
     */
    private int delay;

    /**
     * Disposal value for this frame.
     */
    private int disposal;

    public int getBottom()
    {
        return bounds.bottom;
    }

    public int getDisposal()
    {
        return disposal;
    }

    public Rect getBounds()
    {
        return bounds;
    }

    public int getLeft()
    {
        return bounds.left;
    }

    public int getRight()
    {
        return bounds.right;
    }

    public int getTop()
    {
        return bounds.top;
    }

    /**
     * Takes left, top, right and bottom edges rather than a width and height; for example (2, 3,
     * 10, 8) gives a 8 by 5 rectangle.
     */
    public FrameInfo(int l, int t, int r, int b, int d, int dsp)
    {
        bounds = new Rect(l, t, r, b);
        delay = d;
        disposal = dsp;
    }

    public int getDelay()
    {
        return delay;
    }

    public void setBottom(int bottom)
    {
        bounds.bottom = bottom;
    }

    public void setDisposal(int disposal)
    {
        this.disposal = disposal;
    }

    public void setLeft(int left)
    {
        bounds.left = left;
    }

    public void setRight(int right)
    {
        bounds.right = right;
    }

    public void setTop(int top)
    {
        bounds.top = top;
    }

    public void setDelay(int delay)
    {
        this.delay = delay;
    }
}
