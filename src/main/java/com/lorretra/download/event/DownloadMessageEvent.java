/*
 * A mutable event filled through its setters and read back by subscribers.
 * Launcher.onDownloadEvent ignores it when the package name is null or the status is below 1, and
 * it reads progress only for statuses 2 to 5.
 */
package com.lorretra.download.event;

/** Posted on the EventBus when a download, install or uninstall of a package changes its state. */
public class DownloadMessageEvent {
    private String packageName;
    /** 1 download, 2 wait, 3 downloading, 4 pause, 5 installing, 6 installed, 7 update. */
    private int status;
    /**
     * Launcher passes this value to the package's icon only while the status is 2 to 5.
     */
    private int progress;
    private String source;
    private int type;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }


    public void setType(int type) {
        this.type = type;
    }
}
