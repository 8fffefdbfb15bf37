/*
 * Plain holder for one entry of a file listing. It has a no-argument constructor, and setters fill
 * in its type, name, path and size text.
 */
package videodownload.player.free.entity;

/**
 * A folder or file listed by FileDirActivity.
 */
public class FileEntity {
    /**
     * FLODER marks a folder entry and FILE a file entry.
     */
    public enum Type { FLODER, FILE }

    private Type fileType;
    private String fileName;
    private String filePath;
    private String fileSize;

    public Type getFileType() {
        return fileType;
    }

    public void setFileType(Type fileType) {
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
}
