/*
 * Builds a picture card in the background from a photo file, a text and tags. It rotates and
 * centre-crops the photo to a PHOTO_SIZE square and saves that square through PhotoUtils. It then
 * draws a frame in the theme colors with the photo on top and the text and tags wrapped into two
 * bands below it. The card is drawn tilted onto a larger light background, saved to a second file
 * and returned. onPostExecute hands the bitmap and both paths to the weakly held listener; a
 * failed EXIF read ends the task with a null bitmap.
 */
package meltatec.appreciate.be.meltatec.asynctasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import meltatec.appreciate.be.meltatec.R;
import meltatec.appreciate.be.meltatec.utils.PhotoUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Async task that will create a bitmap for preview and the result path and the square path.
 */
public class ResultBitmapAsyncTask extends AsyncTask<Void, Void, Bitmap> {

    private Context context;
    private WeakReference<ResultBitmapAsyncTaskListener> listener;
    private String path;
    /**
     * Set only when the slanted card was saved, and read in onPostExecute after doInBackground
     * returns; squarePath does the same for the square photo.
     */
    private String resultPath;
    private String squarePath;
    private String text;
    private String tags;
    /**
     * Pixel side of the photo inside the card, whatever the screen density.
     */
    private static final int PHOTO_SIZE = 640;

    public void setListener(final ResultBitmapAsyncTaskListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public ResultBitmapAsyncTask(final Context context, final String path, final String text, final String tags) {
        this.context = context;
        this.path = path;
        this.text = text;
        this.tags = tags;
    }

    @Override
    protected Bitmap doInBackground(final Void... params) {
        Bitmap result = null;
        int relativePhotoSize = (int) context.getResources().getDimension(R.dimen.preview_photo_size);
        // The preview dimensions are screen pixels. Scaling each one by this factor keeps the
        // preview's proportions while the photo comes out PHOTO_SIZE wide: a 320 px preview photo
        // gives a factor of 2.0, so a 4 px line becomes 8 px.
        double factor = PHOTO_SIZE / (double) relativePhotoSize;
        int photoSize = (int) (relativePhotoSize * factor);
        int borderWidth = (int) (context.getResources().getDimension(R.dimen.preview_line_width) * factor);
        int borderPadding = (int) (context.getResources().getDimension(R.dimen.preview_inner_border_padding) * factor);
        int editPadding = (int) (context.getResources().getDimension(R.dimen.preview_edit_padding) * factor);
        int wordsHeight = (int) (context.getResources().getDimension(R.dimen.preview_edit_height) * factor);
        int tagsHeight = (int) (context.getResources().getDimension(R.dimen.preview_tag_height) * factor);
        int textSize = (int) (context.getResources().getDimension(R.dimen.preview_image_text_size) * factor);
        int lineHeightExtra = (int) (context.getResources().getDimension(R.dimen.preview_image_line_height_extra) * factor);
        int extraPaddingSlant = (int) (context.getResources().getDimension(R.dimen.preview_extra_padding) * factor);

        // Top to bottom: outer border, padding, photo border, photo, photo border, edit padding,
        // words band, edit padding, tags band, edit padding, outer border.
        int fullHeight = borderWidth * 4 + photoSize + borderPadding + editPadding * 3 + wordsHeight + tagsHeight;
        // Left to right: outer border, padding, photo border, photo, photo border, padding, outer
        // border.
        int fullWidth = borderWidth * 4 + photoSize + borderPadding * 2;

        int colorThemeLight = context.getResources().getColor(R.color.theme_light);
        int colorTheme = context.getResources().getColor(R.color.theme);
        int colorThemeText = context.getResources().getColor(R.color.theme_text);

        Typeface lato = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");

        //Crop the taken photo as a square and to have the result size
        Bitmap orig;
        try {
            //Read out the orientation of the taken photo
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION , ExifInterface.ORIENTATION_NORMAL);
            int angle = 0;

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
            double takenPictureWidth = takenPicture.getWidth();
            double takenPictureHeight = takenPicture.getHeight();
            double ratio = takenPictureWidth / takenPictureHeight; //>1 -->wider, <1 -->higher
            Bitmap resizedBitmap;
            int newWidth;
            int newHeight;

            if (takenPictureWidth > takenPictureHeight) {
                newHeight = photoSize;
                // Rounded up: for a 4000x3000 photo the width is ceil(853.33) = 854, and the crop
                // below skips (854 - 640) / 2 = 107 columns.
                newWidth = (int) Math.ceil(newHeight * ratio);
            } else {
                newWidth = photoSize;
                newHeight = (int) Math.ceil(newWidth / ratio);
            }

            resizedBitmap = Bitmap.createScaledBitmap(takenPicture, newWidth, newHeight, false);

            //Crop image to have a square
            int startX;
            int startY;
            if (newWidth > newHeight) {
                startY = 0;
                startX = (newWidth - photoSize) / 2;
            } else {
                startX = 0;
                startY = (newHeight - photoSize) / 2;
            }

            // The rotation is applied while cropping, so both the saved square and the drawn photo
            // are upright, and a multiple of 90 degrees keeps them photoSize square.
            orig = Bitmap.createBitmap(resizedBitmap, startX, startY, photoSize, photoSize, mat, true);
        } catch (IOException e) {
            return result;
        }

        //Save original resized picture
        File file = PhotoUtils.createPrivateImageFile(context, "happy_memory_original_square");
        // If the file could not be written, squarePath stays null but the composite is still drawn.
        if (file != null && PhotoUtils.saveBitmap(orig, file)) {
            squarePath = file.getAbsolutePath();
        }

        //Create result image
        result = Bitmap.createBitmap(fullWidth, fullHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        //Draw big square
        paint.setColor(colorTheme);
        canvas.drawRect(0, 0, fullWidth, fullHeight, paint);

        //Draw inner square
        paint.setColor(colorThemeLight);
        // Leaves a borderWidth ring of the first theme fill showing as the outer frame.
        canvas.drawRect(borderWidth, borderWidth, fullWidth - borderWidth, fullHeight - borderWidth, paint);

        //Draw photo border
        paint.setColor(colorTheme);
        int left = borderWidth + borderPadding;
        // This theme rectangle reaches one border width beyond the photo on every side, so the
        // photo drawn over it leaves that ring as the photo frame.
        int right = borderWidth * 2 + left + photoSize;
        int top = borderWidth + borderPadding;
        int bottom = borderWidth * 2 + top + photoSize;
        canvas.drawRect(left, top, right, bottom, paint);

        //Draw original photo
        left = borderWidth * 2 + borderPadding;
        right = left + photoSize;
        top = borderWidth * 2 + borderPadding;
        bottom = top + photoSize;
        Rect rect = new Rect(left, top, right, bottom);
        canvas.drawBitmap(orig, null, rect, null);

        //Draw text
        if (!TextUtils.isEmpty(text)) {
            left = borderWidth + borderPadding;
            right = fullWidth - borderWidth - borderPadding;
            top = borderWidth * 3 + borderPadding + editPadding + photoSize;
            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(colorThemeText);
            textPaint.setTextSize(textSize);
            textPaint.setTypeface(lato);
            textPaint.setTextAlign(Paint.Align.CENTER);
            List<String> lines = splitString(text, textPaint, right - left);
            // Lines that do not fit the band are dropped: a 100 px band with 30 px text and 10 px
            // extra spacing holds 100 / 40 = 2 lines.
            int maxLines = wordsHeight / (textSize + lineHeightExtra);
            for (int i = 0; i < lines.size() && i < maxLines; i++) {
                // Centre alignment makes x the middle of the band. The baseline sits at the middle
                // of line i's slot: with a 40 px slot, the first line is at top + 20 and the
                // second at top + 60.
                canvas.drawText(lines.get(i), (left + right) / 2, (textSize + lineHeightExtra) * (2 * i + 1) / 2 + top, textPaint);
            }
        }

        //Draw tags
        if (!TextUtils.isEmpty(tags)) {
            left = borderWidth + borderPadding;
            right = fullWidth - borderWidth - borderPadding;
            // The tags band comes after the words band and one more edit padding, and it is drawn
            // in the theme color instead of the text color.
            top = borderWidth * 3 + borderPadding + editPadding * 2 + photoSize + wordsHeight;
            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(colorTheme);
            textPaint.setTextSize(textSize);
            textPaint.setTypeface(lato);
            textPaint.setTextAlign(Paint.Align.CENTER);
            List<String> lines = splitString(tags, textPaint, right - left);
            int maxLines = tagsHeight / (textSize + lineHeightExtra);
            for (int i = 0; i < lines.size() && i < maxLines; i++) {
                canvas.drawText(lines.get(i), (left + right) / 2, (textSize + lineHeightExtra) * (2 * i + 1) / 2 + top, textPaint);
            }
        }

        //Slant result image
        Bitmap slantedResult = Bitmap.createBitmap(fullWidth + 2 * extraPaddingSlant, fullHeight + 2 * extraPaddingSlant, Bitmap.Config.ARGB_8888);
        Canvas slantCanvas = new Canvas(slantedResult);
        Paint slantPaint = new Paint();
        slantPaint.setColor(colorThemeLight);
        slantCanvas.drawRect(0, 0, fullWidth + 2 * extraPaddingSlant, fullHeight + 2 * extraPaddingSlant, slantPaint);
        Paint slantBitmapPaint = new Paint();
        slantBitmapPaint.setAntiAlias(true);
        slantBitmapPaint.setFilterBitmap(true);
        left = extraPaddingSlant;
        right = fullWidth + extraPaddingSlant;
        top = extraPaddingSlant;
        bottom = fullHeight + extraPaddingSlant;
        rect = new Rect(left, top, right, bottom);

        slantCanvas.save();
        // Rotates by -4 degrees about the centre of the card's rect, which Android draws as a
        // counter-clockwise tilt; restore limits the rotation to this one draw.
        slantCanvas.rotate(-4f, fullWidth / 2 + extraPaddingSlant, fullHeight / 2 + extraPaddingSlant);
        slantCanvas.drawBitmap(result, null, rect, slantBitmapPaint);
        slantCanvas.restore();

        // If the file cannot be written, resultPath stays null and the slanted bitmap is still
        // returned.
        file = PhotoUtils.createPrivateImageFile(context, "happy_memory");
        if (file != null && PhotoUtils.saveBitmap(slantedResult, file)) {
            resultPath = file.getAbsolutePath();
        }

        return slantedResult;
    }

    /**
     * Wraps text into lines no wider than maxWidth for the given paint. Each pass measures how
     * many characters fit, widens that count through adjustCountForLigatures, then breaks at the
     * last space at or before that point. If there is no space, it cuts mid-word. The space begins
     * the next part: if 10 characters of "hello big world" fit, the space at index 9 gives "hello
     * big" and " world".
     */
    private List<String> splitString(final String text, final Paint textPaint, final int maxWidth) {
        List<String> lines = new ArrayList<>();

        String firstPart = "";
        String secondPart = text;
        while (!TextUtils.isEmpty(secondPart)) {
            int numOfChars = textPaint.breakText(secondPart, true, maxWidth, null);
            numOfChars = adjustCountForLigatures(secondPart, numOfChars);

            if (secondPart.length() > numOfChars) {
                boolean split = false;
                // Starting at numOfChars, the first character that does not fit, lets a space just
                // after an exactly full line serve as the break.
                for (int i = numOfChars; i > 0; i--) {
                    if (secondPart.charAt(i) == ' ') {
                        firstPart = secondPart.substring(0, i);
                        secondPart = secondPart.substring(i, secondPart.length());
                        split = true;
                        break;
                    }
                }
                // A word longer than a line is cut at the measured count.
                if (!split) {
                    firstPart = secondPart.substring(0, numOfChars);
                    secondPart = secondPart.substring(numOfChars, secondPart.length());
                }
            } else {
                firstPart = secondPart;
                secondPart = "";
            }
            lines.add(firstPart);
        }

        return lines;
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // Either path may be null when its file could not be written.
        if (listener != null && listener.get() != null) listener.get().onResultBitmapCreated(bitmap, resultPath, squarePath);
    }

    /**
     * Widens a breakText count by one for each "fi" or "fl" pair inside it. Each pass adds the
     * number of pairs found, overwrites that many pairs in a working copy with "oo" so they are
     * not counted again, and looks one character past the new count for pairs the wider window
     * takes in. For "fifl abc" with count 3, "fif" gives 4, "oofl " gives 5, and "oooo a" has
     * none, so 5 is returned.
     */
    private int adjustCountForLigatures(String text, int count) {
        String temp = text;
        String substring = temp.substring(0, count);
        // Replacing each pair with a single "f" shortens the string by one per pair, so the length
        // difference is the number of pairs.
        int fiOccurrences = substring.length() - substring.replace("fi", "f").length();
        int flOccurrences = substring.length() - substring.replace("fl", "f").length();
        int ligaturesSpace;
        do {
            ligaturesSpace = fiOccurrences + flOccurrences;
            count += ligaturesSpace;
            for (int i = 0; i < fiOccurrences; i++) {
                temp = temp.replaceFirst("fi", "oo");
            }

            for (int i = 0; i < flOccurrences; i++) {
                temp = temp.replaceFirst("fl", "oo");
            }

            // The adjusted count can pass the end of the text
            substring = temp.substring(0, Math.min(temp.length(), temp.length() > count ? count + 1 : count));
            fiOccurrences = substring.length() - substring.replace("fi", "f").length();
            flOccurrences = substring.length() - substring.replace("fl", "f").length();
        } while (fiOccurrences > 0 || flOccurrences > 0);

        return count;
    }

    public interface ResultBitmapAsyncTaskListener {
        public void onResultBitmapCreated(Bitmap result, String resultPath, String squarePath);
    }
}
