/*
 * Builds the query strings and macro substitutions used to request video ads and to start
 * playback. The advertising id and its tracking flag are read either from the device's secure
 * settings (when AppConstants.isAmazon is set) or from Google Play services, and are wrapped in
 * the nested GoogleAdParam. getAuxiliaryParam appends query parameters chosen by the ad's
 * videoAdtype. It uses buildKvpParam for targeting pairs and getUSPrivacy for the privacy value.
 * getThirdPartyAdTagUrl, buildPlaybackMacroUrl and buildIFAMacro instead replace [[...]]
 * placeholders already present in a url. The class keeps no state beyond constant strings, so
 * results reflect whatever PersistentManager, CachingManager, AppConfig and MainActivity's stored
 * dimensions hold at call time.
 */
package core2.maz.com.core2.features.ads

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.webkit.WebSettings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import core2.maz.com.core2.R
import core2.maz.com.core2.application.MyApplication
import core2.maz.com.core2.constants.AppConfig
import core2.maz.com.core2.constants.AppConstants
import core2.maz.com.core2.data.api.responsemodel.VideoAds
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.ui.activities.MainActivity
import core2.maz.com.core2.utills.AppUtils
import java.io.IOException
import java.net.URLEncoder
import java.util.Locale
import org.json.JSONArray

/**
 * Instances hold only constant strings, so a new ParamBuilder can be created per call without
 * losing anything.
 */
class ParamBuilder {

    // Query parameter prefixes
    private val CORRELATOR = "&correlator="
    private val SCOR = "&scor="
    private val CACHEBUSTER = "&cb="
    private val IP = "&ip="
    private val USER_AGENT = "&ua="
    private val APP_BUNDLE = "&app_bundle="
    private val DEVICE_ID = "&did="
    private val CONTET_TITLE = "&content_title="
    private val COPPA = "&coppa="
    private val US_PRIVACY = "&us_privacy="
    private val WIDTH = "&W="
    private val HIEGHT = "&h="
    private val LAT = "&lat="
    private val LON = "&lon="
    private val DESCRIPTION = "&desc="
    private val DURATION = "&dur="
    private val AUTOPLAY = "&ap="
    private val PLACEMENT = "&placement="
    private val DEVICE_MAKE = "&device_make="
    private val DEVICE_MODEL = "&device_model="
    private val APP_NAME = "&app_name="
    private val APP_STORE_URL = "&app_store_url="
    private val MEDIA_ID = "&mid="
    private val CONTENT_ID = "&cid="
    private val ENCODED_VIDEO_TITLE = "&vt="
    private val VIDEO_ID = "&vid="
    private val VIDEO_URL = "&v_url="
    private val CONTENT_ID1 = "&content_id="
    private val GDPR = "&gdpr="
    private val DEVICE_BRAND_NAME = "&brand_name="
    /**
     * DESCRIPTION_URL and CUST_PARAMS are public, unlike the other prefixes, so code outside the
     * class can read them.
     */
    val DESCRIPTION_URL = "&description_url="
    val CUST_PARAMS = "&cust_params="

