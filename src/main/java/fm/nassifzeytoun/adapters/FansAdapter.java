/*
 * Renders a list of NZFans into rows inflated from row_fans_list, showing each fan's image,
 * display name and a distance label whose visibility follows the showDistance flag.
 * onCreateViewHolder inflates the row, FanViewHolder caches its child views, and onBindViewHolder
 * fills them by position from the fans list. The row tap goes to the FanClickListener and the
 * message icon to the MessageClickListener. Both listeners are optional and are read only at tap
 * time, so they can be set after rows are bound. The list is kept by reference without copying, so
 * callers that change it must notify the adapter.
 */
package fm.nassifzeytoun.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.NZFans;

import java.util.ArrayList;

public class FansAdapter extends RecyclerView.Adapter<FansAdapter.FanViewHolder> {

    private Activity activity;
    private ArrayList<NZFans> fans;
    private FanClickListener itemClickListener;
    private MessageClickListener messageListener;

    /**
     * Controls whether the distance label shows. setShowDistance only changes this flag, so rows
     * already on screen keep their old visibility until they are bound again.
     */
    private boolean showDistance;

    public FansAdapter(Activity activity, ArrayList<NZFans> fans, boolean showDistance) {
        this.fans = fans;
        this.activity = activity;
        this.showDistance = showDistance;
    }

    @Override
    public void onBindViewHolder(final FanViewHolder holder, final int position) {

        // A null or empty path skips Glide and shows the square placeholder directly. This also
        // replaces whatever image a recycled row showed for another fan.
        if (fans.get(position).getImagePath() != null
                && !fans.get(position).getImagePath().equals("")) {
            Glide
                    .with(activity)
                    .load(fans
                            .get(position)
                            .getImagePath())
                    .centerCrop()
                    .placeholder(R.drawable.default_place_holder_square)
                    .into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.default_place_holder_square);
        }

        holder.name.setText(fans.get(position).getDisplayName());

        // The text is set even when the label will be hidden. The distance value is joined to the
        // localized unit string with one space between them.
        holder.distance.setText(String.valueOf(fans.get(position).getDistance()
                + " "
                + activity.getApplicationContext().getString(R.string.unit_of_distance)));

        if (showDistance) {
            holder.distance.setVisibility(View.VISIBLE);
        } else {
            holder.distance.setVisibility(View.GONE);
        }

        // Both click handlers capture the position from bind time, so a tap looks up whichever fan
        // sits at that index when it is tapped.
        holder.messageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (messageListener != null) {
                    messageListener.onMessageClick(fans.get(position));

                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size check stops a position captured at bind time from indexing past the end
                // if the list has shrunk since.
                if (itemClickListener != null && fans.size() - 1 >= position) {
                    itemClickListener.onFanClick(fans.get(position));
                }
            }
        });

    }

    @Override
    public FanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_fans_list, parent, false);
        return new FanViewHolder(v);
    }

    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
    }

    public void setItemClickListener(FanClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return fans.size();
    }

    public void setMessageListener(MessageClickListener messageListener) {
        this.messageListener = messageListener;
    }

    public interface MessageClickListener {
        void onMessageClick(NZFans item);
    }

    public interface FanClickListener {
        void onFanClick(NZFans item);
    }

    public class FanViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;
        private TextView location;
        private TextView distance;
        private ImageView messageButton;

        public FanViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            name = v.findViewById(R.id.name);
            location = v.findViewById(R.id.location);
            distance = v.findViewById(R.id.distance);
            messageButton = v.findViewById(R.id.message);

        }
    }

}
