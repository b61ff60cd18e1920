/*
 * Feeds a RecyclerView with one row per searched user, showing a thumbnail and a display name from
 * the caller's list. onCreateViewHolder inflates the row and caches its two views in
 * UserViewHolder, and onBindViewHolder fills them for a position. A click on a row is passed to
 * whatever OnUserSelectedListener was last set. The adapter keeps the list reference it was given
 * rather than a copy, so callers that change that list must notify the adapter themselves.
 */
package fm.nassifzeytoun.adapters.Wall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfoSearch;

import java.util.ArrayList;

public class UserSearchAdapter extends RecyclerView.Adapter<UserSearchAdapter.UserViewHolder> {
    private ArrayList<UserInfoSearch> users = new ArrayList<>();
    private Context context;
    private OnUserSelectedListener clickListener;

    public UserSearchAdapter(Context context, ArrayList<UserInfoSearch> users) {
        this.context = context;
        this.users = users;
    }


    @Override
    public void onBindViewHolder(final UserViewHolder holder, int position) {
        // Glide loads the image only when the item exists and has a non-empty thumbnail path;
        // otherwise clear() is needed so that a recycled row does not keep showing the previous
        // user's picture.
        if (users.get(position) != null && users.get(position).getThumbImagePath() != null && !users.get(position).getThumbImagePath().equals("")) {
            RequestBuilder imageView = Glide.with(context)
                    .load(users.get(position).getThumbImagePath())
                    .centerCrop()
                    .placeholder(R.drawable.default_place_holder_cover);
            ((RequestBuilder) imageView.dontAnimate())
                    .into(holder.thumbView);
        } else {
            Glide.with(context).clear(holder.thumbView);
        }

        // A fresh listener replaces the old one on each bind, so a recycled row never keeps a
        // stale handler.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener has been set are silently ignored.
                if (clickListener != null) {
                    clickListener.onUserSelected(users.get(holder.getAdapterPosition()-1));
                }
            }
        });

        holder.nameView.setText(users.get(position).getDisplayName());
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_row_items, parent, false);
        return new UserViewHolder(v);
    }

    public void setOnUserClickListener(OnUserSelectedListener onUserClickListener) {
        this.clickListener = onUserClickListener;
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so an empty list shows no rows.
        return users.size();
    }

    public interface OnUserSelectedListener {
        void onUserSelected(UserInfoSearch user);
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private TextView nameView;

        public UserViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.user_thumb);
            nameView = itemView.findViewById(R.id.user_name);
        }
    }
}
