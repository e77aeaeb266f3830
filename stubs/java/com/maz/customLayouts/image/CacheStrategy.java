// Stand-in for the maker's image library (com.maz.customLayouts.image, not served by any reachable
// registry), written from the callers in this app: what the image library caches (kept on the options; this loader keeps no disk cache).
package com.maz.customLayouts.image;

public enum CacheStrategy {
    SOURCE
}
