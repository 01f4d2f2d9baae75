package se.pridatro.market.v2.gui.components.downloadapp;

import se.pridatro.market.v2.services.download.DownloadEvent;

/**
 * One step of a download flow as a download button shows it: its status, and for events of a
 * download the event type, the package and, when known, the progress in percent.
 */
public class ProgressEvent {

    private final DownloadStatus status;
    private final DownloadEvent.EventType eventType;
    private final String packageName;
    private final Integer progress;

    public ProgressEvent(DownloadStatus status) {
        this(status, null, null, null);
    }

    public ProgressEvent(DownloadEvent.EventType eventType, String packageName) {
        this(statusOf(eventType), eventType, packageName, null);
    }

    public ProgressEvent(DownloadEvent event) {
        this(statusOf(event.getEventType()), event.getEventType(), event.getPackageName(),
                event.getProgressPercent());
    }

    private ProgressEvent(DownloadStatus status, DownloadEvent.EventType eventType, String packageName,
                          Integer progress) {
        this.status = status;
        this.eventType = eventType;
        this.packageName = packageName;
        this.progress = progress;
    }

    /**
     * A started or progressing download is DOWNLOADING, a completed one INSTALLING (its file is on
     * its way to the installer); an error, a cancel and the end of the flow are IDLE.
     */
    public static DownloadStatus statusOf(DownloadEvent.EventType eventType) {
        switch (eventType) {
            case DOWNLOAD_STARTED:
            case DOWNLOAD_PROGRESS:
                return DownloadStatus.DOWNLOADING;
            case DOWNLOAD_COMPLETED:
                return DownloadStatus.INSTALLING;
            default:
                return DownloadStatus.IDLE;
        }
    }

    public DownloadStatus getStatus() {
        return status;
    }

    /** The download event this stands for, or null for a plain status. */
    public DownloadEvent.EventType getEventType() {
        return eventType;
    }

    public String getPackageName() {
        return packageName;
    }

    /** Progress in percent (0-100), or null when unknown. */
    public Integer getProgress() {
        return progress;
    }

    @Override
    public String toString() {
        return "ProgressEvent{" + status + (eventType != null ? ", " + eventType : "")
                + (packageName != null ? ", " + packageName : "")
                + (progress != null ? ", " + progress + "%" : "") + "}";
    }
}
