/*
 * Handles DownloadManager completion broadcasts by updating the stored Playlist record that
 * matches the finished download id. On success it marks the record with status 2, saves it, and
 * passes its music id to DownloadHelper.startDownload. On failure it deletes the record, and for
 * any other status it sets status 1. Every exception is caught and printed, so the receiver never
 * throws.
 */
package fm.nassifzeytoun.services;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fm.nassifzeytoun.datalayer.Models.Playlist;
import fm.nassifzeytoun.utilities.DownloadHelper;

import java.io.IOException;

public class DownloadManagerBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // -1 is the fallback when the intent carries no download id, and it is passed
            // unchanged to the status and record lookups.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadHelper DownloadHelper = new DownloadHelper(context);
            String action = intent.getAction();

            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                int status = DownloadHelper.getStatus(downloadId);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // A null result means no stored record matches this download, so nothing is
                    // changed.
                    Playlist playlist = Playlist.getPlaylist(downloadId);
                    if (playlist == null)
                        return;

                    playlist.setStatus(2);
                    playlist.save();

                    try {
                        DownloadHelper.startDownload(playlist.getMusicID());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed download removes its record by id. Any other non-success status
                    // DownloadManager reports, such as pending, running or paused, keeps the
                    // record with status 1.
                    if (status == DownloadManager.STATUS_FAILED)
                        Playlist.delete(downloadId);
                    else
                        Playlist.updateStatus(downloadId, 1);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
