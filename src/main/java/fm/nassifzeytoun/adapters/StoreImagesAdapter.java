/*
 * Shows each image of one StoreItem as a large page, with the item's price under it. The row count
 * and each row's picture come from item.getImages(), and each element is cast to StoreImage. The
 * price text is the same on every page.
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
import fm.nassifzeytoun.datalayer.Models.StoreImage;
import fm.nassifzeytoun.datalayer.Models.StoreItem;

public class StoreImagesAdapter extends RecyclerView.Adapter<StoreImagesAdapter.LargeImageViewHolder> {

    /**
     * Held by reference; getItemCount reads getImages() on each call.
     */
    private StoreItem item;
    private Activity activity;
    private OnStoreImageClickListener listener;

    public StoreImagesAdapter(Activity activity, StoreItem item) {
        this.item = item;
        this.activity = activity;
    }

    @Override
    public LargeImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_store_large_image, parent, false);
        return new LargeImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LargeImageViewHolder holder, final int position) {

        // Each element is cast to StoreImage, so the images list must hold only StoreImage
        // instances or binding throws ClassCastException. A null or "" image skips loading.
        if (((StoreImage) item.getImages().get(position)).getImage() != null && !((StoreImage) item.getImages().get(position)).getImage().equals("")) {
            Glide.with(activity)
                    .load(((StoreImage) item.getImages().get(position)).getImage())
                    .centerCrop()
                    .placeholder(R.drawable.default_place_holder_square)
                    .into(holder.imageView);
        } else {
            // Cancels any load still aimed at this recycled view, then empties it.
            Glide.with(activity).clear(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick(position);
                }
            }
        });

        // The text is the localized Price string, a space, then the price, e.g. a label "Price"
        // and price 25 show "Price 25".
        holder.priceView.setText(activity.getString(R.string.Price) + " " + item.getPrice());
    }

    @Override
    public int getItemCount() {
        return item.getImages().size();
    }

    public class LargeImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView priceView;

        public LargeImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            priceView = itemView.findViewById(R.id.price);
        }
    }

    public interface OnStoreImageClickListener {
        void onImageClick(int position);
    }

}