    // Macro placeholders replaced in ad tag and playback urls
    private val CACHEBUSTER_VALUE = "[[CB]]"
    private val IP_VALUE = "[[IPADDRESS]]"
    private val USER_AGENT_VALUE = "[[UA]]"
    private val APP_BUNDLE_VALUE = "[[AB]]"
    private val DEVICE_ID_VALUE = "[[DID]]"
    private val CONTET_TITLE_VALUE = "[[CTITLE]]"
    private val COPPA_VALUE = "[[COPPAFLAG]]"
    private val US_PRIVACY_VALUE = "[[USPRIVACY]]"
    private val WIDTH_VALUE = "[[W]]"
    private val HIEGHT_VALUE = "[[H]]"
    private val LAT_VALUE = "[[LATITUDE]]"
    private val LON_VALUE = "[[LONGITUDE]]"
    private val DESCRIPTION_VALUE = "[[DESC]]"
    private val DURATION_VALUE = "[[DUR]]"
    private val AUTOPLAY_VALUE = "[[ATPLY]]"
    private val PLACEMENT_VALUE = "[[PLCMNT]]"
    private val DEVICE_MAKE_VALUE = "[[DMAKE]]"
    private val DEVICE_MODEL_VALUE = "[[DMODEL]]"
    private val APP_NAME_VALUE = "[[AN]]"
    private val APP_STORE_URL_VALUE = "[[ASU]]"
    private val MEDIA_ID_VALUE = "[[MID]]"
    private val CONTENT_ID_VALUE = "[[CID]]"
    private val ENCODED_VIDEO_TITLE_VALUE = "[[VT]]"
    private val VIDEO_ID_VALUE = "[[VID]]"
    private val VIDEO_URL_VALUE = "[[VURL]]"
    private val CONTENT_ID1_VALUE = "[[CID2]]"
    private val GDPR_VALUE = "[[GDPRFLAG]]"
    private val DEVICE_BRAND_NAME_VALUE = "[[BN]]"
    /**
     * AD, SN, PURL and the CONTENT_* macros are replaced only by buildPlaybackMacroUrl, not by
     * getThirdPartyAdTagUrl.
     */
    private val APP_DOMAIN_VALUE="[[AD]]"
    private val SITE_NAME_VALUE="[[SN]]"
    private val SITE_PAGE_URL_VALUE="[[PURL]]"
    private val CONTENT_GENRE_VALUE="[[CONTENT_GENRE]]"
    private val CONTENT_CHANNEL_VALUE="[[CONTENT_CHANNEL]]"
    private val CONTENT_RATING_VALUE="[[CONTENT_RATING]]"
    private val SESSION_ID_VALUE="[[SESSION_ID]]"
    /**
     * IFA, IFA_TYPE, LMT and SESSION_ID are replaced only by buildIFAMacro.
     */
    private val IFA_VALUE="[[IFA]]"
    private val IFA_TYPE_VALUE="[[IFA_TYPE]]"
    private val LIMIT_VALUE="[[LMT]]"




    /*
    Builds the ad_google_param string from the advertising id, the limit ad tracking flag and the id type.
    getAmazonParam(): reads the advertising id from the Amazon device settings.
    getAdParam(): reads the advertising id from Google Play services.
     */
    fun buildGoogleAdParam(context: Context): String {
        // Both branches return the same GoogleAdParam shape, so the resource string receives rdId,
        // isLat as text and idType whatever the source; the Play services path blocks on a service
        // call.
        val adParam: GoogleAdParam
        if (AppConstants.isAmazon) {
            adParam = getAmazonParam(context)
        } else {
            adParam = getAdParam(context)
        }

        // idType is never changed after construction and the lookups never pass one, so the third
        // argument is always "adid".
        return context.applicationContext.getString(R.string.ad_google_param, adParam.rdId, adParam.isLat.toString(), adParam.idType)
    }

    /**
     * Returns only the id part; the tracking flag from the same lookup is dropped.
     */
    fun buildSpringAdParam(context: Context): String {
        return getSpringAdParam(context).rdId
    }

    private fun getAmazonParam(context: Context): GoogleAdParam {
        // Starts with isLat 0 and the constructor's default id; these come back unchanged when the
        // setting is missing, or in the TVOD branch when device analytics tracking is off.
        val googleAdParam = GoogleAdParam("00000000-0000-0000-0000-000000000000", 0)
        try {
            var limitAdTracking = 0
            var advertisingId: String? = null
            val contentResolver = context.contentResolver
            // limit_ad_tracking 1 -> true, 0 -> false
            if (AppConstants.isTvodApp()) {
                // For TVOD apps the settings are read only when PersistentManager reports device
                // analytics tracking as enabled.
                if (PersistentManager.getIsUserAnalyticsTrackingEnabledForDevice()) {
                    // Any non-zero setting maps to 1, so a stored value of 2 would still give
                    // isLat 1.
                    limitAdTracking = Settings.Secure.getInt(contentResolver, "limit_ad_tracking")
                    googleAdParam.isLat = if (limitAdTracking != 0) 1 else 0
                    // The setting is read a second time here; the id is copied only when tracking
                    // is not limited, so a limited device keeps the default id with isLat 1.
                    if (Settings.Secure.getInt(contentResolver, "limit_ad_tracking") == 0) {
                        advertisingId = Settings.Secure.getString(contentResolver, "advertising_id")
                        // advertisingId!! throws when advertising_id is absent; only
                        // SettingNotFoundException is caught below, so that exception reaches the
                        // caller.
                        googleAdParam.rdId = advertisingId!!
                    }
                }
            } else {
                // Non-TVOD apps read the same settings without the analytics check.
                limitAdTracking = Settings.Secure.getInt(contentResolver, "limit_ad_tracking")
                googleAdParam.isLat = if (limitAdTracking != 0) 1 else 0
                if (Settings.Secure.getInt(contentResolver, "limit_ad_tracking") == 0) {
                    advertisingId = Settings.Secure.getString(contentResolver, "advertising_id")
                    googleAdParam.rdId = advertisingId!!
                }
            }
        } catch (e: Settings.SettingNotFoundException) {
        }

        // When limit_ad_tracking is missing, getInt throws SettingNotFoundException, which is
        // swallowed, and the defaults are returned.
        return googleAdParam
    }

