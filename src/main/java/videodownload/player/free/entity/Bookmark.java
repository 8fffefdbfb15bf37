/*
 * Holds one bookmark's id, icon resource id, name and link. The id and name can change after
 * creation; the icon and the link are set only by the constructor.
 */
package videodownload.player.free.entity;

/**
 * One row of the "bookmark" table.
 */
public class Bookmark {
    private int id;
    private int iconResId;
    private String name;
    private String link;

    public Bookmark(int id, int iconResId, String name, String link) {
        this.id = id;
        this.iconResId = iconResId;
        this.name = name;
        this.link = link;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }
}
