/*
 * Lists news items with a title, a localized date and a thumbnail loaded by URI through a Fresco
 * SimpleDraweeView. Row colors alternate by position: even positions use the primary_dark
 * background with white text, and odd positions use light_purple with text_purple text. A tap
 * passes the NewsItem at the bound position to the optional NewsClickListener. newsItems is public
 * and held by reference, so outside changes show up once the adapter is notified.
 */
package fm.nassifzeytoun.adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.NewsItem;
import fm.nassifzeytoun.utilities.AppUtils;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    public ArrayList<NewsItem> newsItems;
    private Activity activity;
    private NewsClickListener clickListener;

    public NewsAdapter(Activity activity, ArrayList<NewsItem> newsItems) {
        this.newsItems = newsItems;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, final int position) {
        holder.description.setText(newsItems.get(position).getTitle());
        holder.date.setText(AppUtils.formatLocalizedDate(newsItems.get(position).getDateIn()));
        holder.image.setImageURI(Uri.parse(newsItems.get(position).getThumbImageURL()));

        // rows alternate between two color schemes
        holder.itemView.setBackgroundColor(activity.getResources().getColor(position % 2 == 0 ? R.color.primary_dark : R.color.light_purple));
        holder.description.setTextColor(position % 2 == 0 ? activity.getResources().getColor(R.color.white) : activity.getResources().getColor(R.color.text_purple));
        holder.date.setTextColor(position % 2 == 0 ? activity.getResources().getColor(R.color.white) : activity.getResources().getColor(R.color.text_purple));
        // The listener looks up the item at the position captured at bind time, at the moment of
        // the tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onNewsClick(newsItems.get(position));
                }
            }
        });
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_viewholder, parent, false);
        return new NewsViewHolder(v);
    }

    public void setClickListener(NewsClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return newsItems.size();
    }

    public interface NewsClickListener {
        void onNewsClick(NewsItem newsitem);
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView image;
        private AppCompatTextView description;
        private AppCompatTextView date;

        private LinearLayout mainLayout;

        public NewsViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            description = v.findViewById(R.id.description);
            date = v.findViewById(R.id.date);
            mainLayout= v.findViewById(R.id.main_layout);
        }
    }
}
