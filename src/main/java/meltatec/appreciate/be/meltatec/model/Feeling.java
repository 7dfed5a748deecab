/*
 * Holds one selectable feeling: a string resource for its label, drawable resources for a normal
 * and a selected image, and a selected flag that can change. getTag turns the label into a
 * hashtag.
 */
package meltatec.appreciate.be.meltatec.model;

import android.content.Context;

public class Feeling {

    private int image;
    private int imageSelected;
    private int text;
    private boolean selected;

    public Feeling(int text, int image, int imageSelected, boolean selected) {
        this.image = image;
        this.imageSelected = imageSelected;
        this.text = text;
        this.selected = selected;
    }

    public int getImage() {
        return image;
    }

    public int getImageSelected() {
        return imageSelected;
    }

    public int getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTag(Context context) {
        // The label is lower-cased and its spaces are removed, so "Feel Good" becomes "#feelgood";
        // other whitespace is kept.
        String text = context.getString(this.text).toLowerCase().replace(" ", "");
        return "#" + text;
    }
}
