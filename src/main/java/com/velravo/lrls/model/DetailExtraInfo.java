/*
 * Serializable holder for an album entry: id, name, icon, episode number, type, singer, content
 * text and a nested RingInfo. Each field has a plain getter and setter with no checks, so any
 * value, null included, is stored as given.
 */
package com.velravo.lrls.model;

import java.io.Serializable;

public class DetailExtraInfo implements Serializable {
    private String alumId;//专辑ID
    private String albumName;//专辑名
    private String albumIcon;//专辑图标
    private String serialNum;//集数
    private String type;//类型
    private String albumSinger;
    /**
     * Java serialization writes this nested object too, so RingInfo must also be Serializable, or
     * writing an instance with a non-null ring throws NotSerializableException.
     */
    private RingInfo ring;
    private String content;

    public RingInfo getRing() {
        return ring;
    }

    public void setRing(RingInfo ring) {
        this.ring = ring;
    }

    public String getAlumId() {
        return alumId;
    }

    public void setAlumId(String alumId) {
        this.alumId = alumId;
    }

    public String getAlbumIcon() {
        return albumIcon;
    }

    public void setAlbumIcon(String albumIcon) {
        this.albumIcon = albumIcon;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAlbumSinger() {
        return albumSinger;
    }

    public void setAlbumSinger(String albumSinger) {
        this.albumSinger = albumSinger;
    }
}
