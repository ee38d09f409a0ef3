/*
 * Builds an editor for an animated GIF from the images in the igif_images asset folder: each image
 * gets an inflated slide view and a GifFrame, and its bitmap is decoded in the background into
 * both. The frames list and the slide views in slidesContainer keep the same order, and each
 * frame's block list matches its slide's block views, so addInteraction and removeInteraction
 * change both together by index. export reads the delay and disposal fields into the frames,
 * encodes them in memory and writes the result to test.gif in external storage.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class IGifCreatorActivity extends androidx.appcompat.app.AppCompatActivity {
	// The encoder used for writing out the GIF images to the file system.
	private GifEncoder gifEncoder;
	// The list of frames to be processed by the GIF encoder.
	private List frames;
	// Views.
	private ViewGroup slidesContainer;

	// Used to decode frames into drawables.
	private BitmapFactory.Options decodeOptions;

	public IGifCreatorActivity() {
		this.gifEncoder = new GifEncoder();
		this.frames = new ArrayList();
		this.decodeOptions = new BitmapFactory.Options();
	}

	/**
	 * Finds the frame through the view tree: the button's parent holds the slideBlocks group,
	 * whose parent must be a direct child of slidesContainer so that its child index equals the
	 * frame index. The block is added to the frame before its view is inflated, keeping block j of
	 * the frame paired with child j of slideBlocks.
	 */
	public void addInteraction(View button) {
		FrameInfo info = new FrameInfo(0, 0, 100, 100, 0, 0);

		View slideContainer = (View) button.getParent();
		ViewGroup interactionsContainer = (ViewGroup) slideContainer.findViewById(ViewIds.slideBlocks);
		View imageContainer = (View) interactionsContainer.getParent();
		View image = imageContainer.findViewById(ViewIds.slideImage);
		image.invalidate();

		int currentFrameIndex = slidesContainer.indexOfChild(imageContainer);
		((GifFrame) frames.get(currentFrameIndex)).addBlock(info);

		LayoutInflater.from(this).inflate(LayoutIds.gifCreatorBlock, interactionsContainer);
	}

	public void export(View button) {
		try {
			File rootDir = Environment.getExternalStorageDirectory();
			String prefix = rootDir.getPath() + File.separator;
			FileOutputStream out = new FileOutputStream(prefix + "test.gif");
			ByteArrayOutputStream encodedOutput = new ByteArrayOutputStream();
			gifEncoder.start(encodedOutput);
			gifEncoder.setRepeat(0);

			int frameCount = frames.size();
			for (int i = 0; i < frameCount; ++i) {
				// Gather frame customizations.
				int blockCount = ((GifFrame) frames.get(i)).getBlocks().size();
				// Block j is read from child j of the slide's blocks group; an empty or
				// non-numeric field keeps the block's current value.
				for (int j = 0; j < blockCount; ++j) {
					ViewGroup slideBlocks = (ViewGroup) slidesContainer.getChildAt(i).findViewById(ViewIds.slideBlocks);
					View block = slideBlocks.getChildAt(j);

					FrameInfo frameBlockData = (FrameInfo) ((GifFrame) frames.get(i)).getBlocks().get(j);
					EditText frameBlockDelay = (EditText) block.findViewById(ViewIds.blockDelay);
					EditText frameBlockDisposal = (EditText) block.findViewById(ViewIds.blockDisposal);

					try {
						frameBlockData.setDelay(Integer.parseInt(frameBlockDelay.getText().toString()));
					} catch (NumberFormatException e) {
						// Use the default delay value.
					}
					try {
						frameBlockData.setDisposal(Integer.parseInt(frameBlockDisposal.getText().toString()));
					} catch (NumberFormatException e) {
						// Use the default disposal value.
					}
				}

				EditText frameDelay = (EditText) slidesContainer.getChildAt(i).findViewById(ViewIds.frameDelay);
				EditText nextFrame = (EditText) slidesContainer.getChildAt(i).findViewById(ViewIds.nextFrame);

				try {
					// The delay is set on the encoder, not on the frame, so a slide with an empty
					// delay field is encoded with the last delay that did parse, for example 100
					// taken from the slide before.
					gifEncoder.setDefaultDelay(Integer.parseInt(frameDelay.getText().toString()));
				} catch (NumberFormatException e) {
					// Use the default delay value.
				}
				try {
					int next = Integer.parseInt(nextFrame.getText().toString());
					((GifFrame) frames.get(i)).setNextFrame(next);
				} catch (NumberFormatException e) {
					// Keep the default of -1, no next frame.
				}

				gifEncoder.addFrame((GifFrame) frames.get(i));
			}

			// The whole GIF is built in memory and copied to the file only after finish; any
			// exception is printed and the export stops there.
			gifEncoder.finish();
			encodedOutput.writeTo(out);
			encodedOutput.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the contents of this activity.
		setContentView(LayoutIds.activityGifCreator);

		try {
			// Fetch the list of images to be used as frames in the GIF file.
			String[] imgs = getAssets().list("igif_images");
			String filePrefix = "igif_images" + File.separator;

			// Retrieving the slides container.
			slidesContainer = (ViewGroup) findViewById(ViewIds.slidesContainer);

			int length = imgs.length;
			for (int i = 0; i < length; ++i) {
				// Expand a slide from the xml descriptor.
				View slide = ((ViewGroup) LayoutInflater.from(this).inflate(LayoutIds.gifCreatorSlide, slidesContainer)).getChildAt(i);
				ImageView image = (ImageView) slide.findViewById(ViewIds.slideImage);
				((TextView) slide.findViewById(ViewIds.slideName)).setText(imgs[i]);

				// The slide's frame is in frames at once, so blocks can be added to it; decoding runs
				// in the background and sets its bitmap when the task completes.
				frames.add(new GifFrame());
				// Parameters are the view, the asset path and the frame, in the order
				// doInBackground reads them.
				new BitmapLoadTask().execute(image, filePrefix + imgs[i], frames.get(i));
			}

			// We create a view that would delineate content of this listview.
			View separator = new View(this);
			// Added after the loop, so it follows all the slides and has no entry in frames.
			separator.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					getResources().getDimensionPixelSize(DimenIds.slideSeparatorHeight)));
			slidesContainer.addView(separator);
		} catch (Exception e) {
		}
	}

	/**
	 * Removes the block from the frame and its view from the group at the same index so the two
	 * lists stay aligned.
	 */
	public void removeInteraction(View view) {
		View frameBlock = (View) view.getParent();
		ViewGroup frameBlocks = (ViewGroup) frameBlock.getParent();
		View slideContainer = (View) frameBlocks.getParent();

		int currentFrameIndex = slidesContainer.indexOfChild(slideContainer);
		int frameBlockIndex = frameBlocks.indexOfChild(frameBlock);

		((GifFrame) frames.get(currentFrameIndex)).removeBlock(frameBlockIndex);

		View image = slideContainer.findViewById(ViewIds.slideImage);
		image.invalidate();

		frameBlocks.removeView(frameBlock);
	}

	/**
	 * Decodes one asset off the main thread, then on the main thread hands the bitmap to the frame
	 * and to the slide view; the result is null if the asset cannot be read.
	 */
	private class BitmapLoadTask extends AsyncTask {
		private View targetView;
		private GifFrame frame;

		@Override
		protected Bitmap doInBackground(Object... bitmapData) {
			targetView = (View) bitmapData[0];
			frame = (GifFrame) bitmapData[2];

			Bitmap bitmap = null;

			try {
				// decodeOptions is shared by every task; inMutable asks for bitmaps that can be
				// changed after decoding.
				decodeOptions.inMutable = true;
				InputStream stream = getAssets().open((String) bitmapData[1]);
				bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
				stream.close();
			} catch (IOException e) {
			}

			return bitmap;
		}

		@SuppressWarnings("unchecked")
		protected void onBitmapDecoded(Bitmap bitmap) {
			// The frame gets the bitmap first, then the view gets the frame's blocks as schemes
			// before the bitmap itself; the bitmap may be null after a failed read.
			frame.setBitmap(bitmap);

			((ImageViewWithInteractionSchemes) targetView).setSchemes(frame.getBlocks());
			((ImageViewWithInteractionSchemes) targetView).setupImageViewWithInteractionSchemes(bitmap);
		}

		@Override
		protected void onPostExecute(Object result) {
			onBitmapDecoded((Bitmap) result);
		}
	}
}
