/*
 * Holds one history entry's id, name and URL; the constructor ignores its iconResId argument.
 * Equality uses identity for real entries and the ad flag for placeholders, and hashCode follows
 * the same rule.
 */
package videodownload.player.free.entity;

/**
 * One row of the "history" table (id -1 until written; the icon column is not kept). The ad
 * placeholder row of HistoryAdapter is a History too; any two placeholders are equal, so a fresh
 * one removes the one in the list.
 */
public class History {
    private int id;
    private String name;
    private String url;
    private boolean ad;

    public History(int id, String iconResId, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    public static History createAdHisoty() {
        History history = new History(-1, "", "", "");
        history.ad = true;
        return history;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        // Precedence groups this as this == o || (ad && ...), so a real entry equals only itself,
        // even when another entry has the same URL.
        return this == o || ad && o instanceof History && ((History) o).ad;
    }

    @Override
    public int hashCode() {
        // All placeholders share hash 1 to agree with equals, and real entries use their identity
        // hash.
        return ad ? 1 : System.identityHashCode(this);
    }
}
