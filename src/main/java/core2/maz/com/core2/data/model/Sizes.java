package core2.maz.com.core2.data.model;

import java.io.Serializable;

/**
 * One rendition of an image: its pixel width and its URL.
 */
public class Sizes implements Serializable {
    private int width;
    private String url;

    public int getWidth() {
        return width;
    }

    public String getUrl() {
        return url;
    }
}
