/*
 * Backs a spinner with a list of Country objects and shows each country's name in the name
 * TextView of row_spinner_item. The selected view and the drop-down rows both come from bindView.
 * Given a recycled view, it looks up the row holder stored in that view's tag. Given null, it
 * inflates a fresh row and stores a new holder in it.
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
import fm.nassifzeytoun.datalayer.Models.Country;

import java.util.ArrayList;

public class CountryAdapter extends ArrayAdapter<Country> {
    static class CountryViewHolder {
        TextView name;
    }
    CountryViewHolder holder = null;

    private LayoutInflater inflater;
    private ArrayList<Country> countries;

    public CountryAdapter(Context context, int layoutResourceId, ArrayList<Country> countries) {
        super(context, layoutResourceId, countries);
        // Requires an Activity as context, because any other Context type makes this cast throw
        // ClassCastException.
        inflater = ((Activity) context).getLayoutInflater();
        this.countries = countries;
    }

    public View bindView(int position, View convertView, ViewGroup parent) {
        Country country = countries.get(position);

        if (convertView == null) {
            holder = new CountryViewHolder();

            convertView = inflater.inflate(R.layout.row_spinner_item, parent, false);

            holder.name = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder set when it was inflated, so findViewById is not
            // repeated.
            holder = (CountryViewHolder) convertView.getTag();
        }

        holder.name.setText(country.getName());

        return convertView;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

}
