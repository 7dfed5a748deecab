/*
 * Shows the chosen photo with its tags and lets the user type a message, then hands the photo
 * path, tags and text to the preview screen. newInstance stores the path and tags as fragment
 * arguments, and onCreateView reads them back. onCreateView starts a background resize unless a
 * bitmap is already cached in resizedPhoto; onResizedBitmapLoaded fills that cache and shows the
 * image. The previous and next images both hide the keyboard first, then either go back or switch
 * to PreviewFragment.
 */
package meltatec.appreciate.be.meltatec.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import meltatec.appreciate.be.meltatec.R;
import meltatec.appreciate.be.meltatec.activities.MainActivity;
import meltatec.appreciate.be.meltatec.application.MeltaTecApplication;
import meltatec.appreciate.be.meltatec.asynctasks.ResizedBitmapAsyncTask;
import meltatec.appreciate.be.meltatec.utils.PhotoUtils;
import meltatec.appreciate.be.meltatec.views.TypefaceEditText;
import meltatec.appreciate.be.meltatec.views.TypefaceTextView;

public class WordsFragment extends Fragment implements View.OnClickListener, ResizedBitmapAsyncTask.ResizedBitmapAsyncTaskListener {

    /**
     * Cached result of the background resize, and null until onResizedBitmapLoaded runs; because
     * it outlives the view, a recreated view reuses it instead of resizing again.
     */
    private Bitmap resizedPhoto;

    private ImageView imageViewPhoto;
    /**
     * Read only when next is tapped, so the message is whatever the field holds at that moment.
     */
    private TypefaceEditText editTextWords;

    public WordsFragment() {
    }

    /**
     * The values go into the arguments Bundle rather than fields, so they are still there when the
     * system recreates the fragment through the empty constructor.
     */
    public static WordsFragment newInstance(String photoPath, String tags) {

        WordsFragment fragment = new WordsFragment();
        Bundle args = new Bundle();
        args.putString(PhotoUtils.KEY_ORIGINAL_PHOTO_PATH, photoPath);
        args.putString(PhotoUtils.KEY_TAGS, tags);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Report the screen view to analytics
        MeltaTecApplication application = (MeltaTecApplication) getActivity().getApplication();
        Tracker tracker = application.getTracker();
        // The screen name is set on the shared tracker before the hit is built, so this view is
        // reported as "addmessage".
        tracker.setScreenName("addmessage");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_words, container, false);
        editTextWords = (TypefaceEditText) layout.findViewById(R.id.editText_words);
        imageViewPhoto = (ImageView) layout.findViewById(R.id.imageView_photo);
        TypefaceTextView textViewHashTags = (TypefaceTextView) layout.findViewById(R.id.textView_hashTags);
        ImageView imageViewPrevious = (ImageView) layout.findViewById(R.id.imageView_previous);
        ImageView imageViewNext = (ImageView) layout.findViewById(R.id.imageView_next);

        textViewHashTags.setText(getArguments().getString(PhotoUtils.KEY_TAGS));
        imageViewPrevious.setOnClickListener(this);
        imageViewNext.setOnClickListener(this);

        // Generate the resized photo
        if (resizedPhoto == null) {
            String originalPhotoPath = getArguments().getString(PhotoUtils.KEY_ORIGINAL_PHOTO_PATH);
            // getDimension returns pixels as a float, and the cast truncates it, so 200.7 becomes
            // a width of 200.
            int requiredWidth = (int) getResources().getDimension(R.dimen.words_photo_size);
            // The resize runs off the main thread, and its bitmap comes back through
            // onResizedBitmapLoaded.
            ResizedBitmapAsyncTask task = new ResizedBitmapAsyncTask(originalPhotoPath, requiredWidth);
            task.setListener(this);
            task.execute();
        } else {
            imageViewPhoto.setImageBitmap(resizedPhoto);
        }

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            // The keyboard stays hidden when the screen appears, and the window resizes rather
            // than pans once the keyboard is opened.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onResizedBitmapLoaded(Bitmap bitmap) {

        resizedPhoto = bitmap;
        // imageViewPhoto is the view from the latest onCreateView call, so a result that arrives
        // late still goes to the current layout.
        imageViewPhoto.setImageBitmap(resizedPhoto);
    }

    @Override
    public void onClick(View v) {

        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed before any navigation so it does not stay open over the next
        // screen.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.imageView_previous:
                getActivity().onBackPressed();
                break;
            case R.id.imageView_next:
            {
                // The tags and path are the same argument values given to newInstance, and the
                // cast below requires the host activity to be a MainActivity.
                String hashTags = getArguments().getString(PhotoUtils.KEY_TAGS);
                String words = editTextWords.getText().toString();
                String photoPath = getArguments().getString(PhotoUtils.KEY_ORIGINAL_PHOTO_PATH);
                ((MainActivity)getActivity()).switchFragment(PreviewFragment.newInstance(photoPath, hashTags, words), null);
                break;
            }
        }
    }
}
