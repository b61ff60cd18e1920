/*
 * Shows StoreItem objects in a RecyclerView, each row with a Glide-loaded image, a price, a name
 * and a remove-favorite button. onCreateViewHolder inflates row_store_item_list and caches its
 * views in the holder. onBindViewHolder fills those views from the item at that position and wires
 * two clicks to optional listeners set afterwards: one on the favorite button and one on the whole
 * row.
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
import fm.nassifzeytoun.datalayer.Models.StoreItem;

import java.util.ArrayList;

public class FavoriteStoreItemsAdapter extends RecyclerView.Adapter<FavoriteStoreItemsAdapter.FavoriteStoreItemViewHolder> {

    /**
     * Both listeners may stay null, and each click checks first, so an unset listener makes that
     * click do nothing.
     */
    private OnStoreItemClickListener itemClickListener;
    private OnStoreFavoriteClickListener favoriteClickListener;

    /**
     * This is the caller's list itself, not a copy, and getItemCount and the click handlers read
     * it directly.
     */
    private ArrayList<StoreItem> items;
    private Activity activity;

    public class FavoriteStoreItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView price;
        private TextView name;
        private ImageView favorite;

        public FavoriteStoreItemViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            price = (TextView) v.findViewById(R.id.price);
            name = (TextView) v.findViewById(R.id.name);
            favorite = (ImageView) v.findViewById(R.id.favorite);
        }

    }

    public FavoriteStoreItemsAdapter(Activity activity, ArrayList<StoreItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(FavoriteStoreItemViewHolder holder, final int position) {
        Glide.with(this.activity)
                .load(items.get(position).getImage())
                .placeholder(R.drawable.default_place_holder_cover)
                .centerCrop()
                .into(holder.image);

        // Concatenating with an empty string turns the price, whatever its type, into its text
        // form.
        holder.price.setText("" + items.get(position).getPrice());
        holder.name.setText(items.get(position).getName());

        // Every row gets the remove icon, because this adapter never consults the item's favorite
        // flag.
        holder.favorite.setImageResource(R.drawable.btn_remove_favorite);

        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favoriteClickListener != null) {
                    // The item is looked up by the position captured at bind time, and the list is
                    // read when the click happens.
                    favoriteClickListener.onFavoriteClick(items.get(position));
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(items.get(position));
                }
            }
        });

    }

    @Override
    public FavoriteStoreItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_store_item_list, parent, false);
        // Uses the same row layout as StoreItemsAdapter.
        FavoriteStoreItemViewHolder vh = new FavoriteStoreItemViewHolder(view);
        return vh;
    }

    public void setOnFavoriteClickListener(OnStoreFavoriteClickListener listener) {
        this.favoriteClickListener = listener;
    }

    public void setOnItemClickListener(OnStoreItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnStoreItemClickListener {
        void onItemClick(StoreItem item);
    }

    public interface OnStoreFavoriteClickListener {
        void onFavoriteClick(StoreItem item);
    }

}
