/*
 * Shows a strip of image thumbnails from a StoreImage list and reports the tapped index to an
 * optional listener. Each bind either loads that image's thumb URL with Glide or clears the view
 * when there is none.
 */
package fm.nassifzeytoun.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.StoreImage;

import java.util.ArrayList;

public class StoreImageThumbAdapter extends RecyclerView.Adapter<StoreImageThumbAdapter.ThumbViewHolder> {

    /**
     * Held by reference; StoreItemAdapter passes item.getImages(), the same list the large pager
     * reads.
     */
    private ArrayList<StoreImage> images;
    private Activity activity;
    private OnStoreThumbClickListener listener;

    public StoreImageThumbAdapter(Activity activity, ArrayList<StoreImage> images) {
        this.images = images;
        this.activity = activity;
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_store_image_thumb, parent, false);
        return new ThumbViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbViewHolder holder, final int position) {

        // Both null and "" count as no thumbnail.
        if (images.get(position).getThumb() != null && !images.get(position).getThumb().equals("")) {
            // centerCrop fills the cell, and the placeholder shows until the load finishes.
            Glide.with(activity)
                    .load(images.get(position).getThumb())
                    .centerCrop()
                    .placeholder(R.drawable.default_place_holder_square)
                    .into(holder.imageView);
        } else {
            // Clearing stops a pending load started when this holder showed another item, then
            // removes the old bitmap.
            Glide.with(activity).clear(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the index in the images list. StoreItemAdapter scrolls the large
                    // pager to that same index, which works because both adapters read the same
                    // list in the same order.
                    listener.onThumbClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class ThumbViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
        }
    }

    public interface OnStoreThumbClickListener {
        void onThumbClick(int position);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setOnThumbClickListener(OnStoreThumbClickListener listener) {
        this.listener = listener;
    }
}
