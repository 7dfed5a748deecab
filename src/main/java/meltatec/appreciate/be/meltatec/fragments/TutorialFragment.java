/*
 * One tutorial page with an optional image, an optional text and an exit button whose presence is
 * fixed by the arguments. newInstance stores the two resource ids and the flag, and onCreateView
 * applies them. Once the image view is laid out, a matrix scales the image to the view width and
 * pins it to the bottom right corner. The exit button starts hidden; startFadeAnimation shows and
 * animates it and stopAnimation hides it again, and both do nothing before onCreateView has run.
 */
package meltatec.appreciate.be.meltatec.fragments;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import meltatec.appreciate.be.meltatec.R;
import meltatec.appreciate.be.meltatec.views.TypefaceTextView;

public class TutorialFragment extends Fragment implements View.OnClickListener {

    private static final String KEY_STRING_RESOURCE = "string_resource";
    private static final String KEY_IMAGE_RESOURCE = "image_resource";
    private static final String KEY_EXIT_BUTTON = "show_exit_button";

    private ImageView imageViewExit;
    /**
     * Loaded again on each onCreateView and replayed each time startFadeAnimation runs.
     */
    private Animation scaleAnimation;

    public static TutorialFragment newInstance(int stringResource, int imageResource, boolean showExitButton){

        TutorialFragment tutorialFragment = new TutorialFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STRING_RESOURCE, stringResource);
        bundle.putInt(KEY_IMAGE_RESOURCE, imageResource);
        bundle.putBoolean(KEY_EXIT_BUTTON, showExitButton);
        tutorialFragment.setArguments(bundle);

        return tutorialFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);

        final ImageView imageViewTutorial = (ImageView) view.findViewById(R.id.imageView_tutorial);
        TypefaceTextView textViewTutorial = (TypefaceTextView) view.findViewById(R.id.textView_tutorial);

        imageViewExit = (ImageView) view.findViewById(R.id.imageView_exit);
        scaleAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.exit_button);

        // A missing key reads as 0, which is never a valid resource id, so 0 means this page has
        // no image or no text.
        int imageResource = getArguments().getInt(KEY_IMAGE_RESOURCE, 0);
        int stringResource = getArguments().getInt(KEY_STRING_RESOURCE, 0);
        boolean showExit = getArguments().getBoolean(KEY_EXIT_BUTTON, false);

        // INVISIBLE keeps the button's space and its click listener ready for startFadeAnimation;
        // GONE removes it from the layout on pages without an exit.
        if(showExit){
            imageViewExit.setVisibility(View.INVISIBLE);
            imageViewExit.setOnClickListener(this);
        } else{
            imageViewExit.setVisibility(View.GONE);
        }

        if(imageResource != 0){

            imageViewTutorial.setImageResource(imageResource);

            // Read the image size without decoding the bitmap itself

            final BitmapFactory.Options dimensions = new BitmapFactory.Options();
            dimensions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), imageResource, dimensions);

            final int imageHeight = dimensions.outHeight;
            final int imageWidth = dimensions.outWidth;

            // The view's width and height are 0 until layout, so the matrix is computed in the
            // first global layout pass; the listener removes itself so it runs once, using the
            // older removal call below API 16.
            imageViewTutorial.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                imageViewTutorial.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            } else {
                                imageViewTutorial.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }

                            int viewWidth = imageViewTutorial.getWidth();
                            int viewHeight = imageViewTutorial.getHeight();

                            // We first scale it up to match the width
                            // The factor is the same for both axes, this way it doesn't get distorted

                            float factor = viewWidth * 1.0f / imageWidth;

                            Matrix matrix = new Matrix();

                            // Scaling about the image centre grows it equally on every side.
                            // Example: a 400x300 image in an 800x1000 view gives factor 2, so the
                            // image then spans x from -200 to 600 and y from -150 to 450.
                            matrix.postScale(factor, factor, imageWidth / 2, imageHeight / 2);

                            // Then move the image so it is aligned to the bottom right of the view

                            float yExtra = (imageHeight * factor - imageHeight) / 2.0f;
                            // Continuing the example, yExtra is 150 and yTransTot is 450, the
                            // scaled bottom edge, so yTrans is 550 and the bottom lands at 1000;
                            // the x steps give 600 and a shift of 200, putting the right edge at
                            // 800.
                            int yTransTot = (int) (imageHeight + yExtra);
                            int yTrans = viewHeight - yTransTot;

                            float xExtra = (imageWidth * factor - imageWidth) / 2.0f;
                            int xTransTot = (int) (imageWidth + xExtra);
                            int xTrans = viewWidth - xTransTot;

                            // postTranslate applies after the scale, so the shift is in view
                            // pixels and the scale factor is not applied to it.
                            matrix.postTranslate(xTrans, yTrans);

                            imageViewTutorial.setImageMatrix(matrix);
                        }
                    });
        }

        if(stringResource != 0){
            textViewTutorial.setText(stringResource);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageView_exit:

                getActivity().onBackPressed();

                break;
            default:
                break;
        }
    }

    /**
     * Makes the exit button visible and plays the exit_button animation on it; if the view was
     * never created the field is null and nothing happens.
     */
    public void startFadeAnimation(){
        if(imageViewExit != null){
            imageViewExit.setVisibility(View.VISIBLE);
            imageViewExit.startAnimation(scaleAnimation);
        }
    }

    /**
     * clearAnimation stops any running animation, then INVISIBLE puts the button back in its
     * starting state without removing it from the layout.
     */
    public void stopAnimation(){
        if(imageViewExit != null){
            imageViewExit.clearAnimation();
            imageViewExit.setVisibility(View.INVISIBLE);
        }
    }
}
