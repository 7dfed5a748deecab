/*
 * Follows the photo through the first screens: taking it with a camera app or picking it in a
 * gallery app, choosing up to three feelings, and writing words over a square crop. It then checks
 * the preview that draws and saves the card before the mail screen. Other apps are installed
 * through Flow into Robolectric's package manager. Photos are real JPEG files, so decoding,
 * rotating and saving run on native graphics. Each step hands the next screen its data through
 * fragment arguments, and failures are checked by the toast they raise and the screen that stays
 * shown.
 */
package meltatec.appreciate.be.meltatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import meltatec.appreciate.be.meltatec.activities.MainActivity;
import meltatec.appreciate.be.meltatec.asynctasks.ResizedBitmapAsyncTask;
import meltatec.appreciate.be.meltatec.fragments.FeelingsFragment;
import meltatec.appreciate.be.meltatec.fragments.MailFragment;
import meltatec.appreciate.be.meltatec.fragments.MainFragment;
import meltatec.appreciate.be.meltatec.fragments.PreviewFragment;
import meltatec.appreciate.be.meltatec.fragments.WordsFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFlowTest {

    @Test
    public void cameraPhotoOpensTheFeelingsScreen() throws Exception {
        MainActivity activity = AppHost.start();

        String path = Flow.takePhoto(activity);

        // The camera is told to write into the app's pictures folder under a fixed name, and that
        // same path goes to the feelings screen.
        assertEquals(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "happy_memory_original").getAbsolutePath(), path);
        Fragment shown = AppHost.shown(activity);
        assertTrue(shown instanceof FeelingsFragment);
        assertEquals(path, shown.getArguments().getString("original_photo_path"));
    }

    @Test
    public void cameraPhotoIsHandedOnAfterTheActivityIsRecreated() throws Exception {
        ActivityController<MainActivity> controller = AppHost.launch();
        // The camera is started by the first instance, but its result arrives at a recreated one.
        Intent capture = Flow.startCamera(controller.get());

        MainActivity recreated = controller.recreate().get();
        // Delivering the result to the new instance checks that the photo still reaches the
        // feelings screen when the instance that started the camera is gone.
        shadowOf(recreated).receiveResult(capture, Activity.RESULT_OK, null);

        File photo = new File(recreated.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "happy_memory_original");
        assertEquals(photo.getAbsolutePath(), AppHost.shown(recreated).getArguments().getString("original_photo_path"));
    }

    @Test
    public void withoutACameraOrAGalleryAppTheHomeScreenStays() throws Exception {
        MainActivity activity = AppHost.start();

        // No camera feature or camera app is set up here, unlike in Flow.startCamera, so the app
        // refuses before starting anything.
        AppHost.click(activity, R.id.textView_takePicture);
        assertEquals(activity.getString(R.string.error_no_camera), ShadowToast.getTextOfLatestToast());
        // No app answers a pick for images either, so this also ends in a toast.
        AppHost.click(activity, R.id.textView_uploadPicture);
        assertEquals(activity.getString(R.string.error_photo_pick), ShadowToast.getTextOfLatestToast());

        // Neither tap started another app.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(AppHost.shown(activity) instanceof MainFragment);
    }

    @Test
    public void galleryPhotoOpensTheFeelingsScreen() throws Exception {
        MainActivity activity = AppHost.start();
        Flow.install(activity, "com.example.gallery.Pick", new IntentFilter(Intent.ACTION_PICK, "image/*"));
        File photo = new File(activity.getCacheDir(), "beach.jpg");
        // 300 by 400 makes this a portrait photo, unlike the landscape one from the camera.
        Flow.jpeg(new FileOutputStream(photo), 300, 400);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
        // The media provider keeps the file path in its DATA column; the app is expected to turn
        // the returned Uri back into that path.
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        AppHost.click(activity, R.id.textView_uploadPicture);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A gallery returns the chosen item as the data Uri of its result intent.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        Fragment shown = AppHost.shown(activity);
        assertTrue(shown instanceof FeelingsFragment);
        assertEquals(photo.getAbsolutePath(), shown.getArguments().getString("original_photo_path"));
    }

    @Test
    public void aPickedItemWithoutAFilePathKeepsTheHomeScreen() throws Exception {
        MainActivity activity = AppHost.start();
        Flow.install(activity, "com.example.gallery.Pick", new IntentFilter(Intent.ACTION_PICK, "image/*"));
        ContentValues noPath = new ContentValues();
        noPath.putNull(MediaStore.Images.Media.DATA);
        // These are three ways to get no path: a row whose DATA is null, an id with no row, and an
        // authority that no provider answers.
        Uri[] picked = {
                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, noPath),
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 99),
                Uri.parse("content://com.example.cloud/photos/1")};

        for (Uri uri : picked) {
            AppHost.click(activity, R.id.textView_uploadPicture);
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
            // Each failure leaves the home screen in place.
            assertTrue(AppHost.shown(activity) instanceof MainFragment);
        }
        // There is one toast per pick, and the last one says the photo could not be loaded.
        assertEquals(picked.length, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.error_photo_load), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedFeelingsBecomeTheWordsScreensTags() throws Exception {
        MainActivity activity = Flow.toFeelings();

        Flow.tapFeeling(activity, 4);
        Flow.tapFeeling(activity, 1);
        Flow.tapFeeling(activity, 0);
        // Tapping index 1 a second time deselects it, leaving 4 and 0.
        Flow.tapFeeling(activity, 1);
        // A fresh view from the adapter shows the selected state: happy's label has the theme
        // color.
        TextView happy = activity.<GridView>findViewById(R.id.gridView_feelings).getAdapter().getView(0, null, null).findViewById(R.id.textView_feeling);
        assertEquals(activity.getResources().getColor(R.color.theme), happy.getCurrentTextColor());
        AppHost.click(activity, R.id.imageView_next);

        Fragment shown = AppHost.shown(activity);
        assertTrue(shown instanceof WordsFragment);
        // Tags follow the grid's order, not the tapping order, so happy comes before inlove
        // although 4 was tapped first; #happymemory closes the line.
        assertEquals("#happy #inlove #happymemory", AppHost.<TextView>view(activity, R.id.textView_hashTags).getText().toString());
    }

    @Test
    public void aFourthFeelingIsRefusedUntilOneIsDeselected() throws Exception {
        MainActivity activity = Flow.toFeelings();
        for (int index = 0; index < 4; index++) Flow.tapFeeling(activity, index);

        // The fourth tap, on index 3, is refused with a toast, leaving 0, 1 and 2 selected.
        assertEquals(activity.getString(R.string.error_max_selected_feelings), ShadowToast.getTextOfLatestToast());
        Flow.tapFeeling(activity, 1);
        // Deselecting 1 frees a place, so 11 is taken and the set becomes 0, 2 and 11.
        Flow.tapFeeling(activity, 11);
        AppHost.click(activity, R.id.imageView_next);
        // Index 2 reads awesome and index 11 reads sad, again in grid order.
        assertEquals("#happy #awesome #sad #happymemory", AppHost.<TextView>view(activity, R.id.textView_hashTags).getText().toString());
    }

    @Test
    public void wordsScreenShowsTheSquarePhotoAndHandsTheWordsOn() throws Exception {
        MainActivity activity = Flow.toFeelings();
        AppHost.click(activity, R.id.imageView_next);

        ImageView photo = activity.findViewById(R.id.imageView_photo);
        // The square is made in the background, so the test waits until the image view holds it.
        AppHost.waitFor(() -> photo.getDrawable() != null);
        Bitmap square = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // getDimension returns pixels, and truncating it gives the expected side of the square.
        int size = (int) activity.getResources().getDimension(R.dimen.words_photo_size);
        assertEquals(size, square.getWidth());
        assertEquals(size, square.getHeight());
        AppHost.<TextView>view(activity, R.id.editText_words).setText("Sunday at the sea");
        AppHost.click(activity, R.id.imageView_next);

        Fragment shown = AppHost.shown(activity);
        assertTrue(shown instanceof PreviewFragment);
        // The typed words travel to the preview as its "words" argument.
        assertEquals("Sunday at the sea", shown.getArguments().getString("words"));
    }

    @Test
    public void aPhotoTakenSidewaysIsTurnedUpright() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sideways.jpg");
        Flow.jpeg(new FileOutputStream(photo), 400, 300);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // ORIENTATION_ROTATE_90 marks a photo whose pixels must turn a quarter clockwise to stand
        // upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap[] square = new Bitmap[1];

        // 100 is the side of the square asked for, so the 400 by 300 source must come out 100 by
        // 100.
        ResizedBitmapAsyncTask task = new ResizedBitmapAsyncTask(photo.getAbsolutePath(), 100);
        task.setListener(bitmap -> square[0] = bitmap);
        // waitFor idles the main looper, which is where an AsyncTask's result is delivered.
        task.execute();
        AppHost.waitFor(() -> square[0] != null);

        // Blue on the left and orange on the right become blue on top and orange below.
        assertEquals(100, square[0].getWidth());
        assertEquals(100, square[0].getHeight());
        assertTrue(Color.blue(square[0].getPixel(50, 10)) > 200);
        // Orange is full red with some green, so strong red marks the lower half.
        assertTrue(Color.red(square[0].getPixel(50, 90)) > 200);
    }

    @Test
    public void previewDrawsAndSavesTheCardThenOpensTheMailScreen() throws Exception {
        MainActivity activity = Flow.toPreview("Sunday at the sea");

        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The preview writes the card as happy_memory and the square photo as
        // happy_memory_original_square, in the same folder as the original.
        Bitmap card = BitmapFactory.decodeFile(new File(pictures, "happy_memory").getAbsolutePath());
        Bitmap square = BitmapFactory.decodeFile(new File(pictures, "happy_memory_original_square").getAbsolutePath());
        System.out.println("Saved card: " + card.getWidth() + "x" + card.getHeight() + ", square photo: " + square.getWidth() + "x" + square.getHeight());
        assertEquals(640, square.getWidth());
        // The card is wider than the 640-pixel square and taller than it is wide.
        assertTrue(card.getWidth() > 640 && card.getHeight() > card.getWidth());
        AppHost.click(activity, R.id.imageView_next);

        Fragment shown = AppHost.shown(activity);
        assertTrue(shown instanceof MailFragment);
        // The mail screen gets the paths of both saved files, together with the words and tags.
        assertEquals(new File(pictures, "happy_memory").getAbsolutePath(), shown.getArguments().getString("result_photo_path"));
        assertEquals(new File(pictures, "happy_memory_original_square").getAbsolutePath(), shown.getArguments().getString("square_photo_path"));
        assertEquals("Sunday at the sea", shown.getArguments().getString("words"));
        assertEquals("#happy #inlove #happymemory", shown.getArguments().getString("tags"));
    }

    @Test
    public void aCardThatCouldNotBeSavedIsNotHandedOn() throws Exception {
        // A folder standing where the card's file goes makes writing the card fail.
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "happy_memory").mkdirs());
        MainActivity activity = Flow.toPreview("Sunday at the sea");

        AppHost.click(activity, R.id.imageView_next);

        // The failed write raises the create-file message and keeps the preview shown.
        assertEquals(activity.getString(R.string.error_create_file), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.shown(activity) instanceof PreviewFragment);
    }

    @Test
    public void previewRefusesNextUntilTheCardIsReady() throws Exception {
        List<Runnable> held = new ArrayList<>();
        MainActivity activity = Flow.toFeelings();
        AppHost.click(activity, R.id.imageView_next);
        // From here on, AsyncTasks are only queued in held and never run, so the card the preview
        // starts drawing stays unfinished.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // This tap moves from the words screen to the preview, whose drawing task is now held.
        AppHost.click(activity, R.id.imageView_next);

        // Next on the preview comes before the card is ready.
        AppHost.click(activity, R.id.imageView_next);

        assertEquals(activity.getString(R.string.error_loading_not_complete), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.shown(activity) instanceof PreviewFragment);
        // A task was queued, so the refusal came from the held drawing and not from a task that
        // never started.
        assertFalse(held.isEmpty());
    }

    @Test
    public void previousArrowsReturnToTheScreenBefore() throws Exception {
        // Empty words still lead through to the preview.
        MainActivity activity = Flow.toPreview("");

        // Each previous arrow pops one back-stack entry, walking from preview to words, feelings
        // and home.
        AppHost.click(activity, R.id.imageView_previous);
        assertTrue(AppHost.shown(activity) instanceof WordsFragment);
        AppHost.click(activity, R.id.imageView_previous);
        assertTrue(AppHost.shown(activity) instanceof FeelingsFragment);
        AppHost.click(activity, R.id.imageView_previous);
        assertTrue(AppHost.shown(activity) instanceof MainFragment);
    }
}
