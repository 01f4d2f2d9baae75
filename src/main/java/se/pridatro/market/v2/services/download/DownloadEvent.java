package se.pridatro.market.v2.services.download;

/**
 * One step of an APK download, as DownloadService broadcasts it and DownloadObservable hands it on.
 */
public class DownloadEvent {

    public enum EventType {
        /** The service took the download on. */
        DOWNLOAD_STARTED,
        /** More bytes arrived; downloaded and total tell how far it is (total 0 = unknown). */
        DOWNLOAD_PROGRESS,
        /** The file is complete and handed on for installation; filePath names it. */
        DOWNLOAD_COMPLETED,
        /** The download was cancelled and its partial file removed. */
        DOWNLOAD_CANCELED,
        /** The download failed. */
        ERROR,
        /** The last event of every download, whatever its outcome. */
        DOWNLOAD_FLOW_COMPLETED
    }

    private final EventType eventType;
    private final String packageName;
    private final long downloaded;
    private final long total;
    private final String filePath;

    public DownloadEvent(EventType eventType, String packageName, long downloaded, long total, String filePath) {
        this.eventType = eventType;
        this.packageName = packageName;
        this.downloaded = downloaded;
        this.total = total;
        this.filePath = filePath;
    }

    public EventType getEventType() {
        return eventType;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getDownloaded() {
        return downloaded;
    }

    /** Size of the whole file in bytes, 0 when the server did not say. */
    public long getTotal() {
        return total;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * How far the download is in percent (0-100), or null when the size is unknown.
     */
    public Integer getProgressPercent() {
        if (total <= 0) {
            return null;
        }
        return (int) Math.min(100, downloaded * 100 / total);
    }

    @Override
    public String toString() {
        return "DownloadEvent{" + eventType + ", " + packageName + ", " + downloaded + "/" + total
                + (filePath != null ? ", " + filePath : "") + "}";
    }
}
