/*
 * Displays GalleryItem images in RecyclerView rows, requesting each item's full image through
 * Glide and its thumbnail URL as a Glide thumbnail request. onCreateViewHolder inflates the row
 * and GalleryItemHolder keeps its single ImageView. onBindViewHolder loads into that view or
 * clears it, then wires a tap to the optional GalleryItemClickListener with the item at that
 * position.
 */
package fm.nassifzeytoun.ui.gallery;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.ImageGallery.GalleryItem;

import java.util.ArrayList;

public class GalleryItemAdapter extends RecyclerView.Adapter<GalleryItemAdapter.GalleryItemHolder> {

    private ArrayList<GalleryItem> items;
    private Activity activity;
    private GalleryItemClickListener listener;

    public GalleryItemAdapter(Activity activity, ArrayList<GalleryItem> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(GalleryItemHolder holder, final int position) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one takes the clearing
        // branch.
        if (!TextUtils.isEmpty(items.get(position).getImage())) {
            // No centerCrop or placeholder is applied here, so the image is scaled according to
            // the ImageView's own scale type.
            RequestBuilder<Drawable> load = Glide.with(activity).load(items.get(position).getImage());
            // the thumbnail image is loaded alongside the full image
            load.thumbnail(Glide.with(activity).load(items.get(position).getThumbnail()));
            load.into(holder.thumb);
        } else {
            // Clearing cancels any earlier load into this recycled view, and the null drawable
            // leaves the row blank rather than showing a placeholder.
            Glide.with(activity).clear(holder.thumb);
            holder.thumb.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    // Delivers the GalleryItem at the position captured when the row was bound.
                    listener.onItemClick(items.get(position));
                }
            }
        });
    }

    @Override
    public GalleryItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gallery_item, parent, false);
        return new GalleryItemHolder(view);
    }

    /**
     * Null is accepted and makes taps do nothing.
     */
    public void setListener(GalleryItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class GalleryItemHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;

        public GalleryItemHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.gallery_thumb);
        }
    }

    public interface GalleryItemClickListener {
        void onItemClick(GalleryItem item);
    }

}
