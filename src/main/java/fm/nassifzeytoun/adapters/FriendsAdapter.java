/*
 * Lists Friend objects in a RecyclerView with a photo, a full name and a block button, and narrows
 * them by a name search. The full list is kept apart from a filtered copy, and every position,
 * count and bind reads the filtered copy. filter rebuilds that copy from the full list and then
 * redraws. Taps on a row's container or photo pass the Friend bound to that row to one optional
 * listener.
 */
package fm.nassifzeytoun.adapters;

import android.app.Activity;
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

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Friend;

import java.util.ArrayList;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {

    private OnFriendClickListener listener;
    private ArrayList<Friend> friends;
    /**
     * Starts as a copy of every friend, and filter replaces it rather than editing it, so the
     * friends list itself is left unchanged.
     */
    private ArrayList<Friend> filteredFriends;
    private Activity activity;

    private final ViewBinderHelper viewBinderHelper;

    public class FriendViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;
        private LinearLayout container;
        ImageButton blockButton;

        public FriendViewHolder(View v) {
            super(v);
            blockButton = v.findViewById(R.id.btnBlock);
            image = (ImageView) v.findViewById(R.id.image);
            name = (TextView) v.findViewById(R.id.name);
            container = (LinearLayout) v.findViewById(R.id.linear_layout);

        }

    }

    public FriendsAdapter(Activity activity, ArrayList<Friend> items) {
        friends = items;
        filteredFriends = new ArrayList<>();
        filteredFriends.addAll(friends);
        this.activity = activity;
        viewBinderHelper = new ViewBinderHelper();
        viewBinderHelper.setOpenOnlyOne(true);
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, final int position) {

        final Friend i = filteredFriends.get(position);
        // A null or empty image path shows the square placeholder directly instead of starting a
        // Glide load.
        if (filteredFriends.get(position).getImagePath() == null ||
                i.getImagePath().equals(""))
            holder.image.setImageResource(R.drawable.default_place_holder_square);
        else Glide
                .with(activity)
                .load(i.getImagePath())
                .centerCrop()
                .placeholder(R.drawable.default_place_holder_square)
                .into(holder.image);

        // INVISIBLE hides the button but keeps its space in the layout.
        if (i.getBlocked())
            holder.blockButton.setVisibility(View.VISIBLE);
        else
            holder.blockButton.setVisibility(View.INVISIBLE);


        holder.name.setText(i.getFullName());


        // Both click targets report the Friend captured at bind time rather than looking it up by
        // position again.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFriendClick(i);
                }
            }
        });

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFriendClick(i);
                }
            }
        });

    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_friends_list, parent, false);
        FriendViewHolder vh = new FriendViewHolder(view);
        return vh;
    }

    /**
     * Matches a case-insensitive substring of the full name and always scans the full list, so a
     * wider query after a narrower one brings names back. For example, "an" keeps "Dana Kay"
     * because "dana kay" contains it. An empty string keeps everyone, and a null text throws
     * NullPointerException.
     */
    public void filter(final String text) {

        filteredFriends = new ArrayList<>();

        String charText = text.toString().toLowerCase();

        for (Friend f : friends) {
            if (f.getFullName().toLowerCase().contains(charText)) {
                filteredFriends.add(f);
            }
        }

        // Redraws the whole list, since any position may now hold a different friend.
        notifyDataSetChanged();

    }

    public void setOnFriendClickListener(OnFriendClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return filteredFriends.size();
    }

    public interface OnFriendClickListener {
        void onFriendClick(Friend friend);
    }
}
