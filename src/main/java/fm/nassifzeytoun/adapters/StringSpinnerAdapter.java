/*
 * Displays plain strings in a spinner, one per row_spinner_item row, and the same bindView routine
 * serves both the closed spinner and its drop-down list. A recycled row is reused through the
 * holder saved in its tag. A null convertView leads to a newly inflated row with a new holder.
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

import java.util.List;

public class StringSpinnerAdapter extends ArrayAdapter<String> {

    static class StringViewHolder {
        TextView name;
    }

    StringViewHolder holder = null;

    private LayoutInflater inflater;
    private List<String> values;

    public StringSpinnerAdapter(Context context, int layoutResourceId, List<String> values) {
        super(context, layoutResourceId, values);
        // Only an Activity can be passed as context, or this cast throws ClassCastException.
        inflater = ((Activity) context).getLayoutInflater();
        this.values = values;
    }

    public View bindView(int position, View convertView, ViewGroup parent) {
        String value = values.get(position);

        if (convertView == null) {
            holder = new StringViewHolder();

            convertView = inflater.inflate(R.layout.row_spinner_item, parent, false);

            holder.name = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(holder);
        } else {
            holder = (StringViewHolder) convertView.getTag();
        }

        // toString on a String returns the same text, and a null entry in values throws
        // NullPointerException here.
        holder.name.setText(value.toString());

        return convertView;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

}
