package se.pridatro.market.v2.gui.components.downloadapp;

/**
 * What a download button shows: its button (IDLE), the download progress (DOWNLOADING) or that
 * the app is being installed (INSTALLING).
 */
public enum DownloadStatus {
    IDLE,
    DOWNLOADING,
    INSTALLING
}
