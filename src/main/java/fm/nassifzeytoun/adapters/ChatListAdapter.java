package fm.nassifzeytoun.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.media.MediaActivity;
import fm.nassifzeytoun.chat.provider.ChatContract;
import fm.nassifzeytoun.chat.provider.MediaContract;
import fm.nassifzeytoun.datalayer.Models.Friend;

import java.util.ArrayList;

/**
 * Each bind queries the chat and media content providers for that row's last message and unread
 * count.
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder> {

    private OnChatClickListener clickListener;
    private OnChatLongClickListener longClickListener;
    public ArrayList<Friend> friends;
    public ArrayList<Friend> filteredFriends;
    private Activity activity;

    private final ViewBinderHelper viewBinderHelper;

    public class ChatViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;
        private TextView lastMessage;
        private TextView unreadCount;
        private TextView date;
        private LinearLayout container;
        private ImageButton blockButton;
        private ImageView logo;

        public ChatViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            unreadCount = (TextView) v.findViewById(R.id.number_of_unread);
            name = (TextView) v.findViewById(R.id.name);
            lastMessage = (TextView) v.findViewById(R.id.text);
            date = (TextView) v.findViewById(R.id.date);
            blockButton = v.findViewById(R.id.btnBlock);
            container = (LinearLayout) v.findViewById(R.id.linear_layout);
            logo = v.findViewById(R.id.logo);
        }
    }

    /**
     * friends is shared with the caller. The filtered list starts as a full copy, so all chats
     * show before any filter.
     */
    public ChatListAdapter(Activity activity, ArrayList<Friend> items) {
        friends = items;
        filteredFriends = new ArrayList<>();
        filteredFriends.addAll(friends);
        this.activity = activity;
        viewBinderHelper = new ViewBinderHelper();
        viewBinderHelper.setOpenOnlyOne(true);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, final int position) {

        final Friend i = filteredFriends.get(position);

        if (filteredFriends.get(position).getImagePath() == null ||
                i.getImagePath().equals(""))
            holder.image.setImageResource(R.drawable.default_place_holder_square);
        else Glide
                .with(activity)
                .load(i.getImagePath())
                .centerCrop()
                .placeholder(R.drawable.default_place_holder_square)
                .into(holder.image);

        holder.name.setText(i.getFullName());

        if (i.getBlocked())
            holder.blockButton.setVisibility(View.VISIBLE);
        else
            holder.blockButton.setVisibility(View.INVISIBLE);

        // Keeps the lowercased part before "@", e.g. "User1@host" gives "user1". A JID with no "@"
        // makes indexOf return -1, and substring throws.
        String JID = i.getFriendXmppJid().substring(0, i.getFriendXmppJid().indexOf("@")).toLowerCase();
        Cursor cursor = ChatContract.selectLastChat(JID);

        // When there is no chat row, only the unread badge is changed. lastMessage, date and logo
        // are not set in this case.
        if (cursor == null || !cursor.moveToFirst()) {
            holder.unreadCount.setVisibility(View.GONE);
        } else {
            // type 0: the last message is a media attachment
            if (cursor.getInt(cursor.getColumnIndex("type")) == 0) {
                // Media rows are matched by the chat's idChat value in the chatID column. Only the
                // first matching row decides the label.
                Cursor cursor2 = ApplicationContext.getInstance().getContentResolver()
                        .query(MediaContract.Entry.CONTENT_URI,
                                null,
                                "chatID = ?",
                                new String[]{cursor.getString(cursor.getColumnIndex("idChat"))},
                                null);
                if (cursor2.moveToFirst()) {

                    // Media codes: 1 image, 2 video, 3 audio, 4 file, 5 location, 6 contacts.
                    // Contacts sets no logo, and unknown codes leave text and logo unchanged.
                    switch (cursor2.getInt(cursor2.getColumnIndex("type"))) {
                        case 3:
                            holder.lastMessage.setText("AUDIO");
                            holder.logo.setImageResource(R.drawable.mini_mic);
                            break;
                        case 4:
                            holder.lastMessage.setText("FILE");
                            holder.logo.setImageResource(R.drawable.mini_attach);
                            break;
                        case 1:
                            holder.lastMessage.setText("IMAGE");
                            holder.logo.setImageResource(R.drawable.mini_cam);
                            break;
                        case 2:
                            holder.lastMessage.setText("VIDEO");
                            holder.logo.setImageResource(R.drawable.mini_video);
                            break;
                        case 6:
                            holder.lastMessage.setText("CONTACTS");
                            break;
                        case 5:
                            holder.lastMessage.setText("LOCATION");
                            holder.logo.setImageResource(R.drawable.mini_location);

                            break;
                        default:
                            break;
                    }
                }
                cursor2.close();
            } else {
                // For non-media messages, type 5 shows "LOCATION". Every other type, including 1,
                // shows the stored message text.
                switch (cursor.getInt(cursor.getColumnIndex("type"))) {
                    case 1:
                        holder.lastMessage.setText(cursor.getString(cursor.getColumnIndex("message")));
                        break;
                    case 5:
                        holder.lastMessage.setText("LOCATION");
                        break;
                    default:
                        holder.lastMessage.setText(cursor.getString(cursor.getColumnIndex("message")));
                        break;
                }
            }

            // creationDate is stored as text holding a long. parseLong throws if the text is not
            // numeric.
            holder.date.setText(MediaActivity.getRelativeString(Long.parseLong(cursor.getString(cursor.getColumnIndex("creationDate")))));

                final Uri CONTENT_URI2 = ChatContract.Entry.CONTENT_URI;
                // Counts messages for this JID from the other side (isMe = 0) whose msgIsRead is
                // '0'. The badge shows that row count and is hidden at zero.
                String selection = "msgIsRead = '0' and JID = ? and isMe = 0";
                Cursor cursor2 = activity.getContentResolver().query(CONTENT_URI2, null, selection, new String[]{JID}, null);
                if (cursor2 != null) {
                    int msgCount = cursor2.getCount();
                    if (msgCount > 0) {
                        holder.unreadCount.setVisibility(View.VISIBLE);
                        holder.unreadCount.setText(String.valueOf(cursor2.getCount()));
                    } else
                        holder.unreadCount.setVisibility(View.GONE);
                }
                cursor.close();
                cursor2.close();
            }

            // The container, block button and avatar all send the same chat click. The block
            // button has no action of its own here.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onChatClick(i);
                    }
                }
            });

            // The long press is consumed only when a listener is set. Returning false leaves it
            // unconsumed.
            holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onChatLongClick(i);
                        return true;
                    }
                    return false;
                }
            });

            holder.blockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onChatClick(i);
                    }
                }
            });

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onChatClick(i);
                    }
                }
            });

        }

        @Override
        public ChatViewHolder onCreateViewHolder (ViewGroup parent,int viewType){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_chat_list, parent, false);
            ChatViewHolder vh = new ChatViewHolder(view);
            return vh;
        }

        /**
         * Case-insensitive substring match on full name over friends, so an empty text keeps
         * everyone. The text and every name must be non-null.
         */
        public void filter ( final String text){

            filteredFriends = new ArrayList<>();

            String charText = text.toString().toLowerCase();

            for (Friend f : friends) {
                if (f.getFullName().toLowerCase().contains(charText)) {
                    filteredFriends.add(f);
                }
            }

            notifyDataSetChanged();

        }

        public void setOnChatClickListener (OnChatClickListener listener){
            this.clickListener = listener;
        }

        public void setOnChatLongClickListener (OnChatLongClickListener listener){
            this.longClickListener = listener;
        }

        @Override
        public int getItemCount () {
            return filteredFriends.size();
        }

        public interface OnChatClickListener {
            void onChatClick(Friend friend);
        }

        public interface OnChatLongClickListener {
            void onChatLongClick(Friend friend);
        }
    }
