/*
 * Adapts HomeMenuItem entries to row_home_menu rows for a list view, reusing rows through a
 * HomeMenuViewHolder stored in each row's tag. Each row shows either the icon, text and divider
 * line or, for items flagged for it, only the subscribe button. A count badge appears only on the
 * item whose id is 6. It is driven by a badge count held in a static field and shared by all
 * instances, and setBadgeCount stores the count and redraws the list.
 */
package fm.nassifzeytoun.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.HomeMenuItem;

import java.util.ArrayList;

public class HomeMenuAdapter extends ArrayAdapter<HomeMenuItem> {

    /**
     * This field is static, so a count set through any instance is the one every instance draws.
     * It starts at 0, which hides the badge.
     */
    public static int badgeCount=0;

    public HomeMenuAdapter(Context context, ArrayList<HomeMenuItem> menuItems) {
        super(context, R.layout.row_home_menu, menuItems);
    }

    public void setBadgeCount(int badgeCount){
        this.badgeCount=badgeCount;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        HomeMenuItem item = getItem(position);
        HomeMenuViewHolder homeMenuViewHolder;

        // On first use a row is inflated and its child views are cached in the tag. Recycled rows
        // read that cache back instead of looking the views up again.
        if (convertView == null) {
            homeMenuViewHolder = new HomeMenuViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_home_menu, parent, false);
            homeMenuViewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            homeMenuViewHolder.name = (TextView) convertView.findViewById(R.id.name);
            homeMenuViewHolder.subscribeButton = (TextView) convertView.findViewById(R.id.bt_subscribe);
            homeMenuViewHolder.whiteLine = (View) convertView.findViewById(R.id.white_line);
            homeMenuViewHolder.badge = (TextView) convertView.findViewById(R.id.badge_iv);
            convertView.setTag(homeMenuViewHolder);
        } else {
            homeMenuViewHolder = (HomeMenuViewHolder) convertView.getTag();
        }

        // Only item id 6 with a positive count gets a badge, and counts above 99 are capped, e.g.
        // 150 shows "99+" and 7 shows "7". Every other row sets the badge INVISIBLE, keeping its
        // space, so a recycled row never shows a stale count.
        if (item.getId() == 6 && badgeCount > 0) {
            convertView.findViewById(R.id.badge_iv).setVisibility(View.VISIBLE);
            TextView tvBadgeCount = ((TextView) convertView.findViewById(R.id.badge_iv));
            tvBadgeCount.setText(badgeCount > 99 ? "99+"  : "" +  badgeCount);
        } else {
            convertView.findViewById(R.id.badge_iv).setVisibility(View.INVISIBLE);

        }

        // Both branches set all four views, so a recycled row switches fully between the subscribe
        // layout and the normal layout.
        if (item.isShowSubscribeButton()) {
            homeMenuViewHolder.image.setVisibility(View.GONE);
            homeMenuViewHolder.name.setVisibility(View.GONE);
            homeMenuViewHolder.whiteLine.setVisibility(View.GONE);
            homeMenuViewHolder.subscribeButton.setVisibility(View.VISIBLE);
        } else {
            homeMenuViewHolder.image.setVisibility(View.VISIBLE);
            homeMenuViewHolder.name.setVisibility(View.VISIBLE);
            homeMenuViewHolder.whiteLine.setVisibility(View.VISIBLE);
            homeMenuViewHolder.subscribeButton.setVisibility(View.GONE);
        }
        // Populate the data into the template view using the data object
        homeMenuViewHolder.name.setText(item.getText());
        // The text and icon are filled even when the subscribe layout hides them.
        homeMenuViewHolder.image.setImageResource(item.getImage());
        // Return the completed view to render on screen
        return convertView;
    }

    private static class HomeMenuViewHolder {
        ImageView image;
        TextView name, subscribeButton, badge;
        View whiteLine;
    }

}
