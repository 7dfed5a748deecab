package meltatec.appreciate.be.meltatec.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import meltatec.appreciate.be.meltatec.R;
import meltatec.appreciate.be.meltatec.activities.MainActivity;
import meltatec.appreciate.be.meltatec.activities.TutorialActivity;
import meltatec.appreciate.be.meltatec.application.MeltaTecApplication;
import meltatec.appreciate.be.meltatec.utils.PhotoUtils;
import meltatec.appreciate.be.meltatec.views.TypefaceTextView;

import java.io.File;

/**
 * Home screen with two actions, camera and gallery, that both pass an image file path to
 * FeelingsFragment. A tutorial button is placed over the background artwork.
 */
public class MainFragment extends Fragment implements View.OnClickListener{

    /**
     * The request codes only need to differ from each other, because onActivityResult uses them to
     * tell the camera result from the gallery result.
     */
    private static final int REQUEST_TAKE_PHOTO = 45;
    private static final int REQUEST_BROWSE_PHOTO = 46;

    /**
     * Set just before the camera is launched and read when it returns. The camera writes into this
     * file through EXTRA_OUTPUT, so the result Intent carries no image. It is kept in the instance
     * state, because the system may recreate the activity while the camera is in front.
     */
    private String originalPhotoPath;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Tracker tracker = ((MeltaTecApplication)getActivity().getApplication()).getTracker();
        tracker.setScreenName("home");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        if (savedInstanceState != null) {
            originalPhotoPath = savedInstanceState.getString(PhotoUtils.KEY_ORIGINAL_PHOTO_PATH);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PhotoUtils.KEY_ORIGINAL_PHOTO_PATH, originalPhotoPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        final TypefaceTextView textViewTakePhoto = (TypefaceTextView)view.findViewById(R.id.textView_takePicture);
        TypefaceTextView textViewUploadPhoto = (TypefaceTextView)view.findViewById(R.id.textView_uploadPicture);
        final ImageView imageViewTutorial = (ImageView) view.findViewById(R.id.imageView_tutorial);
        final ImageView imageViewBackground = (ImageView) view.findViewById(R.id.imageView_homeBackground);
        final LinearLayout layoutLeft = (LinearLayout) view.findViewById(R.id.layout_homeLeft);
        final LinearLayout layoutRight = (LinearLayout) view.findViewById(R.id.layout_homeRight);
        final RelativeLayout layoutHome = (RelativeLayout) view.findViewById(R.id.layout_home);


        textViewTakePhoto.setOnClickListener(this);
        textViewUploadPhoto.setOnClickListener(this);
        imageViewTutorial.setOnClickListener(this);

        // The background image can look scaled differently on each device so we need to use a custom ratio
        // Take the height/width because we resize it into a square

        final BitmapFactory.Options dimensions = new BitmapFactory.Options();
        // Only outHeight and outWidth are filled in, and no pixel memory is allocated for the
        // drawable.
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.homescreen, dimensions);

        // The center line is the line that separates the left from the right
        // It is a measured ratio, for every device it is the same percentage

        final int imageHeight = dimensions.outHeight;
        final int imageWidth = dimensions.outWidth;

        layoutHome.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Removed first so this runs only once, because the setLayoutParams calls
                        // below trigger another layout pass. removeOnGlobalLayoutListener exists
                        // only from API 16, and older releases use the deprecated name.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            layoutHome.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            layoutHome.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        // The sizes are known only here, after the first layout. In onCreateView
                        // they are still 0.
                        final int viewWidth = layoutHome.getWidth();
                        final int viewHeight = layoutHome.getHeight();

                        Matrix matrix = new Matrix();

                        // Takes a centered vertical strip of the image with the same width/height
                        // ratio as the view, and FILL stretches that strip over the view. For
                        // example, a 1000x1000 image in a 1080x1920 view gives a ratio of 0.5625,
                        // so the strip is 562.5 wide and runs from x 218.75 to 781.25. For a
                        // square image the strip keeps the view's aspect ratio, so nothing is
                        // distorted.
                        float ratio = viewWidth * 1.0f / viewHeight;
                        float scaleXImage = imageWidth * ratio;
                        float extraAddition = (imageWidth - scaleXImage) / 2.0f;

