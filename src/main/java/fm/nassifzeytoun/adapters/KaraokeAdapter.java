/*
 * Lists karaoke tracks with a thumbnail, a name and a download indicator whose state comes from
 * files on disk and the active FileDownloader queue. Each bind first resets the spinner and button
 * to their visible defaults. It then shows the downloaded icon when both the video and the profile
 * video files exist, or a spinner when the video or lyrics video URL is queued. Otherwise the
 * plain download icon stays. Row taps go to the optional KaraokeClickListener, except while a
 * download is queued, when the row tap is replaced by an empty handler.
 */
package fm.nassifzeytoun.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Karaoke;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.uploader.download.DownloadTask;
import fm.nassifzeytoun.uploader.download.FileDownloader;

import java.util.ArrayList;
import java.util.Map;

public class KaraokeAdapter extends RecyclerView.Adapter<KaraokeAdapter.KaraokeViewHolder> {


    private ArrayList<Karaoke> karaokeList;
    private Activity activity;
    private KaraokeClickListener clickListener;

    public KaraokeAdapter(Activity activity, ArrayList<Karaoke> list) {
        this.karaokeList = list;
        this.activity = activity;
    }

    /**
     * Scans the downloader's queue for a task whose URL equals the given one, ignoring case, and
     * returns the first match. It returns null when there is no downloader instance or no task
     * matches.
     */
    private DownloadTask findUploadByUrl(String url) {

        if (FileDownloader.getCurrentInstance() == null) {
            return null;
        }

        for (Map.Entry<Long, DownloadTask> entry : FileDownloader.getCurrentInstance()
                .getQue().entrySet()) {
            if (entry.getValue().getUrl().equalsIgnoreCase(url)) {
                return entry.getValue();
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final KaraokeViewHolder holder, final int position) {

        final Karaoke karaoke = karaokeList.get(position);

        if (karaokeList.get(position).getImage() != null
                && !karaokeList.get(position).getImage().equals("")) {
            Picasso.get()
                    .load(karaoke.getImage())
                    .placeholder(R.drawable.default_place_holder_square)
                    .into(holder.image);
        } else {
            // Cancelling the pending Picasso request stops an earlier load into this recycled view
            // from replacing the placeholder.
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.default_place_holder_square);
        }
        // These defaults are reset on every bind, so a recycled row that showed the spinner starts
        // from the plain state.
        holder.loading.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onKaraokeClick(karaoke);
                }
            }
        });

        // The non-short-circuit & makes both file checks always run. The track counts as
        // downloaded only when both the video and the profile video exist.
        final boolean isDownloaded =
                AppUtils.videoFileExists(AppUtils.getVideoName(karaoke.getID()))
                        &
                        AppUtils.videoFileExists(AppUtils.getProfileVideoName(karaoke.getID()));
        if (isDownloaded) {
            holder.downloadButton
                    .setImageResource(R.drawable.ic_downloaded);
            // Downloaded rows get an empty button listener, which replaces any handler left from
            // earlier binds.
            holder.downloadButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        } else {
            holder.downloadButton.setImageResource(R.drawable.icon_download);


            // Either queued URL puts the row in the downloading state, and the non-short-circuit |
            // runs both lookups.
            boolean isDownloading = findUploadByUrl(karaoke.getVideoPath()) != null |
                    findUploadByUrl(karaoke.getLyricsVideoPath()) != null;
            if (isDownloading) {
                holder.loading.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
                // While a download is queued, the row tap from above is replaced with an empty
                // handler, so the click listener is not called.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                holder.loading.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.VISIBLE);
            }
        }
        holder.name.setText(karaoke.getName());
    }

    @Override
    public KaraokeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_karaoke_list, parent, false);
        return new KaraokeViewHolder(v);
    }

    public void setClickListener(KaraokeClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return karaokeList.size();
    }

    public interface KaraokeClickListener {
        void onKaraokeClick(Karaoke karaoke);
    }

    public class KaraokeViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;
        private ImageView downloadButton;
        private AVLoadingIndicatorView loading;

        public KaraokeViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            name = v.findViewById(R.id.name);
            downloadButton = v.findViewById(R.id.ivDownload);
            loading = v.findViewById(R.id.loading);

        }
    }
}
