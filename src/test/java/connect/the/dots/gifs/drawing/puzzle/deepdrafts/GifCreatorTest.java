/*
 * Drives the GIF path end to end under Robolectric. A draft opened from the launcher gets slides,
 * a block, delays and a next frame, and is exported to a file that GifDecoder reads back.
 * GifEncoder output is then matched pixel for pixel against the JDK's ImageIO reader, a block is
 * checked when it is added before its image loads, and an interlaced GIF written by the JDK is
 * decoded. Host.install runs before every test, and later calls such as Host.start, Host.touch and
 * Host.advance rely on it.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GifCreatorTest {

    @Before
    public void setUp() {
        Host.install();
    }

    /**
     * Searches only the direct children and returns the first Button, or null. On a slide, this is
     * the button whose clicks add blocks. On a block row, it is the button whose click removes
     * that row, as the counts below show.
     */
    private static Button button(View parent) {
        ViewGroup group = (ViewGroup) parent;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof Button) {
                return (Button) group.getChildAt(i);
            }
        }
        return null;
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    @Test
    public void slidesWithABlockExportAGifThatReadsBack() throws Exception {
        AndroidLauncher launcher = Host.start(AndroidLauncher.class, null).get();
        ((ListView) launcher.findViewById(ViewIds.draftList)).getChildAt(3).findViewById(ViewIds.draftTitle).performClick();
        // Starting the creator from the intent the launcher fired hands it that draft's extras.
        IGifCreatorActivity creator = Host.start(IGifCreatorActivity.class, shadowOf(launcher).getNextStartedActivity()).get();
        ViewGroup slides = creator.findViewById(ViewIds.slidesContainer);
        View slide = slides.getChildAt(0);
        ViewGroup blocks = slide.findViewById(ViewIds.slideBlocks);
        ImageViewWithInteractionSchemes image = slide.findViewById(ViewIds.slideImage);

        button(slide).performClick();
        button(slide).performClick();
        // Two clicks give two blocks. Removing the second leaves one block, and the image holds
        // one scheme, so the rows and the image's schemes stay in step.
        assertEquals(2, blocks.getChildCount());
        button(blocks.getChildAt(1)).performClick();
        assertEquals(1, blocks.getChildCount());
        assertEquals(1, image.getSchemes().size());

        // A touch on the block selects it, the next two set its corners.
        float w = image.getWidth(), h = image.getHeight();
        Host.touch(image, MotionEvent.ACTION_DOWN, 5, 5);
        Host.touch(image, MotionEvent.ACTION_DOWN, w / 4, h / 4);
        // The corners sit at a quarter and three quarters of the view. The assertion below expects
        // 250 and 750 for them, that is, the corners scaled to a span of 1000.
        Host.touch(image, MotionEvent.ACTION_DOWN, w * 3 / 4, h * 3 / 4);
        type(blocks.getChildAt(0), ViewIds.blockDelay, "6");
        type(blocks.getChildAt(0), ViewIds.blockDisposal, "2");
        for (int i = 0; i < 3; i++) {
            // Slides 0, 1 and 2 get 300, 400 and 500 ms. Frames 0 and 2 are read back, so the
            // first and last delays must survive the round trip.
            type(slides.getChildAt(i), ViewIds.frameDelay, String.valueOf(300 + 100 * i));
        }
        // Only the first slide gets a next frame. GifEncoder writes an 0xfb extension only when
        // getNextFrame() is 0 or more, so frame 1 reads back -1.
        type(slide, ViewIds.nextFrame, "0");
        creator.export(null);

        GifDecoder decoder = new GifDecoder();
        // The export must have written test.gif in external storage before this read.
        decoder.read(new FileInputStream(new File(Environment.getExternalStorageDirectory(), "test.gif")));
        List<GifFrame> frames = decoder.getFrames();
        assertEquals(3, frames.size());
        assertEquals(300, frames.get(0).getDelay());
        assertEquals(500, frames.get(2).getDelay());
        assertEquals(0, frames.get(0).getNextFrame());
        assertEquals(-1, frames.get(1).getNextFrame());
        FrameInfo block = (FrameInfo) frames.get(0).getBlocks().get(0);
        assertEquals(new android.graphics.Rect(250, 250, 750, 750), block.getBounds());
        // GifEncoder writes a block's delay as one byte and its disposal as a short. The typed 6
        // and 2 fit both.
        assertEquals(6, block.getDelay());
        assertEquals(2, block.getDisposal());
        assertTrue(frames.get(1).getBlocks().isEmpty());
        // The slides are red, green and blue.
        assertEquals(0xFFE53935, frames.get(0).getPixels()[0], 0x080808);
        assertEquals(0xFF1E88E5, frames.get(2).getPixels()[0], 0x080808);
    }

    @Test
    public void manyColoursAndALongRunDecodeAsAnyGifReaderDoes() throws Exception {
        // Enough distinct codes to fill the LZW table, so the encoder must clear it.
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) {
                // Rows 0 to 99 take int products that overflow, giving scattered colours and 16000
                // pixels of varied indexes. Rows 100 to 119 are one colour for a long run of a
                // single index.
                bitmap.setPixel(x, y, y < 100 ? 0xFF000000 | (x * 1601 + y * 7919) * 2654435 : 0xFF336699);
            }
        }
        GifFrame frame = new GifFrame();
        frame.setBitmap(bitmap);
        GifEncoder encoder = new GifEncoder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encoder.start(out);
        // A repeat of 2 makes the encoder write a NETSCAPE2.0 extension, which the decoder reads
        // into loopCount.
        encoder.setRepeat(2);
        encoder.addFrame(frame);
        encoder.finish();

        GifDecoder decoder = new GifDecoder();
        decoder.read(new ByteArrayInputStream(out.toByteArray()));
        // Status 0 means the whole stream parsed and the terminator was reached.
        assertEquals(0, decoder.status);
        assertEquals(2, decoder.loopCount);
        int[] pixels = decoder.getFrames().get(0).getPixels();

        // The JDK reader serves as the reference because quantization changes colours. Exact
        // equality therefore checks the LZW codes and the palette's byte order, not the source
        // bitmap.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray())));
        java.awt.image.BufferedImage expected = reader.read(0);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) {
                assertEquals(expected.getRGB(x, y), pixels[y * 160 + x]);
            }
        }
    }

    @Test
    public void aBlockAddedBeforeTheImageLoadsTakesCornersTouchedEitherWayRound() {
        List<Runnable> decoding = new ArrayList<>();
        // Background tasks are queued instead of run, so the block below is added while the image
        // is still decoding.
        ShadowPausedAsyncTask.overrideExecutor(decoding::add);
        IGifCreatorActivity creator = Host.start(IGifCreatorActivity.class, null).get();
        View slide = ((ViewGroup) creator.findViewById(ViewIds.slidesContainer)).getChildAt(0);
        button(slide).performClick();
        // Only after the block exists do the queued decode tasks run.
        decoding.forEach(Runnable::run);
        Host.advance(50);

        ImageViewWithInteractionSchemes image = slide.findViewById(ViewIds.slideImage);
        assertEquals(1, image.getSchemes().size());
        float w = image.getWidth(), h = image.getHeight();
        Host.touch(image, MotionEvent.ACTION_DOWN, 5, 5);
        Host.touch(image, MotionEvent.ACTION_DOWN, w * 3 / 4, h * 3 / 4);
        // The lower-right corner is touched before the upper-left, yet the assertion expects the
        // same 250 to 750 rectangle as in the first test.
        Host.touch(image, MotionEvent.ACTION_DOWN, w / 4, h / 4);
        assertEquals(new android.graphics.Rect(250, 250, 750, 750), image.getSchemes().get(0).getBounds());
    }

    @Test
    public void interlacedFramesComeBackWithTheirRowsInPlace() throws Exception {
        // Each row y gets a first-column colour from the pair y % 6 and y / 6, which is unique for
        // y from 0 to 19. A row decoded in the wrong place therefore shows at x 0.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 20, java.awt.image.BufferedImage.TYPE_BYTE_INDEXED);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 8; x++) {
                image.setRGB(x, y, 0xFF000000 | (y % 6) * 0x330000 | (y / 6) * 0x3300 | x * 0x33 % 0x100);
            }
        }
        // The JDK's writer interlaces in its default progressive mode; the decoder wants a
        // graphic control extension before each image.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setProgressiveMode(ImageWriteParam.MODE_DEFAULT);
        IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
        IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree("javax_imageio_gif_image_1.0");
        IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
        control.setAttribute("disposalMethod", "none");
        control.setAttribute("userInputFlag", "FALSE");
        control.setAttribute("transparentColorFlag", "FALSE");
        control.setAttribute("delayTime", "0");
        control.setAttribute("transparentColorIndex", "0");
        root.appendChild(control);
        metadata.setFromTree("javax_imageio_gif_image_1.0", root);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageOutputStream stream = ImageIO.createImageOutputStream(out);
        writer.setOutput(stream);
        writer.write(null, new IIOImage(image, null, metadata), param);
        // Closing the image stream pushes its bytes into out before they are read.
        stream.close();

        GifDecoder decoder = new GifDecoder();
        decoder.read(new ByteArrayInputStream(out.toByteArray()));
        int[] pixels = decoder.getFrames().get(0).getPixels();
        for (int y = 0; y < 20; y++) {
            // Interlaced rows are stored in four passes. For 20 rows these are 0, 8 and 16, then 4
            // and 12, then 2, 6, 10, 14 and 18, then the odd rows. The fourth stored row, for
            // example, belongs at row 4.
            assertEquals(image.getRGB(0, y), pixels[y * 8]);
        }
    }
}
