/*
 * Holds the Bundle keys and file names used to pass photos between screens, and helpers to choose
 * file locations, write a bitmap, copy files and close streams quietly. Private files go in the
 * app's external pictures folder. Public results go to DCIM if it exists, otherwise Pictures,
 * otherwise a saved_images folder, with a millisecond timestamp so each call yields a new name.
 * The write and copy helpers report failure with a boolean instead of throwing.
 */
package meltatec.appreciate.be.meltatec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoUtils {

    /**
     * These KEY_ values are argument keys; WordsFragment reads KEY_ORIGINAL_PHOTO_PATH and
     * KEY_TAGS.
     */
    public static final String KEY_ORIGINAL_PHOTO_PATH = "original_photo_path";
    public static final String KEY_WORDS = "words";
    public static final String KEY_TAGS = "tags";
    public static final String KEY_RESULT_PHOTO_PATH = "result_photo_path";
    public static final String KEY_SQUARE_PHOTO_PATH = "square_photo_path";
    public static final String ORIGINAL_PHOTO_NAME = "happy_memory_original";
    public static final String SQUARE_PHOTO_NAME = "happy_memory_original_square";
    public static final String RESULT_PHOTO_NAME = "happy_memory";

    // Create file location in app's private directory
    public static File createPrivateImageFile(Context context, String photoName) {

        // Only a File path is built here; nothing is written to disk.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(storageDir, photoName);
    }

    public static File createPublicImageFile() {

        // Get the public directory where everybody can see it
        String s = "";
        // DCIM is checked before Pictures, and the saved_images fallback is used only when neither
        // folder exists.
        if (Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).exists()) {
            s = Environment
                    .getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM).getAbsolutePath();
        } else if (Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).exists()) {
            s = Environment
                    .getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES)
                    .getAbsolutePath();
        } else {
            s = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/saved_images";
        }
        // Only the path is built; neither the folder nor the file is created here.
        File myDir = new File(s);
        // The name takes the form happy_memory_<millis>.jpg, so two calls in the same millisecond
        // produce the same name.
        String name = PhotoUtils.RESULT_PHOTO_NAME + "_" + System.currentTimeMillis() + ".jpg";
        return new File(myDir, name);
    }

    /**
     * Returns true only when the whole bitmap was written. The stream is closed whatever happened.
     */
    public static boolean saveBitmap(Bitmap b, File file) {

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            boolean compressed = b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return compressed;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The finally block closes the stream on exception paths as well, and any close error
            // is ignored.
            closeStream(out);
        }
    }

    public static boolean copy(File src, File dst) {

        InputStream in = null;
        OutputStream out = null;
        boolean result = false;
        try {

            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // Copies in 1 KB chunks until read returns no more bytes, and result becomes true only
            // after the last chunk has been written.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            result = true;

        } catch (FileNotFoundException e) {

            // A missing source or an unopenable destination returns false, as does any read or
            // write error below.
            result = false;

        } catch (IOException e) {

            result = false;

        } finally {
            closeStream(in);
            closeStream(out);
        }
        return result;
    }

    /**
     * Does nothing when the stream is null, so it can run in a finally block whether or not
     * opening succeeded.
     */
    public static void closeStream(InputStream stream) {

        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                //fail silently
            }
        }
    }

    private static void closeStream(OutputStream stream) {

        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                //fail silently
            }
        }
    }



}
