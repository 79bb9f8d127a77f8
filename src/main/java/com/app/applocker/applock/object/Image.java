package com.app.applocker.applock.object;

import java.io.Serializable;

/**
 * One hidden photo or video of the vault: its file name and path, its size in KB,
 * the time it was loaded (epoch ms as text) and the file's creation date text.
 */
public class Image implements Serializable {

    private String filename;
    private String filepath;
    private long size;
    private String timeStamp;
    private String createdTime;

    public Image(String filename, String filepath, long sizeKB, String timeStamp, String createdTime) {
        this.filename = filename;
        this.filepath = filepath;
        this.size = sizeKB;
        this.timeStamp = timeStamp;
        this.createdTime = createdTime;
    }

    public String getFilename() {
        return filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public long getSize() {
        return size;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getCreatedTime() {
        return createdTime;
    }
}
