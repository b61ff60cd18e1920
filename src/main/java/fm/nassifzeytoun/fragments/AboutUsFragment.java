/*
 * Shows a static about screen whose social icons and two logos open external pages when tapped.
 * onCreateView inflates the layout, looks up five views and registers the fragment itself as their
 * shared click listener, and onClick picks the target by view id. onActivityCreated clears the
 * loading state at once because nothing is fetched. It also pushes the title from
 * setActionBarTitle into the toolbar when the host is MainActivity.
 */
package fm.nassifzeytoun.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.selnenia.core.common_resources.ActionBarOptions;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;

public class AboutUsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept only so listeners can be attached in onCreateView; clicks are routed by view id, not by
     * comparing these references.
     */
    private ImageButton facebookButton, websiteButton, twitterButton;

    private ImageView labelLogo, developerLogo;


    public static AboutUsFragment newInstance() {
        return new AboutUsFragment();
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions arg0) {
        super.enableActionBarHome(arg0);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // No request is made on this screen, so the loading indicator is cleared and the content
        // shown straight away.
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
        // The instanceof guard lets the fragment sit in another activity without a
        // ClassCastException; there the toolbar title is simply left unchanged.
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setToolbarTitle(setActionBarTitle(this));
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Branches that build an intent use ACTION_VIEW with FLAG_ACTIVITY_NEW_TASK, so the link
        // opens in whichever installed app handles that URI.
        switch (view.getId()) {

            case R.id.facebook:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplelabel/"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case R.id.website:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/examplechannel"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case R.id.twitter:
                // Twitter goes through AppUtils.openTwitter with an account handle instead of a
                // fixed URL, so that helper decides how the profile is opened.
                AppUtils.openTwitter(getActivity(), "examplelabel");
                break;

            case R.id.imageView2:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.label.example"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case R.id.imageView3:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            // Clicks from any other view id are ignored.
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // withLoadingView from the base class inflates fragment_about_us with a dark background,
        // and the view it returns is the root searched by findViewById below.
        View view = withLoadingView(inflater, R.layout.fragment_about_us, R.color.dark_background);

        facebookButton = (ImageButton) view.findViewById(R.id.facebook);
        websiteButton = (ImageButton) view.findViewById(R.id.website);
        twitterButton = (ImageButton) view.findViewById(R.id.twitter);
        labelLogo = (ImageView) view.findViewById(R.id.imageView2);
        developerLogo = (ImageView) view.findViewById(R.id.imageView3);

        facebookButton.setOnClickListener(this);
        websiteButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        labelLogo.setOnClickListener(this);
        developerLogo.setOnClickListener(this);

        return view;
    }

    @Override
    public String setActionBarTitle(ActionBarOptions arg0) {
        super.setActionBarTitle(arg0);
        // This string is what onActivityCreated hands to MainActivity.setToolbarTitle.
        return getString(R.string.abous_us_text);
    }

    @Override
    public boolean showActionBar(ActionBarOptions arg0) {
        super.showActionBar(arg0);
        return true;
    }


}
