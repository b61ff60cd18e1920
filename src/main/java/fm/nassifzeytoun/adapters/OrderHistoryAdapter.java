/*
 * Shows a list of orders, one row per Order in the list passed to the constructor, and passes row
 * taps to an optional listener. RecyclerView calls onCreateViewHolder to inflate a row and cache
 * its four text views in OrderViewHolder. It then calls onBindViewHolder to fill those views from
 * the order at that index. getItemCount ties the row count to the list's current size, so the
 * caller edits that list and notifies the adapter itself.
 */
package fm.nassifzeytoun.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Order;
import fm.nassifzeytoun.utilities.AppUtils;

import java.util.ArrayList;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.OrderViewHolder> {

    /**
     * Held by reference, not copied; every bind and every click reads it live.
     */
    private ArrayList<Order> orders;
    private Activity activity;
    private OnOrderClickListener clickListener;

    public OrderHistoryAdapter(Activity activity, ArrayList<Order> orders) {
        this.activity = activity;
        this.orders = orders;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order_history, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, final int position) {

        Order currentOrder = orders.get(position);

        // Joins city, street and building with " - ", e.g. city "A", street "B", building "12"
        // give "A - B - 12". getInfo() must be non-null for every order.
        final String address = currentOrder.getInfo().getCityName() + " - " + currentOrder.getInfo().getStreet() + " - " + currentOrder.getInfo().getBuilding();
        final String price = String.valueOf(currentOrder.getPrice());
        holder.dateView.setText(AppUtils.formatDateWithTime(currentOrder.getPurchaseDate()));
        // The name view shows the purchase id as text.
        holder.nameView.setText(String.valueOf(currentOrder.getPurchaseId()));
        holder.addressView.setText(address);
        holder.priceView.setText(price);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are dropped.
                if(clickListener != null) {
                    // Looks the order up again by the index captured when this row was bound.
                    clickListener.onOrderClick(orders.get(position));
                }
            }
        });
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView addressView;
        private TextView priceView;
        private TextView dateView;

        public OrderViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.order_date);
            nameView = itemView.findViewById(R.id.order_name);
            addressView = itemView.findViewById(R.id.order_address);
            priceView = itemView.findViewById(R.id.order_price);
        }
    }

    public interface OnOrderClickListener {
        void onOrderClick(Order order);
    }

    /**
     * Replaces any earlier listener; passing null turns click reporting off.
     */
    public void setOnOrderClickListener(OnOrderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
