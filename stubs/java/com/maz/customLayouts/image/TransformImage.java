// Stand-in for the maker's image library (com.maz.customLayouts.image, not served by any reachable
// registry), written from the callers in this app: how the loaded image is fitted into the view.
package com.maz.customLayouts.image;

public enum TransformImage {
    CENTER_CROP
}
