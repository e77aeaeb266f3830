// Stand-in for the maker's image library (com.maz.customLayouts.image, not served by any reachable
// registry), written from the callers in this app: the options of one image load.
package com.maz.customLayouts.image;

public class ImageOptions {
    private final TransformImage transformImage;

    public ImageOptions(Priority priority, TransformImage transformImage) {
        this.transformImage = transformImage;
    }

    public TransformImage getTransformImage() {
        return transformImage;
    }

    public ImageOptions setDiskStrategy(CacheStrategy diskStrategy) {
        // Images are cached the same way whatever the strategy.
        return this;
    }
}
