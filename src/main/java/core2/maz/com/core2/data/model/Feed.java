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
    private String primaryColor;
    private String primaryButtonColor;
    private String primaryButtonTitleColor;
    private String secondaryButtonColor;
    private String secondaryButtonTitleColor;
    private String primaryFontColor;
    private String secondaryFontColor;
    private String backgroundColor;
    private String primaryFont;
    private String secondaryFont;
    private String subscriptionBadgeText;
    private String appHelpEmail;
    private boolean theoPlayerEnabled;
    private boolean showGlobalCta;
    private String favoriteButtonLabel;
    private HashMap<String, String> countryRatingImages;
    private String searchIconUrl;
    private String settingIconUrl;
    private StandardMenuUI standardMenuUI;
    private OnboardingMetadata onboardingMetadata;
    private Map<String, String> playbackMacros;
    private Ccpa ccpa;
    private List<String> googleAdsKeys;
    private List<String> videoAdsKeys;
    private Metering metering;

    public ArrayList<Menu> getMenus() {
        return menus;
    }

    public void setMenus(ArrayList<Menu> menus) {
        this.menus = menus;
    }

    public Metering getMetering() {
        return metering;
    }

    public Menu getSettings() {
        return settings;
    }

    public void setSettings(Menu settings) {
        this.settings = settings;
    }

    public TVOD getTvod() {
        return tvod;
    }

    public void setTvod(TVOD tvod) {
        this.tvod = tvod;
    }

    public Extras getExtras() {
        return extras;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    public VideoAds getVideoAds() {
        return videoAds;
    }

    public void setVideoAds(VideoAds videoAds) {
        this.videoAds = videoAds;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getPrimaryButtonColor() {
        return primaryButtonColor;
    }

    public void setPrimaryButtonColor(String primaryButtonColor) {
        this.primaryButtonColor = primaryButtonColor;
    }

    public String getPrimaryButtonTitleColor() {
        return primaryButtonTitleColor;
    }

    public void setPrimaryButtonTitleColor(String primaryButtonTitleColor) {
        this.primaryButtonTitleColor = primaryButtonTitleColor;
    }

    public String getSecondaryButtonColor() {
        return secondaryButtonColor;
    }

    public void setSecondaryButtonColor(String secondaryButtonColor) {
        this.secondaryButtonColor = secondaryButtonColor;
    }

    public String getSecondaryButtonTitleColor() {
        return secondaryButtonTitleColor;
    }

    public void setSecondaryButtonTitleColor(String secondaryButtonTitleColor) {
        this.secondaryButtonTitleColor = secondaryButtonTitleColor;
    }

    public String getPrimaryFontColor() {
        return primaryFontColor;
    }

    public void setPrimaryFontColor(String primaryFontColor) {
        this.primaryFontColor = primaryFontColor;
    }

    public String getSecondaryFontColor() {
        return secondaryFontColor;
    }

    public void setSecondaryFontColor(String secondaryFontColor) {
        this.secondaryFontColor = secondaryFontColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getPrimaryFont() {
        return primaryFont;
    }

    public void setPrimaryFont(String primaryFont) {
        this.primaryFont = primaryFont;
    }

    public String getSecondaryFont() {
        return secondaryFont;
    }

    public void setSecondaryFont(String secondaryFont) {
        this.secondaryFont = secondaryFont;
    }

    public String getSubscriptionBadgeText() {
        return subscriptionBadgeText;
    }

    public void setSubscriptionBadgeText(String subscriptionBadgeText) {
        this.subscriptionBadgeText = subscriptionBadgeText;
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

    public void setShowGlobalCta(boolean showGlobalCta) {
        this.showGlobalCta = showGlobalCta;
    }

    public String getFavoriteButtonLabel() {
        return favoriteButtonLabel;
    }

    public void setFavoriteButtonLabel(String favoriteButtonLabel) {
        this.favoriteButtonLabel = favoriteButtonLabel;
    }

    public HashMap<String, String> getCountryRatingImages() {
        return countryRatingImages;
    }

    public void setCountryRatingImages(HashMap<String, String> countryRatingImages) {
        this.countryRatingImages = countryRatingImages;
    }

    public String getSearchIconUrl() {
        return searchIconUrl;
    }

    public void setSearchIconUrl(String searchIconUrl) {
        this.searchIconUrl = searchIconUrl;
    }

    public String getSettingIconUrl() {
        return settingIconUrl;
    }

    public void setSettingIconUrl(String settingIconUrl) {
        this.settingIconUrl = settingIconUrl;
    }

    public StandardMenuUI getStandardMenuUI() {
        return standardMenuUI;
    }

    public void setStandardMenuUI(StandardMenuUI standardMenuUI) {
        this.standardMenuUI = standardMenuUI;
    }

    public OnboardingMetadata getOnboardingMetadata() {
        return onboardingMetadata;
    }

    public void setOnboardingMetadata(OnboardingMetadata onboardingMetadata) {
        this.onboardingMetadata = onboardingMetadata;
    }

    public Map<String, String> getPlaybackMacros() {
        return playbackMacros;
    }

    public void setPlaybackMacros(Map<String, String> playbackMacros) {
        this.playbackMacros = playbackMacros;
    }

    public Ccpa getCcpa() {
        return ccpa;
    }

    public void setCcpa(Ccpa ccpa) {
        this.ccpa = ccpa;
    }

    public List<String> getGoogleAdsKeys() {
        return googleAdsKeys;
    }

    public void setGoogleAdsKeys(List<String> googleAdsKeys) {
        this.googleAdsKeys = googleAdsKeys;
    }

    public List<String> getVideoAdsKeys() {
        return videoAdsKeys;
    }

    public void setVideoAdsKeys(List<String> videoAdsKeys) {
        this.videoAdsKeys = videoAdsKeys;
    }
}
