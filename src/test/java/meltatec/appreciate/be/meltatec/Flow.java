/*
 * Walks the app's flow the way a user would, each step building on the one before. toFeelings
 * takes a photo, toPreview picks feelings and words, and toMail and toConfirm go further. Other
 * apps are played by activities added to Robolectric's package manager. The camera's work is done
 * by writing a JPEG to the Uri the app hands it. Phone contacts go into the contacts provider that
 * AppHost registers.
 */
package meltatec.appreciate.be.meltatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import meltatec.appreciate.be.meltatec.activities.MainActivity;

/**
 * Walks the app's flow from its start the way a user does, with the phone's other apps played
 * through Robolectric's package manager.
 */
public final class Flow {

    /** Registers an activity of another app that answers the filter. */
    public static void install(Activity activity, String className, IntentFilter filter) {
        // The package is everything before the last dot: "com.example.camera.Capture" gives
        // "com.example.camera".
        ComponentName component = new ComponentName(className.substring(0, className.lastIndexOf('.')), className);
        // startActivity with an implicit intent only matches filters that carry the default
        // category, so without it the app would find no handler.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Writes a real JPEG photo, half blue, half orange. */
    public static void jpeg(OutputStream out, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            // Columns with x below width / 2 are blue and the rest orange: for a width of 400, x
            // from 0 to 199 is blue.
            for (int y = 0; y < height; y++) image.setRGB(x, y, x < width / 2 ? Color.BLUE.getRGB() : Color.ORANGE.getRGB());
        }
        ImageIO.write(image, "jpg", out);
        // The stream is closed here, so callers can pass one they opened inline.
        out.close();
    }

    /**
     * From the start, through the camera, to the feelings screen. The camera writes its photo to
     * the intent's output Uri. Returns the path that the media provider gives that Uri.
     */
    public static String takePhoto(MainActivity activity) throws IOException {
        Intent capture = startCamera(activity);
        // The app chooses where the photo goes and puts that Uri into the capture intent.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(activity.getContentResolver().openOutputStream(output), 400, 300);
        // A camera that was given an output Uri returns no data, so the result intent is null.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // The query runs after the result is delivered; the DATA column holds the file path behind
        // the Uri.
        try (Cursor row = activity.getContentResolver().query(output, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    /** Taps the camera action with a camera app installed; returns the intent that the camera gets. */
    public static Intent startCamera(MainActivity activity) {
        // Without the camera feature and an installed camera app, the tap shows an error instead
        // of starting anything.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        install(activity, "com.example.camera.Capture", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        AppHost.click(activity, R.id.textView_takePicture);
        // getNextStartedActivityForResult consumes the recorded start, so a later call returns the
        // next one.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    public static MainActivity toFeelings() throws Exception {
        MainActivity activity = AppHost.start();
        takePhoto(activity);
        // Runs the pending switch to the feelings screen before returning.
        AppHost.shown(activity);
        return activity;
    }

    public static void tapFeeling(MainActivity activity, int index) {
        GridView grid = activity.findViewById(R.id.gridView_feelings);
        // The row view is built fresh through the adapter, and its position and id are both the
        // index.
        grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
    }

    /** From the start to the preview screen with its card drawn, tagging happy and in love. */
    public static MainActivity toPreview(String words) throws Exception {
        MainActivity activity = toFeelings();
        // Indexes 0 and 4 give the tags "#happy #inlove".
        tapFeeling(activity, 0);
        tapFeeling(activity, 4);
        AppHost.click(activity, R.id.imageView_next);
        AppHost.<EditText>view(activity, R.id.editText_words).setText(words);
        AppHost.click(activity, R.id.imageView_next);
        // The card is drawn in the background, and the preview's image is set only when drawing is
        // done.
        AppHost.waitFor(() -> ((ImageView) activity.findViewById(R.id.imageView_preview)).getDrawable() != null);
        return activity;
    }

    /** From the start to the mail screen. */
    public static MainActivity toMail() throws Exception {
        MainActivity activity = toPreview("Sunday at the sea");
        // One more next from the drawn preview opens the mail screen.
        AppHost.click(activity, R.id.imageView_next);
        return activity;
    }

    /** The address field of a row on the mail screen: 0 is the own address, then the others. */
    public static EditText mailRow(MainActivity activity, int index) {
        LinearLayout rows = activity.findViewById(R.id.layout_mail);
        // Each address row is followed by another child, so row n sits at child 2n: row 3 is child
        // 6. Row 0 is the field itself. Later rows are layouts that hold the field as child 0 and
        // the picker button beside it.
        View row = rows.getChildAt(index * 2);
        return (EditText) (index == 0 ? row : ((LinearLayout) row).getChildAt(0));
    }

    /** From the start to the confirm screen, sending to the own address and one friend. */
    public static MainActivity toConfirm() throws Exception {
        MainActivity activity = toMail();
        mailRow(activity, 0).setText("me@example.com");
        // Row 0 is the own address and row 1 is the first friend.
        mailRow(activity, 1).setText("friend@example.com");
        AppHost.click(activity, R.id.imageView_next);
        return activity;
    }

    /** Adds an e-mail address to the phone's contacts. */
    public static void phoneContact(Context context, String address) {
        ContentValues row = new ContentValues();
        row.put(ContactsContract.CommonDataKinds.Email.DATA, address);
        // Only the address column is set; the row goes in through the provider's Email content
        // Uri.
        context.getContentResolver().insert(ContactsContract.CommonDataKinds.Email.CONTENT_URI, row);
    }
}
