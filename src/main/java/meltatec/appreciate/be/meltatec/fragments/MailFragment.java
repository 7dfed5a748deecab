/*
 * Collects the user's own email address and any number of further recipient addresses, then moves
 * on to ConfirmFragment. Row 0 of editTexts is the layout's own-address field. Rows from 1 up are
 * built in code by addEditTextToLayout, each with a contacts button. That button opens
 * ContactsActivity and passes back the chosen address for the row it belongs to. validateMails
 * checks the fields and saves their text in editTextContents, so the rows can be rebuilt if the
 * view is recreated, for example after going back from ConfirmFragment.
 */
package meltatec.appreciate.be.meltatec.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import meltatec.appreciate.be.meltatec.R;
import meltatec.appreciate.be.meltatec.activities.ContactsActivity;
import meltatec.appreciate.be.meltatec.activities.HintsActivity;
import meltatec.appreciate.be.meltatec.activities.MainActivity;
import meltatec.appreciate.be.meltatec.application.MeltaTecApplication;
import meltatec.appreciate.be.meltatec.utils.ContactHelper;
import meltatec.appreciate.be.meltatec.utils.PreferencesHelper;
import meltatec.appreciate.be.meltatec.views.TypefaceEditText;

import java.util.ArrayList;
import java.util.List;

public class MailFragment extends Fragment implements View.OnClickListener {

    private ImageView imageViewAdd;
    private TypefaceEditText editTextMail;
    private LinearLayout layoutMail;
    private ScrollView scrollView;
    /**
     * Index 0 is the own-address field; each later index is the row added at that position. Row
     * buttons and onActivityResult rely on this order.
     */
    private List<TypefaceEditText> editTexts;
    /**
     * Text of every field from the last validation attempt, in editTexts order. It stays null
     * until the user first taps next.
     */
    private List<String> editTextContents;

    private static final int REQUEST_CONTACTS = 1;

    public static MailFragment newInstance(String squarePhotoPath, String resultPhotoPath, String words, String hashTags) {

        MailFragment fragment = new MailFragment();

        Bundle args = new Bundle();
        args.putString("square_photo_path", squarePhotoPath);
        args.putString("result_photo_path", resultPhotoPath);
        args.putString("words", words);
        args.putString("tags", hashTags);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Tracker mTracker = ((MeltaTecApplication) getActivity().getApplication()).getTracker();
        mTracker.setScreenName("addemail");
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail, container, false);

