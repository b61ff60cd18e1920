/*
 * Shows a read-only list of name/value pairs from OrderItemOptions, one row each, with no click
 * handling. Each holder caches two text views, and each bind copies the option's name and value
 * into them.
 */
package fm.nassifzeytoun.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.OrderItemOptions;

import java.util.ArrayList;

public class SizeOptionsAdapter extends RecyclerView.Adapter<SizeOptionsAdapter.SizeOptionViewHolder> {

    /**
     * Held by reference; getItemCount follows its current size, so the caller must notify the
     * adapter after changing it.
     */
    private ArrayList<OrderItemOptions> options;
    private Activity activity;

    public SizeOptionsAdapter(Activity activity, ArrayList<OrderItemOptions> options) {
        this.activity = activity;
        this.options = options;
    }

    @Override
    public SizeOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order_history_size_option, parent, false);
        return new SizeOptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SizeOptionViewHolder holder, int position) {
        // A recycled holder is fully overwritten here, since both views get new text on every
        // bind.
        holder.nameView.setText(options.get(position).getName());
        holder.valueView.setText(options.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public class SizeOptionViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView valueView;

        /**
         * Views are looked up once per holder, so binds reuse them.
         */
        public SizeOptionViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
        }
    }
}
