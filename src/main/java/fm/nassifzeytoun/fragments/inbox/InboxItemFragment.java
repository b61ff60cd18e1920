/*
 * Shows one inbox video item with a share button and a delete button. newInstance stores the item
 * as an argument, and onCreateView reads it, binds the buttons and sets the share button's label
 * and visibility from the item's shared state. onActivityCreated then sets up the player with the
 * item's file and thumbnail. Share and delete each post a JSON request through a new HTTP client
 * kept in the client field, so onDestroyView and onLoadingViewHide can cancel the latest request.
 * Playback is released on pause, and the static player listener is cleared when the view is
 * destroyed.
 */
package fm.nassifzeytoun.fragments.inbox;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.reflect.TypeToken;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Inbox;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import org.json.JSONException;

public class InboxItemFragment extends BaseFragment implements View.OnClickListener {

    private JCVideoPlayerStandard videoPlayer;
    private Inbox inbox;
    private RelativeLayout rootLayout;
    private Button shareButton,deleteButton;

    /**
     * Holds the newest client created by shareKaraoke or deleteKaraoke and stays null until either
     * runs; the cancel calls only reach this one.
     */
    private MyHttpClient client;

    public InboxItemFragment() {
        // Required empty public constructor - fragment.
    }

    public static InboxItemFragment newInstance(Inbox inbox) {
        InboxItemFragment fragment = new InboxItemFragment();

        Bundle args = new Bundle();
        // The "inbox_item" key must match the one onCreateView reads.
        args.putParcelable("inbox_item", inbox);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Asks the server to share this item by its id and expects a Boolean result. onStart shows the
     * loading view and onFinish hides it, and each error path shows its message as a short toast.
     */
    private void shareKaraoke() throws JSONException, UnsupportedEncodingException {
        client=new MyHttpClient();
        RequestModel requestModel=new RequestDataProvider(getActivity()).shareRequestKaraokeVideo(inbox.getId());
        // The TypeToken keeps the generic ServerResponse<Boolean> type at run time, which a plain
        // class literal would lose, so the handler can parse the data as a Boolean.
        Type serverResponseType = new TypeToken<ServerResponse<Boolean>>(){}.getType();
        client.post(getActivity(),requestModel.getUrl(),requestModel.getEntity(),"application/json",new ServerResponseHandler<Boolean>(serverResponseType) {
            @Override
            public void onConnectivityError(String error) {
                Toast.makeText(getActivity(),error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataError(String error) {
                Toast.makeText(getActivity(),error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
            }

            @Override
            public void onServerFailure(String error) {
                Toast.makeText(getActivity(),error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onServerSuccess(Boolean data, String message) {
                // Hiding the button on a true result stops the request from being sent again from
                // this screen; the server message is shown either way.
                if (data){
                    shareButton.setVisibility(View.GONE);
                }
                Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends a delete request for this item's id; errors are shown as toasts, and onFinish
     * dismisses the loading view.
     */
    private void deleteKaraoke() throws JSONException, UnsupportedEncodingException {
        client=new MyHttpClient();
        RequestModel requestModel=new RequestDataProvider(getActivity()).deleteKaraokeVideo(inbox.getId());
        Type serverResponseType = new TypeToken<ServerResponse<Boolean>>(){}.getType();
        client.post(getActivity(),requestModel.getUrl(),requestModel.getEntity(),"application/json",new ServerResponseHandler<Boolean>(serverResponseType) {
            @Override
            public void onConnectivityError(String error) {
                Toast.makeText(getActivity(),error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataError(String error) {
                Toast.makeText(getActivity(),error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
            }

            @Override
            public void onServerFailure(String error) {
                Toast.makeText(getActivity(),error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
            super.onStart();
            }

            @Override
            public void onServerSuccess(Boolean data, String message) {
                // A true result pops this screen off the back stack, returning to the screen that
                // opened it; otherwise the server message is shown.
                if (data){
                    getActivity().onBackPressed();
                }else
                    Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions menuOptions) {
        super.enableActionBarHome(menuOptions);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The base loading view is switched off and the content shown at once, because the item
        // already came in the arguments and needs no load to display.
        loadingView.setLoading(false);
        showContentView();

        if (inbox != null) {
            // The item's file path is the video source and its name is the player title.
            videoPlayer.setUp(inbox.getItemFilePath(), 0, inbox.getName());
            videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Replaces the static listener on the player class; onDestroyView sets it back to
            // null.
            JCVideoPlayer.setJcUserAction(new JCUserAction() {
                @Override
                public void onEvent(int type, String url, int screen, Object... objects) {
                    switch (type) {
                        case 0:
                            if(getBaseActivity().isPlayerPlaying()) {
                                getBaseActivity().pausePlayer();
                            }
                            break;
                    }
                }
            });

            ((RequestBuilder) Glide.with(getActivity()).load(inbox.getImage()).centerCrop()).into(videoPlayer.thumbImageView);
        }
        setPlayer();
    }

    @Override
    public void onClick(View v) {
        // The two ids match the buttons that onCreateView registered with this listener.
        switch (v.getId()){
            case R.id.btn_delete:
                try {
                    deleteKaraoke();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_share:
                // An item that is already shared goes straight to the share text; otherwise the
                // user must first accept the sharing terms dialog.
                if(inbox.isShared()){
                    AppUtils.shareText(getActivity(), inbox.getShareText());
                }else{
                    final androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(getString(R.string.Share_terms_title));
                    alertDialog.setMessage(getString(R.string.Share_terms_text));
                    alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // A logged-out user gets the login sheet instead, so the share request
                            // is only sent for a logged-in user.
                            if(!UserInfo.isUserLoggedin(getActivity())){
                                AppUtils.showLoginSheet(getActivity());
                            }else
                            try {
                                shareKaraoke();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                        }
                        }
                    });

                    // The negative button does nothing beyond the dialog's default dismissal.
                    alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }

                    });
                    alertDialog.show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.Inbox));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // withLoadingView wraps the layout in the base class's loading view, which
        // onActivityCreated later switches off.
        View inflatedView = withLoadingView(inflater, R.layout.fragment_inbox_item, R.color.dark_background);
        videoPlayer = inflatedView.findViewById(R.id.jcVideoPlayerStandard);
        shareButton=inflatedView.findViewById(R.id.btn_share);
        deleteButton=inflatedView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        rootLayout = inflatedView.findViewById(R.id.root);
        if (getArguments() != null) {
            // The item is read here, so it is set before the share-button branch below and before
            // onActivityCreated uses it.
            inbox = getArguments().getParcelable("inbox_item");
        }
        // For a shared item the button reads Share and is hidden when there is no share text; for
        // an unshared item it reads RequestShare and keeps its layout visibility.
        if(inbox.isShared()){
            if(TextUtils.isEmpty(inbox.getShareText())){
                shareButton.setVisibility(View.GONE);
            }else{
                shareButton.setVisibility(View.VISIBLE);
            }
            shareButton.setText(getString(R.string.Share));
        }else{
            shareButton.setText(getString(R.string.RequestShare));
        }


        return inflatedView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the last share or delete request so its callbacks do not touch the views after
        // they are gone.
        if(client!=null && client!=null)
            client.cancelAllRequests(true);
        JCVideoPlayer.setJcUserAction(null);
    }

    @Override
    public void onLoadingViewHide() {
        // Any share or delete request still running is cancelled here, the same as in
        // onDestroyView.
        if(client!=null  && client!=null)
            client.cancelAllRequests(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on pause stops playback whenever the fragment leaves the foreground, not only
        // when its view is destroyed.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public String setActionBarTitle(ActionBarOptions menuOptions) {
        super.setActionBarTitle(menuOptions);
        return getString(R.string.Inbox);
    }

    @Override
    public boolean showActionBar(ActionBarOptions menuOptions) {
        super.showActionBar(menuOptions);
        return true;
    }
}
