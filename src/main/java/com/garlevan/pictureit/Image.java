/*
 * Holds one image's file path, set at construction and never changed afterwards.
 */
package com.garlevan.pictureit;

/**
 * One image of the gallery; its data is the image file's path, as the media store gives it.
 */
public class Image {

    private String data;

    public Image(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
