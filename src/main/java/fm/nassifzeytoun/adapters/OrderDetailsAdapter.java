/*
 * Lists the items of an order, each showing its item id, its quantity and a nested vertical list
 * of options driven by a SizeOptionsAdapter. Every bind gives the row's inner RecyclerView a fresh
 * option adapter and layout manager, so a recycled row never keeps another item's options. An item
 * with no options gets a null adapter, which empties the inner list.
 */
package fm.nassifzeytoun.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.OrderItem;
import fm.nassifzeytoun.widget.FirstItemTopSpacingDecoration;

import java.util.List;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.OrderItemViewHolder> {

    private Activity activity;
    private List<OrderItem> items;

    public OrderDetailsAdapter(Activity activity, List<OrderItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(OrderItemViewHolder holder, final int position) {
        OrderItem item = items.get(position);
        holder.itemNumber.setText(String.valueOf(item.getItemId()));

        // The nested list is set up only when this item has at least one option.
        if (item.getOption().size() != 0) {
            SizeOptionsAdapter sizeOptionsAdapter = new SizeOptionsAdapter(activity, item.getOption());
            // Nested scrolling is turned off so the inner list does not scroll on its own inside
            // the outer list.
            holder.options.setNestedScrollingEnabled(false);
            LinearLayoutManager manager = new LinearLayoutManager(activity,
                    RecyclerView.VERTICAL, false);

            holder.options.setLayoutManager(manager);
            // The spacing decoration is added once per holder. Holders are reused, so adding it on
            // every bind would stack one more decoration each time.
            if (holder.options.getItemDecorationCount() == 0) {
                holder.options.addItemDecoration(new FirstItemTopSpacingDecoration(5));
            }
            holder.options.setAdapter(sizeOptionsAdapter);
        } else {
            // A null adapter clears any options left over from the item this holder showed before.
            holder.options.setAdapter(null);
        }

        holder.quantity.setText(String.valueOf(item.getQuantity()));
    }

    @Override
    public OrderItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_order_details, parent, false);
        return new OrderItemViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class OrderItemViewHolder extends RecyclerView.ViewHolder {

        private TextView itemNumber;
        private TextView price;
        private RecyclerView options;
        private TextView quantity;

        public OrderItemViewHolder(View v) {
            super(v);
            itemNumber = v.findViewById(R.id.item_number);
            price = v.findViewById(R.id.price);
            options = v.findViewById(R.id.recycler_view);
            quantity = v.findViewById(R.id.quantity);
        }
    }

}