    private fun getAdParam(context: Context): GoogleAdParam {
        // Unlike getAmazonParam, the default isLat here is 1, so any failure or limited tracking
        // reports tracking as limited.
        val googleAdParam = GoogleAdParam("00000000-0000-0000-0000-000000000000", 1)
        try {
            // getAdvertisingIdInfo blocks on Google Play services and throws if called on the main
            // thread; that exception is not among those caught below.
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context.applicationContext)
            if (AppConstants.isTvodApp()) {
                // TVOD apps need both conditions: the platform must allow tracking and device
                // analytics tracking must be on; otherwise the defaults with isLat 1 stay.
                if (!info.isLimitAdTrackingEnabled && PersistentManager.getIsUserAnalyticsTrackingEnabledForDevice()) {
                    googleAdParam.rdId = (info.id).toString()
                    // Inside this branch isLimitAdTrackingEnabled is false, so isLat always
                    // becomes 0 here, and likewise in the non-TVOD branch.
                    googleAdParam.isLat = if (!info.isLimitAdTrackingEnabled) 0 else 1
                }
            } else {
                if (!info.isLimitAdTrackingEnabled) {
                    googleAdParam.rdId = (info.id).toString()
                    googleAdParam.isLat = if (!info.isLimitAdTrackingEnabled) 0 else 1
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (ex: GooglePlayServicesNotAvailableException) {
            ex.printStackTrace()
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
        }
        // Each caught failure is printed and the default param is returned instead.
        return googleAdParam
    }

    /**
     * Same source selection as buildGoogleAdParam, but the param object itself is returned.
     */
    private fun getSpringAdParam(context: Context): GoogleAdParam {
        val googleAdParam: GoogleAdParam
        if (AppConstants.isAmazon) {
            googleAdParam = getAmazonParam(context)
        } else {
            googleAdParam = getAdParam(context)
        }

        return googleAdParam
    }

    /**
     * Exposes the same lookup as getSpringAdParam to callers outside the class.
     */
    fun getRdIdAndLimitAdTracking(context: Context): GoogleAdParam {
        val googleAdParam: GoogleAdParam
        if (AppConstants.isAmazon) {
            googleAdParam = getAmazonParam(context)
        } else {
            googleAdParam = getAdParam(context)
        }

        return googleAdParam
    }

    // &description_url is only added for googleAd
    fun getAuxiliaryParam(menu: Menu, videoAds: VideoAds, adTagUrl: String): String {
        // The result is auxParam + extraParams + custParam in that order; any part may be empty,
        // e.g. a "thirdPartyAd" with no allowed kvp returns "".
        var auxParam = ""
        // videoAdtype!! throws when the ad has no type, before any param is built.
        val videoAdType: String = videoAds.videoAdtype!!
        // One timestamp is shared, so correlator, scor and cb carry the same value, e.g. 1000
        // gives &correlator=1000&scor=1000.
        val currentTimeMillis = System.currentTimeMillis()
        var custParam: String = ""
        if (videoAdType.equals("googleAd")) {
            auxParam = CORRELATOR + currentTimeMillis + SCOR + currentTimeMillis + DESCRIPTION_URL + paramEncoder(menu.contentUrl) // contentUrl not contentTitle
        }
        // key=value pairs are sent encoded in &cust_params=, or appended as they are for springserve kvp
        var kvpParam = buildKvpParam(menu, videoAdType)
        // Example: kvp "genre=drama&tier=gold" becomes "&cust_params=genre%3Ddrama%26tier%3Dgold"
        // when encoded, or "&genre=drama&tier=gold" when raw.
        if(kvpParam.length > 0){
            // springServeAd always gets the raw pairs appended directly to the url.
            if(videoAdType.equals("springServeAd")){
                custParam = "&"+kvpParam
            }
            else if(videoAdType.equals("thirdPartyAd")){
                // A thirdPartyAd gets raw pairs only when advanced.kvpType equals springserve_kvp
                // ignoring case; otherwise it uses the encoded cust_params form.
                if (AppUtils.isEmpty(videoAds.advanced) == false && AppUtils.isEmpty(videoAds.advanced.kvpType) == false && videoAds.advanced.kvpType.equals("springserve_kvp", ignoreCase = true)) {
                    custParam = "&"+kvpParam
                }else{
                    kvpParam = paramEncoder(kvpParam)
                    custParam = CUST_PARAMS+kvpParam
                }
            }
            else{
                // googleAd and every other type get the encoded cust_params form.
                kvpParam = paramEncoder(kvpParam)
                custParam = CUST_PARAMS+kvpParam
            }
        }

        // Device, app and content params are only added for springServeAd
        var extraParams = ""
        if (videoAdType.equals("springServeAd")) {
            // Width and height are MainActivity's stored values at call time; the user agent is
            // encoded because it contains spaces and slashes.
            extraParams += WIDTH + MainActivity.widthparent + /* width */
                    HIEGHT + MainActivity.heightParent + /* height */
                    CACHEBUSTER + currentTimeMillis + /* cb */
                    USER_AGENT + paramEncoder(WebSettings.getDefaultUserAgent(MyApplication.getAppContext())) /* ua */
            // Lat and lon are appended only with location permission; without it both parameters
            // are left out entirely.
            if (PersistentManager.isLocationPermissionEnabled()) {
                extraParams += LAT + PersistentManager.getSavedLatitude() + /* lat */
                        LON + PersistentManager.getSavedLongitude()
            }
            // Duration is omitted when empty; otherwise AppUtils.getTimeInSeconds converts it.
            if (!AppUtils.isEmpty(menu.duration)) {
                extraParams += DURATION + AppUtils.getTimeInSeconds(menu.duration, true) /* dur in seconds */
            }
            // A null title becomes "" so vt and content_title still get a non-null value to
            // encode.
            var media_title = if (menu.title != null) menu.title else ""
            // ap and placement are fixed at 1; device make is upper-cased with the default locale,
            // e.g. "samsung" gives "SAMSUNG"; mid, cid and vid all carry the same identifier.
            extraParams += AUTOPLAY + ("1") + /* ap */
                    PLACEMENT + ("1") +
                    DEVICE_MAKE + Build.MANUFACTURER.uppercase(Locale.getDefault()) + /* device_make */
                    DEVICE_MODEL + Build.MODEL + /* device_model */
                    DEVICE_BRAND_NAME + Build.BRAND + /* device_brand_name */
                    APP_BUNDLE + AppConfig.kAndroidAppBundleId + /* app_bundle */
                    APP_NAME + AppConfig.kAppName + /* app_name */
                    APP_STORE_URL + getAppStoreUrl() + /* app_store_url */
                    DEVICE_ID + core2.maz.com.core2.features.ads.GoogleAdParam.adId + /* google advertising IDs */
                    MEDIA_ID + menu.identifier.toString() + /* mid(same as cid) */
                    CONTENT_ID + menu.identifier.toString() + /* cid */
                    ENCODED_VIDEO_TITLE + paramEncoder(media_title) + /* vt */
                    VIDEO_ID + menu.identifier.toString() + /* vid */
                    VIDEO_URL + paramEncoder(menu.contentUrl) /* video url */
            // gdpr is 1 when PersistentManager records consent, else 0; coppa below is always 0.
            extraParams += if (PersistentManager.isGdprConsent()) {
                GDPR + "1" /* gdpr */
            } else {
                GDPR + "0" /* gdpr */
            }
            extraParams += US_PRIVACY + getUSPrivacy() + /* us_privacy value */
                    COPPA + "0" + /* coppaFlag value */
                    CONTENT_ID1 + menu.identifier + /* content_id value */
                    CONTET_TITLE + paramEncoder(media_title) /* content_title */
            // desc is added only for a non-empty summary, without the length limit that
            // getThirdPartyAdTagUrl applies.
            if (!AppUtils.isEmpty(menu.summary)) {
                extraParams += DESCRIPTION + paramEncoder(menu.summary) /* description */
            }
        }
        return auxParam + extraParams + custParam
    }

    /**
     * The whole store link is encoded so its own ? and & stay inside a single parameter value.
     */
    private fun getAppStoreUrl(): String {
        return paramEncoder("https://play.google.com/store/apps/details?id=" + AppConfig.kAndroidAppBundleId + "&hl=en_US")
    }

    /*
    * 1YY- : ccpa mail id is set and ccpa is enabled
    * 1YN- : ccpa mail id is set and ccpa is not enabled
    * 1N-- : only a ccpa message is set
    * 1--- : otherwise
    **/
    private fun getUSPrivacy(): String {
        var usPrivacyVal = "1---"
        // A missing or empty ccpa object yields 1---; a mail id takes precedence over a message
        // when both are set.
        val ccpaInfo = CachingManager.getCcpa()
        if (AppUtils.isEmpty(ccpaInfo) == false && AppUtils.isEmpty(ccpaInfo.ccpaMailId) == false) {
            if (PersistentManager.isCcpaEnabled()) {
                usPrivacyVal = "1YY-"
            } else {
                usPrivacyVal = "1YN-"
            }
        } else if (AppUtils.isEmpty(ccpaInfo) == false && AppUtils.isEmpty(ccpaInfo.ccpaMessage) == false && AppUtils.isEmpty(ccpaInfo.ccpaMailId) == true) {
            usPrivacyVal = "1N--"
        }
        return usPrivacyVal
    }

    /**
     * Form-encodes as UTF-8, so a space becomes "+" and "&" becomes "%26", e.g. "a b&c" gives
     * "a+b%26c".
     */
    fun paramEncoder(params: String): String {
        return URLEncoder.encode(params, "UTF-8")
    }

    // Builds key=value pairs from the menu's ad kvp for the allowed keys
    private fun buildKvpParam(media: Menu, videoAdType: String ): String {
        var kvp = ""
        // googleAd reads the google key list and kvp map, any other type the video ads ones;
        // nothing is added unless both are non-empty.
        if (AppUtils.isEmpty(media) == false) {
            val allowedKeys: List<String>
            if (videoAdType.equals("googleAd")) {
                allowedKeys = CachingManager.getGoogleAdsKeys()
            } else {
                allowedKeys = CachingManager.getVideoAdsKeys()
            }
            val videoAdsKvp: Map<String, Any>?
            if (videoAdType.equals("googleAd")) {
                videoAdsKvp = media.getGoogleAdsKvp()
            } else {
                videoAdsKvp = media.getVideoAdsKvp()
            }
            if (AppUtils.isEmpty(allowedKeys) == false && AppUtils.isEmpty(videoAdsKvp) == false) {
                for ((key, value) in videoAdsKvp!!.entries) {
                    try {
                        // Entries whose key is not allowed, whose value is empty, or whose value
                        // is neither a String nor a JSONArray add nothing; the map's iteration
                        // order sets the pair order.
                        if (allowedKeys.contains(key) == true && AppUtils.isEmpty(value) == false) {
                            if (value is String) {
                                if (videoAdType.equals("springServeAd")) {
                                    // springServeAd replaces spaces with underscores, e.g. "sci
                                    // fi" gives "sci_fi"; other types keep spaces, which
                                    // getAuxiliaryParam then encodes inside cust_params.
                                    val springKvp = value.replace(" ", "_")
                                    kvp += (key + "=" + springKvp)
                                } else {
                                    kvp += (key + "=" + value)
                                }
                            } else if (value is JSONArray) {
                                val kvpArray: MutableList<String> =
                                    java.util.ArrayList<String>()
                                var i = 0
                                val len = value.length()
                                while (i < len) {
                                    val singleValue =
                                        value[i].toString()
                                    if (videoAdType.equals("springServeAd")) {
                                        val springKvpa = singleValue.replace(" ", "_")
                                        kvpArray.add(springKvpa)
                                    } else {
                                        kvpArray.add(singleValue)
                                    }
                                    i++
                                }
                                // Several values of a key are joined by commas: ["a","b"] gives
                                // "a,b".
                                val commaSeperatedString = kvpArray.joinToString(",")
                                kvp += (key + "=" + commaSeperatedString)
                            }
                        }
                        // The separator is added only after something was appended and not already
                        // followed by &, so skipped entries never produce "&&".
                        if (kvp.isNotEmpty() && !kvp.endsWith("&")) {
                            kvp += "&"
                        }
                    } catch (e: Exception) {
                        // A failure on one entry is printed and the loop moves on to the next
                        // entry.
                        e.printStackTrace()
                    }
                }
            }
        }
        // Drops the trailing separator, e.g. "genre=sci_fi&cast=A_B,C&" becomes
        // "genre=sci_fi&cast=A_B,C".
        return kvp.removeSuffix("&")
    }

    // Replaces the macros of a third party ad tag url
    fun getThirdPartyAdTagUrl(menu: Menu, videoAds: VideoAds, adTagUri: String): String {
        // Each macro is replaced only if present; String.replace changes every occurrence, and a
        // macro whose condition below fails stays in the url as written.
        val currentTimeMillis = System.currentTimeMillis()
        var thirdPartUrl = adTagUri
        if(thirdPartUrl.contains(WIDTH_VALUE)){
            thirdPartUrl = thirdPartUrl.replace(WIDTH_VALUE,MainActivity.widthparent.toString())
        }
        if(thirdPartUrl.contains(HIEGHT_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(HIEGHT_VALUE,MainActivity.heightParent.toString())
        }
        if(thirdPartUrl.contains(CACHEBUSTER_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(CACHEBUSTER_VALUE,currentTimeMillis.toString())
        }
        if(thirdPartUrl.contains(USER_AGENT_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(USER_AGENT_VALUE,paramEncoder(WebSettings.getDefaultUserAgent(MyApplication.getAppContext())))
        }
        // Without location permission [[LATITUDE]] and [[LONGITUDE]] are left untouched.
        if (PersistentManager.isLocationPermissionEnabled()) {
            if(thirdPartUrl.contains(LAT_VALUE)){
                thirdPartUrl =  thirdPartUrl.replace(LAT_VALUE,PersistentManager.getSavedLatitude())
            }
            if(thirdPartUrl.contains(LON_VALUE)){
                thirdPartUrl =  thirdPartUrl.replace(LON_VALUE,PersistentManager.getSavedLongitude())
            }
        }
        // Likewise [[DUR]] stays in place when the menu has no duration.
        if (AppUtils.isEmpty(menu.duration) == false) {
            if(thirdPartUrl.contains(DURATION_VALUE)){
                thirdPartUrl =  thirdPartUrl.replace(DURATION_VALUE,AppUtils.getTimeInSeconds(menu.duration, true).toString())
            }
        }
        val media_title = menu.title?:""
        if(thirdPartUrl.contains(AUTOPLAY_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(AUTOPLAY_VALUE,"1")
        }
        if(thirdPartUrl.contains(PLACEMENT_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(PLACEMENT_VALUE,"1")
        }
        // Device make, model, brand, bundle id and app name are inserted without encoding, while
        // titles, user agent and urls go through paramEncoder.
        if(thirdPartUrl.contains(DEVICE_MAKE_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(DEVICE_MAKE_VALUE,Build.MANUFACTURER.uppercase(Locale.getDefault()))
        }
        if(thirdPartUrl.contains(DEVICE_MODEL_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(DEVICE_MODEL_VALUE,Build.MODEL)
        }
        if(thirdPartUrl.contains(APP_BUNDLE_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(APP_BUNDLE_VALUE,AppConfig.kAndroidAppBundleId)
        }
        if(thirdPartUrl.contains(APP_NAME_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(APP_NAME_VALUE,AppConfig.kAppName)
        }
        if(thirdPartUrl.contains(APP_STORE_URL_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(APP_STORE_URL_VALUE,getAppStoreUrl())
        }
        // Uses adId from the package-level GoogleAdParam, not the nested class at the end of this
        // class.
        if(thirdPartUrl.contains(DEVICE_ID_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(DEVICE_ID_VALUE,core2.maz.com.core2.features.ads.GoogleAdParam.adId)
        }
        if(thirdPartUrl.contains(MEDIA_ID_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(MEDIA_ID_VALUE,menu.identifier)
        }
        if(thirdPartUrl.contains(CONTENT_ID_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(CONTENT_ID_VALUE,menu.getIdentifier())
        }
        if(thirdPartUrl.contains(ENCODED_VIDEO_TITLE_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(ENCODED_VIDEO_TITLE_VALUE,paramEncoder(media_title))
        }
        if(thirdPartUrl.contains(VIDEO_ID_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(VIDEO_ID_VALUE,menu.getIdentifier())
        }
        if(thirdPartUrl.contains(VIDEO_URL_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(VIDEO_URL_VALUE,paramEncoder(menu.getContentUrl()))
        }
        // gdpr, us_privacy and coppa take the same values as in getAuxiliaryParam: 1 or 0, the
        // getUSPrivacy string, and a fixed 0.
        var gdprConsent: Int = 0
        if (PersistentManager.isGdprConsent()) {
            gdprConsent = 1
        }
        if(thirdPartUrl.contains(GDPR_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(GDPR_VALUE,gdprConsent.toString())
        }
        if(thirdPartUrl.contains(US_PRIVACY_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(US_PRIVACY_VALUE,getUSPrivacy())
        }
        if(thirdPartUrl.contains(COPPA_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(COPPA_VALUE,"0")
        }
        if(thirdPartUrl.contains(CONTENT_ID1_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(CONTENT_ID1_VALUE,menu.getIdentifier())
        }
        if(thirdPartUrl.contains(CONTET_TITLE_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(CONTET_TITLE_VALUE,paramEncoder(media_title))
        }
        if(thirdPartUrl.contains(DEVICE_BRAND_NAME_VALUE)){
            thirdPartUrl =  thirdPartUrl.replace(DEVICE_BRAND_NAME_VALUE,Build.BRAND)
        }
        if(thirdPartUrl.contains(DESCRIPTION_VALUE)){
            // An empty summary leaves [[DESC]] in place.
            if (AppUtils.isEmpty(menu.summary) == false) {
                var desc: String = paramEncoder(menu.summary)
                // The limit counts characters of the encoded summary and applies only when
                // descriptionLength is positive and shorter, e.g. encoded length 120 with
                // descriptionLength 100 keeps the first 100 characters.
                if (AppUtils.isEmpty(videoAds.advanced)==false && AppUtils.isEmpty(videoAds.advanced.descriptionLength)==false && desc.length > videoAds.advanced.descriptionLength && videoAds.advanced.descriptionLength > 0) {
                    desc = desc.substring(0, videoAds.advanced.descriptionLength)
                }
                thirdPartUrl =  thirdPartUrl.replace(DESCRIPTION_VALUE,desc)
            }
        }

        return thirdPartUrl
    }


    // Appends the playback token and replaces the playback macros of the content url
    fun buildPlaybackMacroUrl(menu: Menu?, contentUrl: String?, epgChannelName: String): String? {
        var playbackUrl = contentUrl
        // A null or empty content url returns "" rather than null.
        if (AppUtils.isEmpty(playbackUrl)) {
            return ""
        }

        val playbackMacros = CachingManager.getAppFeed().playbackMacros

        // The token is appended before macros are replaced, so macros inside the token are
        // replaced too.
        if (playbackMacros != null && CachingManager.getAppFeed().playbackMacros.containsKey("token") && CachingManager.getAppFeed().playbackMacros["token"] != null) {
            CachingManager.getAppFeed().playbackMacros["token"]?.let { token ->
                if (!AppUtils.isEmpty(token)) {
                    if (contentUrl!!.split("?").size > 1) {
                        playbackUrl = contentUrl + "&" + token
                    } else {
                        playbackUrl = contentUrl + "?" + token
                    }
                }
            }
        }

        if (playbackUrl?.contains(APP_DOMAIN_VALUE) == true) {
            playbackUrl = playbackUrl!!.replace(APP_DOMAIN_VALUE, AppConfig.kAndroidAppBundleId)
        }
        if (playbackUrl?.contains(SITE_NAME_VALUE) == true) {
            playbackUrl = playbackUrl!!.replace(SITE_NAME_VALUE, paramEncoder(AppConfig.kAppName))
        }
        if (playbackUrl?.contains(SITE_PAGE_URL_VALUE) == true) {
            // The page url comes from GoogleAnalyaticHandler.getCompletePath for the menu and is
            // encoded.
            playbackUrl = playbackUrl!!.replace(SITE_PAGE_URL_VALUE, paramEncoder(GoogleAnalyaticHandler.getCompletePath(menu)))
        }

        if (playbackUrl?.contains(CONTENT_GENRE_VALUE) == true) {
            if (!AppUtils.isEmpty(menu?.genre)) {
                // Only the first of comma-separated genres is used, e.g. "Drama,Comedy" gives
                // "Drama"; an empty genre removes the macro.
                if (menu?.genre?.contains(",") == true) {
                    playbackUrl = playbackUrl!!.replace(CONTENT_GENRE_VALUE, paramEncoder(menu?.genre?.split(",")?.get(0) ?: ""))
                } else {
                    playbackUrl = playbackUrl!!.replace(CONTENT_GENRE_VALUE, paramEncoder(menu?.genre ?: ""))
                }
            } else {
                playbackUrl = playbackUrl!!.replace(CONTENT_GENRE_VALUE, "")
            }
        }
        if (playbackUrl?.contains(CONTENT_CHANNEL_VALUE) == true) {
            // An empty channel name falls back to the app name.
            if (AppUtils.isEmpty(epgChannelName)) {
                playbackUrl = playbackUrl!!.replace(CONTENT_CHANNEL_VALUE, paramEncoder(AppConfig.kAppName))
            } else {
                playbackUrl = playbackUrl!!.replace(CONTENT_CHANNEL_VALUE, paramEncoder(epgChannelName))
            }
        }
        if (playbackUrl?.contains(CONTENT_RATING_VALUE) == true) {
            // An empty rating removes the macro instead of leaving it.
            if (!AppUtils.isEmpty(menu?.rating)) {
                playbackUrl = playbackUrl!!.replace(CONTENT_RATING_VALUE, paramEncoder(menu?.rating ?: ""))
            } else {
                playbackUrl = playbackUrl!!.replace(CONTENT_RATING_VALUE, "")
            }
        }

        return playbackUrl
    }

    /**
     * When adParams on the package-level GoogleAdParam is null, IFA falls back to the app unique
     * id and LMT to "0".
     */
    fun buildIFAMacro(adTagUrl: String): String{
        var ifaThirdPartyUrl = adTagUrl

        if(ifaThirdPartyUrl.contains(SESSION_ID_VALUE)){
            // The session id is PersistentManager's app unique id, the same value IFA falls back
            // to.
            ifaThirdPartyUrl =  ifaThirdPartyUrl.replace(SESSION_ID_VALUE,PersistentManager.getAppUniqueId())
        }
        if (ifaThirdPartyUrl.contains(IFA_VALUE)) {
            if (core2.maz.com.core2.features.ads.GoogleAdParam.adParams != null) {
                ifaThirdPartyUrl = ifaThirdPartyUrl.replace(IFA_VALUE, core2.maz.com.core2.features.ads.GoogleAdParam.adParams?.rdId.toString())
            } else {
                ifaThirdPartyUrl = ifaThirdPartyUrl.replace(IFA_VALUE, PersistentManager.getAppUniqueId())
            }
        }
        if (ifaThirdPartyUrl.contains(IFA_TYPE_VALUE)) {
            // The type string depends only on AppConstants.isAmazon, not on where adParams came
            // from.
            if (AppConstants.isAmazon) {
                ifaThirdPartyUrl = ifaThirdPartyUrl.replace(IFA_TYPE_VALUE, "afai")
            } else {
                ifaThirdPartyUrl = ifaThirdPartyUrl.replace(IFA_TYPE_VALUE, "aaid")
            }
        }
        if (ifaThirdPartyUrl.contains(LIMIT_VALUE)) {
            if (core2.maz.com.core2.features.ads.GoogleAdParam.adParams != null) {
                // isLat is written as its decimal text, so it is "0" or "1" when set by this
                // class's lookups.
                ifaThirdPartyUrl = ifaThirdPartyUrl.replace(LIMIT_VALUE, core2.maz.com.core2.features.ads.GoogleAdParam.adParams?.isLat.toString())
            } else {
                ifaThirdPartyUrl = ifaThirdPartyUrl.replace(LIMIT_VALUE, "0")
            }
        }

        return ifaThirdPartyUrl
    }

    /**
     * rdId and isLat are mutable so the lookups can start from defaults and overwrite them in
     * place; idType is never passed by those lookups, so it stays "adid".
     */
    class GoogleAdParam(var rdId: String, var isLat: Int, val idType: String = "adid")
}
