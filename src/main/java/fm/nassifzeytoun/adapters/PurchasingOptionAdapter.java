/*
 * Lists purchase options as rows showing a title and a price, and hands the tapped
 * PurchasingOption to an optional listener. Rows are inflated once per holder and filled on each
 * bind from the option at that index.
 */
package fm.nassifzeytoun.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.PurchasingOption;

import java.util.ArrayList;

public class PurchasingOptionAdapter extends RecyclerView.Adapter<PurchasingOptionAdapter.PurchasingOptionViewHolder> {

    /**
     * Held by reference; the row count and each bind follow its current contents.
     */
    private ArrayList<PurchasingOption> options;
    private Activity activity;
    private OnOptionClickListener listener;

    public PurchasingOptionAdapter(Activity activity, ArrayList<PurchasingOption> options) {
        this.options = options;
        this.activity = activity;
    }

    @Override
    public PurchasingOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_purchasing_option, parent, false);
        return new PurchasingOptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PurchasingOptionViewHolder holder, final int position) {

        if (TextUtils.isEmpty(options.get(position).getDescription())) {
            holder.titleView.setText(options.get(position).getTitle());
        } else {
            holder.titleView.setText(options.get(position).getTitle());
        }

        // The price text is the amount, a space and the symbol, e.g. amount 5 and symbol "$" give
        // "5 $". The amount is printed by String.valueOf of whatever getAmount returns.
        holder.priceView.setText(String.valueOf(options.get(position).getAmount()) + " " + options.get(position).getSymbol());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set do nothing.
                if (listener != null) {
                    // Passes the option object itself, found by the index captured at bind time.
                    listener.onOptionClick(options.get(position));
                }
            }
        });
    }

    public class PurchasingOptionViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView priceView;

        public PurchasingOptionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            priceView = itemView.findViewById(R.id.price);
        }
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public interface OnOptionClickListener {
        void onOptionClick(PurchasingOption option);
    }

    /**
     * Replaces any earlier listener; null stops reporting.
     */
    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.listener = listener;
    }
}
