/*
 * Holds two resource ids, fixed at construction, that the drawer row reads back through getters.
 */
package videodownload.player.free.entity;

/**
 * One row of the right drawer menu: an icon and a title string resource.
 */
public class RightMenuItem {
    private int resId;
    private int textId;

    public RightMenuItem(int resId, int textId) {
        this.resId = resId;
        this.textId = textId;
    }

    public int getResId() {
        return resId;
    }

    public int getTextId() {
        return textId;
    }
}
