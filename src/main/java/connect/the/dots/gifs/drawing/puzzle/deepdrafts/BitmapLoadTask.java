package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;

/**
 * A raw AsyncTask. Only the first parameter is decoded, and it must be an InputStream. The stream
 * is not closed here.
 */
public class BitmapLoadTask extends AsyncTask {

    // Listener to handle delivery of the loaded bitmap
    private BitmapLoadListener listener;

    /**
     * Listener for handling delivery of a new bitmap.
     */
    interface BitmapLoadListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    protected Bitmap decodeBitmap(InputStream... params) {
        InputStream stream = params[0];

        // Decode the incoming stream into a bitmap that can be
        // displayed on the main thread.
        return BitmapFactory.decodeStream(stream);
    }

    protected void deliverBitmap(Bitmap bitmap) {
        if(listener != null) {
            listener.onBitmapLoaded(bitmap);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return decodeBitmap((InputStream) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        // onPostExecute runs on the main thread, so the listener is called there.
        deliverBitmap((Bitmap)result);
    }

    /**
     * Attach a listener for handling when the bitmap load is complete.
     */
    public void setListener(BitmapLoadListener listener) {
        this.listener = listener;
    }
}
