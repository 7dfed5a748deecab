/*
 * Offers the finished card for sharing and a way back home. The arguments carry the square and
 * result file paths. A click on a provider row first sends an analytics share event, then
 * startShareIntent builds an ACTION_SEND with the result image and aims it straight at a matching
 * installed activity, or else at a system chooser. The home button returns through
 * MainActivity.goBackToHome.
 */
package meltatec.appreciate.be.meltatec.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import meltatec.appreciate.be.meltatec.R;
import meltatec.appreciate.be.meltatec.activities.MainActivity;
import meltatec.appreciate.be.meltatec.application.MeltaTecApplication;

import java.util.List;

public class ShareFragment extends Fragment implements View.OnClickListener {

    /**
     * These strings are matched as substrings of each share target's activity class name, not of
     * its package name.
     */
    private static final String PROVIDER_FACEBOOK = "com.facebook.katana";
    private static final String PROVIDER_TWITTER = "com.twitter";

    public static ShareFragment newInstance(String squarePhotoPath, String resultPhotoPath){
        ShareFragment shareFragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putString("square_photo_path", squarePhotoPath);
        bundle.putString("result_photo_path", resultPhotoPath);
        shareFragment.setArguments(bundle);
        return shareFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Tracker tracker = ((MeltaTecApplication)getActivity().getApplication()).getTracker();
        tracker.setScreenName("share");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, container, false);

        LinearLayout layoutFacebook = (LinearLayout) view.findViewById(R.id.layout_facebook);
        LinearLayout layoutTwitter = (LinearLayout) view.findViewById(R.id.layout_twitter);

        ImageView imageViewHome = (ImageView)view.findViewById(R.id.imageView_next);

        layoutFacebook.setOnClickListener(this);
        layoutTwitter.setOnClickListener(this);
        imageViewHome.setOnClickListener(this);

        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageView_next:

                ((MainActivity)getActivity()).goBackToHome();

                break;

            case R.id.layout_facebook:

                // The event is sent before the intent is started, so it is logged even when no
                // share target can be launched.
                Tracker tracker = ((MeltaTecApplication)getActivity().getApplication()).getTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Share")
                        .setAction("Shared on Facebook")
                        .setLabel("Share Facebook")
                        .build());

                startShareIntent(PROVIDER_FACEBOOK);

                break;

            case R.id.layout_twitter:

                Tracker twitterTracker = ((MeltaTecApplication)getActivity().getApplication()).getTracker();
                twitterTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Share")
                        .setAction("Shared on Twitter")
                        .setLabel("Share Twitter")
                        .build());

                startShareIntent(PROVIDER_TWITTER);

                break;

            default:
                break;

        }
    }

    private void startShareIntent(String provider){
        try {

            Uri resultUri = Uri.parse("file://" + getArguments().getString("result_photo_path"));
            Uri squareUri = Uri.parse("file://" + getArguments().getString("square_photo_path"));

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, resultUri);
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // MATCH_DEFAULT_ONLY limits the list to activities that accept the default category,
            // the same set an implicit startActivity could launch.
            List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

            // Target the provider's own share activity if it is installed, otherwise fall back to a chooser
            boolean isTarget = false;
            // The first target whose class name contains the provider string wins; setClassName
            // makes the intent explicit, so no chooser appears.
            for (ResolveInfo ri : resInfos) {
                if (ri.activityInfo.name.contains(provider)) {
                    shareIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                    isTarget = true;
                    break;
                }
            }

            if(!isTarget){
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_chooser));
            }
            this.startActivity(shareIntent);

        } catch (ActivityNotFoundException ex){
            // startActivity throws when the explicit or chosen target cannot be started; the user
            // then sees a toast instead of a crash.
            Toast.makeText(getActivity(), R.string.error_share, Toast.LENGTH_SHORT).show();
        }
    }
}
