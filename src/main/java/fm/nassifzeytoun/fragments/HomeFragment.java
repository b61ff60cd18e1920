/*
 * Builds the home screen's grid of menu tiles and turns each tap into a fragment replacement
 * inside the activity's container, pushed onto the back stack. onCreateView inflates the layout
 * inside the base loading wrapper and registers this fragment as the click listener of every tile.
 * onViewCreated then hides tiles depending on the stored user profile and an operator check.
 * onClick locks the hosting MainActivity's drawer before dispatching and unlocks it again when no
 * fragment was opened. The artist chat tile posts a profile request, and only its success callback
 * decides between the purchase flow and starting the chat activity.
 */
package fm.nassifzeytoun.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;

import storage.preferences.objects.ObjectPreferences;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.chatwithnassif.NassifChatPageActivity;
import fm.nassifzeytoun.chat.chatwithnassif.NassifProfile;
import fm.nassifzeytoun.chat.provider.ChatContract;
import fm.nassifzeytoun.datalayer.Models.Profile;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.fragments.VideoGallery.VideoCategoryFragment;
import fm.nassifzeytoun.fragments.Wall.WallPagerFragment;
import fm.nassifzeytoun.fragments.gallery.GalleryTabsFragment;
import fm.nassifzeytoun.fragments.chat.ChatFragment;
import fm.nassifzeytoun.fragments.inbox.InboxFragment;
import fm.nassifzeytoun.fragments.music.MusicFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.utilities.TelephonyUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import org.json.JSONException;

public class HomeFragment extends BaseFragment implements View.OnClickListener {


    private LinearLayout biographyButton;
    private LinearLayout karaokeButton;
    private LinearLayout galleryButton;
    private LinearLayout chatButton;
    private LinearLayout videoButton;
    private LinearLayout musicButton;
    private LinearLayout newsButton;
    private LinearLayout socialMediaButton;
    private LinearLayout wallButton;
    private LinearLayout onlineStoreButton;
    private LinearLayout artistChatButton;
    private ImageView logoView;
    /**
     * Read in onDestroyView, where a non-null client has its pending requests cancelled.
     */
    private MyHttpClient httpClient;
    /**
     * Set in onActivityCreated, then reassigned to the activity's support fragment manager before
     * every transaction this fragment begins.
     */
    private FragmentManager fragmentManager;


    /**
     * Network callbacks can arrive after the fragment is detached; the null check skips the toast
     * instead of passing a null context to Toast.
     */
    private void showToast(String message) {
        if (getActivity() != null)
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }


