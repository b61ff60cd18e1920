/*
 * Shows WallPost objects in a RecyclerView, using the same four row kinds as the comment list.
 * getPostType() 2 marks an audio post, and a match between getSubscriberGuid() and
 * UserInfo.GetUserID marks the user's own post. getItemViewType chooses the kind,
 * onCreateViewHolder inflates its layout, and onBindViewHolder fills the row. Text and media rows
 * go to bindPostView, and audio rows go to ViewHolderAudioRight.bindPost or
 * ViewHolderAudioLeft.bindWallPost. Text rows also shorten long bodies and show a reply count.
 * PostViewHolder passes each tap to whichever PostActionListener or PostImageListener the caller
 * set.
 */
package fm.nassifzeytoun.adapters.Wall;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Profile;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.Models.Wall.WallPost;
import fm.nassifzeytoun.utilities.AppUtils;

import java.util.ArrayList;

public class WallPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied, so the caller's edits show after a RecyclerView notify call.
     * Every adapter position indexes straight into this list.
     */
    private ArrayList<WallPost> posts;
    private Activity activity;
    private PostActionListener actionListener;
    private PostImageListener imageListener;
    /**
     * Created once in the constructor from the font asset and applied to the body text on each
     * bind, rather than being reloaded per row.
     */
    private Typeface typeface;

    public WallPostAdapter(Activity activity, ArrayList<WallPost> posts) {
        this.activity = activity;
        this.posts = posts;

        typeface = Typeface.createFromAsset(ApplicationContext.getInstance().getAssets(), "fonts/Dosis-Bold.otf");

    }

    /**
     * May stay null. PostViewHolder checks it before each call, so taps are ignored until a
     * listener is set.
     */
    public void setActionListener(PostActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Used only for avatar taps; while it is unset, those taps do nothing.
     */
    public void setImageListener(PostImageListener listener) {
        this.imageListener = listener;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Returns 0 for the user's own non-audio post, 1 for another user's, 2 for the user's own
     * audio post and 3 for another user's audio post. For example, a type-0 post from someone else
     * gives 1. getSubscriberGuid() must not be null, because equals is called on it. bindPostView
     * calls this method again, so its answer must stay stable for a position between create and
     * bind.
     */
    @Override
    public int getItemViewType(int position) {
        // post type 2 is an audio post
        if (posts.get(position).getPostType() == 2) {
            if (posts.get(position).getSubscriberGuid().equals(UserInfo.GetUserID(activity))) {
                return 2;
            } else {
                return 3;
            }
        } else {
            if (posts.get(position).getSubscriberGuid().equals(UserInfo.GetUserID(activity))) {
                return 0;
            } else return 1;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the same kind that onCreateViewHolder received, so each holder cast matches. Kinds
        // 0 and 1 share PostViewHolder and differ only in their layout.
        switch (getItemViewType(position)) {
            case 0:
            case 1:
                bindPostView((PostViewHolder) holder, posts.get(position), position);
                break;
            case 2:
                ViewHolderAudioRight rightAudioholder = (ViewHolderAudioRight) holder;
                rightAudioholder.bindPost(posts.get(position));
                // Both audio kinds send a tap on the reply control to onReplyClick. The handler is
                // replaced on every bind, because holders are reused, and it captures this bind's
                // position.
                rightAudioholder.reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionListener.onReplyClick(posts.get(position));
                    }
                });
                //for checking the profile
                Profile profile = ApplicationContext.getInstance().getUserProfile();
                if (profile != null && profile.isUserNassif()) {
                    rightAudioholder.statusImage.setImageResource(R.drawable.ic_delete_nz);

                    rightAudioholder.statusImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actionListener.onDeleteClick(posts.get(position));
                        }
                    });
                } else
                    rightAudioholder.statusImage.setImageResource(R.drawable.ic_nassif_post);
                break;
            case 3:
                ViewHolderAudioLeft leftAudioholder = (ViewHolderAudioLeft) holder;
                leftAudioholder.bindWallPost(posts.get(position));
                // Received audio rows wire only the reply control; the status icon is not handled
                // for them.
                leftAudioholder.reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionListener.onReplyClick(posts.get(position));
                    }
                });
                break;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kind 1, and any value other than 0, 2 or 3, falls through to the receiver layout, so
        // getItemViewType alone decides which layouts appear.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_wall_post_sender, parent, false);
            return new PostViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nassif_bubble_audio_right, parent, false);//for audio posts sent
            return new ViewHolderAudioRight(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nassif_bubble_audio_left, parent, false);//for audio posts received
            return new ViewHolderAudioLeft(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_wall_post_receiver, parent, false);
            return new PostViewHolder(view);
        }
    }

    /**
     * Fills a text or media post row. Every property that a recycled holder could carry over from
     * another post is set again here, so no state leaks between rows.
     */
    private void bindPostView(PostViewHolder holder, WallPost post, int position) {
        // Long bodies are cut for display only. A 300-char body is shown as 137 chars plus
        // "...", which makes 140, while the model keeps the full text.
        String body = post.getPostBody();
        // readMore is shown exactly when the body was cut. A body of exactly 137 characters is not
        // cut, so the link stays hidden. A null body also hides it, and then null is passed to
        // setText below.
        if (body != null && body.length() > 137) {
            body = body.substring(0, 137) + "...";
            holder.readMore.setVisibility(View.VISIBLE);
        } else {
            holder.readMore.setVisibility(View.GONE);
        }

        // When isUserNassif() is true the row gets its own background, icon and text colours. Both
        // branches set the same seven properties, so a reused row never keeps the other style.
        if (post.isUserNassif()) {
            holder.background.setBackgroundColor(AppUtils.getColorCompat(activity, R.color.nassif_post_background_color));
            holder.reportButton.setImageResource(R.drawable.ic_nassif_post);
            holder.name.setTextColor(AppUtils.getColorCompat(activity, R.color.nassif_post_text_color));
            holder.text.setTextColor(AppUtils.getColorCompat(activity, R.color.purple_load_earlier_text));
            holder.text.setLinkTextColor(AppUtils.getColorCompat(activity, R.color.white));
            holder.replies.setTextColor(AppUtils.getColorCompat(activity, R.color.nassif_post_text_color));
            holder.date.setTextColor(AppUtils.getColorCompat(activity, R.color.nassif_post_text_color));
        } else {
            holder.background.setBackgroundColor(AppUtils.getColorCompat(activity, R.color.purple_background));
            holder.reportButton.setImageResource(R.drawable.ic_report);
            holder.name.setTextColor(AppUtils.getColorCompat(activity, R.color.white));
            holder.text.setTextColor(AppUtils.getColorCompat(activity, R.color.white));
            holder.text.setLinkTextColor(AppUtils.getColorCompat(activity, R.color.yellow));
            holder.replies.setTextColor(AppUtils.getColorCompat(activity, R.color.white));
            holder.date.setTextColor(AppUtils.getColorCompat(activity, R.color.white));
        }
        // The like row is visible only when the user has liked the post; otherwise it is hidden
        // entirely.
        if (post.HasUserLiked()) {
            holder.likeImage.setImageResource(R.drawable.ic_like_video_on);
            holder.likeLayout.setVisibility(View.VISIBLE);
        } else {
            holder.likeImage.setImageResource(R.drawable.ic_like_video_off);
            holder.likeLayout.setVisibility(View.GONE);
        }
        // All four controls are made visible first, and the steps below only hide. This order
        // undoes any hide left by an earlier bind of this holder.
        holder.mediaImage.setBackgroundResource(R.drawable.default_placeholder_square_new);
        holder.reportButton.setVisibility(View.VISIBLE);
        holder.deleteButton.setVisibility(View.VISIBLE);
        holder.mediaImage.setVisibility(View.VISIBLE);
        holder.playButton.setVisibility(View.VISIBLE);

        // Reuses the view kind: kind 0, the user's own post, hides report and kind 1 hides delete.
        // Each row therefore shows one of the two buttons.
        if (getItemViewType(position) == 0) {
            holder.reportButton.setVisibility(View.GONE);// own posts can't be reported
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        // Type 0 hides both the thumbnail and play. Types 1 and 2 keep the thumbnail but hide
        // play, and any other type keeps both.
        switch (post.getPostType()) {
            case 0:
                holder.mediaImage.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.GONE);
                break;
            case 1:
                holder.playButton.setVisibility(View.GONE);
                break;
            case 2:
                holder.playButton.setVisibility(View.GONE);
                break;
        }

        // An empty or invalid avatar URL shows the placeholder directly, without a Glide request.
        // A valid URL is centre-cropped, with the placeholder shown while loading.
        String url = post.getSubscriberThumbnail();
        if (TextUtils.isEmpty(url) || !AppUtils.isValidUrl(url)) {
            holder.image.setImageResource(R.drawable.default_place_holder_square);
        } else {
            Glide.with(activity).load(url).centerCrop().placeholder(R.drawable.default_place_holder_square).into(holder.image);
        }
        // The post thumbnail follows the same rule but with no loading placeholder; the mediaImage
        // background set above shows behind it while it loads.
        url = post.getPostThumbnail();
        if (TextUtils.isEmpty(url) || !AppUtils.isValidUrl(url)) {
            holder.mediaImage.setImageResource(R.drawable.default_placeholder_square_new);
        } else {
            Glide.with(activity).load(url).centerCrop().into(holder.mediaImage);
        }
        holder.name.setText(post.getSubscriberName());
        // The possibly shortened body is shown here, not the value from getPostBody(), so the post
        // object keeps its full text.
        holder.text.setText(body);
        holder.date.setText(AppUtils.formatUtcTimestamp(post.getPostDateUTC()));
        // The reply label is the reply_wall string followed by the comment count in brackets. For
        // example, a post with 5 comments shows that string followed by " (5)".
        holder.replies.setText(activity.getString(R.string.reply_wall) + " (" + post.getNumberOfComments() + ")");

        if (typeface != null) {
            holder.text.setTypeface(typeface);
        }
    }

    /**
     * Finds every row view once, when the holder is created, and attaches this holder as the click
     * listener for eight of them. onClick then branches on view id. readMore gets its underline
     * here, and no bind step clears it.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        private TextView name;
        private TextView date;
        private ImageButton reportButton;
        private ImageButton deleteButton;
        private ImageView mediaImage;
        private ImageButton playButton;
        private TextView text;
        private TextView replies;
        private LinearLayout background;
        private TextView readMore;
        private LinearLayout likeLayout;
        private TextView likeText;
        private ImageView likeImage;


        public PostViewHolder(View convertView) {
            super(convertView);

            background = (LinearLayout) convertView.findViewById(R.id.background);
            image = (ImageView) convertView.findViewById(R.id.image);
            name = (TextView) convertView.findViewById(R.id.name);
            date = (TextView) convertView.findViewById(R.id.date);
            reportButton = (ImageButton) convertView.findViewById(R.id.btn_report);
            deleteButton = (ImageButton) convertView.findViewById(R.id.btn_delete);
            mediaImage = (ImageView) convertView.findViewById(R.id.mediaImage);
            playButton = (ImageButton) convertView.findViewById(R.id.btn_play);
            text = (TextView) convertView.findViewById(R.id.text);
            replies = (TextView) convertView.findViewById(R.id.replies);
            readMore = (TextView) convertView.findViewById(R.id.read_more);
            likeLayout = (LinearLayout) convertView.findViewById(R.id.like_layout);
            likeText = (TextView) convertView.findViewById(R.id.text_like);
            likeImage = (ImageView) convertView.findViewById(R.id.img_like);


            readMore.setPaintFlags(readMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            reportButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            playButton.setOnClickListener(this);

            image.setOnClickListener(this);
            replies.setOnClickListener(this);
            mediaImage.setOnClickListener(this);
            background.setOnClickListener(this);
            likeLayout.setOnClickListener(this);


        }

        @Override
        public void onClick(View view) {
            try {
                // The post is read at tap time from the holder's current adapter position, so the
                // listener gets the list's entry as it is when the tap lands.
                WallPost post = posts.get(getAdapterPosition() - 1);

                // Each view id maps to the callback of the matching name. The row background goes
                // to onBodyClick, the replies label to onReplyClick, the thumbnail to onMediaClick
                // and the like row to onLikeClick, and the avatar goes to the image listener. Each
                // call is skipped while its listener is unset.
                switch (view.getId()) {
                    case R.id.btn_delete:
                        if (actionListener != null)
                            actionListener.onDeleteClick(post);
                        break;
                    case R.id.btn_play:
                        if (actionListener != null)
                            actionListener.onPlayClick(post);
                        break;
                    case R.id.btn_report:
                        if (actionListener != null)
                            actionListener.onReportClick(post);
                        break;
                    case R.id.background:
                        if (actionListener != null)
                            actionListener.onBodyClick(post);
                        break;
                    case R.id.image:
                        if (imageListener != null)
                            imageListener.onImageClick(post);
                        break;
                    case R.id.replies:
                        if (actionListener != null)
                            actionListener.onReplyClick(post);
                        break;
                    case R.id.mediaImage:
                        if (actionListener != null)
                            actionListener.onMediaClick(post);
                        break;
                    case R.id.like_layout:
                        if (actionListener != null)
                            actionListener.onLikeClick(post);
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callbacks the screen implements to act on a tapped post; each one receives the WallPost of
     * the tapped row.
     */
    public interface PostActionListener {
        void onReportClick(WallPost post);

        void onBodyClick(WallPost post);

        void onReplyClick(WallPost post);

        void onMediaClick(WallPost post);

        void onLikeClick(WallPost post);

        void onDeleteClick(WallPost post);

        void onPlayClick(WallPost post);
    }

    /**
     * Registered through setImageListener, separately from the action callbacks, and used only for
     * avatar taps.
     */
    public interface PostImageListener {
        void onImageClick(WallPost post);
    }

}
