package core2.maz.com.core2.data.model;

import java.io.Serializable;

/**
 * An entry of a feed list: a content item, or an ad slot placed among the items.
 */
public class ItemNAd implements Serializable {
    private boolean dfpAd;

    public boolean isDfpAd() {
        return dfpAd;
    }
}
