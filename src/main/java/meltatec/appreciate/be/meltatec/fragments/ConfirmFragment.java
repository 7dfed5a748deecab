/*
 * Shows the last confirmation step before a photo is posted, then sends it. The photo paths, email
 * addresses, words and tags arrive as fragment arguments from newInstance. Tapping send reads the
 * result photo into memory and Base64-encodes it. It also copies the photo to a public image file
 * and starts a PostAsyncTask. That task reports back through onPostResult, which opens
 * ShareFragment on success. A progress dialog is kept in a field between sendToServer and
 * onPostResult, so it can be dismissed when the reply comes.
 */
package meltatec.appreciate.be.meltatec.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import meltatec.appreciate.be.meltatec.R;
import meltatec.appreciate.be.meltatec.activities.MainActivity;
import meltatec.appreciate.be.meltatec.application.MeltaTecApplication;
import meltatec.appreciate.be.meltatec.asynctasks.PostAsyncTask;
import meltatec.appreciate.be.meltatec.utils.CustomTypefaceSpan;
import meltatec.appreciate.be.meltatec.utils.PhotoUtils;
import meltatec.appreciate.be.meltatec.views.TypefaceTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ConfirmFragment extends Fragment implements View.OnClickListener, PostAsyncTask.PostAsyncTaskListener {

    /**
     * Bundle key for the address list, used both when storing it in newInstance and when reading
     * it in sendToServer.
     */
    private static final String KEY_MAILS = "email_addresses";
    private ProgressDialog progressDialog;
    /**
     * Absolute path of the public copy of the result photo; stays null until a copy succeeds.
     */
    private String publicFile;

    /**
     * Packs every value into the arguments Bundle, so the fragment can rebuild its state from
     * getArguments() alone. The address list must be an ArrayList for putStringArrayList.
     */
    public static ConfirmFragment newInstance(String squarePhotoPath, String resultPhotoPath, ArrayList<String> mails, String words, String tags) {
        ConfirmFragment fragment = new ConfirmFragment();

        Bundle args = new Bundle();
        args.putString("square_photo_path", squarePhotoPath);
        args.putString("result_photo_path", resultPhotoPath);
        args.putStringArrayList(KEY_MAILS, mails);
        args.putString("words", words);
        args.putString("tags", tags);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Records a screen view named "confirmation" each time the host activity is created for
        // this fragment.
        Tracker mTracker = ((MeltaTecApplication) getActivity().getApplication()).getTracker();
        mTracker.setScreenName("confirmation");
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm, container, false);

        TextView textViewConfirm = (TextView) view.findViewById(R.id.textView_confirm);

        ImageView imageViewPrevious = (ImageView) view.findViewById(R.id.imageView_previous);
        ImageView imageViewNext = (ImageView) view.findViewById(R.id.imageView_next);
        TypefaceTextView buttonSend = (TypefaceTextView) view.findViewById(R.id.button_send);
        TypefaceTextView buttonBack = (TypefaceTextView) view.findViewById(R.id.button_back);
        TypefaceTextView buttonDelete = (TypefaceTextView) view.findViewById(R.id.button_delete);

        // The confirmation sentence is styled in three runs built by createConfirmText.
        textViewConfirm.setText(createConfirmText(view.getContext()));

        imageViewPrevious.setOnClickListener(this);
        imageViewNext.setOnClickListener(this);
        buttonSend.setOnClickListener(this);
        buttonBack.setOnClickListener(this);
        buttonDelete.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // The next arrow and the send button both post; the back button and the previous arrow
        // both go back. Delete returns to the home screen instead of stepping back.
        switch (view.getId()) {
            case R.id.imageView_next:
            case R.id.button_send:
                sendToServer();
                break;
            case R.id.button_back:
            case R.id.imageView_previous:
                Tracker mTracker = ((MeltaTecApplication) getActivity().getApplication()).getTracker();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Finish")
                        .setAction("Change Happy Memory")
                        .setLabel("Change Happy Memory")
                        .build());
                getActivity().onBackPressed();
                break;
            case R.id.button_delete:
                Tracker deleteTracker = ((MeltaTecApplication) getActivity().getApplication()).getTracker();
                deleteTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Finish")
                        .setAction("Deleted Happy Memory")
                        .setLabel("Deleted Happy Memory")
                        .build());
                ((MainActivity)getActivity()).goBackToHome();
                break;
        }
    }

    /**
     * Joins three string resources and styles each range separately. For example, if part1 has 5
     * characters and part2 has 4, then [0,5) and [9,end) get the text color and Lato, and [5,9)
     * gets the theme color and Pacifico.
     */
    private SpannableString createConfirmText(Context context) {
        String part1 = getString(R.string.confirm_1);
        String part2 = getString(R.string.confirm_2);
        String part3 = getString(R.string.confirm_3);

        int textColor = getResources().getColor(R.color.theme_text);
        int themeColor = getResources().getColor(R.color.theme);

        String fullText = part1 + part2 + part3;

        SpannableString spannableString = new SpannableString(fullText);

        spannableString.setSpan(new ForegroundColorSpan(textColor), 0, part1.length(), 0);
        spannableString.setSpan(new CustomTypefaceSpan(context, "Lato-Regular.ttf"), 0, part1.length(), 0);
        spannableString.setSpan(new ForegroundColorSpan(themeColor), part1.length(), part1.length() + part2.length(), 0);
        spannableString.setSpan(new CustomTypefaceSpan(context, "Pacifico.ttf"), part1.length(), part1.length() + part2.length(), 0);
        spannableString.setSpan(new ForegroundColorSpan(textColor), part1.length() + part2.length(), spannableString.length(), 0);
        spannableString.setSpan(new CustomTypefaceSpan(context, "Lato-Regular.ttf"), part1.length() + part2.length(), spannableString.length(), 0);

        return spannableString;
    }

    private void sendToServer() {

        // Shown before any work starts. It is dismissed either in the IOException handler or in
        // onPostResult.
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.confirm_progress));

        List<String> mails = getArguments().getStringArrayList(KEY_MAILS);
        String resultFilePath = getArguments().getString("result_photo_path");
        String words = getArguments().getString("words");
        String hashTags = getArguments().getString("tags");

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(resultFilePath);
            // Reads the whole file in 8192-byte chunks into memory, because the encoder needs the
            // full byte array at once.
            byte[] buffer = new byte[8192];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }

            byte[] bytes = output.toByteArray();
            // DEFAULT breaks the output into lines.
            String encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);

            // The public copy only decides which path ShareFragment later receives. The post goes
            // ahead whether or not the copy succeeds.
            File privateFile = new File(resultFilePath);
            File publicFile = PhotoUtils.createPublicImageFile();
            boolean success = PhotoUtils.copy(privateFile, publicFile);

            if (success) {
                // Asks the media scanner to index the new public file, so it shows up in the
                // device's media library.
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + publicFile.getAbsolutePath())));
                // Set only on a successful copy, as a plain path like the private one, because
                // ShareFragment adds "file://" itself. Otherwise onPostResult falls back to the
                // private path.
                this.publicFile = publicFile.getAbsolutePath();
            }

            // The text sent is the words and the tags joined by one space. The task's reply comes
            // back through onPostResult because this fragment is set as its listener.
            PostAsyncTask postAsyncTask = new PostAsyncTask(words + " " + hashTags, encodedImage, mails);
            postAsyncTask.setListener(this);
            postAsyncTask.execute();
        } catch (IOException ioe) {
            // Any IOException, from reading or from creating or copying files, takes down the
            // dialog and shows an error. In that case no post is sent.
            if(progressDialog != null)
                progressDialog.dismiss();
            Toast.makeText(getActivity(), R.string.error_post, Toast.LENGTH_SHORT).show();
        } finally {
            PhotoUtils.closeStream(inputStream);
        }


    }

    @Override
    public void onPostResult(String response) {
        // Dismissed first and unconditionally, so the dialog never stays up even when the activity
        // has gone.
        if(progressDialog != null)
            progressDialog.dismiss();
        // The UI is only touched while the fragment still has a live, non-finishing activity.
        if(getActivity() != null && !getActivity().isFinishing()) {
            // A reply counts as success only if it is non-null and contains the substring
            // "success" anywhere.
            if(response != null && response.contains("success")) {
                Tracker mTracker = ((MeltaTecApplication) getActivity().getApplication()).getTracker();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Finish")
                        .setAction("Sent to server")
                        .setLabel("Sent Happy Memory")
                        .build());
                // The public copy is preferred when one was made; otherwise the private result
                // path from the arguments is passed on.
                String resultFilePath = this.publicFile != null ? this.publicFile : getArguments().getString("result_photo_path");
                String squareFilePath = getArguments().getString("square_photo_path");
                ((MainActivity) getActivity()).switchFragment(ShareFragment.newInstance(squareFilePath, resultFilePath), null);
            } else {
                Tracker mTracker = ((MeltaTecApplication) getActivity().getApplication()).getTracker();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Finish")
                        .setAction("Not sent to server")
                        .setLabel("Not sent Happy Memory")
                        .build());
                // Failure keeps the user on this screen, so they can tap send again.
                Toast.makeText(getActivity(), R.string.error_post, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
