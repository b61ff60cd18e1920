package fm.nassifzeytoun.uploader.download;

/**
 * progressBarID and titleID are boxed so callers may pass null, unlike layoutID and smallIcon.
 */
public class NotificationConfig {
    /** Notification layout ID */
    protected int layoutID;
    /** Progress bar view ID */
    protected Integer progressBarID;
    /** Title view ID */
    protected Integer titleID;
    /** Small notification icon */
    public int smallIcon;

    public NotificationConfig(int layoutID, Integer progressBarID, Integer titleID, int smallIcon) {
        this.layoutID = layoutID;
        this.progressBarID = progressBarID;
        this.titleID = titleID;
        this.smallIcon = smallIcon;

    }

}
