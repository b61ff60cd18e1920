/*
 * Shows store categories with a thumbnail and a name, supports filtering by name, and reports taps
 * as indexes into the full, unfiltered list. The adapter keeps the full list and a filtered list.
 * Rows, counts and binds all read the filtered list, while filter rebuilds it from the full list
 * and redraws. Click handling maps a filtered row back to its original index, so the caller can
 * index its own list.
 */
package fm.nassifzeytoun.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.StoreCategory;

import java.util.ArrayList;

public class StoreCategoryAdapter extends RecyclerView.Adapter<StoreCategoryAdapter.StoreCategoryViewHolder> {

    private ArrayList<StoreCategory> allCategories;
    /**
     * Starts as a copy of every category in the same order, so before any filter row i is category
     * i.
     */
    private ArrayList<StoreCategory> filteredCategories;
    private Activity activity;
    private OnCategoryClickListener listener;

    public StoreCategoryAdapter(Activity activity, ArrayList<StoreCategory> categories) {
        this.activity = activity;
        this.allCategories = categories;
        // A separate list, so rebuilding it never changes allCategories.
        this.filteredCategories = new ArrayList<>();
        this.filteredCategories.addAll(this.allCategories);
    }

    @Override
    public StoreCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_store_category, parent, false);
        return new StoreCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StoreCategoryViewHolder holder, final int position) {

        // TextUtils.isEmpty treats both null and "" as no image.
        if (!TextUtils.isEmpty(filteredCategories.get(position).getImage())) {
            Glide.with(activity)
                    .load(filteredCategories.get(position).getImage())
                    .centerCrop()
                    .placeholder(R.drawable.default_place_holder_square)
                    .into(holder.thumbnailView);
        } else {
            // Clearing cancels any Glide load still aimed at this recycled view, so an earlier
            // row's image cannot arrive late; the old drawable is then removed.
            Glide.with(activity).clear(holder.thumbnailView);
            holder.thumbnailView.setImageDrawable(null);
        }

        holder.nameView.setText(filteredCategories.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // indexOf maps the filtered item back to the full list. With [A, B, C]
                    // filtered to [C], tapping row 0 reports 2. indexOf uses equals, so with
                    // duplicates the first match is reported.
                    listener.onCategoryClick(allCategories.indexOf(filteredCategories.get(position)));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredCategories.size();
    }

    public class StoreCategoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnailView;
        private TextView nameView;

        public StoreCategoryViewHolder(View itemView) {
            super(itemView);

            thumbnailView = itemView.findViewById(R.id.store_thumbnail);
            nameView = itemView.findViewById(R.id.text_store_category);
        }
    }

    public void filter(String query) {

        // A fresh list each time, so filters do not stack. An empty query keeps every category,
        // since contains("") is always true.
        filteredCategories = new ArrayList<>();

        // Lowercasing both sides makes the match case-insensitive. The query and every category
        // name must be non-null.
        query = query.toLowerCase();

        for (StoreCategory category : allCategories) {
            String name = category.getName();

            if (name.toLowerCase().contains(query)) {
                filteredCategories.add(category);
            }
        }
        // A full refresh is used because any subset of rows may appear or vanish.
        notifyDataSetChanged();
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }
}
