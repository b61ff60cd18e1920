/*
 * Shows one list that mixes pending karaoke uploads and inbox messages, with the uploads first and
 * a separate row layout for each. getItemViewType returns 1 for Inbox objects and 2 for anything
 * else, and onCreateViewHolder picks the inbox or pending layout from that number.
 * onBindViewHolder then sends each row to bindInboxRow or bindPendingRow using the same instanceof
 * test. Pending rows ask the running UploaderService whether to show pause with progress, or
 * resume and delete, and each pause, resume or confirmed cancel calls the optional RefreshListener
 * so the owner can reload. removeUpload drops an upload from both the uploads list and the
 * combined list.
 */
package fm.nassifzeytoun.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Inbox;
import fm.nassifzeytoun.fragments.inbox.KaraokeUpload;
import fm.nassifzeytoun.upload.model.UploadFileInfo;
import fm.nassifzeytoun.uploader.UploaderService;
import fm.nassifzeytoun.utilities.AppUtils;

import java.util.ArrayList;

public class InboxUploadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the combined rows in display order: every upload first, then every inbox item. It
     * mixes Inbox and KaraokeUpload objects, which are told apart by instanceof.
     */
    public ArrayList<Object> items = new ArrayList<Object>();
    private Activity activity;
    private InboxClickListener itemClickListener;
    private RefreshListener refreshListener;
    /**
     * Kept apart from items so removeUpload can search uploads alone by file GUID. It is the
     * caller's list, not a copy.
     */
    private ArrayList<KaraokeUpload> uploads;

    public InboxUploadAdapter(Activity activity, ArrayList<Inbox> items, ArrayList<KaraokeUpload> uploads) {

        // pending uploads are listed before the inbox items
        if (uploads != null) {
            this.items.addAll(uploads);
        }

        if (items != null) {
            this.items.addAll(items);
        }

        this.activity = activity;
        // A null uploads argument becomes an empty list, so removeUpload can loop over it without
        // a null check.
        this.uploads = uploads != null ? uploads : new ArrayList<KaraokeUpload>();
    }

    /**
     * Called after every upload action so the owner can rebuild the list. It does nothing when no
     * listener is set.
     */
    private void notifyRefresh() {
        if (refreshListener != null)
            refreshListener.onRefresh();

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("StringFormatInvalid")
    private void bindPendingRow(KaraokeUpload uploadedFile, PendingViewHolder rowViewHolder) {

        if (uploadedFile.getItem() != null) {

            // The thumbnail is only loaded when the item has a non-empty path; otherwise the image
            // view is cleared.
            if (uploadedFile.getItem().getImageThumbnail() != null
                    && !uploadedFile.getItem().getImageThumbnail().equals("")) {
                Glide.with(activity)
                        .load(uploadedFile.getItem().getImageThumbnail())
                        .centerCrop()
                        .placeholder(R.drawable.default_place_holder_square)
                        .into(rowViewHolder.image);
            } else {
                Glide.with(activity).clear(rowViewHolder.image);
                rowViewHolder.image.setImageDrawable(null);
            }
        }

        // getItem() can be null here, as the image check above allows, so the name lookup is
        // wrapped; a null item clears the name.
        try {
            rowViewHolder.name.setText(uploadedFile.getItem().getName());
        } catch (Exception e) {
            rowViewHolder.name.setText("");
            e.printStackTrace();
        }
        // The date comes from the file info rather than the item, so it still shows when getItem()
        // is null.
        rowViewHolder.date.setText(AppUtils.formatDate(uploadedFile.getFileInfo().getDateIn()));


        // The service is asked on each bind whether this GUID is uploading. An uploading row shows
        // pause, the progress bar and the percentage and hides delete. Any other row shows the
        // upload icon to resume, plus delete.
        if (UploaderService.getCurrentInstance().isInProgress(uploadedFile.getFileInfo().getFileGUID())) {
            rowViewHolder.actionButton.setImageResource(R.drawable.ic_action_pause);
            rowViewHolder.progressBar.setVisibility(View.VISIBLE);
            rowViewHolder.progressText.setVisibility(View.VISIBLE);
            rowViewHolder.deleteButton.setVisibility(View.GONE);

            // Pausing does not redraw this row itself. The row changes state only when the owner
            // reacts to notifyRefresh and binds the row again.
            rowViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        UploaderService.getCurrentInstance().pause(uploadedFile.getFileInfo().getFileGUID());
                        notifyRefresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            rowViewHolder.progressBar.setProgress(uploadedFile.getFileInfo().getProgress());

            // For right-to-left languages the percent sign moves to the front, e.g. progress 42
            // shows "42%" normally and "%42" in RTL.
            int progress = uploadedFile.getFileInfo().getProgress();
            String progressStr = progress + "%";
            if (AppUtils.isRtlLanguage())
                progressStr = "%" + progress;
            rowViewHolder.progressText.setText(progressStr);
        } else {
            rowViewHolder.actionButton.setImageResource(R.drawable.icon_upload);
            rowViewHolder.progressBar.setVisibility(View.GONE);
            rowViewHolder.progressText.setVisibility(View.GONE);
            rowViewHolder.deleteButton.setVisibility(View.VISIBLE);
            rowViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        UploaderService.getCurrentInstance().resume(uploadedFile.getFileInfo().getFileGUID());
                        notifyRefresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Delete opens a confirmation dialog instead of cancelling the upload at once.
            rowViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showCancelDialog(uploadedFile);
                }
            });
        }
    }

    /**
     * Builds a confirmation dialog whose message names the upload when its item is known. Only the
     * positive button cancels the upload through the service and triggers a refresh, while the
     * negative button just dismisses. The row stays in the list until removeUpload is called.
     */
    private void showCancelDialog(final KaraokeUpload uploadedFile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Confirm_delete_upload);

        if (uploadedFile.getItem() != null) {
            builder.setMessage(activity.getString(R.string.Confirm_delete_upload_message) + " "
                    + uploadedFile.getItem().getName() + " ?");
        } else {
            builder.setMessage(activity.getString(R.string.Confirm_delete_upload_message));
        }

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.Continue, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A failure from the service is logged and swallowed, and the dialog is dismissed
                // either way.
                try {
                    UploaderService.getCurrentInstance().cancelUpload(uploadedFile.getFileInfo().getFileGUID());
                    notifyRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Fills an inbox row. When there is no thumbnail path, the pending Picasso request is
     * cancelled and the image is cleared, so a recycled row cannot show an old thumbnail.
     */
    private void bindInboxRow(final RecyclerView.ViewHolder holder, final Inbox inbox, InboxViewHolder rowViewHolder) {
        if (inbox.getImageThumbPath() != null && !inbox.getImageThumbPath().equals(""))
            Picasso.get()
                    .load(inbox.getImageThumbPath())
                    .placeholder(R.drawable.default_place_holder_square)
                    .into(rowViewHolder.image);
        else {
            Picasso.get().cancelRequest(rowViewHolder.image);
            rowViewHolder.image.setImageDrawable(null);
        }

        rowViewHolder.name.setText(inbox.getName());
        rowViewHolder.date.setText(AppUtils.formatDate(inbox.getDate()));

        // The handler captures this Inbox object rather than a position, so a tap reports the
        // message that was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onInboxClick(inbox);
                }
            }
        });
        // The badge shows only for a positive count and is hidden otherwise, which resets recycled
        // rows.
        if (inbox.getBadgeCount() > 0) {
            rowViewHolder.badge.setText(String.valueOf(inbox.getBadgeCount()));
            rowViewHolder.badge.setVisibility(View.VISIBLE);

        } else {
            rowViewHolder.badge.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the upload whose GUID matches, ignoring case. If several match, the last one found is
     * removed. A GUID with no match leaves both lists unchanged but still triggers a full redraw.
     */
    public void removeUpload(UploadFileInfo uploadFileInfo) {
        KaraokeUpload uploadToDelete = null;
        for (KaraokeUpload upload : uploads) {
            if (uploadFileInfo.getFileGUID().equalsIgnoreCase(upload.getFileInfo().getFileGUID())) {
                uploadToDelete = upload;
            }
        }
        if (uploadToDelete != null) {
            uploads.remove(uploadToDelete);
            // Removing the upload from items as well keeps the combined list in step with uploads.
            // List.remove(Object) drops the first equal element.
            items.remove(uploadToDelete);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rowViewHolder, int position) {

        // This test must agree with getItemViewType, because the cast to InboxViewHolder or
        // PendingViewHolder depends on the layout chosen there.
        if (items.get(position) instanceof Inbox) {
            Inbox inbox = (Inbox) items.get(position);
            bindInboxRow(rowViewHolder, inbox, (InboxViewHolder) rowViewHolder);

        } else {
            final KaraokeUpload uploadedFile = (KaraokeUpload) items.get(position);
            PendingViewHolder viewHolder = (PendingViewHolder) rowViewHolder;
            bindPendingRow(uploadedFile, viewHolder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 1 builds an inbox row, and any other value builds a pending upload row.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_inbox_list, parent, false);
            holder = new InboxViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_inbox_pending_list,
                    parent, false);
            holder = new PendingViewHolder(v);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        if (items.get(position) instanceof Inbox) {
            return 1;
        } else {
            return 2;
        }
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setItemClickListener(InboxClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class PendingViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;
        private TextView date;
        private ImageView actionButton;
        private ImageView deleteButton;
        private ProgressBar progressBar;
        private TextView progressText;

        public PendingViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            name = v.findViewById(R.id.name);
            date = v.findViewById(R.id.date);
            actionButton = v.findViewById(R.id.ivAction);
            progressBar = (ProgressBar) v.findViewById(R.id.pb);
            progressText = v.findViewById(R.id.tvProgress);
            deleteButton = v.findViewById(R.id.ivDelete);
        }
    }

    public class InboxViewHolder extends RecyclerView.ViewHolder {


        private ImageView image;
        private TextView name;
        private TextView date;
        private TextView badge;

        public InboxViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            name = v.findViewById(R.id.name);
            date = v.findViewById(R.id.date);
            badge = v.findViewById(R.id.badge_iv);
        }
    }

    public interface RefreshListener {

        void onRefresh();
    }

    public interface InboxClickListener {
        void onInboxClick(Inbox item);
    }
}
