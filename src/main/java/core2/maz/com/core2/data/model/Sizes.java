package core2.maz.com.core2.data.model;

import java.io.Serializable;

/**
 * One rendition of an image: its pixel width and height and its URL.
 */
public class Sizes implements Serializable {
    private int width;
    private int height;
    private String url;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
