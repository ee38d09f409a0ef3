/*
 * Decodes a batch of drawable resource ids into bitmaps on a background thread and hands the
 * array, in input order, to a listener on the UI thread. Resources must be set before execute,
 * since doInBackground reads that field.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

public class AsyncResourceBitmapLoader extends AsyncTask {
	private Resources resources;
	private BitmapsListener listener;

	@Override
	protected Bitmap[] doInBackground(Object[] input) {
		Bitmap[] bitmaps = new Bitmap[input.length];

		for (int i = 0; i < bitmaps.length; i++) {
			// Each input element must be an Integer resource id; the cast unboxes it.
			bitmaps[i] = BitmapFactory.decodeResource(resources, (int) input[i]);
		}

		return bitmaps;
	}

	protected void deliverResult(Bitmap[] output) {
		if (listener != null) listener.onBitmapsLoaded(output);
	}

	public void setListener(BitmapsListener listener) {
		this.listener = listener;
	}

	public void setResources(Resources resources) {
		this.resources = resources;
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Bitmap[]) result);
	}

	interface BitmapsListener {
		void onBitmapsLoaded(Bitmap[] bitmaps);
	}
}
