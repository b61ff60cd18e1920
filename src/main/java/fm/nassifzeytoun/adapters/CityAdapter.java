/*
 * Feeds a list of City objects to a spinner and writes each city's name into the name TextView of
 * row_spinner_item. getView and getDropDownView both hand off to bindView, so the closed spinner
 * and its drop-down rows look the same. bindView reuses a recycled row through the holder kept in
 * its tag, and it inflates a new row only when none is passed in.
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
import fm.nassifzeytoun.datalayer.Models.City;

import java.util.ArrayList;

public class CityAdapter extends ArrayAdapter<City> {
    static class CityViewHolder {
        TextView name;
    }
    /**
     * Holds whichever row holder bindView handled last, and every call overwrites it.
     */
    CityViewHolder holder = null;

    private LayoutInflater inflater;
    private ArrayList<City> cities;

    public CityAdapter(Context context, int layoutResourceId, ArrayList<City> cities) {
        super(context, layoutResourceId, cities);
        // The context must be an Activity, or this cast throws ClassCastException.
        inflater = ((Activity) context).getLayoutInflater();
        this.cities = cities;
    }

    public View bindView(int position, View convertView, ViewGroup parent) {
        City city = cities.get(position);

        if (convertView == null) {
            holder = new CityViewHolder();

            convertView = inflater.inflate(R.layout.row_spinner_item, parent, false);

            holder.name = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }

        holder.name.setText(city.getName());

        return convertView;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

}
