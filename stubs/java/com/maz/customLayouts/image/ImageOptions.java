// Stand-in for the maker's image library (com.maz.customLayouts.image, not served by any reachable
// registry), written from the callers in this app: the options of one image load.
package com.maz.customLayouts.image;

public class ImageOptions {
    private final Priority priority;
    private final TransformImage transformImage;
    private CacheStrategy diskStrategy;

    public ImageOptions(Priority priority, TransformImage transformImage) {
        this.priority = priority;
        this.transformImage = transformImage;
    }

    public TransformImage getTransformImage() {
        return transformImage;
    }

    public ImageOptions setDiskStrategy(CacheStrategy diskStrategy) {
        this.diskStrategy = diskStrategy;
        return this;
    }
}