        editTextMail = (TypefaceEditText) view.findViewById(R.id.editText_email);
        layoutMail = (LinearLayout) view.findViewById(R.id.layout_mail);
        imageViewAdd = (ImageView) view.findViewById(R.id.imageView_add);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView_email);

        ImageView imageViewPrevious = (ImageView) view.findViewById(R.id.imageView_previous);
        ImageView imageViewNext = (ImageView) view.findViewById(R.id.imageView_next);
        ImageView imageViewHints = (ImageView) view.findViewById(R.id.imageView_hints);

        imageViewAdd.setOnClickListener(this);
        imageViewPrevious.setOnClickListener(this);
        imageViewNext.setOnClickListener(this);
        imageViewHints.setOnClickListener(this);

        // Rebuilt from scratch for every new view, so indices match the rows being added below.
        editTexts = new ArrayList<>();
        editTexts.add(editTextMail);

        // Restores one row per saved entry past index 0, refilling each with its saved text.
        // Without saved content, the screen starts with two empty rows, at indices 1 and 2.
        if(editTextContents != null && editTextContents.size() > 1) {
            for(int i = 1; i < editTextContents.size(); i++) {
                addEditTextToLayout(view.getContext(), i);
                editTexts.get(i).setText(editTextContents.get(i));
            }
        } else {
            addEditTextToLayout(view.getContext(), 1);
            addEditTextToLayout(view.getContext(), 2);
        }

        // The own-address field is filled from preferences, not from editTextContents. It is only
        // set when a saved address exists.
        String apps_mail = PreferencesHelper.getOwnEmailAddress(view.getContext());
        if(!TextUtils.isEmpty(apps_mail)) {
            editTextMail.setText(apps_mail);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() != null) {
            // Keeps the soft keyboard hidden when the screen resumes, and pans the window rather
            // than resizing it when the keyboard opens.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * The index must equal the position the new field takes in editTexts. Callers pass
     * editTexts.size(), or i in the restore loop, which both hold. Otherwise a picked contact
     * would land in the wrong field.
     */
    private void addEditTextToLayout(Context context, final int index) {

        int editTextHeight = (int) getResources().getDimension(R.dimen.mail_edit_height);
        int imageDimensions = (int) getResources().getDimension(R.dimen.mail_search_image_size);

        TypefaceEditText editTextOthers = new TypefaceEditText(context);
        editTextOthers.setGravity(Gravity.CENTER);
        editTextOthers.setBackgroundColor(getResources().getColor(R.color.theme_light));
        editTextOthers.setTextColor(getResources().getColor(R.color.theme_text));
        editTextOthers.setHintTextColor(getResources().getColor(R.color.theme_text));
        editTextOthers.setHint(R.string.mail_hint_other);
        editTextOthers.setMaxLines(1);
        editTextOthers.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editTextOthers.setTypeface(context, TypefaceEditText.LATO);
        editTextOthers.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lato_text_edit));
        LinearLayout.LayoutParams paramsEdit = new LinearLayout.LayoutParams(0, editTextHeight);
        paramsEdit.weight = 1;
        // The left margin matches the icon width on the right, so the centered text sits in the
        // middle of the row.
        paramsEdit.leftMargin = imageDimensions;
        editTexts.add(editTextOthers);

        ImageView imageViewSearch = new ImageView(context);
        imageViewSearch.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageViewSearch.setImageResource(R.drawable.address);
        imageViewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MailFragment.this.getActivity(), ContactsActivity.class);
                // The row index travels with the request, so onActivityResult can tell which field
                // to fill.
                intent.putExtra("edit_index", index);
                MailFragment.this.startActivityForResult(intent, REQUEST_CONTACTS);
            }
        });
        LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(imageDimensions, imageDimensions);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, editTextHeight);
        linearLayout.addView(editTextOthers, paramsEdit);
        linearLayout.addView(imageViewSearch, paramsImage);

        View viewLine = new View(context);
        viewLine.setBackgroundColor(getResources().getColor(R.color.theme_text));
        int viewHeight = (int)getResources().getDimension(R.dimen.mail_line_height);
        LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewHeight);

        // Each row is followed by a thin divider line of the text color.
        layoutMail.addView(linearLayout, paramsLinear);
        layoutMail.addView(viewLine, paramsLine);

    }

    @Override
    public void onClick(View view) {

        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        switch (view.getId()) {
            case R.id.imageView_add:
                // The new row's index is the current field count. For example, with fields 0–2
                // present, the new row becomes index 3.
                int index = editTexts.size();
                addEditTextToLayout(view.getContext(), index);
                // Turns the add icon 90 degrees about its center over 250 ms as feedback.
                RotateAnimation rotate = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                rotate.setDuration(250);
                imageViewAdd.startAnimation(rotate);
                // Posted so the scroll runs after the new row has been laid out; scrolling at once
                // would stop short of it.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                break;
            case R.id.imageView_previous:
                // Hides the keyboard before leaving the screen.
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                getActivity().onBackPressed();
                break;
            case R.id.imageView_next:
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                validateMails(view.getContext());
                break;
            case R.id.imageView_hints:
                Intent intent = new Intent(view.getContext(), HintsActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CONTACTS && resultCode == Activity.RESULT_OK && data != null) {
            String mail = data.getStringExtra("email_address");
            // Reads the row index back from the result; if the extra is absent, it falls back to
            // row 1.
            int index = data.getIntExtra("edit_index", 1);
            editTexts.get(index).setText(mail);
        }
    }

    /**
     * The own-address field must be non-empty. Then each field is read in order, and its text is
     * saved even if it is empty or invalid. Empty fields are skipped. The first field that fails
     * isEmailValid shows an error, takes focus and stops the loop. Only when every non-empty field
     * is valid are the addresses saved and ConfirmFragment opened.
     */
    private void validateMails(Context context) {
        String ownMail = editTextMail.getText().toString();

        if (TextUtils.isEmpty(ownMail)) {
            Toast.makeText(getActivity(), R.string.error_own_email, Toast.LENGTH_SHORT).show();
            editTextMail.requestFocus();
        } else {
            boolean success = true;
            ArrayList<String> mails = new ArrayList<>();
            editTextContents = new ArrayList<>();
            for(TypefaceEditText editText : editTexts) {
                String mail = editText.getText().toString();
                editTextContents.add(mail);

                if(TextUtils.isEmpty(mail)) continue;

                if (!ContactHelper.isEmailValid(mail)) {
                    Toast.makeText(getActivity(), R.string.error_email_invalid, Toast.LENGTH_SHORT).show();
                    editText.requestFocus();
                    success = false;
                    break;
                } else {
                    // The own address at index 0 is validated and added here too, so the list
                    // passed on starts with it.
                    mails.add(mail);
                }
            }

            if(success) {
                // The own address is saved separately as well, so the next visit pre-fills row 0.
                ContactHelper.saveExtraContacts(context, mails);
                PreferencesHelper.saveOwnEmailAddress(context, ownMail);

                String squareFilePath = getArguments().getString("square_photo_path");
                String resultFilePath = getArguments().getString("result_photo_path");
                String words = getArguments().getString("words");
                String hashTags = getArguments().getString("tags");
                ((MainActivity) getActivity()).switchFragment(ConfirmFragment.newInstance(squareFilePath, resultFilePath, mails, words, hashTags), null);
            }
        }
    }

}
