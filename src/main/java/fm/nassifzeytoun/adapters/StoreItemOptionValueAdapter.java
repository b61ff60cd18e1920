/*
 * Presents StoreItemOptionValue objects in a spinner and puts each value's name into the name
 * TextView of row_option_spinner_item. The spinner's own view and its drop-down rows are both
 * built by bindView. It either takes the holder from a recycled row's tag or inflates a new row
 * and tags it with a fresh holder, then sets the text.
 */
package fm.nassifzeytoun.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.StoreItemOptionValue;

import java.util.ArrayList;

public class StoreItemOptionValueAdapter extends ArrayAdapter<StoreItemOptionValue> {
    static class StoreItemOptionValueViewHolder {
        TextView name;
    }
    /**
     * Holds only the holder of the last row bound, reassigned on every bindView call.
     */
    StoreItemOptionValueViewHolder holder = null;

    private LayoutInflater inflater;
    private ArrayList<StoreItemOptionValue> values;

    public StoreItemOptionValueAdapter(Context context, int layoutResourceId, ArrayList<StoreItemOptionValue> values) {
        super(context, layoutResourceId, values);
        // Casting the context means this adapter must be built with an Activity, and any other
        // Context throws ClassCastException.
        inflater = ((Activity) context).getLayoutInflater();
        this.values = values;
    }

    public View bindView(int position, View convertView, ViewGroup parent) {
        StoreItemOptionValue value = values.get(position);

        if (convertView == null) {
            holder = new StoreItemOptionValueViewHolder();

            convertView = inflater.inflate(R.layout.row_option_spinner_item, parent, false);

            holder.name = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(holder);
        } else {
            holder = (StoreItemOptionValueViewHolder) convertView.getTag();
        }

        holder.name.setText(value.getName());

        return convertView;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

}
