/*
 * A plain holder for one song's name, singer, duration, path and a play flag.
 */
package com.velravo.lrls.diy.util;

public class Music {
    private String name;
    private String singer;
    private long duration;
    private String path;
    private boolean play;

    public Music() {
    }

    /**
     * Leaves play false; only setPlay changes it.
     */
    public Music(String name, String singer, long duration, String path) {
        this.name = name;
        this.singer = singer;
        this.duration = duration;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSinger() {
        return singer;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }
}
