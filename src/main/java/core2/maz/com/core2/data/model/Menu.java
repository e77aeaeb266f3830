/*
 * Describes one feed node as data and lets nodes nest: menus holds child nodes, trailer holds a
 * single related node, and parent points back up, so the tree can be walked both ways once parents
 * are set. Most members are plain getters over the parsed fields, with setters only for type,
 * title, contentUrl, action, icon, duration, genre, showVideoAd, locked, menus and parent. The two
 * ad key-value getters are the only ones that build a new value: each call runs the stored map
 * through kvpForAds. Through ItemNAd the class is Serializable, so every field other than the
 * transient parent has to hold serializable values.
 */
package core2.maz.com.core2.data.model;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import core2.maz.com.core2.data.api.responsemodel.CaptionModel;
import core2.maz.com.core2.data.api.responsemodel.MenuAccess;
import core2.maz.com.core2.data.api.responsemodel.PreviewInfo;
import core2.maz.com.core2.data.api.responsemodel.Role;

/**
 * A node of the app feed: a section, a menu row (settings, link, header...) or a content item.
 * Children are in menus. The JSON keys are the field names. parent is set when the feed is
 * indexed (AppFeedManager) and is neither sent nor serialized.
 */
public class Menu extends ItemNAd {
    private String identifier;
    private String type;
    private String title;
    private String subtitle;
    private String summary;
    private String contentUrl;
    private String shareLinkUrl;
    private String sourceUrl;
    private String hpubUrl;
    private String customUrl;
    private boolean shareable;
    private boolean shareLink;
    private String action;
    private String placeholder;
    private String placeholderValue;
    private String icon;
    private String layout;
    private String duration;
    private String genre;
    private String rating;
    private String copyright;
    private String catalog;
    private String cid;
    private String epgStartTime;
    private boolean showVideoAd;
    private boolean locked;
    private boolean lastViewed;
    private String image;
    private String imageAltTag;
    private ArrayList<Sizes> sizes;
    /**
     * Declared as Object, so it keeps whatever shape the parser gives; readers must check the type
     * before using it.
     */
    private Object previewImage;
    private ArrayList<Sizes> previewSizes;
    private String previewAltTag;
    private PreviewInfo previewInfo;
    private String previewAudio;
    private ArrayList<String> badgeIds;
    private HashMap<String, String> countryRatings;
    private Role role;
    private MenuAccess menuAccess;
    private List<CaptionModel> closedCaptions;
    /**
     * A whole Menu of its own, with its own fields and children, nested inside this one.
     */
    private Menu trailer;
    private ArrayList<Menu> menus;
    /**
     * Stored as parsed; the getters below convert on each read instead of changing this map, so it
     * keeps its original lists.
     */
    private Map<String, Object> googleAdsKvp;
    private Map<String, Object> videoAdsKvp;
    /**
     * Because the field is transient, it is null after Java deserialization, so a deserialized
     * copy has to be linked to its parent again.
     */
    private transient Menu parent;

    public String getIdentifier() {
        return identifier;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getShareLinkUrl() {
        return shareLinkUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getHpubUrl() {
        return hpubUrl;
    }

    public String getCustomUrl() {
        return customUrl;
    }

    public boolean isShareable() {
        return shareable;
    }

    public boolean isShareLink() {
        return shareLink;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getPlaceholderValue() {
        return placeholderValue;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLayout() {
        return layout;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getRating() {
        return rating;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getCid() {
        return cid;
    }

    public String getEpgStartTime() {
        return epgStartTime;
    }

    public boolean isShowVideoAd() {
        return showVideoAd;
    }

    public void setShowVideoAd(boolean showVideoAd) {
        this.showVideoAd = showVideoAd;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLastViewed() {
        return lastViewed;
    }

    public String getImage() {
        return image;
    }

    public String getImageAltTag() {
        return imageAltTag;
    }

    public ArrayList<Sizes> getSizes() {
        return sizes;
    }

    public Object getPreviewImage() {
        return previewImage;
    }

    public ArrayList<Sizes> getPreviewSizes() {
        return previewSizes;
    }

    public String getPreviewAltTag() {
        return previewAltTag;
    }

    public PreviewInfo getPreviewInfo() {
        return previewInfo;
    }

    public String getPreviewAudio() {
        return previewAudio;
    }

    public ArrayList<String> getBadgeIds() {
        return badgeIds;
    }

    public HashMap<String, String> getCountryRatings() {
        return countryRatings;
    }

    public Role getRole() {
        return role;
    }

    public MenuAccess getMenuAccess() {
        return menuAccess;
    }

    public List<CaptionModel> getClosedCaptions() {
        return closedCaptions;
    }

    public Menu getTrailer() {
        return trailer;
    }

    /**
     * Returns the stored child list itself, or null for a node without children.
     */
    public ArrayList<Menu> getMenus() {
        return menus;
    }

    public void setMenus(ArrayList<Menu> menus) {
        this.menus = menus;
    }

    /**
     * Ad key-values for Google ads. A list value comes back as a JSONArray, a text as a String.
     */
    public Map<String, Object> getGoogleAdsKvp() {
        // Returns a fresh map on each call, so edits to the result do not reach the stored map; a
        // missing map gives null, not an empty one.
        return kvpForAds(googleAdsKvp);
    }

    /**
     * Ad key-values for the other video ad types, in the same form as getGoogleAdsKvp().
     */
    public Map<String, Object> getVideoAdsKvp() {
        return kvpForAds(videoAdsKvp);
    }

    /**
     * Null for any node whose parent was never set.
     */
    public Menu getParent() {
        return parent;
    }

    /**
     * Sets only this one link and leaves the parent's menus list unchanged, so the caller has to
     * keep the two sides in step.
     */
    public void setParent(Menu parent) {
        this.parent = parent;
    }

    /**
     * Copies the map into a LinkedHashMap, so keys keep the source map's iteration order. Each
     * List value is wrapped in a JSONArray, and every other value, including null, passes through
     * as the same object. For example, {"genre": ["drama","crime"], "tier": "gold"} becomes
     * {"genre": JSONArray ["drama","crime"], "tier": "gold"}. The copy is shallow: non-list values
     * are shared with the stored map.
     */
    private static Map<String, Object> kvpForAds(Map<String, Object> kvp) {
        if (kvp == null) {
            return null;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : kvp.entrySet()) {
            Object value = entry.getValue();
            // instanceof is false for null, so a null value stays null rather than becoming an
            // empty JSONArray.
            result.put(entry.getKey(), value instanceof List ? new JSONArray((List<?>) value) : value);
        }
        return result;
    }
}