                        RectF drawableRect = new RectF(extraAddition, 0, extraAddition + scaleXImage, imageHeight);
                        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);

                        matrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.FILL);

                        imageViewBackground.setImageMatrix(matrix);

                        // The scaled image is a square with the view height as its width
                        // The amount of pixels to cut off is (viewHeight - viewWidth)/2
                        // This is because it is the imageView that is scaled, so we subtract that diff from the sides

                        float centerLineRatio = 0.55658054f;
                        float pixelsToCutOff = (viewHeight - viewWidth)/2.0f;
                        // leftHeight plus rightHeight always equals viewWidth, so the two weights
                        // below always sum to 1000. For a 1080x1920 view the cut-off is 420, left
                        // is 1068.6 - 420 = 648.6 and right is 851.4 - 420 = 431.4, giving weights
                        // near 600.6 and 399.4.
                        float leftHeight = viewHeight * centerLineRatio - pixelsToCutOff;
                        float rightHeight =  viewHeight * (1.0f - centerLineRatio) - pixelsToCutOff;

                        // Weight doesn't have any unit, it is pixels/viewWidth * 1000

                        float weightLeft = (leftHeight/viewWidth) * 1000.0f;
                        float weightRight = (rightHeight/viewWidth) * 1000.0f;

                        // Setting the params again makes the LinearLayout pick up the new weight.
                        LinearLayout.LayoutParams paramsLayoutLeft = (LinearLayout.LayoutParams) layoutLeft.getLayoutParams();
                        paramsLayoutLeft.weight = weightLeft;
                        layoutLeft.setLayoutParams(paramsLayoutLeft);

                        LinearLayout.LayoutParams paramsLayoutRight = (LinearLayout.LayoutParams) layoutRight.getLayoutParams();
                        paramsLayoutRight.weight = weightRight;
                        layoutRight.setLayoutParams(paramsLayoutRight);

                        // This button always needs to be at the same part of the home screen, needs to scale with screen size

                        float buttonX = 1160.0f * viewHeight / 1626.0f - pixelsToCutOff;
                        // Both positions scale with viewHeight, and X also loses the cropped side
                        // margin. For viewHeight 1920, X is about 1369.7 - 420 = 949.7 and Y is
                        // about 1774.8.
                        float buttonY = 1503.0f * viewHeight / 1626.0f;

                        float buttonSize = getResources().getDimension(R.dimen.home_info_size);

                        // setX and setY place the top-left corner, so half the button size is
                        // subtracted to center the button on the point.
                        imageViewTutorial.setX(buttonX - buttonSize/2.0f);
                        imageViewTutorial.setY(buttonY - buttonSize/2.0f);

                    }

                });

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textView_takePicture:

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Both checks are needed. A device may lack a camera, and if resolveActivity
                // returns null, starting the Intent would throw ActivityNotFoundException.
                boolean hasCamera = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
                boolean canStartPictureIntent = takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null;

                if(hasCamera && canStartPictureIntent){
                    File photoFile = PhotoUtils.createPrivateImageFile(getActivity(), "happy_memory_original");

                    // Without a target file the photo could not be found afterwards, so the camera
                    // is not started.
                    if(photoFile != null){
                        originalPhotoPath = photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                    } else{
                        Toast.makeText(getActivity(), R.string.error_create_file, Toast.LENGTH_SHORT).show();
                    }
                } else{
                    Toast.makeText(getActivity(), R.string.error_no_camera, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.textView_uploadPicture:

                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");

                // Same guard as for the camera: with no gallery app, the Intent is not started.
                if(photoPickerIntent.resolveActivity(getActivity().getPackageManager()) != null){
                    startActivityForResult(photoPickerIntent, REQUEST_BROWSE_PHOTO);
                } else{
                    Toast.makeText(getActivity(), R.string.error_photo_pick, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.imageView_tutorial:

                Intent tutorialIntent = new Intent(getActivity(), TutorialActivity.class);
                startActivity(tutorialIntent);

                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as a cancel, leaves the user on this screen.
        if(requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK){

            ((MainActivity)getActivity()).switchFragment(FeelingsFragment.newInstance(originalPhotoPath), "home_fragment");

        } else if(requestCode == REQUEST_BROWSE_PHOTO && resultCode == Activity.RESULT_OK){

            // Gallery results return a content Uri, not a file, so the file path is read from the
            // MediaStore DATA column of the first row. A provider may answer no cursor, no row or
            // no path, as cloud-backed items do; then the user stays here with a toast.
            if(data != null && data.getData() != null){
                String selectedImagePath = null;
                Uri selectedImage = data.getData();

                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if(cursor != null){
                    try {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if(cursor.moveToFirst() && columnIndex >= 0){
                            selectedImagePath = cursor.getString(columnIndex);
                        }
                    } finally {
                        cursor.close();
                    }
                }

                if(selectedImagePath != null){
                    ((MainActivity)getActivity()).switchFragment(FeelingsFragment.newInstance(selectedImagePath), "home_fragment");
                } else{
                    Toast.makeText(getActivity(), R.string.error_photo_load, Toast.LENGTH_SHORT).show();
                }
            }

        }
    }
}
