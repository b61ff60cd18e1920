/*
 * Shows an artist image with a row of social network buttons, each opening the matching profile in
 * an app or a browser. The buttons' sizes are unknown while the view is inflated, so a one-time
 * layout listener reads the image width and background height after the first layout pass and
 * positionButtons places the row from them. All six buttons share this fragment's onClick, which
 * picks the destination by view id and catches any failure to launch, so a missing app or browser
 * does not end the screen.
 */
package fm.nassifzeytoun.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnenia.core.common_resources.ActionBarOptions;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;

public class SocialMediaFragment extends BaseFragment implements View.OnClickListener{
    private ImageView artistImage;
    private LinearLayout socialButtonsLayout;
    private RelativeLayout root;
    private ImageView backgroundImage;
    /**
     * All six buttons use this fragment as their click listener and are told apart by id in
     * onClick.
     */
    private ImageButton facebookButton,twitterButton,instagramButton,youtubeButton,snapchatButton,tictocButton;
    /**
     * Both values stay 0 until the first layout pass fills them in onGlobalLayout, just before
     * positionButtons runs.
     */
    private int imageWidth, backgroundHeight;
    public static SocialMediaFragment newInstance() {
        return new SocialMediaFragment();
    }

    /**
     * Places the social buttons layout at the bottom, offset by the image width and background height
     */
    public void positionButtons() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Example: an image 300 px wide on a screen where 35 dp is 70 px gives a left margin of
        // 230 px, so the row starts 35 dp before the image's right edge. The bottom margin lifts
        // the row above the parent's bottom by the background image's height. These new params
        // replace whatever the layout file set.
        params.leftMargin = imageWidth - AppUtils.dpToPx(35) ;
        params.bottomMargin = backgroundHeight ;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        socialButtonsLayout.setLayoutParams(params);

    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions options) {
        super.enableActionBarHome(options);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setToolbarTitle(setActionBarTitle(this));
    }

    /**
     * Facebook, TikTok and Snapchat open as plain VIEW intents, while Twitter, Instagram and
     * YouTube use the AppUtils helpers. The catch also covers ActivityNotFoundException when
     * nothing can handle the address. Ids that are not listed do nothing.
     */
    @Override

    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.facebook:
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sampleartist"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case R.id.twitter:
                    AppUtils.openTwitter(getActivity(),"sampleartist");
                    break;
                case R.id.instagram:
                    // Two Instagram addresses are passed, the page form and the profile form,
                    // along with the package manager.
                    String urlPage = "http://instagram.com/_u/sampleartist/";
                    String urlProfile = "https://instagram.com/sampleartist/";

                    AppUtils.openInstagram( getActivity() , getActivity().getPackageManager(), urlPage, urlProfile);
                    break;
                case R.id.youtube:
                    startActivity(AppUtils.getYoutubeIntent(getActivity()));
                    break;

                case R.id.tictoc:
                    Intent tictocIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vm.tiktok.com/sampleartist/"));
                    startActivity(tictocIntent);
                    break;

                case R.id.snapchat:
                    Intent snapchatIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.snapchat.com/add/sampleartist"));
                    startActivity(snapchatIntent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = withLoadingView(inflater, R.layout.fragment_social_media, R.color.dark_background);
        artistImage = (ImageView) view.findViewById(R.id.image_nassif_n);
        root = (RelativeLayout) view.findViewById(R.id.root);
        socialButtonsLayout = (LinearLayout)view.findViewById(R.id.social_buttons_layout);
        backgroundImage= (ImageView) view.findViewById(R.id.img_background);

        facebookButton = (ImageButton) view.findViewById(R.id.facebook);
        twitterButton = (ImageButton) view.findViewById(R.id.twitter);
        instagramButton = (ImageButton) view.findViewById(R.id.instagram);
        youtubeButton = (ImageButton)view.findViewById(R.id.youtube);
        snapchatButton = (ImageButton)view.findViewById(R.id.snapchat);
        tictocButton = (ImageButton)view.findViewById(R.id.tictoc);
        // Sizes read inside onCreateView are 0, so the measurement waits for the first layout. The
        // listener then removes itself, which keeps the layout pass started by setLayoutParams in
        // positionButtons from running the positioning again in a loop.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        imageWidth = artistImage.getWidth();
                        backgroundHeight = backgroundImage.getHeight();
                        positionButtons();
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                });
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);
        snapchatButton.setOnClickListener(this);
        tictocButton.setOnClickListener(this);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String setActionBarTitle(ActionBarOptions options) {
        super.setActionBarTitle(options);
        return getString(R.string.TAG_SOCIAL);
    }

    @Override
    public boolean showActionBar(ActionBarOptions options) {
        super.showActionBar(options);
        return true;
    }
}
