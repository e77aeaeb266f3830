// Stand-in for the maker's image library (com.maz.customLayouts.image, not served by any reachable
// registry), written from the callers in this app: how urgently an image is loaded (kept on the options; this loader has one queue).
package com.maz.customLayouts.image;

public enum Priority {
    HIGH
}
