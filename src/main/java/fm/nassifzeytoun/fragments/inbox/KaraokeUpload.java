/*
 * Pairs an upload's file info with the karaoke item it belongs to, so the inbox list can show
 * uploads in progress beside the server's items.
 */
package fm.nassifzeytoun.fragments.inbox;

import fm.nassifzeytoun.datalayer.Models.Karaoke;
import fm.nassifzeytoun.upload.model.UploadFileInfo;

public class KaraokeUpload {

    private UploadFileInfo file;
    private Karaoke karaoke;

    public KaraokeUpload(UploadFileInfo file, Karaoke karaoke) {
        this.file = file;
        this.karaoke = karaoke;
    }

    public UploadFileInfo getFileInfo() {
        return file;
    }

    public Karaoke getItem() {
        return karaoke;
    }
}
