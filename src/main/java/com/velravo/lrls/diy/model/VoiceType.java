/*
 * Plain holder for one voice style: a name, image, background image and name-colour ints, an int
 * pitch and a float speed. It is set and read through matching setters and getters with no checks.
 */
package com.velravo.lrls.diy.model;

public class VoiceType {
    private String name;
    private int img;
    private int img_bg;
    private int name_color;
    /**
     * No range is enforced on pitch or speed, and unset fields read as 0 and 0.0f.
     */
    private int pitch;
    private float speed;

    public void setName(String name) {
        this.name = name;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public void setImg_bg(int img_bg) {
        this.img_bg = img_bg;
    }

    public void setName_color(int name_color) {
        this.name_color = name_color;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getName() {
        return name;
    }

    public int getImg() {
        return img;
    }

    public int getImg_bg() {
        return img_bg;
    }

    public int getName_color() {
        return name_color;
    }

    public int getPitch() {
        return pitch;
    }

    public float getSpeed() {
        return speed;
    }
}
