/*
 * Checked exception holding a download ID; its message appends the ID after a fixed prefix.
 */
package fm.nassifzeytoun.uploader.download;

@SuppressWarnings("serial")
class DownloadIdNotFoundException extends Exception {
    private String downloadID;

    public DownloadIdNotFoundException(String downloadID) {
        super("Download ID not found :: " + downloadID);

        this.downloadID = downloadID;
    }

}
