/*
 * Lets the user pick up to three feelings from a grid of twelve and turns them into tag text for
 * the next step. The list of Feeling objects lives in a field, so selections survive when the view
 * is rebuilt, for example after returning from WordsFragment. Taps in the grid flip a feeling's
 * selection through onItemClick and refresh the FeelingsAdapter. The next arrow builds a tag
 * string from the selected feelings plus a fixed hashtag and passes it, with the original photo
 * path, to WordsFragment.
 */
package meltatec.appreciate.be.meltatec.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import meltatec.appreciate.be.meltatec.R;
import meltatec.appreciate.be.meltatec.activities.MainActivity;
import meltatec.appreciate.be.meltatec.adapters.FeelingsAdapter;
import meltatec.appreciate.be.meltatec.application.MeltaTecApplication;
import meltatec.appreciate.be.meltatec.model.Feeling;

import java.util.ArrayList;
import java.util.List;

public class FeelingsFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Kept across view recreation; the adapter is rebuilt around this same list each time.
     */
    private List<Feeling> feelings;
    private FeelingsAdapter adapter;

    public static FeelingsFragment newInstance(String photoPath) {

        FeelingsFragment fragment = new FeelingsFragment();

        Bundle args = new Bundle();
        args.putString("original_photo_path", photoPath);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Tracker mTracker = ((MeltaTecApplication) getActivity().getApplication()).getTracker();
        mTracker.setScreenName("feelings");
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feelings, container, false);

        GridView gridViewFeelings = (GridView) view.findViewById(R.id.gridView_feelings);
        ImageView imageViewPrevious = (ImageView) view.findViewById(R.id.imageView_previous);
        ImageView imageViewNext = (ImageView) view.findViewById(R.id.imageView_next);

        // Built only once per fragment instance, so earlier selections are not reset when the view
        // is recreated.
        if(feelings == null) {
            feelings = new ArrayList<>();
            feelings.add(new Feeling(R.string.feeling_happy, R.drawable.happy, R.drawable.happy_selected, false));
            feelings.add(new Feeling(R.string.feeling_sexy, R.drawable.sexy, R.drawable.sexy_selected, false));
            feelings.add(new Feeling(R.string.feeling_awesome, R.drawable.awesome, R.drawable.awesome_selected, false));
            feelings.add(new Feeling(R.string.feeling_blessed, R.drawable.blessed, R.drawable.blessed_selected, false));
            feelings.add(new Feeling(R.string.feeling_in_love, R.drawable.inlove, R.drawable.inlove_selected, false));
            feelings.add(new Feeling(R.string.feeling_surprised, R.drawable.surprised, R.drawable.surprised_selected, false));
            feelings.add(new Feeling(R.string.feeling_ultra_happy, R.drawable.ultrahappy, R.drawable.ultrahappy_selected, false));
            feelings.add(new Feeling(R.string.feeling_grateful, R.drawable.grateful, R.drawable.grateful_selected, false));
            feelings.add(new Feeling(R.string.feeling_relaxed, R.drawable.relaxed, R.drawable.relaxed_selected, false));
            feelings.add(new Feeling(R.string.feeling_relieved, R.drawable.relieved, R.drawable.relieved_selected, false));
            feelings.add(new Feeling(R.string.feeling_cool, R.drawable.cool, R.drawable.cool_selected, false));
            feelings.add(new Feeling(R.string.feeling_sad, R.drawable.sad, R.drawable.sad_selected, false));
        }

        // A new adapter per view, sharing the one feelings list, so notifyDataSetChanged in
        // onItemClick reflects the changed flags.
        adapter = new FeelingsAdapter(view.getContext(), feelings);

        gridViewFeelings.setAdapter(adapter);
        gridViewFeelings.setOnItemClickListener(this);
        imageViewPrevious.setOnClickListener(this);
        imageViewNext.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageView_previous:
                getActivity().onBackPressed();
                break;
            case R.id.imageView_next:
                // Each selected feeling's tag is followed by a space, then the fixed hashtag is
                // appended. With two selected, the result is "tagA tagB " plus the hashtag; with
                // none, it is just the hashtag.
                String tagsString = "";
                for (Feeling feeling : feelings) {
                    if(feeling.isSelected()) {
                        tagsString += feeling.getTag(view.getContext()) + " ";
                    }
                }
                tagsString += getString(R.string.words_hashTag);


                String originalPhotoPath = getArguments().getString("original_photo_path");
                ((MainActivity) getActivity()).switchFragment(WordsFragment.newInstance(originalPhotoPath, tagsString), null);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {

        // Counts the current selections before deciding whether this tap may add another.
        int selected = 0;
        for (Feeling feeling : feelings) {
            if (feeling.isSelected()) {
                selected++;
            }
        }

        boolean selectedFeeling = feelings.get(index).isSelected();

        // The limit is three. With three already selected, tapping an unselected feeling shows an
        // error and changes nothing. Tapping a selected one still deselects it, dropping the count
        // to two.
        if(!selectedFeeling && selected >= 3) {
            Toast.makeText(view.getContext(), R.string.error_max_selected_feelings, Toast.LENGTH_SHORT).show();
            return;
        }

        feelings.get(index).setSelected(!selectedFeeling);
        adapter.notifyDataSetChanged();
    }

}
