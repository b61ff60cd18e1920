/*
 * Renders one row per option of a store item, each with the option name and a spinner of its
 * values, and records the chosen value id for each option in selectedIds. At construction the
 * first option's values are narrowed to those found in at least one SKU. Choosing a value in row N
 * narrows row N+1 to values that share a SKU with the chosen id, enables rows up to N+1 and
 * rebinds the list. Filtered lists are stored back on each option through setFilteredValues, and
 * binding reads them from there. Each filtered list starts with a "Select" entry with id -1 at
 * index 0.
 */
package fm.nassifzeytoun.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.StoreItem;
import fm.nassifzeytoun.datalayer.Models.StoreItemOption;
import fm.nassifzeytoun.datalayer.Models.StoreItemOptionValue;
import fm.nassifzeytoun.datalayer.Models.StoreItemSKU;

import java.util.ArrayList;

public class StoreOptionsAdapter extends RecyclerView.Adapter<StoreOptionsAdapter.StoreOptionViewHolder> {
    private StoreItem item;
    private Activity activity;
    /**
     * Shared by every row's spinner listener: binding sets it false just before a programmatic
     * setSelection, and the next selection callback is then skipped and resets it to true, so
     * restoring a stored choice is not handled like a new pick.
     */
    private boolean ignoreSelection = true;

    /**
     * One slot per option in option order, sized once from the options at construction; slots
     * start at 0, take the chosen value id, and become -1 when the Select entry is picked.
     */
    private int[] selectedIds;

    // options up to this index have their spinner enabled
    private int selectedDepth = 0;

    /**
     * Only option 0 is filtered here; every later option gets its filtered list when the option
     * before it is chosen.
     */
    public StoreOptionsAdapter(Activity activity, StoreItem item) {
        this.item = item;
        this.activity = activity;
        selectedIds = new int[item.getOptions().size()];
        filterOptionValues(0);
    }

    /**
     * Keeps a value when some SKU holds its id at the same index as this option, so each SKU value
     * list must have one id per option, in option order. Example: values 5, 6, 7 and SKUs [5, 9]
     * and [7, 9] give Select, 5, 7. The break adds each value at most once.
     */
    private ArrayList<StoreItemOptionValue> filterOptionValues(int optionIndex) {
        ArrayList<StoreItemOptionValue> dataSet = new ArrayList<>();
        dataSet.add(new StoreItemOptionValue(-1, activity.getString(R.string.Select)));
        for (int j = 0; j < item.getOptions().get(optionIndex).getValues().size(); j++) {
            int id = item.getOptions().get(optionIndex).getValues().get(j).getId();
            for (int x = 0; x < item.getItemSKU().size(); x++) {
                if (item.getItemSKU().get(x).getValues().get(optionIndex) == id) {
                    dataSet.add(item.getOptions().get(optionIndex).getValues().get(j));
                    break;
                }
            }
        }
        item.getOptions().get(optionIndex).setFilteredValues(dataSet);
        return dataSet;
    }

    /**
     * Keeps a value when some SKU contains both the selected id and the value id, in any position.
     * Example: selection 5, values 9 and 10, SKUs [5, 9] and [7, 10] give Select, 9. Only the
     * choice in the previous row is checked, not earlier ones.
     */
    private ArrayList<StoreItemOptionValue> filterValuesForSelection(int optionIndex, int selection) {
        ArrayList<StoreItemOptionValue> dataSet = new ArrayList<>();
        dataSet.add(new StoreItemOptionValue(-1, activity.getString(R.string.Select)));
        for (int j = 0; j < item.getOptions().get(optionIndex).getValues().size(); j++) {
            int id = item.getOptions().get(optionIndex).getValues().get(j).getId();
            for (int x = 0; x < item.getItemSKU().size(); x++) {
                ArrayList<Integer> temp = new ArrayList<>();
                temp.add(selection);
                temp.add(id);
                if (item.getItemSKU().get(x).getValues().containsAll(temp)) {
                    dataSet.add(item.getOptions().get(optionIndex).getValues().get(j));
                    break;
                }
            }
        }
        item.getOptions().get(optionIndex).setFilteredValues(dataSet);
        return dataSet;
    }

    /**
     * Returns the adapter's own array, so the caller sees later selections too.
     */
    public int[] getSelectedIds() {
        return selectedIds;
    }

    public class StoreOptionViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private Spinner spinner;

        public StoreOptionViewHolder(View itemView) {
            super(itemView);
            spinner = (Spinner) itemView.findViewById(R.id.spinner);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }
    }

    @Override
    public StoreOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_store_options_child, parent, false);

        StoreOptionViewHolder viewHolder = new StoreOptionViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final StoreOptionViewHolder holder, final int position) {
        // Rows up to selectedDepth show their filtered values; deeper rows get a disabled spinner
        // holding only Select.
        if (selectedDepth >= position) {
            holder.spinner.setEnabled(true);
            StoreItemOptionValueAdapter optionSpinnerAdapter = new StoreItemOptionValueAdapter(activity, R.layout.row_option_spinner_item, item.getOptions().get(position).getFilteredValues());
            holder.spinner.setAdapter(optionSpinnerAdapter);
            // Restores the stored choice; if no value is marked selected the spinner stays on
            // Select at index 0.
            for (int x = 0; x < item.getOptions().get(position).getFilteredValues().size(); x++) {
                if (item.getOptions().get(position).getFilteredValues().get(x).isSelected()) {
                    ignoreSelection = false;
                    holder.spinner.setSelection(x);
                }
            }
            holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (!ignoreSelection) {
                        ignoreSelection = true;
                        return;
                    }
                    // Index 0 is Select: it clears the marks and stores -1, but later rows and
                    // selectedDepth stay as they are.
                    if (i == 0) {
                        for (StoreItemOptionValue value : item.getOptions().get(position).getFilteredValues()) {
                            value.setSelected(false);
                        }
                        selectedIds[position] = -1;
                        return;
                    }
                    // Spinner index i matches list index j because the spinner adapter was built
                    // from this same filtered list.
                    for (int j = 0; j < item.getOptions().get(position).getFilteredValues().size(); j++) {
                        StoreItemOptionValue value = item.getOptions().get(position).getFilteredValues().get(j);
                        if (j == i) {
                            value.setSelected(true);
                            selectedIds[position] = value.getId();
                        } else {
                            value.setSelected(false);
                        }
                    }
                    // The last option filters nothing further. selectedDepth only grows, and
                    // notifyDataSetChanged rebinds every row so the newly enabled row loads the
                    // list just built.
                    if (item.getOptions().size() > position + 1) {
                        filterValuesForSelection(position + 1, item.getOptions().get(position).getFilteredValues().get(i).getId());
                        selectedDepth = Math.max(selectedDepth, position + 1);
                        notifyDataSetChanged();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            holder.spinner.setEnabled(false);
            ArrayList<StoreItemOptionValue> data = new ArrayList<>();
            data.add(new StoreItemOptionValue(-1, activity.getString(R.string.Select)));
            StoreItemOptionValueAdapter selectedValue = new StoreItemOptionValueAdapter(activity, R.layout.row_option_spinner_item, data);
            holder.spinner.setAdapter(selectedValue);
        }
        holder.nameView.setText(item.getOptions().get(position).getName());

    }

    @Override
    public int getItemCount() {
        // One row per option, including rows whose spinner is still disabled.
        return item.getOptions().size();
    }
}
