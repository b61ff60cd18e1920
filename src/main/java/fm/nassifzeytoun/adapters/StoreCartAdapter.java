/*
 * Shows cart items with a description, a quantity and a line total, and reports taps and long
 * presses on a row to an optional listener. Each bind works out the row's total from its quantity
 * times its unit price. Nothing is summed across rows here.
 */
package fm.nassifzeytoun.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.StoreCartItem;

import java.util.ArrayList;

public class StoreCartAdapter extends RecyclerView.Adapter<StoreCartAdapter.CartItemViewHolder> {

    /**
     * Held by reference; counts and clicks read it live.
     */
    private ArrayList<StoreCartItem> items;
    private Activity activity;
    private OnCartItemListener listener;

    public StoreCartAdapter(Activity activity, ArrayList<StoreCartItem> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public CartItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_cart, parent, false);
        return new CartItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CartItemViewHolder holder, final int position) {

        StoreCartItem item = items.get(position);

        holder.descriptionView.setText(item.getDescription());
        holder.quantityView.setText(String.valueOf(item.getQuantity()));
        // The cast makes the product a double, formatted to two decimals: quantity 3 at price 2.5
        // gives "7.50". String.format with no Locale uses the device default, so the decimal
        // separator follows the device setting.
        String total = String.format("%.2f", (double) item.getQuantity() * item.getPrice());
        holder.priceView.setText(total);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Hands over the item object found by the bind-time index.
                    listener.onItemClick(items.get(position));
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(items.get(position));
                }
                // Returning true consumes the long press even with no listener, so the normal
                // click does not also fire for it.
                return true;
            }
        });
    }

    public class CartItemViewHolder extends RecyclerView.ViewHolder {

        private TextView descriptionView;
        private TextView quantityView;
        private TextView priceView;

        public CartItemViewHolder(View itemView) {
            super(itemView);
            descriptionView = itemView.findViewById(R.id.description);
            quantityView = itemView.findViewById(R.id.quantity);
            priceView = itemView.findViewById(R.id.price);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Tap and long press are separate callbacks, and both receive the item object.
     */
    public interface OnCartItemListener {
        void onItemClick(StoreCartItem item);
        void onItemLongClick(StoreCartItem item);
    }

    /**
     * Replaces any earlier listener; null disables both callbacks.
     */
    public void setOnCartItemListener(OnCartItemListener listener) {
        this.listener = listener;
    }
}
