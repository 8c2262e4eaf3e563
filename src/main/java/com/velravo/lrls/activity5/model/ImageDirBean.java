/*
 * Holds a directory, an image path and an image count, each written through its own setter.
 */
package com.velravo.lrls.activity5.model;

public class ImageDirBean {
    private String dir;
    private String imagePath;
    private int imageCount;

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }
}
