/*
 * Shows one wall post full-screen, either as a zoomable image loaded through Glide or as a video
 * in the embedded player, chosen by the post's type code. newInstance stores the post as a
 * parcelable argument, and onCreate reads it back. onCreateView then binds both views and calls
 * updateMediaView to decide which one is visible. A static player event listener pauses the host
 * activity's own player when the video view reports event type 0, and onDestroyView releases all
 * videos and clears that listener.
 */
package fm.nassifzeytoun.fragments.Wall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Wall.WallPost;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.widget.TouchImageView;

public class WallPreviewFragment extends BaseFragment
{
    private WallPost post;
    private TouchImageView postImage;
    private JCVideoPlayerStandard videoPlayer;

    /**
     * Stores the post under the "post" key, which onCreate reads back; keeping it in the arguments
     * lets the post survive the fragment being recreated.
     */
    public static WallPreviewFragment newInstance(WallPost post) {

        WallPreviewFragment fragment = new WallPreviewFragment ();
        Bundle args = new Bundle ();
        args.putParcelable ("post", post);
        fragment.setArguments (args);
        return fragment;
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions menuOptions) {
        super.enableActionBarHome ( menuOptions );
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate ( savedInstanceState );
        Bundle bundle=getArguments ();
        // Assumes the arguments were set through newInstance; without them getArguments returns
        // null and this line throws.
        post = bundle.getParcelable("post");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_wall_preview, container, false);
        postImage = inflatedView.findViewById(R.id.iv_wall_preview);
        videoPlayer=inflatedView.findViewById(R.id.video_player);
        // The listener is static on the player class, so it is shared by every player in the app,
        // and onDestroyView sets it back to null.
        JCVideoPlayer.setJcUserAction(new JCUserAction() {
            @Override
            public void onEvent(int type, String url, int screen, Object... objects) {
                switch (type) {
                    case 0:
                        // The null check covers an event that arrives after the fragment has been
                        // detached from its activity.
                        if(getBaseActivity()!=null && getBaseActivity().isPlayerPlaying())
                            getBaseActivity().pausePlayer();
                        break;
                }
            }
        });
        updateMediaView();
        return inflatedView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView ();
        JCVideoPlayer.releaseAllVideos();
        JCVideoPlayer.setJcUserAction(null);
    }

    @Override
    public String setActionBarTitle(ActionBarOptions menuOptions) {
        super.setActionBarTitle ( menuOptions );
        return "WALL";
    }

    @Override
    public boolean showActionBar(ActionBarOptions menuOptions) {
        super.showActionBar ( menuOptions );
        return true;
    }



    private void updateMediaView(){

        // A null post leaves both views at their layout defaults.
        if(post==null)
            return;

        // Type codes other than 1 and 3 change the visibility of neither view.
        if(post.getPostType() == 1){   //Image
            videoPlayer.setVisibility(View.GONE);
            postImage.setVisibility(View.VISIBLE);
            loadImage();
        }else if( post.getPostType() == 3){ //Video
            videoPlayer.setVisibility(View.VISIBLE);
            postImage.setVisibility(View.GONE);
            setUpVideo();
        }
    }


    private void setUpVideo(){
        // The post's media URL is the video source and the subscriber name is the player title.
        videoPlayer.setUp(post.getPostMedia(),0, post.getSubscriberName());
        videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }


    private void loadImage(){
        RequestOptions options=new RequestOptions();
        options.placeholder(R.drawable.default_place_holder_square);
        // The default options hold only the placeholder and are applied to this request manager
        // before the load, so the square placeholder shows until the image arrives.
        RequestManager glideReq= Glide.with(getContext());
        glideReq.setDefaultRequestOptions(options);

        ((RequestBuilder) glideReq.load(post.getPostMedia()).centerCrop()).into(postImage);
    }
}
