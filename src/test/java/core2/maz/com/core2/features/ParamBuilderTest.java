/*
 * Checks the ad tag URLs and macro substitution built for the player from feed items. It covers
 * the VAST tag for an item, the extra parameters for each video ad type, third-party tag
 * templates, the IFA macro and the playback URL macros. Values come from the test feed, from
 * statics that the builder reads (screen size, default user agent) and from the ad id the
 * application loads at start.
 */
package core2.maz.com.core2.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebSettings;

import com.google.gson.Gson;

import java.net.URLEncoder;

import core2.maz.com.core2.TestSupport;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.responsemodel.VideoAds;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.ads.GoogleAdParam;
import core2.maz.com.core2.features.ads.ParamBuilder;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.utills.GenericUtilsKt;

@RunWith(RobolectricTestRunner.class)
public class ParamBuilderTest {
    @Test
    public void thePlayersAdTagCarriesTheItemsKeyValuesAndTheAdIdReadAtTheStart() throws Exception {
        TestSupport.loadFeed();
        // MyApplication.onCreate reads the ad id off the main thread (no Play services here).
        TestSupport.idleUntil(() -> GoogleAdParam.adParams != null);
        String url = GenericUtilsKt.getPlayerAdUrl(AppFeedManager.getItem("vid-ocean"));
        String base = AppConstants.backendUrl();
        // The \Q and \E markers keep the URL literal. The backreference \1 requires scor to repeat
        // the correlator digits exactly, and cust_params carries the item's key-values URL-encoded
        // as one parameter.
        assertTrue(url, url.matches("\\Q" + base + "/ads/vast.xml?correlator=\\E(\\d+)&scor=\\1\\Q&description_url="
                + URLEncoder.encode(base + "/media/vid-ocean.m3u8", "UTF-8") + "&cust_params=genre%3Ddocumentary%26tags%3Dsea%2Cnature"
                + "&rdid=00000000-0000-0000-0000-000000000000&is_lat=1&idtype=adid\\E"));
    }

    @Test
    public void eachAdTypeGetsItsParametersAndMacrosAreFilled() throws Exception {
        TestSupport.loadFeed();
        Menu ocean = AppFeedManager.getItem("vid-ocean");
        ParamBuilder builder = new ParamBuilder();
        VideoAds ads = new VideoAds();
        // The W and h parameters are read from these two MainActivity statics.
        MainActivity.widthparent = 1280;
        MainActivity.heightParent = 720;
        ads.setVideoAdtype("springServeAd");
        // The expected ua value is this agent form-encoded: spaces become +, and the slash,
        // parentheses and semicolon are percent-escaped.
        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 14) Mobile");
        String spring = builder.getAuxiliaryParam(ocean, ads, "");
        assertTrue(spring, spring.contains("&ua=Mozilla%2F5.0+%28Linux%3B+Android+14%29+Mobile&"));
        // A hand-made item with a two-value genre list. The values are joined by a comma, and the
        // space inside a value becomes an underscore.
        Menu crime = new Gson().fromJson("{\"identifier\":\"c\",\"contentUrl\":\"http://h/c.m3u8\","
                + "\"videoAdsKvp\":{\"genre\":[\"drama\",\"true crime\"]}}", Menu.class);
        assertTrue(builder.getAuxiliaryParam(crime, ads, "").endsWith("&genre=drama,true_crime"));
        assertTrue(spring, spring.startsWith("&W=1280&h=720&cb="));
        assertTrue(spring, spring.contains("&mid=vid-ocean&cid=vid-ocean&vt=Ocean+Life&vid=vid-ocean&v_url=http%3A%2F%2F"));
        // No description length is set yet, so desc carries the whole summary, form-encoded.
        assertTrue(spring, spring.endsWith("&gdpr=0&us_privacy=1YN-&coppa=0&content_id=vid-ocean&content_title=Ocean+Life"
                + "&desc=Ocean+Life%3A+a+short+programme+about+ocean+life.&genre=documentary"));

        ads.setVideoAdtype("thirdPartyAd");
        // For thirdPartyAd only the key-values are sent, wrapped in one encoded cust_params
        // parameter.
        assertEquals("&cust_params=genre%3Ddocumentary", builder.getAuxiliaryParam(ocean, ads, ""));
        // The springserve_kvp type sends the key-values as plain parameters instead.
        ads.getAdvanced().setKvpType("springserve_kvp");
        // Cuts desc to 10 characters, so "Ocean Life: a short programme..." becomes "Ocean Life".
        ads.getAdvanced().setDescriptionLength(10);
        assertEquals("&genre=documentary", builder.getAuxiliaryParam(ocean, ads, ""));
        // Known macros are replaced, while [[LATITUDE]] gets no value here and stays as written.
        assertEquals("w=1280&vt=Ocean+Life&desc=Ocean+Life&us=1YN-&lat=[[LATITUDE]]",
                builder.getThirdPartyAdTagUrl(ocean, ads, "w=[[W]]&vt=[[VT]]&desc=[[DESC]]&us=[[USPRIVACY]]&lat=[[LATITUDE]]"));
        assertEquals("ua=Mozilla%2F5.0+%28Linux%3B+Android+14%29+Mobile", builder.getThirdPartyAdTagUrl(ocean, ads, "ua=[[UA]]"));

        // The IFA macros need the ad id, which is loaded asynchronously at start.
        TestSupport.idleUntil(() -> GoogleAdParam.adParams != null);
        assertEquals("sid=" + PersistentManager.getAppUniqueId() + "&ifa=" + GoogleAdParam.adId + "&t=aaid&lmt=1",
                builder.buildIFAMacro("sid=[[SESSION_ID]]&ifa=[[IFA]]&t=[[IFA_TYPE]]&lmt=[[LMT]]"));

        // [[AD]] becomes core2.maz.com.core2, and [[PURL]] becomes the form-encoded path Home >
        // Movies > Ocean Life. The genre here is capitalised, unlike the lowercase key-value. The
        // playback token is appended after the template's own query.
        assertEquals("http://h/v.m3u8?ad=core2.maz.com.core2&p=Home+%3E+Movies+%3E+Ocean+Life&g=Documentary&c=Core2&core2-playback",
                GenericUtilsKt.getPlaybackMacroUrl(ocean, "http://h/v.m3u8?ad=[[AD]]&p=[[PURL]]&g=[[CONTENT_GENRE]]&c=[[CONTENT_CHANNEL]]", false));
    }
}
