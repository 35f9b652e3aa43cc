package com.lorretra.download.event;

/** A change of an app's download or install state, posted on EventBus. */
public class DownloadMessageEvent {

    private String packageName;
    private int status;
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

    public int getProgress() {
        return progress;
    }

    public String getSource() {
        return source;
    }

    public void setType(int type) {
        this.type = type;
    }
}
