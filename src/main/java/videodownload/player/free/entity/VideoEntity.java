/*
 * Holds one completed video's path, size, source page and download URL, plus a check flag for
 * selection. equals and hashCode use fileName alone, so two entities with the same path count as
 * one in lists and sets.
 */
package videodownload.player.free.entity;

/**
 * A completed video: fileName is the file's full path, fileSize the size as shown, url the page it
 * came from, domain the video's download URL.
 */
public class VideoEntity {
    /**
     * Every placeholder gets this fileName, so all placeholders are equal to each other.
     */
    private static final String AD = "#ad";
    private String fileName, fileSize, domain, url;
    /**
     * Marks the row as selected in the list; it plays no part in equality or hashing.
     */
    private boolean check;

    public VideoEntity(String fileName, String fileSize, String domain, String url) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.domain = domain;
        this.url = url;
    }

    /** The placeholder row the banner ad takes in the list. */
    public static VideoEntity createAdEntity() {
        return new VideoEntity(AD, "", "", "");
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getDomain() {
        return domain;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VideoEntity && fileName != null && fileName.equals(((VideoEntity) o).fileName);
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal entities always hash alike.
        return fileName == null ? 0 : fileName.hashCode();
    }
}
