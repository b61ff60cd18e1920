/*
 * Plain holder for a home menu entry: an int id, an int image value, display text and a flag for
 * showing a subscribe button. The three-argument constructor leaves the flag false; the
 * four-argument one sets it.
 */
package fm.nassifzeytoun.datalayer.Models;

public class HomeMenuItem {
    private int id;
    private int image;
    private String text;
    private boolean showSubscribeButton;

    /**
     * Leaves id and image at 0, text null and the flag false until the setters are called.
     */
    public HomeMenuItem() {

    }

    public int getId() {
        return id;
    }

    public int getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public boolean isShowSubscribeButton() {
        return showSubscribeButton;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setShowSubscribeButton(boolean showSubscribeButton) {
        this.showSubscribeButton = showSubscribeButton;
    }

    public void setText(String text) {
        this.text = text;
    }

    public HomeMenuItem(int id, int image, String text) {
        this.id = id;
        this.image = image;
        this.text = text;
        this.showSubscribeButton = false;
    }

    public HomeMenuItem(int id, int image, String text, boolean showSubscribeButton) {
        this.id = id;
        this.image = image;
        this.text = text;
        this.showSubscribeButton = showSubscribeButton;
    }
}
