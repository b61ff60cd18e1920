/*
 * Binds a list of notifications to rows that show a thumbnail, the text, a date and an unread
 * marker. onCreateViewHolder inflates a row, and the holder caches its views. onBindViewHolder
 * fills them from the notification at that position and sets the row click. The constructor keeps
 * the given list reference, so changes to that list appear only after the adapter is notified.
 */
package fm.nassifzeytoun.notifications;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.helpers.DateHelper;
import fm.nassifzeytoun.datalayer.Models.NotificationCenter.NZ_Notification;
import fm.nassifzeytoun.utilities.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    private ArrayList<NZ_Notification> notifications;
    private Activity activity;

    public NotificationAdapter(Activity activity, ArrayList<NZ_Notification> notifications) {
        this.notifications = notifications;
        this.activity = activity;
    }

    /**
     * Read when a row is clicked, so a listener set after rows are bound still gets their clicks.
     */
    private OnNotificationClickListener listener;

    @Override
    public void onBindViewHolder(final NotificationAdapter.NotificationViewHolder holder, final int position) {
        // The thumbnail is loaded only for a non-null, non-empty path. Otherwise any earlier load
        // is cleared and the ImageView is emptied.
        if (notifications.get(position).getImagePath() != null && !notifications.get(position).getImagePath().equals("")) {
            RequestBuilder<Drawable> builder = Glide.with(activity)
                    .load(notifications.get(position).getImagePath())
                    .centerCrop()
                    .placeholder(R.drawable.default_place_holder_square);
            builder.into(holder.thumbnail);
        } else {
            // Rows are recycled, so without this clear a row that showed an image before could
            // keep it or receive a late load for another item.
            Glide.with(activity).clear(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        }

        // Both branches set the visibility because a recycled row keeps the state it was last
        // given.
        if (notifications.get(position).isRead()) {
            holder.readButton.setVisibility(View.GONE);
        } else {
            holder.readButton.setVisibility(View.VISIBLE);
        }

        holder.nameText.setText(notifications.get(position).getNotification());
        // Shown as is when the date cannot be parsed below
        holder.dateText.setText(AppUtils.formatDisplayDate(notifications.get(position).getDateIn()));

        try {
            // The pattern has no zone, so the text is read in the device's default time zone.
            // parse reads only the leading part, so trailing fractional seconds or a zone suffix
            // are ignored. Text that does not match throws ParseException, and the text set above
            // stays.
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            long convertedDate = date.parse(notifications.get(position).getDateIn()).getTime();
            holder.dateText.setText(DateHelper.formatDate(convertedDate, activity));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Reports the item at the position this row had when it was last bound.
                    listener.onNotificationClick(notifications.get(position));
                }
            }
        });
    }

    @Override
    public NotificationAdapter.NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_notification_list, parent, false);

        return new NotificationViewHolder(itemView);
    }

    public void setOnItemClickListener(OnNotificationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public interface OnNotificationClickListener {
        void onNotificationClick(NZ_Notification notification);
    }

    /**
     * Looks up each view once per inflated row, so binding does not search the layout again.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView nameText;
        private TextView dateText;
        private ImageView readButton;

        public NotificationViewHolder(View view) {
            super(view);

            thumbnail = (ImageView) view.findViewById(R.id.image);
            nameText = (TextView) view.findViewById(R.id.name);
            dateText = (TextView) view.findViewById(R.id.date);
            readButton = (ImageView) view.findViewById(R.id.is_read_button);

        }


    }
}
