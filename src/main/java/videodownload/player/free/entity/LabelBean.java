/*
 * Holds a drawer label's title and URL. Only the title can be replaced after construction.
 */
package videodownload.player.free.entity;

/**
 * One browser window's label in the left drawer. An empty title means the window shows the home page.
 */
public class LabelBean {
    private String title;
    private String url;

    public LabelBean(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