    /**
     * Precondition: the host must be a MainActivity for the cast to succeed. Encoding and JSON
     * failures from building the purchase options are only printed, so the user sees nothing in
     * that case.
     */
    private void purchaseItem(String SKU) {
        try {
            ((MainActivity) getActivity()).loadPurchasingOptions(SKU);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns as soon as the request is queued; the outcome arrives through the handler callbacks.
     * Success hands the parsed profile to openArtistChat, and each failure callback shows the
     * server's message as a toast.
     */
    private void loadArtistProfile() {
        try {

            AsyncHttpClient client = new MyHttpClient();
            RequestDataProvider provider = new RequestDataProvider(getActivity());
            final RequestModel requestModel = provider.getNassifProfile();

            // The anonymous TypeToken subclass keeps the generic argument at runtime, so the
            // handler can deserialize the nested profile inside ServerResponse.
            Type type = new TypeToken<ServerResponse<NassifProfile>>() {
            }.getType();

            client.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(),
                    "application/json", new ServerResponseHandler<NassifProfile>(type) {

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Runs after both success and failure, so the content view is shown
                            // whatever the outcome.
                            showContentView();
                        }

                        @Override
                        public void onServerFailure(String message) {
                            showToast(message);
                        }

                        @Override
                        public void onDataError(String message) {
                            showToast(message);
                        }

                        @Override
                        public void onConnectivityError(String message) {
                            // Unlike the other failure callbacks, this one also tolerates a null
                            // message and uses the short toast length.
                            if (getActivity() != null)
                                if (message != null)
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onServerSuccess(NassifProfile artistProfile, String message) {
                            openArtistChat(artistProfile);
                        }
                    });


        } catch (Exception e) {
            // Any exception while building or posting the request is reported with the
            // error_subcriber_id_not_found string, whatever its actual cause.
            e.printStackTrace();

            showToast(getString(R.string.error_subcriber_id_not_found));
        }
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    /**
     * Unsubscribed profiles go to the purchase flow with an empty SKU. For subscribed ones, the
     * profile cached under ChatWithArtistRsp is compared with the new one. If their JIDs differ
     * ignoring case, ChatContract.updateNassifJID receives the old and new local parts, the
     * lowercased text before '@', so "Ab@h" gives "ab". The new profile is then cached and the
     * chat activity is started. A JID without '@' makes substring throw; the outer catch only
     * prints it, and no screen opens.
     */
    public void openArtistChat(NassifProfile artistProfile) {
        try {
            if (!artistProfile.getIsSubscribed()) {
                purchaseItem("");
            } else {
                ObjectPreferences ss = new ObjectPreferences("ARTISTAPP", getActivity());
                NassifProfile storedProfile = ss.getObject("ChatWithArtistRsp", NassifProfile.class);
                if (storedProfile != null && storedProfile.getProfile() != null) {
                    if (!storedProfile.getProfile().getFriendXmppJid().toLowerCase().equals(artistProfile.getProfile().getFriendXmppJid().toLowerCase()))
                        ChatContract.updateNassifJID(getActivity(),
                                storedProfile.getProfile().getFriendXmppJid().substring(0, storedProfile.getProfile().getFriendXmppJid().indexOf("@")).toLowerCase(),
                                artistProfile.getProfile().getFriendXmppJid().substring(0, artistProfile.getProfile().getFriendXmppJid().indexOf("@")).toLowerCase());
                }
                // Stored after the comparison, so the next call compares against this profile.
                ss.putObject(artistProfile, "ChatWithArtistRsp");
                Intent intent = new Intent(getActivity(), NassifChatPageActivity.class);
                intent.putExtra("name", artistProfile.getProfile().getFullName());
                intent.putExtra("image", artistProfile.getProfile().getImagePath());
                intent.putExtra("userId", artistProfile.getProfile().getFriendGuid());
                // Same local-part rule as above: "Chat.User@host" becomes "chat.user".
                intent.putExtra("USER_JID", artistProfile.getProfile().getFriendXmppJid().substring(0, artistProfile.getProfile().getFriendXmppJid().indexOf("@")).toLowerCase());
                intent.putExtra("FRIEND_ID", artistProfile.getProfile().getFriendId());
                intent.putExtra("isMuted", false);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        // Returning true enables the action bar home control while this screen is shown.
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showContentView();

        fragmentManager = getFragmentManager();

        // A stored value of "1" clears the flag first, so later returns to home do not reopen the
        // inbox, and then replaces the container with the inbox fragment. "2" and any other value
        // leave the home screen as it is.
        String PUSH_SCREEN = SecurePreferences.getInstance(getActivity()).getString("PUSH_SCREEN");
        if (PUSH_SCREEN.equals("1")) {
            SecurePreferences.getInstance(getActivity()).put("PUSH_SCREEN", "");
            fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft4 = fragmentManager.beginTransaction();
            ft4.replace(R.id.container, InboxFragment.createInstance());
            ft4.addToBackStack(getString(R.string.TAG_INBOX_FRAGMENT));
            ft4.commit();
        } else if (PUSH_SCREEN.equals("2")) {
        }

    }

    /**
     * The drawer is locked before dispatch. Each navigating case builds the target fragment,
     * registers it with MainActivity.setCurrentFragment and replaces the container. It then pushes
     * the change onto the back stack under that screen's string tag. Login-gated tiles (karaoke,
     * chat, artist chat) open the login sheet for a logged-out user instead.
     */
    @Override
    public void onClick(View view) {

        if (getActivity() != null) {
            // Stays null when a login sheet is shown, when the artist chat request is sent, or
            // when an unmatched id arrives. That null later triggers the drawer unlock.
            BaseFragment fragment = null;
            try {
                ((MainActivity) getActivity()).lockDrawer();
            } catch (Exception e) {
                e.printStackTrace();
            }

            switch (view.getId()) {

                case R.id.btn_biography:

                    fragment = BiographyFragment.newInstance();
                    ((MainActivity) getActivity()).setCurrentFragment(fragment);


                    fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft6 = fragmentManager.beginTransaction();
                    ft6.replace(R.id.container, fragment);
                    ft6.addToBackStack(getString(R.string.TAG_BIOGRAPHY));
                    // commitAllowingStateLoss is used so that a tap arriving after the activity
                    // has saved its state commits anyway instead of throwing
                    // IllegalStateException.
                    ft6.commitAllowingStateLoss();

                    break;

                case R.id.btn_karaoke:
                    // Karaoke, like the chat tiles, requires a logged-in user.
                    if (UserInfo.isUserLoggedin(getActivity())) {
                        fragment = KaraokeListFragment.newInstance();
                        ((MainActivity) getActivity()).setCurrentFragment(fragment);
                        fragmentManager = getActivity().getSupportFragmentManager();

                        FragmentTransaction ft5 = fragmentManager.beginTransaction();
                        ft5.replace(R.id.container, fragment);
                        ft5.addToBackStack(getString(R.string.TAG_KARAOKE_FRAGMENT));
                        ft5.commitAllowingStateLoss();
                    } else {
                        AppUtils.showLoginSheet(getActivity());
                    }
                    break;

                case R.id.btn_gallery:

                    fragment = GalleryTabsFragment.newInstance();
                    ((MainActivity) getActivity()).setCurrentFragment(fragment);

                    fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft1 = fragmentManager.beginTransaction();
                    ft1.replace(R.id.container, fragment);
                    ft1.addToBackStack(getString(R.string.TAG_GALLERY));
                    ft1.commitAllowingStateLoss();
                    break;

                case R.id.btn_video:

                    fragment = VideoCategoryFragment.newInstance();
                    ((MainActivity) getActivity()).setCurrentFragment(fragment);

                    fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft2 = fragmentManager.beginTransaction();
                    ft2.replace(R.id.container, fragment);
                    ft2.addToBackStack(getString(R.string.TAG_VIDEO));
                    ft2.commitAllowingStateLoss();

                    break;

                case R.id.btn_online_store:

                    fragment = OnlineStoreFragment.newInstance();
                    ((MainActivity) getActivity()).setCurrentFragment(fragment);

                    fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft3 = fragmentManager.beginTransaction();
                    ft3.replace(R.id.container, fragment);
                    ft3.addToBackStack(getString(R.string.TAG_ONLINE_STORE));
                    ft3.commitAllowingStateLoss();

                    break;

                case R.id.btn_news:

                    fragment = NewsFragment.newInstance();
                    ((MainActivity) getActivity()).setCurrentFragment(fragment);

                    fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft4 = fragmentManager.beginTransaction();
                    ft4.replace(R.id.container, fragment);
                    ft4.addToBackStack(getString(R.string.TAG_NEWS));
                    ft4.commitAllowingStateLoss();

                    break;

                case R.id.btn_social_media:

                    fragment = SocialMediaFragment.newInstance();
                    ((MainActivity) getActivity()).setCurrentFragment(fragment);

                    fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft5 = fragmentManager.beginTransaction();
                    ft5.replace(R.id.container, fragment);
                    ft5.addToBackStack(getString(R.string.TAG_SOCIAL));
                    ft5.commitAllowingStateLoss();

                    break;

                case R.id.btn_music:
                    fragment = MusicFragment.newInstance();
                    ((MainActivity) getActivity()).setCurrentFragment(fragment);

                    fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft9 = fragmentManager.beginTransaction();
                    ft9.replace(R.id.container, fragment);
                    ft9.addToBackStack(getString(R.string.TAG_MUSIC));
                    ft9.commitAllowingStateLoss();
                    break;

                case R.id.btn_wall:

                    fragment = WallPagerFragment.newInstance();
                    ((MainActivity) getActivity()).setCurrentFragment(fragment);

                    fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft7 = fragmentManager.beginTransaction();
                    // Unlike the other cases, the wall fragment is also given a tag on replace, so
                    // it can later be found with findFragmentByTag.
                    ft7.replace(R.id.container, fragment, getString(R.string.TAG_WALL));
                    ft7.addToBackStack(getString(R.string.TAG_WALL));
                    ft7.commitAllowingStateLoss();

                    break;

                case R.id.btn_nassif_chat:
                    if (UserInfo.isUserLoggedin(getActivity())) {
                        // The asynchronous request leaves fragment null, so the drawer is unlocked
                        // right away, before any chat screen opens.
                        loadArtistProfile();
                    } else {
                        AppUtils.showLoginSheet(getActivity());
                    }
                    break;

                case R.id.btn_chat:

                    if (UserInfo.isUserLoggedin(getActivity())) {
                        fragment = ChatFragment.newInstance();
                        ((MainActivity) getActivity()).setCurrentFragment(fragment);

                        fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft8 = fragmentManager.beginTransaction();
                        ft8.replace(R.id.container, fragment);
                        ft8.addToBackStack(getString(R.string.TAG_CHAT));
                        ft8.commitAllowingStateLoss();
                    } else {
                        AppUtils.showLoginSheet(getActivity());
                    }
                    break;
            }

            if (fragment != null) {
                // The static field is set in addition to the setCurrentFragment call made in each
                // case.
                MainActivity.currentFragment = fragment;
            } else {
                try {
                    ((MainActivity) getActivity()).unlockDrawer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // withLoadingView wraps the layout in the base class's loading container with the given
        // background color. The tiles below are looked up in the returned view.
        View view = withLoadingView(inflater, R.layout.fragment_home, R.color.dark_background);

        logoView = view.findViewById(R.id.mtn_logo);

        biographyButton = (LinearLayout) view.findViewById(R.id.btn_biography);
        galleryButton = (LinearLayout) view.findViewById(R.id.btn_gallery);
        videoButton = (LinearLayout) view.findViewById(R.id.btn_video);
        newsButton = (LinearLayout) view.findViewById(R.id.btn_news);
        socialMediaButton = (LinearLayout) view.findViewById(R.id.btn_social_media);
        musicButton = (LinearLayout) view.findViewById(R.id.btn_music);
        karaokeButton = (LinearLayout) view.findViewById(R.id.btn_karaoke);
        onlineStoreButton = (LinearLayout) view.findViewById(R.id.btn_online_store);
        chatButton = (LinearLayout) view.findViewById(R.id.btn_chat);
        wallButton = (LinearLayout) view.findViewById(R.id.btn_wall);
        artistChatButton = (LinearLayout) view.findViewById(R.id.btn_nassif_chat);


        // All eleven tiles share this fragment as their listener, and onClick tells them apart by
        // view id.
        biographyButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        onlineStoreButton.setOnClickListener(this);
        newsButton.setOnClickListener(this);
        socialMediaButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        karaokeButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        wallButton.setOnClickListener(this);
        artistChatButton.setOnClickListener(this);

        return view;
    }

    @Override
    public String setActionBarTitle(ActionBarOptions options) {
        super.setActionBarTitle(options);

        // An empty string leaves the home screen without a title text.
        return "";
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (httpClient != null)
            httpClient.cancelAllRequests(true);
    }

    /**
     * Coming back to home from a pushed screen resumes this fragment, which undoes the drawer lock
     * taken in onClick. It then reloads the activity's available options. Failures, including a
     * non-MainActivity host, are only printed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).unlockDrawer();
                ((MainActivity) getActivity()).loadAvailableOptions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The private-message image is chosen by locale: the Arabic drawable for a non-English
        // locale, otherwise the English one.
        Glide.with(this).load(AppUtils.isNonEnglishLocale() ? R.drawable.arabic_private_msg : R.drawable.english_private_msg)
                .into(new com.bumptech.glide.request.target.DrawableImageViewTarget((ImageView) getView().findViewById(R.id.nassif_chat_iv)));


        // The image view and the store tile are hidden in every case.
        getView().findViewById(R.id.nassif_chat_iv).setVisibility(View.GONE);
        onlineStoreButton.setVisibility(View.GONE);
        Profile profile = ApplicationContext.getInstance().getUserProfile();

        // A stored profile flagged by isUserNassif hides the artist chat tile. With no stored
        // profile, the tile stays visible.
        if (profile != null && profile.isUserNassif()) {
            artistChatButton.setVisibility(View.GONE);
        }

        // The logo appears only when TelephonyUtils reports the specific operator; otherwise it
        // takes no space.
        logoView.setVisibility(TelephonyUtils.isSpecificOperator(getActivity()) ? View.VISIBLE : View.GONE);
    }
}
