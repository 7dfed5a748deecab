/*
 * Loads a photo file in the background and turns it into a size-by-size square. It reads the EXIF
 * orientation, scales the image so its shorter side equals size, then crops the centre and rotates
 * it upright in one step. The result goes to the listener on the UI thread. An IOException is
 * logged and the listener receives null. The listener is held weakly, so a listener that has been
 * collected gets no callback.
 */
package meltatec.appreciate.be.meltatec.asynctasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Async task that will resize the taken image.
 */
public class ResizedBitmapAsyncTask extends AsyncTask<Void, Void, Bitmap> {

    private int size;
    private String path;
    private WeakReference<ResizedBitmapAsyncTaskListener> listener;

    public void setListener(final ResizedBitmapAsyncTaskListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public ResizedBitmapAsyncTask(final String path, final int size) {
        this.path = path;
        this.size = size;
    }

    @Override
    protected Bitmap doInBackground(final Void... params) {
        Bitmap bitmap = null;
        try {
            //Read out the orientation of the taken photo
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION , ExifInterface.ORIENTATION_NORMAL);
            int angle = 0;

            // Only the three rotation tags change the angle; any other orientation value leaves it
            // at 0.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }

            Matrix mat = new Matrix();
            mat.postRotate(angle);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            Bitmap takenPicture = BitmapFactory.decodeFile(path, options);
            double origWidth = takenPicture.getWidth();
            double origHeight = takenPicture.getHeight();
            double ratio = origWidth / origHeight; //>1 -->wider, <1 -->higher
            Bitmap resizedBitmap;
            int newWidth;
            int newHeight;

            // For a 4000x3000 photo and size 640, ratio is 1.333, so height becomes 640 and width
            // (int) 853.3 = 853. A square image takes the else branch and becomes 640x640.
            if (origWidth > origHeight) {
                newHeight = size;
                newWidth = (int) (newHeight * ratio);
            } else {
                newWidth = size;
                newHeight = (int) (newWidth / ratio);
            }

            resizedBitmap = Bitmap.createScaledBitmap(takenPicture, newWidth, newHeight, false);

            //Crop image to have a square
            int startX;
            int startY;
            if (newWidth > newHeight) {
                startY = 0;
                // Centres the crop on the longer side: (853 - 640) / 2 = 106 columns are skipped
                // at the left.
                startX = (newWidth - size) / 2;
            } else {
                startX = 0;
                startY = (newHeight - size) / 2;
            }

            // The matrix rotates the cropped square as it is copied; because the angle is a
            // multiple of 90, the result stays size by size.
            bitmap = Bitmap.createBitmap(resizedBitmap, startX, startY, size, size, mat, true);
        } catch (IOException e) {
            Log.e("LoadPhoto", "Could not retrieve the photo");
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (listener != null && listener.get() != null) listener.get().onResizedBitmapLoaded(bitmap);
    }

    public interface ResizedBitmapAsyncTaskListener {
        public void onResizedBitmapLoaded(Bitmap resizedBitmap);
    }
}
