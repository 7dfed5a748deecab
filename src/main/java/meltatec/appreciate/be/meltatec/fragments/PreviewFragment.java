/*
 * Shows the card built from the original photo, the words and the tags, and then passes its files
 * on. onCreateView starts a ResultBitmapAsyncTask with the fragment arguments unless a bitmap and
 * its saved path are already held. The task reports back through onResultBitmapCreated, which
 * fills the image view and both path fields. The next button reads those fields, so it moves on to
 * MailFragment only after that callback has delivered a saved path; the previous button goes back
 * through the activity.
 */
package meltatec.appreciate.be.meltatec.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import meltatec.appreciate.be.meltatec.R;
import meltatec.appreciate.be.meltatec.activities.MainActivity;
import meltatec.appreciate.be.meltatec.application.MeltaTecApplication;
import meltatec.appreciate.be.meltatec.asynctasks.ResultBitmapAsyncTask;

public class PreviewFragment extends Fragment implements View.OnClickListener, ResultBitmapAsyncTask.ResultBitmapAsyncTaskListener {

    /**
     * Reassigned on each onCreateView, so the task callback draws into the most recently inflated
     * view.
     */
    private ImageView imageViewPreview;
    /**
     * These three fields belong to the fragment instance, not its view, so they outlive a view
     * that is destroyed and rebuilt on the same instance.
     */
    private Bitmap previewBitmap;
    private String previewBitmapPath;
    private String squareBitmapPath;

    /**
     * Arguments go in under fixed keys that onCreateView and onClick read back; note that the task
     * constructor takes words before tags, the reverse of this order.
     */
    public static PreviewFragment newInstance(String originalPath, String tags, String words){
        PreviewFragment previewFragment = new PreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("original_photo_path", originalPath);
        bundle.putString("tags", tags);
        bundle.putString("words", words);
        previewFragment.setArguments(bundle);
        return previewFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Tracker tracker = ((MeltaTecApplication)getActivity().getApplication()).getTracker();
        tracker.setScreenName("preview");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview, container, false);

        imageViewPreview = (ImageView) view.findViewById(R.id.imageView_preview);
        ImageView imageViewPrevious = (ImageView) view.findViewById(R.id.imageView_previous);
        ImageView imageViewNext = (ImageView) view.findViewById(R.id.imageView_next);

        imageViewPrevious.setOnClickListener(this);
        imageViewNext.setOnClickListener(this);

        // Both the bitmap and its path must be present to skip the task; when the view is rebuilt
        // after the result arrived, the held bitmap is shown instead of being computed again.
        if(previewBitmap == null || TextUtils.isEmpty(previewBitmapPath)){

            ResultBitmapAsyncTask task = new ResultBitmapAsyncTask(
                    view.getContext(),
                    getArguments().getString("original_photo_path"),
                    getArguments().getString("words"),
                    getArguments().getString("tags")
            );
            task.setListener(this);
            task.execute();

        } else{

            imageViewPreview.setImageBitmap(previewBitmap);

        }

        return view;
    }

    @Override
    public void onResultBitmapCreated(Bitmap resultBitmap, String resultBitmapPath, String squareBitmapPath) {

        this.previewBitmap = resultBitmap;
        imageViewPreview.setImageBitmap(previewBitmap);

        this.previewBitmapPath = resultBitmapPath;
        this.squareBitmapPath = squareBitmapPath;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.imageView_previous:

                getActivity().onBackPressed();

                break;

            case R.id.imageView_next:

                // Next is refused with a toast until the task has delivered its result, and when
                // the card could not be saved.
                if(!TextUtils.isEmpty(previewBitmapPath)){
                    String words = getArguments().getString("words");
                    String tags = getArguments().getString("tags");

                    ((MainActivity) getActivity()).switchFragment(MailFragment.newInstance(squareBitmapPath, previewBitmapPath, words, tags), null);
                } else{
                    // A non-null bitmap with an empty path means the task finished without a saved
                    // file, so the file error is shown; a null bitmap means the result has not
                    // arrived yet.
                    Toast.makeText(v.getContext(), previewBitmap != null ? R.string.error_create_file : R.string.error_loading_not_complete, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }
}
