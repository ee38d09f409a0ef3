package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Walks the GIF block structure and hands each block to subclass readers. status 0 means no error.
 * 1 marks bad data or a read failure, and 2 marks a null stream.
 */
public abstract class GifDataSource
{

    protected abstract void readLocalColorTable();

    protected abstract void readGraphicControl();

    protected abstract void readLoopCount();

    protected abstract void resetDecoder();

    protected abstract String readAppId();

    protected abstract void readFrameDescriptor();

    protected abstract void readNextFrame();

    protected abstract void initFrameState();

    protected abstract void readCommentBlock();

    protected abstract int readLocalFlags();

    protected abstract void finishFrame();

    protected abstract void readFrameData(int localFlags);

    protected abstract int readBlockSize();

    protected abstract void prepareFrame();

    protected abstract void onFrameComplete();

    protected abstract void skipBlock();

    protected InputStream input;

    /**
     * Flag indicating the decoding status of the GIF.
     */
    protected int status;

    /**
     * Number of frames read so far.
     */
    protected int frameCount;

    /**
     * List of frames read from the GIF (for display).
     */
    protected List<GifFrame> frames;

    /**
     * Number of times to run through the animation.
     */
    protected int loopCount = 1;

    /**
     * Delay of the frame being read, in milliseconds.
     */
    protected int delay = 0;

    /**
     * The components of the currently read frame.
     */
    protected GifFrame currentFrame;


    /**
     * Read the given GIF content input stream as a frame stream.
     */
    public void read(InputStream is)
    {
        // Every exception in decoding is swallowed. Callers see failure only through status and
        // the frames read so far: an exception sets status 1 unless it already holds an error.
        try
        {
            resetDecoder();

            if(is != null)
            {
                is = !(is instanceof BufferedInputStream) ? new BufferedInputStream(is) : is;
                input = is;

                readHeader();

                if(!hasError())
                {
                    readContents();
                    if(frameCount < 0)
                    {
                        status = 1;
                    }
                }
            }
            else
            {
                status = 2;
            }

            // Close the input stream ...
            try
            {
                // For a null stream this throws. The outer catch takes it, and status stays 2.
                is.close();
            }
            catch(IOException e)
            {
            }

        }
        catch(Exception e)
        {
            if(!hasError())
            {
                status = 1;
            }
        }
    }

    /**
     * Initialize or reset the previous frame
     */
    protected void initFrame()
    {
        currentFrame = new GifFrame();
    }

    /**
     * Determines if decoding has hit an error.
     * @return
     */
    protected boolean hasError()
    {
        return status != 0;
    }


    /**
     * Read and parse the GIF input stream and allow for subclasses to parse and handle frames properly.
     */
    protected void readContents()
    {
        boolean done = false;

        // End of stream reads -1, which hits the default case. A stream without a terminator
        // therefore ends with status 1.
        while(!(done || hasError()))
        {
            int code = readByte();
            switch(code)
            {
                case 0x21: // Extension
                    code = readByte();
                    switch(code)
                    {
                        case 0xf9: // Graphics control extension
                            readGraphicControl();
                            // Each graphic control extension starts a fresh GifFrame for the image
                            // block that follows.
                            initFrame();
                            break;

                        case 0xff: // Application extension
                            readBlockSize();
                            String app = readAppId();

                            // readAppId must not return null, since equals is called on its
                            // result.
                            if(app.equals("NETSCAPE2.0"))
                            {
                                readLoopCount();
                            }
                            else
                            {
                                // don't care
                                skipBlock();
                            }

                            break;

                        case 0xfa:
                            readCommentBlock();
                            break;

                        case 0xfb:
                            readNextFrame();
                            break;

                        default: // uninteresting extension
                            skipBlock();
                            break;
                    }
                    break;

                case 0x2c: // Image separator
                    readFrame();
                    break;

                case 0x3b: // Terminator
                    done = true;
                    break;

                case 0x00: // Zero bytes are skipped
                    break;

                // Invalid data
                default:
                    status = 1;
            }
        }
    }

    /**
     * Determines if the input stream is a valid encoded GIF.
     */
    protected void readHeader()
    {
        String id = "";
        // A short stream yields -1, cast to char, so it fails the check. Only the first three
        // characters are tested; the version is not.
        for(int i = 0; i < 6; i++)
        {
            id += (char)readByte();
        }

        if(!id.startsWith("GIF"))
        {
            status = 1;
        }
    }

    /**
     * Read the next frame from the frame stream.
     */
    protected void readFrame()
    {
        initFrameState();

        readFrameDescriptor();

        // The reads follow stream order. The frame is in frames and reported complete before its
        // pixel data is read.
        int packed = readLocalFlags();
        if(!hasError())
        {
            readLocalColorTable();

            skipBlock();
            if(!hasError())
            {
                frameCount++;

                prepareFrame();

                frames.add(currentFrame);

                onFrameComplete();

                readFrameData(packed);

                finishFrame();
            }
        }
    }

    //*************************
    // Low-level frame stream reading methods
    //*************************

    /**
     * Read a single byte from the frame stream, returning an integer representation
     * of the value.
     */
    protected int readByte()
    {
        int curByte = 0;
        // This follows the InputStream contract: -1 at end of stream. An IOException instead
        // returns 0 and sets status 1.
        try
        {
            curByte = input.read();
        }
        catch(IOException e)
        {
            // Mark the read as failed.
            status = 1;
        }

        return curByte;
    }

    /**
     * Read the next 16-bit value from the input stream, returning an integer representation
     * of the value.
     */
    protected int readShort()
    {
        // Read 16-bit int, least significant byte first.
        return readByte() | readByte() << 8;
    }

    public List<GifFrame> getFrames()
    {
        // Returns the live list, not a copy.
        return frames;
    }
}
