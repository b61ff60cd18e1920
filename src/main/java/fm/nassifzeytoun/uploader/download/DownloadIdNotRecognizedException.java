/*
 * Checked exception holding a download ID; its message appends the ID after a fixed prefix.
 */
package fm.nassifzeytoun.uploader.download;

@SuppressWarnings("serial")
class DownloadIdNotRecognizedException extends Exception {
    private String downloadID;

    public DownloadIdNotRecognizedException(String downloadID) {
        super("Download ID not recognized :: " + downloadID);

        this.downloadID = downloadID;

    }

}
