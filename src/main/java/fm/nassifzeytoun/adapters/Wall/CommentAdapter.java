/*
 * Shows a list of Comment objects in a RecyclerView, using four row kinds chosen from two tests:
 * whether getCommentType() is 2, and whether getSubscriberGuid() equals the id from
 * UserInfo.GetUserID. getItemViewType makes that choice and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder then fills the row, sending kinds 0 and 1 to bindCommentView
 * and kinds 2 and 3 to the audio holders' bindComment. Taps reach the screen through the two
 * listener interfaces, which the caller registers with the setters. The caller's list and the
 * listeners are shared state, read both when rows are bound and when they are tapped.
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
import fm.nassifzeytoun.datalayer.Models.VideoGallery.Comment;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.utilities.AppUtils;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied, so the caller's later edits to the list show after a
     * RecyclerView notify call. Every position the adapter receives indexes straight into this
     * list.
     */
    private ArrayList<Comment> comments;
    private Activity activity;
    private CommentActionListener actionListener;
    private CommentImageListener imageListener;
    /**
     * Loaded once in the constructor and applied to the text view on every bind, so the font asset
     * is read once per adapter, not once per row.
     */
    private Typeface typeface;

    public CommentAdapter(Activity activity, ArrayList<Comment> comments) {
        this.activity = activity;
        this.comments = comments;

        typeface = Typeface.createFromAsset(ApplicationContext.getInstance().getAssets(), "fonts/Dosis-Bold.otf");
    }

    /**
     * The action listener may stay null. CommentViewHolder.onClick checks it before each call.
     */
    public void setActionListener(CommentActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Only the avatar tap uses this listener. While it is unset, that tap does nothing.
     */
    public void setImageListener(CommentImageListener listener) {
        this.imageListener = listener;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Returns 0 for the user's own non-audio comment, 1 for someone else's, 2 for the user's own
     * audio comment and 3 for someone else's audio comment. For example, a type-2 comment whose
     * subscriber id differs from GetUserID gives 3. getSubscriberGuid() must not be null, because
     * equals is called on it. onBindViewHolder and bindCommentView call this method again, so its
     * answer for a position must not change between create and bind, or a holder cast fails.
     */
    @Override
    public int getItemViewType(int position) {
        // comment type 2 is an audio comment
        if (comments.get(position).getCommentType() == 2) {
            if (comments.get(position).getSubscriberGuid().equals(UserInfo.GetUserID(activity))) {
                return 2;
            } else {

                return 3;
            }
        } else {

                if (comments.get(position).getSubscriberGuid().equals(UserInfo.GetUserID(activity))) {
                return 0;
            } else return 1;

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the same kind that onCreateViewHolder received, so each cast below matches
        // the holder class made for it. Kinds 0 and 1 share CommentViewHolder and differ only in
        // the inflated layout.
        switch (getItemViewType(position)) {
            case 0:
            case 1:
                bindCommentView((CommentViewHolder) holder, comments.get(position), position);
                break;
            case 2:
                //AUDIO COMMENTS SENT
                ViewHolderAudioRight rightAudioholder = (ViewHolderAudioRight) holder;
                rightAudioholder.bindComment(comments.get(position));
                // Click handlers are set again on every bind because holders are reused. Each new
                // handler replaces the earlier one and captures this bind's position.
                rightAudioholder.reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionListener.onDeleteClick(comments.get(position));
                    }
                });
                //for checking the profile
                Profile profile = ApplicationContext.getInstance().getUserProfile();
                if (profile != null) {
                    if (profile.isUserNassif()) {
                        rightAudioholder.statusImage.setImageResource(R.drawable.ic_delete_nz);
                        rightAudioholder.statusImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                actionListener.onReplyClick(comments.get(position));
                            }
                        });
                    } else
                        rightAudioholder.statusImage.setImageResource(R.drawable.ic_nassif_post);
                }
                break;
            case 3:
                //AUDIO COMMENT RECEIVED
                ViewHolderAudioLeft leftAudioholder = (ViewHolderAudioLeft) holder;
                // Received audio rows get no status icon handling; only their reply control is
                // wired.
                leftAudioholder.bindComment(comments.get(position));
                leftAudioholder.reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionListener.onDeleteClick(comments.get(position));
                    }
                });
                break;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kind 1, and any value other than 0, 2 or 3, falls through to the receiver layout, so
        // only getItemViewType limits which layouts appear.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_wall_post_sender, parent, false);
            return new CommentViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nassif_bubble_audio_right, parent, false);//for audio posts sent
            return new ViewHolderAudioRight(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nassif_bubble_audio_left, parent, false);//for audio posts received
            return new ViewHolderAudioLeft(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_wall_post_receiver, parent, false);
            return new CommentViewHolder(view);
        }
    }

    /**
     * Fills a text or media comment row. Every visibility, colour and image that a previous
     * comment could have changed is set again here, because RecyclerView hands back holders that
     * showed other comments. Skipping a reset would carry, say, a hidden delete button into the
     * next row. readMore and replies always stay hidden for comments.
     */
    private void bindCommentView(CommentViewHolder holder, Comment comment, int position) {
        holder.readMore.setVisibility(View.GONE);
        holder.replies.setVisibility(View.GONE);

        // When isUserNassif() is true the row gets its own background, icon and text colours. Both
        // branches set the same seven properties, so a reused row never keeps the other style.
        if (comment.isUserNassif()) {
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
        // The like row is shown only when the user has liked the comment; for an unliked comment
        // the whole row is hidden.
        if (comment.HasUserLiked()) {
            holder.likeImage.setImageResource(R.drawable.ic_like_video_on);
            holder.likeLayout.setVisibility(View.VISIBLE);
        } else {
            holder.likeImage.setImageResource(R.drawable.ic_like_video_off);
            holder.likeLayout.setVisibility(View.GONE);
        }
        // All four controls are made visible first, and the checks below only ever hide what does
        // not apply. This order is what clears a hide left over from a previous bind.
        holder.mediaImage.setBackgroundResource(R.drawable.default_placeholder_square_new);
        holder.reportButton.setVisibility(View.VISIBLE);
        holder.deleteButton.setVisibility(View.VISIBLE);
        holder.mediaImage.setVisibility(View.VISIBLE);
        holder.playButton.setVisibility(View.VISIBLE);

        // Uses the view kind rather than a second id comparison: kind 0 hides report and kind 1
        // hides delete, so each row shows exactly one of the two buttons.
        if (getItemViewType(position) == 0) {
            holder.reportButton.setVisibility(View.GONE);// own comments can't be reported
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        // Type 0 is text only and hides both media and play. Type 1 keeps the thumbnail but hides
        // play, and any other type reaching here keeps both. Type 2 never arrives, because
        // getItemViewType sends it to the audio holders.
        switch (comment.getCommentType()) {
            case 0:
                holder.mediaImage.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.GONE);
                break;
            case 1:
                holder.playButton.setVisibility(View.GONE);
                break;
        }

        // An empty or invalid URL shows the placeholder directly, without starting a Glide
        // request. A valid URL is centre-cropped, with the same placeholder shown while it loads.
        String url = comment.getImageSubscriber();
        if (TextUtils.isEmpty(url) || !AppUtils.isValidUrl(url)) {
            holder.image.setImageResource(R.drawable.default_place_holder_square);
        } else {
            Glide.with(activity).load(url).centerCrop().placeholder(R.drawable.default_place_holder_square).into(holder.image);
        }
        // The media thumbnail follows the same rule but has no loading placeholder; the mediaImage
        // background set above shows behind it while it loads.
        url = comment.getThumbPath();
        if (TextUtils.isEmpty(url) || !AppUtils.isValidUrl(url)) {
            holder.mediaImage.setImageResource(R.drawable.default_placeholder_square_new);
        } else {
            Glide.with(activity).load(url).centerCrop().into(holder.mediaImage);
        }
        holder.name.setText(comment.getNameSubscriber());
        holder.text.setText(comment.getText());
        holder.date.setText(AppUtils.formatUtcTimestamp(comment.getDateInUTC()));

        if (typeface != null) {
            holder.text.setTypeface(typeface);
        }
    }

    /**
     * Looks up every row view once, when the holder is created, and routes taps on eight of them
     * through the single onClick below, which is keyed on view id. The bind method later changes
     * only their content and visibility. readMore is underlined here once, and no bind step resets
     * that flag.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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


        public CommentViewHolder(View convertView) {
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
                // The comment is looked up at tap time from the holder's current adapter position,
                // so the listener gets the list's entry as it is when the tap lands, not the one
                // seen at bind.
                Comment comment = comments.get(getAdapterPosition() - 1);

                // Every listener call below is guarded, so a tap that arrives before
                // setActionListener or setImageListener does nothing.
                switch (view.getId()) {
                    case R.id.btn_report:
                        if (actionListener != null)
                            actionListener.onBodyClick(comment);
                        break;
                    case R.id.background:
                        if (actionListener != null)
                            actionListener.onReportClick(comment);
                        break;
                    case R.id.btn_delete:
                        if (actionListener != null)
                            actionListener.onReplyClick(comment);
                        break;
                    case R.id.btn_play:
                        if (actionListener != null)
                            actionListener.onLikeClick(comment);
                        break;
                    case R.id.image:
                        if (imageListener != null)
                            imageListener.onImageClick(comment);
                        break;
                    case R.id.replies:
                        if (actionListener != null)
                            actionListener.onDeleteClick(comment);
                        break;
                    case R.id.mediaImage:
                        if (actionListener != null)
                            actionListener.onPlayClick(comment);
                        break;
                    case R.id.like_layout:
                        if (actionListener != null)
                            actionListener.onMediaClick(comment);
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callbacks the screen implements to act on a tapped comment; each one receives the Comment of
     * the tapped row.
     */
    public interface CommentActionListener {
        void onReportClick(Comment post);

        void onBodyClick(Comment post);

        void onReplyClick(Comment post);

        void onMediaClick(Comment post);

        void onLikeClick(Comment post);

        void onDeleteClick(Comment post);

        void onPlayClick(Comment post);
    }

    /**
     * Registered through setImageListener, separately from the action callbacks, and used only for
     * avatar taps.
     */
    public interface CommentImageListener {
        void onImageClick(Comment post);
    }

}
