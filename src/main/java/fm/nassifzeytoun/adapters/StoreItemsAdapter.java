/*
 * Shows StoreItem objects in a RecyclerView and filters them by name. The caller's list is kept
 * whole, while a separate filtered list drives positions, the item count and binding; filter
 * rebuilds that list and redraws. Each row shows a Glide-loaded image, a price, a name and a
 * favorite button whose icon follows the item's favorite flag. Taps on that button or on the row
 * go to two optional listeners.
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

public class StoreItemsAdapter extends RecyclerView.Adapter<StoreItemsAdapter.StoreItemViewHolder> {

    private OnStoreItemClickListener itemClickListener;
    private OnStoreFavoriteClickListener favoriteClickListener;

    private ArrayList<StoreItem> allItems;
    /**
     * Begins as a copy of all items, so replacing it in filter never alters the caller's list.
     */
    private ArrayList<StoreItem> filteredItems;
    private Activity activity;

    public class StoreItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView price;
        private TextView name;
        private ImageView favorite;

        public StoreItemViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            price = (TextView) v.findViewById(R.id.price);
            name = (TextView) v.findViewById(R.id.name);
            favorite = (ImageView) v.findViewById(R.id.favorite);
        }

    }

    public StoreItemsAdapter(Activity activity, ArrayList<StoreItem> items) {
        allItems = items;
        filteredItems = new ArrayList<>();
        filteredItems.addAll(allItems);
        this.activity = activity;

    }

    @Override
    public void onBindViewHolder(StoreItemViewHolder holder, final int position) {
        Glide
                .with(activity)
                .load(filteredItems.get(position).getImage())
                .placeholder(R.drawable.default_place_holder_cover)
                .centerCrop()
                .into(holder.image);

        // Concatenating with an empty string converts the price to text whatever its type.
        holder.price.setText("" + filteredItems.get(position).getPrice());
        holder.name.setText(filteredItems.get(position).getName());

        // A favorite item shows the remove icon and any other item shows the add icon. The icon is
        // set on every bind because a recycled row keeps the previous row's image.
        if (filteredItems.get(position).isFavorite())
            holder.favorite.setImageResource(R.drawable.btn_remove_favorite);
        else
            holder.favorite.setImageResource(R.drawable.btn_add_favorite);

        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favoriteClickListener != null) {
                    // The item is fetched from filteredItems by the bind-time position when the
                    // click happens, so it reads whatever list filter last installed.
                    favoriteClickListener.onFavoriteClick(filteredItems.get(position));
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(filteredItems.get(position));
                }
            }
        });
    }

    @Override
    public StoreItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_store_item_list, parent, false);
        StoreItemViewHolder vh = new StoreItemViewHolder(view);
        return vh;
    }

    /**
     * Runs a case-insensitive substring match on the item name over all items each time. With
     * items "Red Shirt" and "Blue Cap", the text "SHI" becomes "shi" and keeps only "Red Shirt".
     * An empty text keeps every item, and a null text throws NullPointerException.
     */
    public void filter(final String text) {

        filteredItems = new ArrayList<>();

        String charText = text.toString().toLowerCase();
        for (StoreItem i : allItems) {
            if (i.getName().toLowerCase().contains(charText)) {
                filteredItems.add(i);
            }
        }

        notifyDataSetChanged();

    }

    public void setOnFavoriteClickListener(OnStoreFavoriteClickListener listener) {
        this.favoriteClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    public void setOnItemClickListener(OnStoreItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnStoreItemClickListener {
        void onItemClick(StoreItem item);
    }

    public interface OnStoreFavoriteClickListener {
        void onFavoriteClick(StoreItem item);
    }
}
