/*
 * Holds the feed's top-level settings as plain fields that a JSON parser fills and the rest of the
 * app reads through getters; no getter computes or converts anything. Unset reference fields stay
 * null and the two booleans stay false, so every caller has to handle a missing value. Only menus,
 * backgroundColor, appHelpEmail and theoPlayerEnabled have setters, so these are the only values
 * code can replace after loading. The collection getters return the stored list or map itself, not
 * a copy, so changing it changes the feed for every reader.
 */
package core2.maz.com.core2.data.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core2.maz.com.core2.data.api.responsemodel.Extras;
import core2.maz.com.core2.data.api.responsemodel.Metering;
import core2.maz.com.core2.data.api.responsemodel.TVOD;
import core2.maz.com.core2.data.api.responsemodel.VideoAds;

/**
 * The app feed: its sections (menus), the settings menu, and the app-level look, ads, TVOD and
 * extras settings. The JSON keys are the field names.
 */
public class Feed {
    /** The top-level sections; each is a Menu whose menus are its rows or items. */
    private ArrayList<Menu> menus;
    /** The settings menu (its menus are header/info/switch rows). */
    private Menu settings;
    private TVOD tvod;
    private Extras extras;
    private VideoAds videoAds;
    /**
     * Colours are kept as the strings received; nothing here parses or checks them, so a bad value
     * only fails where it is used.
     */
    private String primaryColor;
    private String primaryButtonColor;
    private String primaryButtonTitleColor;
    private String secondaryButtonColor;
    private String secondaryButtonTitleColor;
    private String primaryFontColor;
    private String backgroundColor;
    private String primaryFont;
    private String secondaryFont;
    private String subscriptionBadgeText;
    private String appHelpEmail;
    private boolean theoPlayerEnabled;
    private boolean showGlobalCta;
    private String favoriteButtonLabel;
    /**
     * Strings mapped to strings, kept as received; this is a separate map from the countryRatings
     * that each Menu carries.
     */
    private HashMap<String, String> countryRatingImages;
    private String searchIconUrl;
    private String settingIconUrl;
    private StandardMenuUI standardMenuUI;
    private OnboardingMetadata onboardingMetadata;
    /**
     * Strings mapped to strings, kept as received; nothing in this class applies them.
     */
    private Map<String, String> playbackMacros;
    private Ccpa ccpa;
    /**
     * Plain string lists, unlike the per-item googleAdsKvp and videoAdsKvp maps in Menu, which
     * hold objects and are converted on each read.
     */
    private List<String> googleAdsKeys;
    private List<String> videoAdsKeys;
    private Metering metering;

    /**
     * Null when the feed JSON has no menus key.
     */
    public ArrayList<Menu> getMenus() {
        return menus;
    }

    /**
     * Replaces the section list only and sets no parent links, which change only through
     * Menu.setParent.
     */
    public void setMenus(ArrayList<Menu> menus) {
        this.menus = menus;
    }

    public Metering getMetering() {
        return metering;
    }

    public Menu getSettings() {
        return settings;
    }

    public TVOD getTvod() {
        return tvod;
    }

    public Extras getExtras() {
        return extras;
    }

    public VideoAds getVideoAds() {
        return videoAds;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getPrimaryButtonColor() {
        return primaryButtonColor;
    }

    public String getPrimaryButtonTitleColor() {
        return primaryButtonTitleColor;
    }

    public String getSecondaryButtonColor() {
        return secondaryButtonColor;
    }

    public String getSecondaryButtonTitleColor() {
        return secondaryButtonTitleColor;
    }

    public String getPrimaryFontColor() {
        return primaryFontColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Lets code override the colour after loading; StandardMenuUI keeps its own separate
     * backgroundColor.
     */
    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getPrimaryFont() {
        return primaryFont;
    }

    public String getSecondaryFont() {
        return secondaryFont;
    }

    public String getSubscriptionBadgeText() {
        return subscriptionBadgeText;
    }

    public String getAppHelpEmail() {
        return appHelpEmail;
    }

    public void setAppHelpEmail(String appHelpEmail) {
        this.appHelpEmail = appHelpEmail;
    }

    public boolean isTheoPlayerEnabled() {
        return theoPlayerEnabled;
    }

    public void setTheoPlayerEnabled(boolean theoPlayerEnabled) {
        this.theoPlayerEnabled = theoPlayerEnabled;
    }

    public boolean isShowGlobalCta() {
        return showGlobalCta;
    }

    public String getFavoriteButtonLabel() {
        return favoriteButtonLabel;
    }

    public HashMap<String, String> getCountryRatingImages() {
        return countryRatingImages;
    }

    public String getSearchIconUrl() {
        return searchIconUrl;
    }

    public String getSettingIconUrl() {
        return settingIconUrl;
    }

    public StandardMenuUI getStandardMenuUI() {
        return standardMenuUI;
    }

    public OnboardingMetadata getOnboardingMetadata() {
        return onboardingMetadata;
    }

    public Map<String, String> getPlaybackMacros() {
        return playbackMacros;
    }

    public Ccpa getCcpa() {
        return ccpa;
    }

    public List<String> getGoogleAdsKeys() {
        return googleAdsKeys;
    }

    public List<String> getVideoAdsKeys() {
        return videoAdsKeys;
    }
}
