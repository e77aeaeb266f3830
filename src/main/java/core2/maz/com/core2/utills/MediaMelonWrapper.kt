/*
 * Reports video playback from an ExoPlayer to the MediaMelon smart-streaming SDK, gated by flags
 * read from AppConfig. registerMediaMelon registers the SDK once per process using the customer
 * and subscriber fields held on the object. setExoPlayerInfo opens a session for one Menu item and
 * marks it as started by the user, and reportEndState sends an ended player state. The flag
 * isNativePlayerMMEnabled guards all three methods, but only registration also requires a
 * non-empty customer id.
 */
package core2.maz.com.core2.utills

import android.content.Context

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.mediamelon.qubit.ep.ContentMetadata
import com.mediamelon.smartstreaming.MMQBRMode
import com.mediamelon.smartstreaming.MMSmartStreamingExo2

import core2.maz.com.core2.constants.AppConfig
import core2.maz.com.core2.data.model.Menu

import org.json.JSONObject

object MediaMelonWrapper {


    /**
     * These values are read only inside registerMediaMelon, so edits made after the SDK reports
     * itself registered are not passed on.
     */
    var CUSTOMER_ID = AppConfig.MEDIA_MELON_CUSTOMER_ID
    var isNativePlayerMMEnabled = AppConfig.IS_NATIVE_MEDIA_MELON_ENABLED
    var isTheoPlayerMMEnabled =  AppConfig.IS_THEO_MEDIA_MELON_ENABLED
    var PLAYER_NAME = "ExoPlayer"
    var SUBSCRIBER_ID = ""
    var DOMAIN_NAME = ""
    var SUBSCRIBER_TYPE = ""
    var SUBSCRIBER_TAG = ""

    @JvmStatic
    fun registerMediaMelon(context: Context) {
        if (isNativePlayerMMEnabled && !AppUtils.isEmpty(CUSTOMER_ID)) {
            // Enable to report library logs into android Logs
            MMSmartStreamingExo2.enableLogTrace(true)
            // Log tracing is switched on before this check and so runs on every call, while
            // registration and setting the context happen only on the first call that gets past
            // it.
            if (MMSmartStreamingExo2.getRegistrationStatus()) return
            MMSmartStreamingExo2.registerMMSmartStreaming(
                PLAYER_NAME,
                CUSTOMER_ID,
                SUBSCRIBER_ID,
                DOMAIN_NAME,
                SUBSCRIBER_TYPE,
                SUBSCRIBER_TAG
            )
            MMSmartStreamingExo2.reportPlayerInfo("ExoPlayer", "2.17.1", "1.0")
            MMSmartStreamingExo2.getInstance().setContext(context)
        }
    }

    @JvmStatic
    fun setExoPlayerInfo(menu: Menu, player: ExoPlayer) {
        if (isNativePlayerMMEnabled) {
            val contentUrl = menu.contentUrl
            val assetId = menu.identifier
            val assetName = menu.title
            // Both ids come from menu.identifier, and both the asset name and the series title
            // come from menu.title, so the session reports one value for each pair.
            val videoId = menu.identifier
            val seriesTitle: String? = menu.title
            val season: String? = "Season"
            val genre = menu.genre
            val episodeNumber = "episodeNumber"
            val drmProtection = "drmProtection"
            val contentType = menu.type
            val contentMetadata = ContentMetadata()
            contentMetadata.videoId = videoId
            contentMetadata.seriesTitle = seriesTitle
            contentMetadata.season = season
            contentMetadata.genre = genre
            contentMetadata.episodeNumber = episodeNumber
            contentMetadata.drmProtection = drmProtection
            contentMetadata.contentType = contentType
            contentMetadata.assetName = assetName
            contentMetadata.assetId = assetId
            // The filled metadata goes to the SDK as JSON in the last argument of
            // initializeSession, and the QBR mode is fixed to disabled.
            val extraMetadata: JSONObject = contentMetadata.jsonObject

            //  MediaMelon SDK initializeSession
            MMSmartStreamingExo2.getInstance().initializeSession(
                player,
                MMQBRMode.QBRModeDisabled,
                contentUrl,
                null,
                assetId,
                assetName,
                videoId,
                null,
                extraMetadata
            )
            //  MediaMelon SDK reportUserInitiatedPlayback
            MMSmartStreamingExo2.getInstance().reportUserInitiatedPlayback()
        }
    }

    @JvmStatic
    fun reportEndState() {
        // Like setExoPlayerInfo, this does not check CUSTOMER_ID, so with the flag on it reaches
        // getInstance() even when registerMediaMelon skipped registration.
        if(isNativePlayerMMEnabled){
            // Reported with playWhenReady false.
            MMSmartStreamingExo2.getInstance().reportPlayerState(false, Player.STATE_ENDED)
        }
    }
}
