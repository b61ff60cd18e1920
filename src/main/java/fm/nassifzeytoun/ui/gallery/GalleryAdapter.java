/*
 * Shows GalleryItem thumbnails in single-image RecyclerView rows, each loaded through Glide with a
 * square placeholder. Rows are inflated in onCreateViewHolder and bound in onBindViewHolder. A tap
 * reports only the row's position to the optional GalleryClickListener, so looking up the item is
 * left to the listener.
 */
package fm.nassifzeytoun.ui.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.ImageGallery.GalleryItem;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryHolder> {

    private ArrayList<GalleryItem> items;
    private Activity activity;
    private GalleryClickListener listener;

    public GalleryAdapter(Activity activity, ArrayList<GalleryItem> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(GalleryHolder holder, final int position) {
        // Only a non-null, non-empty thumbnail URL starts a load; otherwise the square placeholder
        // is set directly.
        if (items.get(position).getThumbnail() != null &&
                !items.get(position).getThumbnail().equals("")) {
            Glide.with(activity).load(items.get(position).getThumbnail()).centerCrop().placeholder(R.drawable.default_place_holder_square).into(holder.thumb);
        } else {
            // Clearing first cancels a load still pending from this view's previous row, which
            // could otherwise overwrite the placeholder.
            Glide.with(activity).clear(holder.thumb);
            holder.thumb.setImageResource(R.drawable.default_place_holder_square);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    // Passes the position index, not the item, so the receiver must index into the
                    // same list this adapter holds.
                    listener.onGalleryClick(position);
                }
            }
        });
    }

    @Override
    public GalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gallery, parent, false);
        return new GalleryHolder(view);
    }

    /**
     * Null is accepted and makes taps do nothing.
     */
    public void setListener(GalleryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class GalleryHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;

        public GalleryHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.gallery_thumb);
        }
    }

    public interface GalleryClickListener {
        /**
         * Called with the zero-based index of the tapped row.
         */
        void onGalleryClick(int position);
    }
}
