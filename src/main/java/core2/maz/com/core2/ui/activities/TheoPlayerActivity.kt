/*
 * Plays a list of feed videos, or a single trailer or extra, in a THEOplayer view with its own
 * overlay controls. onCreate reads the intent and builds `menus`, which is filtered for search,
 * MazId, offline or online use; onResume then calls seekTo when no player exists yet. seekTo
 * starts a TVOD beacon timer whose ticks post stream progress, and the first successful response
 * passes the license URL, stream URL and token to configureTHEOPlayerAndPlayVideo, which loads the
 * source, ads and captions. On ENDED, videoEnded and playNextVideo either advance `currentItem`
 * and repeat that cycle or finish the activity. `currentItem`, `currentTimePlayed` and the flags
 * below are shared by the player listeners, the controls, picture-in-picture, Chromecast, the
 * SpotX ad callbacks, remember-spot saving and analytics.
 */
package core2.maz.com.core2.ui.activities

import android.annotation.TargetApi
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
import android.content.res.Configuration
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import android.util.Rational
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.material.slider.Slider
import com.spotxchange.v4.SpotXAdPlayer
import com.theoplayer.android.api.THEOplayerView
import com.theoplayer.android.api.cast.chromecast.Chromecast
import com.theoplayer.android.api.cast.chromecast.PlayerCastState
import com.theoplayer.android.api.event.chromecast.ChromecastEventTypes
import com.theoplayer.android.api.event.player.PlayerEventTypes
import com.theoplayer.android.api.event.ads.AdsEventTypes
import com.theoplayer.android.api.event.track.texttrack.list.TextTrackListEventTypes
import com.theoplayer.android.api.player.Player
import com.theoplayer.android.api.player.track.texttrack.TextTrackKind
import com.theoplayer.android.api.player.track.texttrack.TextTrackMode
import com.theoplayer.android.api.source.SourceDescription
import com.theoplayer.android.api.source.SourceType
import com.theoplayer.android.api.source.TextTrackDescription
import com.theoplayer.android.api.source.TypedSource
import com.theoplayer.android.api.source.drm.preintegration.KeyOSDRMConfiguration
import com.theoplayer.android.api.source.metadata.ChromecastMetadataDescription

import core2.maz.com.core2.R
import core2.maz.com.core2.constants.AppConfig
import core2.maz.com.core2.constants.AppConstants
import core2.maz.com.core2.constants.AppConstants.isTvodApp
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.api.responsemodel.CaptionModel
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.ItemNAd
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.ads.AdHelper
import core2.maz.com.core2.features.ads.SpotxManager
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler
import core2.maz.com.core2.features.mazidfeeds.MazIdUtils
import core2.maz.com.core2.features.pip.PipHelper
import core2.maz.com.core2.features.purchases.PurchaseHelper
import core2.maz.com.core2.features.tvod.TvodApiManager
import core2.maz.com.core2.features.tvod.model.requestModel.SaveAnonymousStreamRequestModel
import core2.maz.com.core2.features.tvod.model.requestModel.SaveStreamRequestModel
import core2.maz.com.core2.features.usersync.RememberSpot
import core2.maz.com.core2.managers.FileManager
import core2.maz.com.core2.managers.MeteringManager
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.utills.AppLifecycleObserver
import core2.maz.com.core2.utills.AppUtils
import core2.maz.com.core2.utills.AppUtils.convertDate
import core2.maz.com.core2.utills.AppUtils.getDeeplinkUrl
import core2.maz.com.core2.utills.AppUtils.isDeviceInPortraitView
import core2.maz.com.core2.utills.AppUtils.isEmpty
import core2.maz.com.core2.utills.AppUtils.isExpired
import core2.maz.com.core2.utills.NetworkStatusHelper
import core2.maz.com.core2.utills.OnTvodApiSuccessListener
import core2.maz.com.core2.utills.UiUtil
import core2.maz.com.core2.utills.Utils
import core2.maz.com.core2.utills.Utils.getTitleForAnalytics
import core2.maz.com.core2.utills.checkTheoAdPlayFrequency
import core2.maz.com.core2.utills.getAppLanguage
import core2.maz.com.core2.utills.getCellularPlaybackWarningTitleAndMessage
import core2.maz.com.core2.utills.getFlagForPendingIntents
import core2.maz.com.core2.utills.getPlaybackMacroUrl
import core2.maz.com.core2.utills.getPlayerAdUrl
import core2.maz.com.core2.utills.getQueryRemovedURL
import core2.maz.com.core2.utills.isItemFreeToWatch
import core2.maz.com.core2.utills.isTvodItemPurchased
import core2.maz.com.core2.utills.setCuePoints
import core2.maz.com.core2.utills.shouldShowPlayerInLandscape

import java.io.File
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Implements AdHelper so the SpotxManager created in onCreate can report ad results back through
 * onLoadedAds, onComplete, onSkip, onError and onGroupComplete.
 */
class TheoPlayerActivity : BaseActivity(), AdHelper {
    /**
     * Null until the first seekTo takes the player from theoPlayerView; onResume and the SpotX
     * callbacks treat null as meaning playback has not been started yet.
     */
    private var theoPlayer: Player? = null
    /**
     * Assigned only on non-Amazon builds, so every use goes through a safe call and is a no-op on
     * Amazon.
     */
    private var theoChromecast: Chromecast? = null
    /**
     * These lazy views look up their ids on first access, so none of them may be read before
     * setContentView runs in onCreate.
     */
    private val loadingSpinner: ProgressBar by lazy { findViewById(R.id.loadingSpinner) }
    private val playerClickableOverlay: FrameLayout by lazy { findViewById(R.id.playerClickableOverlay) }
    private val progressSlider: Slider by lazy { findViewById(R.id.progressSlider) }
    private val playerControllerView: ConstraintLayout by lazy { findViewById(R.id.player_controller_view) }
    private val playPauseButton: AppCompatImageView by lazy { findViewById(R.id.playPauseButton) }
    private val skipBackwardButton: AppCompatImageView by lazy { findViewById(R.id.skipBackwardButton) }
    private val skipForwardButton: AppCompatImageView by lazy { findViewById(R.id.skipForwardButton) }
    private val playingTimeTextView: AppCompatTextView by lazy { findViewById(R.id.playingTimeTextView) }
    private val totalVideoDurationTextView: AppCompatTextView by lazy { findViewById(R.id.totalVideoDurationTextView) }
    /**
     * Carries only the delayed hiding of the controller view; callers clear it with
     * removeCallbacksAndMessages(null) to cancel a pending hide before they schedule a new one.
     */
    private var playerHandler: Handler = Handler(Looper.getMainLooper())
    private val videoTitle: AppCompatTextView by lazy { findViewById(R.id.videoTitle) }
    private val errorMessageTV: AppCompatTextView by lazy { findViewById(R.id.errorMessageTV) }
    private val chromeCastButton: AppCompatImageView by lazy { findViewById(R.id.chromeCastButton) }
    private var castContext: CastContext? = null
    /**
     * Kept in a field so that onDestroy can remove the same listener from the cast context.
     */
    private var castStateListener: CastStateListener? = null

    private val TAG = "TheoPlayerActivity"
    private var theoPlayerView: THEOplayerView? = null
    /**
     * Non-null only when the activity is recreated; onResume then calls restoreState instead of
     * starting playback with seekTo.
     */
    private var saveState: Bundle? = null
    /**
     * Index into `menus` for the item being played. It starts from the intent's "position" extra,
     * is remapped by the filter functions after they rebuild the list, and is copied to
     * spotxManager.currentItem whenever it changes.
     */
    private var currentItem = 0
    /**
     * The playlist that autoplay walks through; its reference is replaced by the saved, search or
     * MazId list, and its contents are cleared and refilled by the filter functions.
     */
    var menus: ArrayList<Menu>? = null
    /**
     * Together with currentMenu, this identifies which item the user opened, so that its index can
     * be found again once the list has been filtered.
     */
    private var currentIdentifier: String? = null
    private var currentMenu: Menu? = null
    /**
     * EPG start offset in milliseconds, taken from the intent and reset to 0 when the next video
     * is started.
     */
    private var mPlayTime = 0
    private var playPosition = 0
    /**
     * Filtered index of the item the user opened. isAutoPlayCheck compares currentItem with it, so
     * any other index is reported to analytics as autoplay.
     */
    private var defaultPosition = 0
    /**
     * Lock state of the current item. It is recomputed before each analytics event, and in TVOD
     * apps it depends on the item's access bundle as well as on the purchase helper.
     */
    private var isLocked = false
    /**
     * Stops the continue-watching runnable from opening a second dialog while one is showing; the
     * dialog's last callback sets it back to false.
     */
    private var isContinueWatchingDialogVisible = false
    private var continueWatchingDialog: AlertDialog? = null
    /**
     * Playback position in seconds, written by the TIMEUPDATE listener only for values above 0.
     * Play, skip, picture-in-picture resume, remember spot, percentage analytics and stream
     * beacons all read it.
     */
    private var currentTimePlayed = 0.0


    private val CURRENT_ITEM = "currentItem"
    private val RESTORE_POSITION = "restorePosition"
    private val PLAYER_WINDOW = "playerWindow"
    private val PLAYER_POSITION = "playerPosition"
    private val CONST_1000: Int = 1000
    private val LOCKED: String = "Locked"
    private val EXPIRED: String = "Expired"
    private val EMPTY: String = ""
    private val mPlay: String = "Play"
    private val mPause: String = "Pause"
    /**
     * Intent action shared by the PendingIntent of the picture-in-picture remote action and the
     * IntentFilter of mReceiver, so both must keep the same value.
     */
    private val ACTION_PIP_PLAY_PAUSE = "play_pause"
    private val VIDEO_URL = "video_url"
    /**
     * Control-type values sent as EXTRA_CONTROL_TYPE in the picture-in-picture broadcast:
     * PIP_ACTION_PAUSE is attached to the pause icon and PIP_ACTION_PLAY to the play icon.
     */
    private val PIP_ACTION_PAUSE = 0
    private val PIP_ACTION_PLAY = 1
    private val EXTRA_CONTROL_TYPE = "extra_control_type"
    /**
     * Set once picture-in-picture is entered; onBackPressed then finishes the task and restarts
     * MainActivity instead of just finishing.
     */
    private var mBackstackLost = false
    /**
     * Aspect ratio cached by getPipRatio from the first window size it reads.
     */
    private var rational: Rational? = null
    private var mReceiver: BroadcastReceiver? = null
    /**
     * Set in onBackPressed so that an ad loaded by SpotX afterwards is not started.
     */
    private var isBack: Boolean = false
    private var isEPG: Boolean = false
    /**
     * True while picture-in-picture should treat the video as playing. onUserLeaveHint sets it,
     * mReceiver toggles it, and onPause skips pausing the view while it is true so the video keeps
     * playing in the small window.
     */
    private var playMode = false
    private var playDuration: Long = 0
    /**
     * When isTrailer or isComingFromExtra is set, trailerMenu is the item played in place of
     * menus[currentItem], and autoplay, remember spot and DRM are skipped.
     */
    private var isTrailer: Boolean = false
    private var isComingFromExtra: Boolean = false
    private var trailerMenu: Menu? = null
    private var mazIdIdentifier: String? = null
    private var isComeFromSearch = false
    private var isComeFromSaved = false
    private var spotxManager: SpotxManager? = null
    /**
     * Used only for the continue-watching runnable, separate from playerHandler, so clearing the
     * control-hide callbacks never cancels the scheduled dialog.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var isInPIPMode = false // Track PiP mode
    /**
     * Localized trailer label. Playlist items whose catalog equals it case-insensitively get no
     * remember spot and no pre-roll ad, and they start from 0.
     */
    private var trailerText: String? = null
    private var isFlattenDeepLinkFromBanner = false

    /**
     * Created only when the app feed configures a cellular playback warning; the PLAY listener
     * registers its callbacks and onDestroy unregisters them.
     */
    private var networkStatusHelper: NetworkStatusHelper? = null
    private var seekTimer: Timer? = null
    private var progressSeekTask: TimerTask? = null

    /**
     * Toggled by the PLAYING, PAUSE, ENDED and ERROR listeners; the play/pause button reads it to
     * decide which way to switch.
     */
    @Volatile
    private var isVideoPlaying: Boolean = false

    /**
     * True between AD_BEGIN and AD_END or AD_ERROR; tapping the overlay does not show the controls
     * while it is set.
     */
    @Volatile
    private var isAdPlaying: Boolean = false
    /**
     * Makes the ENDED listener act only once per loaded source; it is cleared in onSuccess just
     * before the next source is configured.
     */
    private var isOnEnded = false

    /**
     * False until the first successful stream response for the current item. It is also sent as
     * fetchLicense, so only requests made before configuration ask for a license. seekTo and the
     * stream onError reset it.
     */
    private var isTheoPlayerConfigure = false
    /**
     * The listeners read the current item from fields, so they are attached only on the first call
     * of configureTHEOPlayerAndPlayVideo in this activity and never again.
     */
    private var isListenersAdded = false
    /**
     * Lets setRememberSpot write only once per item; seekTo clears it when a new item starts.
     */
    private var isRemeberAlreadySaved = false

    // Shows the continue-watching dialog and pauses playback
    private val runnable = Runnable {
        // Posted by triggerContinueWatchingDialog after the configured delay. It does nothing
        // while a dialog is already up or while in picture-in-picture, because the PiP window
        // cannot show the dialog.
        if (!isContinueWatchingDialogVisible && !isInPIPMode) {
            isContinueWatchingDialogVisible = true
            continueWatchingDialog = UiUtil.showDialogWithCallbacks(this,
                "",
                getString(R.string.txt_continue_watching),
                getString(R.string.txt_start_over),
                { dialog, _ ->
                    currentTimePlayed = 0.0
                    dialog?.dismiss()
                },

                getString(R.string.txt_resume),
                { dialog, _ ->
                    dialog?.dismiss()
                },
                {
                    // Start over sets currentTimePlayed to 0 before dismissing, and Resume leaves
                    // the last TIMEUPDATE position in place, so this seek either restarts the
                    // video or continues it.
                    theoPlayer?.currentTime = currentTimePlayed
                    theoPlayer?.play()
                    isContinueWatchingDialogVisible = false
                })
            // Pauses after the dialog is shown so the video waits for the user's choice.
            theoPlayer?.pause()
        }
    }

    /**
     * Sets up state only: it reads the intent, builds and filters `menus`, works out ads, lock and
     * metering for the current item, hands the list to SpotX and wires the controls. Playback
     * itself is started later from onResume through seekTo.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.TheoTheme_Base)

        setContentView(R.layout.theo_player_view)
        if (shouldShowPlayerInLandscape())
            requestedOrientation = SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        // An EPG launch passes the time to start at and the item position.
        if (intent?.hasExtra("epgVideoPlayTime") == true) {
            isEPG = true
            // The EPG time arrives as a string of seconds and is stored in milliseconds; for
            // example, "90" becomes 90000. A string that is not a number makes toInt throw.
            mPlayTime = (intent?.getStringExtra("epgVideoPlayTime")?.toInt() ?: 0) * 1000
            playPosition = (intent?.getIntExtra("position", 0) ?: 0)
        }

        if (intent?.hasExtra("epg_video_duration") == true) {
            playDuration = intent?.getLongExtra("epg_video_duration", 0) ?: 0
        }

        // Keep screen on throughout video playback
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        AppUtils.setStatusBarColor(this)
        // The network receiver is registered only when a cellular warning is configured, and
        // onDestroy checks the same condition before unregistering it.
        if (CachingManager.getAppFeed().extras != null && CachingManager.getAppFeed().extras.cellularPlaybackWarning != null) {
            networkStatusHelper = NetworkStatusHelper(this)
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(mNetworkStatusReceiver, IntentFilter("network_switch"))
        }

        theoPlayerView = findViewById(R.id.theoPlayerView)

        trailerText = getString(R.string.trailer)
        skipBackwardButton.drawable.setTint(resources.getColor(R.color.white))
        skipForwardButton.drawable.setTint(resources.getColor(R.color.white))

        // Retrieves all the information from the calling activity's intent to configure the video playback experience.
        if (intent != null && !isEmpty(intent.getSerializableExtra("menu"))) {
            val menu = intent.getSerializableExtra("menu") as Menu?
            isTrailer = intent.extras?.getBoolean("is_trailer", false) ?: false
            isComingFromExtra = intent.extras?.getBoolean("isComingFromExtra", false) ?: false
            trailerMenu = intent.getSerializableExtra("menu") as Menu?
            isFlattenDeepLinkFromBanner =
                intent.getBooleanExtra("isFlattenLayoutFromDeepLink", false)
            // A "fake" item's own children become the playlist; for any other item, the playlist
            // is its parent's children. When no parent is found, menus stays null.
            if ("fake".equals(menu?.type, ignoreCase = true)) {
                menus = AppFeedManager.getMenus(menu?.identifier)
            } else {
                val parent = AppFeedManager.getParent(menu?.identifier)
                if (!isEmpty(parent)) {
                    menus = AppFeedManager.getMenus(parent?.identifier)
                }
            }
        }
        // Initializes the SpotxManager with the current activity context, ad callback, and menu list.
        spotxManager =
            SpotxManager(this, this, menus)

        currentMenu = intent.getSerializableExtra("menu") as Menu?
        currentIdentifier = intent.getStringExtra("identifier")
        currentItem = intent.getIntExtra("position", 0)

        // Must be assigned before the filter functions below run, because they call isLocked on
        // it.
        mPurchaseHelper = PurchaseHelper.getInstance()

        // Handle if we are coming from MazId, saved or search screens.
        if (intent != null && intent.extras != null) {
            mazIdIdentifier = intent.extras?.getString("mazIdFeedIdentifier")
            isComeFromSaved = intent.extras?.getBoolean("isSave", false) ?: false
            isComeFromSearch = intent.extras?.getBoolean("isSearch", false) ?: false
        }

        // Setting up the menu items that need to be played when we come from the saved section.
        if (isComeFromSaved) {
            // The saved list is not a search result, so unless the search flag is also set it
            // falls through to the online or offline filtering below.
            menus = CachingManager.getSaveItemList()
        }
        if (isComeFromSearch) {
            // The search list is narrowed to playable items only for non-TVOD apps; TVOD apps play
            // the search list as it is.
            menus = CachingManager.getSearchResult()
            if (!isEmpty(menus) && !isTvodApp()) {
                searchOnlyVidMenu()
            }
        } else {
            // Check whether we are dealing with MazId feeds
            // Try to get the item using MazId identifier
            val item: Menu? = if (!AppUtils.isEmpty(mazIdIdentifier)) {
                AppFeedManager.getItem(mazIdIdentifier)
            } else {
                null
            }
            // Case when we play MazId feed videos
            if (MazIdUtils.isMazIdFeedType(item, false)) {
                menus = MazIdUtils.getMazIdFeedItems(item)
                if (!isEmpty(menus) && !isTvodApp()) {
                    searchOnlyVidMenu()
                }
            } else if (!isEmpty(menus)) {
                // Case where we play videos from normal feeds
                // Case where we play videos from downloaded videos when there is no internet connection to stream
                if (!AppUtils.isInternetAvailableOnDevice()) {
                    // Without a connection, only items whose file was downloaded to external
                    // storage stay in the list.
                    onlyCachedVidMenu()
                } else {
                    // Keep only playable video items
                    onlyVidMenu()
                }
            }
        }

        this.saveState = savedInstanceState

        // Handling Regular Video Feed Section
        // Check if the menu list exists and contains items
        if (menus != null && menus!!.isNotEmpty()) {
            // Ensure the current item index is within the bounds of the menu list
            if (currentItem < menus!!.size) {
                // Get the unique identifier of the current item in the menu
                val identifier = menus!![currentItem]?.identifier
                // Retrieve the parent configuration/data associated with this item
                val parent = AppFeedManager.getParent(identifier)
                // Starts at true each time so a value left by an earlier screen does not carry
                // over; a parent with its own video-ad setting then overrides it.
                AppConstants.showAd = true
                // Determine whether an ad should be shown for this feed item
                // Default: true, but override with configuration from parent if available
                if (parent != null) {
                    AppConstants.showAd = parent.isShowVideoAd
                }
                // Reset the flag indicating that we are not resuming from an ad
                AppConstants.isResumedFromAd = false
                // Check if this content is locked (paywalled, restricted, etc.)
                isLocked = mPurchaseHelper.isLocked(parent)

                // If the content is locked and metering is active (limiting views)
                if (isLocked && MeteringManager.isMeteringExist()) {
                    // The metering view counter is counted here only when the item is locked and
                    // metering exists.
                    val identifier = menus!![currentItem]?.identifier
                    // Update view count related to metering
                    updateViewCounter(identifier)
                }

                // Track first access to a locked feed that the user can already watch
                if (parent != null && parent.isLocked && !isLocked) {
                    // Get the list of already consumed feeds (they've already been viewed)
                    val consumedFeed = PersistentManager.getConsumedFeed()

                    // Check if this item hasn't been tracked yet
                    if (!consumedFeed.contains(parent.identifier)) {
                        // Send an internal event to Google Analytics for first-time access
                        GoogleAnalyaticHandler.sendMazInternalEvent(parent)

                        // Add the current item to the consumed feed list to avoid duplicate analytics
                        PersistentManager.setConsumedFeed(PersistentManager.getConsumedFeed() + "," + parent.identifier)
                    }
                }
            }
        }

        if (menus != null) {
            if (menus!!.size > 0) {
                if (currentItem < menus!!.size) {
                    // SpotX receives the final filtered list and index, and only when the index is
                    // inside it.
                    spotxManager?.currentMenu = menus!!
                    spotxManager?.currentItem = currentItem
                }
            }
        }

        videoTitle.visibility = View.VISIBLE
        chromeCastButton.visibility = View.VISIBLE

        if (AppConstants.isAmazon) {
            chromeCastButton.visibility = View.GONE
        } else {
            chromeCastButton.visibility = View.VISIBLE
            theoChromecast = theoPlayerView?.cast?.chromecast
            castContext = CastContext.getSharedInstance(this)
        }

        playerClickableOverlay.setOnClickListener {
            // Continue watching
            if (!isEPG) {
                // Each tap restarts the continue-watching delay, so the dialog measures time since
                // the last interaction.
                triggerContinueWatchingDialog()

                if (!isAdPlaying) {

                    // A duration above 0 means a source is loaded, so the controls are shown only
                    // once there is something to control.
                    if ((theoPlayer?.duration ?: 0.0) > 0.0) {
                        showHidePlayerControls()
                    }

                }
            }
        }

        playPauseButton.setOnClickListener {
            // Pausing cancels the pending auto-hide so the controls stay visible while the video
            // is stopped.
            if (isVideoPlaying) {
                theoPlayerView?.onPause()
                playPauseButton.setImageResource(R.drawable.ic_play_icon)
                playerHandler.removeCallbacksAndMessages(null)
            } else {
                // Seeks to the last reported position before play, so playback resumes exactly
                // where TIMEUPDATE last stopped.
                theoPlayer?.currentTime = currentTimePlayed
                theoPlayer?.play()
                playPauseButton.setImageResource(R.drawable.ic_pause_icon)
                showHidePlayerControls()
            }
        }

        skipBackwardButton.setOnClickListener {
            playerHandler.removeCallbacksAndMessages(null)
            // The spinner stays up until the PLAYING listener hides it after the seek.
            loadingSpinner.visibility = View.VISIBLE
            // Update the current value by decreasing by 15 seconds
            currentTimePlayed -= 15
            theoPlayer?.currentTime = currentTimePlayed
            theoPlayer?.play()
            showHidePlayerControls()
        }

        skipForwardButton.setOnClickListener {
            playerHandler.removeCallbacksAndMessages(null)
            loadingSpinner.visibility = View.VISIBLE
            // Update the current value by increasing by 15 seconds
            currentTimePlayed += 15
            theoPlayer?.currentTime = currentTimePlayed
            theoPlayer?.play()
            showHidePlayerControls()
        }

        progressSlider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {}

            override fun onStopTrackingTouch(slider: Slider) {
                // Seeks only when the duration is known. The slider's upper bound is reset to the
                // player duration, and playback then moves to the value the user released on.
                if ((theoPlayer?.duration ?: 0.0) > 0.0) {
                    playerHandler.removeCallbacksAndMessages(null)
                    loadingSpinner.visibility = View.VISIBLE
                    progressSlider.value = slider.value
                    progressSlider.valueTo = (theoPlayer?.duration ?: 0.0).toFloat()
                    theoPlayer?.currentTime = slider.value.toDouble()
                    theoPlayer?.play()
                }
            }
        })

        chromeCastButton.setOnClickListener {
            if (!AppConstants.isAmazon)
                // Starts a cast session through THEOplayer; the cast state listener added during
                // configuration updates the button icon.
                theoChromecast?.start()
        }
    }


    /**
     * Configures THEOPlayer and starts video playback with DRM and optional ad integration.
     */
    private fun configureTHEOPlayerAndPlayVideo(
        progress: Int = 0,
        licenseUrl: String,
        url: String,
        drmToken: String
    ) {
        // Start analytics and live checks run only for playlist items; trailers and extras send
        // their start event from onStart instead.
        if (!isTrailer && !isComingFromExtra)
            checkForLiveVidAndAnalytics()  // Track analytics & live vid checks

        // The ad tag comes from trailerMenu for trailers and extras and from the current playlist
        // item otherwise.
        val item = if (isTrailer || isComingFromExtra)
            trailerMenu
        else
            menus?.get(currentItem)

        // Extract ad tag URL for pre-roll
        val playerAdUrl = item.getPlayerAdUrl()
        val title: String?
        val captionModel: CaptionModel?
        var contentUrl: String?
        // Determine video metadata and URL based on content type (trailer, extra, or regular video)
        if (isTrailer || isComingFromExtra) {
            // When a trailer sub-object exists, its title and URL are used; otherwise
            // trailerMenu's own title and URL are used.
            val trailer = trailerMenu?.trailer
            title = when (trailerMenu?.trailer == null) {
                true -> trailerMenu?.title
                else -> trailer?.title
            }

            contentUrl = when (trailerMenu?.trailer == null) {
                true -> trailerMenu?.contentUrl
                else -> trailer?.contentUrl
            }

            // Trailers never get captions, while extras use the first closed caption entry, if
            // there is one.
            captionModel =
                if (isTrailer) null else
                    trailerMenu?.closedCaptions?.firstOrNull()  // Safe access
        } else {
            title = menus?.get(currentItem)?.title
            contentUrl = menus?.get(currentItem)?.contentUrl
            captionModel =
                menus?.get(currentItem)?.closedCaptions?.firstOrNull()  // Safe access
        }

        // Use the provided URL if it's not empty (overriding extracted URL)
        if (!TextUtils.isEmpty(url)) {
            // A non-empty URL from the stream API replaces the feed URL, so the backend decides
            // what is played.
            contentUrl = url
        }

        Log.e("VideoURL:- ", contentUrl ?: "")

        // Resolve playback URL with macros (for tracking or backend replacement)
        val resolvedContentUrl = if (isTrailer || isComingFromExtra)
            // Trailers and extras always resolve macros with the EPG flag off; playlist items pass
            // the real isEPG.
            trailerMenu.getPlaybackMacroUrl(
                contentUrl,
                false
            )
        else
            menus?.get(currentItem).getPlaybackMacroUrl(
                contentUrl,
                isEPG
            )

        // Set video title in the UI
        if (!TextUtils.isEmpty(title)) {
            videoTitle.text = title
        }

        // Determine SourceType using file extension
        val sourceType = when {
            getQueryRemovedURL(resolvedContentUrl).endsWith(
                ".mp4",
                ignoreCase = true
            ) -> SourceType.MP4

            getQueryRemovedURL(resolvedContentUrl).endsWith(
                ".mpd",
                ignoreCase = true
            ) -> SourceType.DASH

            else -> SourceType.HLS // Default to HLS
        }

        // Configure DRM using KeyOS DRM with Widevine
        val drmConfig = KeyOSDRMConfiguration.Builder.keyOsDrm()
            .customdata(drmToken)
            .widevine(licenseUrl)
            .build()

        // Build the video source with optional DRM configuration
        val source = TypedSource.Builder()
            .src(resolvedContentUrl)
            .type(sourceType)
            .apply {
                // Apply DRM only if not playing a trailer/extra and licenseUrl is present
                if (!isTrailer && !isComingFromExtra && licenseUrl.isNotEmpty()) drm(drmConfig)
            }
            .build()

        // Cast metadata
        val description = ChromecastMetadataDescription.Builder.chromecastMetadata()
            .title("Cast Video")
            .build()

        // The builder stays open so that captions and ads can be added before build.
        val sourceDescription = SourceDescription.Builder()
            .sources(source)

        // Enable captions if available and flag set by user
        if (Utils.isCaptionEnabled(
                this
            ) && !isEmpty(captionModel) && !isEmpty(captionModel?.url) && !isTrailer
        ) {
            val captionUrl = captionModel?.url ?: ""
            // A missing or empty language falls back to "en"; the track is marked as the default
            // subtitle.
            val lang = if (captionModel?.lang.isNullOrEmpty()) "en" else captionModel?.lang ?: ""
            sourceDescription.textTracks(
                TextTrackDescription(
                    captionUrl,
                    true,  // Set as default subtitle
                    TextTrackKind.SUBTITLES,
                    lang,
                    "en"
                )
            )
        }

        // Add pre-roll ad if conditions are met
        if (checkTheoAdPlayFrequency() && !isComeFromSaved && !isTrailer) {
            // Pre-roll is skipped for saved items and trailers, and when the frequency check says
            // no. Extras build cue points from trailerMenu; playlist items use the current item,
            // unless its catalog is the trailer label.
            if (isComingFromExtra) {
                val descriptions =
                    setCuePoints(playerAdUrl, isComingFromExtra, trailerMenu, null)
                sourceDescription.ads(*descriptions.toTypedArray())
            } else if (menus != null) {
                if (!trailerText.equals(menus?.get(currentItem)?.catalog, ignoreCase = true)) {
                    val desc =
                        setCuePoints(playerAdUrl, false, null, menus?.get(currentItem))
                    sourceDescription.ads(*desc.toTypedArray())
                }
            }
        }
        // Set media metadata for casting or analytics
        sourceDescription.metadata(description)

        // Load source into THEOPlayer
        theoPlayer?.source = sourceDescription.build()

        // Seek to a specific time if progress is provided
        theoPlayer?.currentTime = progress.toDouble()
        // Setting the source and then the start time with autoplay means the video begins at the
        // remembered position without a separate play call.
        theoPlayer?.autoplay = true

        // The listeners below read the current item from the fields, so they are added once.
        if (isListenersAdded) return
        isListenersAdded = true


        /*PLAYBACK STARTED PLAYING*/
        theoPlayer?.addEventListener(PlayerEventTypes.PLAY) {
            // Each play starts the streaming beacon, and with a cellular warning configured it
            // also begins watching for a network switch.
            AppLifecycleObserver.startVideoBeaconing()

            // Start monitoring network changes for the cellular playback warning
            if (CachingManager.getAppFeed()?.extras?.cellularPlaybackWarning != null) {
                networkStatusHelper?.registerCallbacks()
            }
            Log.d(TAG, "Event: PLAY")
        }

        /*PLAYING*/
        theoPlayer?.addEventListener(PlayerEventTypes.PLAYING) {
            Log.d(TAG, "Event: PLAYING")

            // The first frame hides the spinner. For non-EPG playback it also restarts the
            // continue-watching delay, shows the total duration and switches the button to pause.
            loadingSpinner.visibility = View.GONE
            if (!isEPG) {
                triggerContinueWatchingDialog()
                isVideoPlaying = true
                totalVideoDurationTextView.text =
                    DateUtils.formatElapsedTime(theoPlayer?.duration?.toLong() ?: 0L)
                playPauseButton.setImageResource(R.drawable.ic_pause_icon)
            }
        }

        /*PAUSED*/
        theoPlayer?.addEventListener(PlayerEventTypes.PAUSE) {
            // For non-EPG playback, pausing restarts the continue-watching delay and switches the
            // button back to play.
            if (!isEPG) {
                triggerContinueWatchingDialog()
                isVideoPlaying = false
                playPauseButton.setImageResource(R.drawable.ic_play_icon)
            }
        }


        /*PLAYBACK ENDED*/
        theoPlayer?.addEventListener(PlayerEventTypes.ENDED) {
            // Guarded so one end of playback runs the ending logic once, even if the event repeats
            // before the next source is configured.
            if (!isOnEnded) {
                isOnEnded = true

                if (!isEPG) {
                    triggerContinueWatchingDialog()
                }

                isVideoPlaying = false
                AppLifecycleObserver.cancelVideoStreamingBeacon()
                Log.d(TAG, "Event: ENDED")
                // A trailer or extra sends its own end event, reports the banner deep-link flag
                // back to the caller when set, and closes the player.
                if (isTrailer || isComingFromExtra) {
                    GoogleAnalyaticHandler.setVideoEndTimeEvent(
                        false,
                        trailerMenu,
                        currentItem,
                        isComeFromSaved,
                        false,
                        isComeFromSearch,
                        if (isTrailer && trailerMenu?.trailer != null) trailerMenu?.trailer?.catalog else trailerMenu?.catalog
                    )

                    if (isFlattenDeepLinkFromBanner) {
                        val intent = Intent()
                        val bundle = Bundle()
                        bundle.putBoolean(
                            "isFlattenLayoutFromDeepLink",
                            isFlattenDeepLinkFromBanner
                        )
                        intent.putExtras(bundle)
                        setResult(RESULT_OK, intent)
                    }

                    finish()
                }

                if (!isTrailer && !isComingFromExtra)
                    // Only playlist items go on to videoEnded, where autoplay can pick the next
                    // video.
                    videoEnded()
            }
        }

        /*ERROR*/
        theoPlayer?.addEventListener(PlayerEventTypes.ERROR) { event ->
            Log.d(TAG, "Event: ERROR, error=" + event.errorObject.message)

            // An error cancels the control auto-hide, hides the spinner and the tap overlay, and
            // shows the player's message in place of the video.
            playerHandler.removeCallbacksAndMessages(null)
            loadingSpinner.visibility = View.GONE
            playerClickableOverlay.visibility = View.GONE
            errorMessageTV.text = event.errorObject.message
            errorMessageTV.visibility = View.VISIBLE
            isVideoPlaying = false

        }

        /*ON CURRENT TIME CHANGE*/
        theoPlayer?.addEventListener(PlayerEventTypes.TIMEUPDATE) { event ->
            if (event.currentTime > 0.0) {
                // Only positions above 0 are stored, so a reset to 0 while a new source loads does
                // not overwrite the saved position.
                currentTimePlayed = event.currentTime

                Log.d("TimeUpdate:- ", "" + currentTimePlayed)

                if ((theoPlayer?.duration ?: 0.0) > 0.0) {
                    if ((theoPlayer?.duration != currentTimePlayed)) {
                        val totalVidDuration = run {
                            // The slider follows the feed's duration for the item. For example,
                            // with a feed duration of 600, positions of 599 or less move the
                            // slider, and later positions leave it where it is.
                            if (isTrailer && trailerMenu?.trailer != null) trailerMenu?.trailer?.duration?.toFloat()
                            else if (isComingFromExtra) trailerMenu?.duration?.toFloat()
                            else menus?.get(currentItem)?.duration?.toFloat()
                        }
                        Log.d("TotalVidDuration:- ", "" + totalVidDuration)

                        if (totalVidDuration != null && currentTimePlayed < totalVidDuration) {
                            progressSlider.valueTo = (theoPlayer?.duration ?: 0.0).toFloat()
                            progressSlider.value = currentTimePlayed.toFloat()
                        }
                    }

                    // The elapsed-time label updates on every tick once the duration is known,
                    // formatted as in "01:30" for 90 seconds.
                    playingTimeTextView.text =
                        DateUtils.formatElapsedTime(currentTimePlayed.toLong())

                }
            }
        }

        /*ON AD START TIME*/
        theoPlayer?.ads?.addEventListener(AdsEventTypes.AD_BEGIN) {
            // While an ad runs, the tap overlay is hidden so taps cannot open the content
            // controls.
            isAdPlaying = true

            playerClickableOverlay.visibility = View.GONE
            GoogleAnalyaticHandler.logEventToGA("Ads", "Video Ad Play", "")
            GoogleAnalyaticHandler.logEventToGA("Ad", "Video Ad Start", "AdTag", "")
            Log.i("Ads", "Clicked")
        }


        /*ON AD END TIME*/
        theoPlayer?.ads?.addEventListener(AdsEventTypes.AD_END) {
            // After an ad, the overlay comes back so taps show the controls again.
            isAdPlaying = false

            playerClickableOverlay.visibility = View.VISIBLE
            GoogleAnalyaticHandler.logEventToGA("Ads", "Video Ad Skip", "")
            GoogleAnalyaticHandler.logEventToGA("Ad", "Video Ad Complete", "AdTag", "")
            Log.i("Ads", "clicked")
        }

        /*AD ERROR*/
        theoPlayer?.ads?.addEventListener(AdsEventTypes.AD_ERROR) { event ->
            isAdPlaying = false

            // A failed ad restores the overlay the same way a finished ad does.
            playerClickableOverlay.visibility = View.VISIBLE
            Log.i("Ads", "Clicked")
        }


        // Check if the app is not running on Amazon devices
        if (!AppConstants.isAmazon) {
            // Listen for changes in the Chromecast connection state
            theoChromecast?.addEventListener(ChromecastEventTypes.STATECHANGE, { event ->
                Log.d("TheoChromeCast:- ", "${event.state}")
            })

            // Listen for Chromecast errors and log them
            theoChromecast?.addEventListener(ChromecastEventTypes.ERROR, { event ->
                Log.d("TheoChromeCast:- ", event.error.toString())
            })

            // Stored in castStateListener so that onDestroy can remove it from the cast context.
            castStateListener = CastStateListener { state ->
                when (state) {
                    CastState.NO_DEVICES_AVAILABLE, CastState.NOT_CONNECTED -> {
                        /*No Devices Found / Not Connected*/
                        if (theoChromecast?.state == PlayerCastState.CONNECTED) {
                            Log.d("TheoChromeCast:- ", "Error")

                            chromeCastButton.setImageResource(R.drawable.ic_cast_not_connected)
                            theoChromecast?.stop()
                            theoPlayer?.play()
                        }
                    }
                    CastState.CONNECTING -> {
                        /*Connecting*/
                        if ((theoPlayer?.isPaused) == false) {
                            Log.d("TheoChromeCast:- ", "Connecting")
                        }
                    }
                    CastState.CONNECTED -> {
                        /*Connected*/
                        if ((theoPlayer?.isPaused) == false) {
                            Log.d("TheoChromeCast:- ", "Connected")
                            // The connected icon is shown only when the cast connects while the
                            // video is playing.
                            chromeCastButton.setImageResource(R.drawable.ic_cast_connected)
                        }
                    }
                }
            }.also { castContext?.addCastStateListener(it) }
        }

        /*ADD TRACK EVENT*/
        theoPlayer?.textTracks?.addEventListener(TextTrackListEventTypes.ADDTRACK) { event ->
            val textTrack = event.track
            // A caption track added by the source is shown only if captions are enabled, it has a
            // language and a label, and the video is not a trailer.
            if (Utils.isCaptionEnabled(
                    this
                ) && !isEmpty(textTrack.language) && !isEmpty(textTrack.label) && !isTrailer
            ) {
                textTrack.mode = TextTrackMode.SHOWING
            }
        }
    }

    /**
     * Shows the controls when asked, and always schedules them to hide after 5000 ms. Each call
     * posts another hide, so callers clear earlier hides first when they need the full delay.
     */
    private fun showHidePlayerControls(isShow: Boolean = true) {
        // Hide the playerControllerView after 5 seconds
        if (isShow) {
            playerControllerView.visibility = View.VISIBLE
        }
        playerHandler.postDelayed({
            playerControllerView.visibility = View.GONE
        }, 5000)
    }

    /**
     * Saves the position for the item at pos, which can differ from currentItem; playNextVideo
     * passes the previous index. Nothing is written when no time has played, pos is out of range
     * or the duration is unknown, but the once-per-item flag is still set.
     */
    private fun setRememberSpot(pos: Int) {
        if (theoPlayer != null) {
            val duration = theoPlayer?.duration ?: 0.0

            if (!isRemeberAlreadySaved) {
                Log.d("SavedRememberSpot:- ", "" + currentTimePlayed)
                if (currentTimePlayed > 0.0) {
                    if (pos < (menus?.size ?: 0) && duration > 0.0)
                        RememberSpot.getInstance(this).setRememberSpotForItem(
                            menus?.get(pos), currentTimePlayed.toFloat(), duration.toFloat(), null
                        )
                }
                isRemeberAlreadySaved = true
            }
        }
    }

    /**
     * Resets player state and initiates video playback based on resume logic or trailer state.
     */
    private fun seekTo() {
        // Starts a new item. It clears the configuration and remember-spot flags, takes the player
        // from the view and starts the beacon timer; playback itself begins only after the first
        // successful stream response.
        isTheoPlayerConfigure = false
        isRemeberAlreadySaved = false

        theoPlayer = theoPlayerView?.player // Refresh player instance
        loadingSpinner.visibility = View.VISIBLE  // Show loading indicator

        if (isTrailer) {
            // Trailers and items catalogued as trailers always start from 0.
            startTvodBeaconTimer()
        } else if (menus != null && trailerText.equals(menus?.get(currentItem)?.catalog, ignoreCase = true)) {
            startTvodBeaconTimer()
        } else {
            // Resume logic for regular videos
            val rememberSpotInstance = RememberSpot.getInstance(this)
            // The remembered position is used as the start, unless the remembered percentage
            // reaches 1, which counts as finished. For example, 120 seconds at 0.4 starts at 120,
            // while any position at 1 starts at 0.
            currentTimePlayed = rememberSpotInstance.getCurrentTimeInSeconds(menus?.get(currentItem)).toDouble()
            val isComplete = rememberSpotInstance.getPercentage(menus?.get(currentItem)) >= 1

            if (isComplete) {
                startTvodBeaconTimer()
            } else {
                startTvodBeaconTimer(currentTimePlayed.toInt())
            }
        }
    }


    /**
     * Filters only playable "vid" type items without locks or expiry.
     */
    private fun searchOnlyVidMenu() {
        // The opened item is the feed item for currentIdentifier when it exists, then currentMenu,
        // and only then the list entry at currentItem.
        if (currentItem > (menus?.size ?: -1)) {
            currentItem = 0
            spotxManager?.currentItem = 0
        }

        val item = if (isEmpty(
                AppFeedManager.getItem(
                    currentIdentifier
                )
            )
        ) if (isEmpty(currentMenu)) menus?.get(currentItem) else currentMenu
        else AppFeedManager.getItem(currentIdentifier)

        // Keep a copy of the search results before clearing the list
        val searchedMenus = ArrayList(menus ?: arrayListOf())
        menus?.clear()
        val parent = AppFeedManager.getParent(item?.identifier)
        val isLocked = mPurchaseHelper.isLocked(parent)
        val isExpired = isExpired(parent, mPurchaseHelper)

        // A locked item that has not expired is played on its own, so autoplay has nothing to move
        // to after it.
        if (isLocked && !isExpired) {
            // Add locked item back if still relevant
            if (item != null) {
                menus?.add(item)
            }
            currentItem = 0
            spotxManager?.currentItem = 0
            defaultPosition = 0
        } else {
            // Keep only playable "vid" items that are not locked
            for (i in searchedMenus) {
                val parent = AppFeedManager.getParent(i.identifier)
                val isLocked = mPurchaseHelper.isLocked(parent)
                // Otherwise only "vid" items whose parent is unlocked are kept, in their original
                // order.
                if ("vid".equals(i.type, ignoreCase = true) && !isLocked) {
                    menus?.add(i)
                }
            }

            // Set current item to the clicked index
            if (menus != null) {
                // When the opened item is not in the filtered list, the loop finds no match and
                // currentItem keeps its earlier value.
                for (i in 0 until menus!!.size) {
                    if (menus!![i]?.identifier == item?.identifier) {
                        currentItem = i
                        spotxManager?.currentItem = i
                        defaultPosition = i
                        break
                    }
                }
            }
        }
    }

    /**
     * Retains only cached videos available in external storage.
     */
    private fun onlyCachedVidMenu() {
        // Store original menu items in a separate list
        val prefetchedMenus = ArrayList(menus as ArrayList<ItemNAd>)

        // Reset current item index if out of bounds
        if (currentItem > (menus?.size ?: -1)) {
            currentItem = 0
            spotxManager?.currentItem = 0
        }

        // Determine clicked item
        val item: Menu? = if (isEmpty(
                AppFeedManager.getItem(
                    currentIdentifier
                )
            )
        ) if (isEmpty(currentMenu)) menus?.get(currentItem) else currentMenu
        else AppFeedManager.getItem(currentIdentifier)

        // Clear menu items
        menus?.clear()

        // Iterate over cached menu items
        for (i in 0 until prefetchedMenus.size) {
            // Skip invalid or ad items
            if (!isEmpty(prefetchedMenus[i]) && !prefetchedMenus[i].isDfpAd) {
                // Entries that are not DFP ads are treated as Menu, so an entry of any other kind
                // would fail this cast.
                val menu = prefetchedMenus[i] as Menu

                // Only consider items of type 'vid' with valid content URL
                if ("vid".equals(menu.type, ignoreCase = true) && !isEmpty(
                        menu.contentUrl
                    )
                ) {
                    // Determine file extension from content URL
                    var extension = menu.contentUrl?.substring(
                        menu.contentUrl!!.lastIndexOf(".") + 1
                    )
                    // The extension is the text after the URL's last dot with any query removed.
                    // For example, ".../video.mp4?sig=1" gives "mp4", and the check looks for
                    // "<identifier>.mp4" under ".Videos".
                    if (!isEmpty(extension)) {
                        extension =
                            if (extension!!.contains("?")) extension.split("\\?".toRegex())[0] else extension
                    }

                    // Check if file is cached on external storage
                    val file = menu.identifier + "." + extension
                    if ((FileManager.checkIfFolderExistsOnExternalDirectory(".Videos" + File.separator + file))) {
                        menus?.add(menu)
                    }
                }
            }
        }

        // Set current position based on clicked item
        if (menus != null) {
            for (i in 0 until menus!!.size) {
                if (menus!![i]?.identifier == item?.identifier) {
                    currentItem = i
                    spotxManager?.currentItem = i
                    defaultPosition = i
                    break
                }
            }
        }
    }

    /**
     * Keeps only video, live and fake items, dropping ads.
     */
    private fun onlyVidMenu() {
        // Store a copy of the current menus
        val prefetchedMenus = ArrayList(menus as ArrayList<ItemNAd>)

        // Validate or correct the current item index
        if (currentItem > (if (menus != null) menus!!.size else -1)) {
            currentItem = 0
            spotxManager?.currentItem = 0
        }

        // Find the selected item (either from saved identifier or current menu)
        val item = if (isEmpty(
                AppFeedManager.getItem(
                    currentIdentifier
                )
            )
        ) if (isEmpty(currentMenu)) menus?.get(currentItem) else currentMenu
        else AppFeedManager.getItem(currentIdentifier)

        // Clear current menus and repopulate with only 'vid' or 'live' or 'fake' types
        menus?.clear()
        for (i in 0 until prefetchedMenus.size) {
            // Online playback keeps "vid", "live" and "fake" items and drops ads; unlike the
            // search filter, it does not check locks.
            if (!prefetchedMenus[i].isDfpAd && ("vid".equals(
                    (prefetchedMenus[i] as Menu).type,
                    ignoreCase = true
                ) || "live".equals(
                    (prefetchedMenus[i] as Menu).type,
                    ignoreCase = true
                ) || "fake".equals(
                    (prefetchedMenus[i] as Menu).type,
                    ignoreCase = true
                ))
            ) {
                menus?.add((prefetchedMenus[i] as Menu))
            }
        }

        // Find the current item's index in the filtered list
        if (menus != null) {
            for (i in 0 until menus!!.size) {
                if (menus!![i]?.identifier == item?.identifier) {
                    currentItem = i
                    spotxManager?.currentItem = i
                    defaultPosition = i
                    break
                }
            }
        }
    }


    /* Updates the PiP actions while in picture-in-picture mode */
    private fun updatePictureInPictureActions(iconId: Int, title: String, controlType: Int) {
        // Replaces the picture-in-picture action list with one action, and only while already in
        // picture-in-picture on API 26 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInPictureInPictureMode()) {
            val builder = PictureInPictureParams.Builder()
                .setAspectRatio(getPipRatio())
                .setActions(this.getPIPActions(iconId, title, controlType))
            setPictureInPictureParams(builder.build())
        }
    }


    /* If we detect pictureInPictureMode has been changed we update actions */
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean, newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        isInPIPMode = isInPictureInPictureMode // Update the PiP mode status

        if (isInPictureInPictureMode) {
            // After picture-in-picture the task no longer has its back stack, so back navigation
            // must rebuild it.
            mBackstackLost = true

            // Check if the Continue Watching dialog is showing
            if (continueWatchingDialog != null && continueWatchingDialog!!.isShowing) {
                continueWatchingDialog?.dismiss()  // Dismiss the dialog
                // The pending dialog is also removed so it cannot reappear inside the small
                // window.
                handler.removeCallbacks(runnable)  // Remove any scheduled re-display of the dialog
            }

            playerControllerView.visibility = View.GONE

            // A new receiver is created on each entry and unregistered on exit or destroy, so only
            // one is active at a time.
            mReceiver = object : BroadcastReceiver() {
                // Toggles on playMode. For example, when playMode is true it pauses and offers a
                // play button; when false it seeks to the saved position, plays and offers a pause
                // button.
                override fun onReceive(context: Context, intent: Intent) {
                    if (ACTION_PIP_PLAY_PAUSE != intent.action) return
                    if (playMode) {
                        theoPlayer?.pause()
                        updatePictureInPictureActions(
                            R.drawable.podcast_play,
                            mPlay,
                            PIP_ACTION_PLAY
                        )
                        playMode = false
                    } else {
                        theoPlayer?.currentTime = currentTimePlayed
                        theoPlayer?.play()
                        //Recreate remote action when state changes
                        updatePictureInPictureActions(
                            R.drawable.podcast_pause,
                            mPause,
                            PIP_ACTION_PAUSE
                        )
                        playMode = true
                    }
                }
            }

            // Registered as a normal receiver because the remote action's PendingIntent is sent as
            // a system broadcast.
            registerReceiver(
                mReceiver,
                IntentFilter(ACTION_PIP_PLAY_PAUSE)
            )
        } else {
            // Leaving picture-in-picture also unregisters the close receiver; onResume registers
            // it again.
            unregisterReceiver(mReceiver)

            val playerLocalBroadcastManager = LocalBroadcastManager.getInstance(this)
            playerLocalBroadcastManager.unregisterReceiver(mCloseReceiver)

            mReceiver = null
            playMode = false

            // Schedule the Continue Watching dialog again
            if (!isEPG) {
                // Back in full screen, the continue-watching delay is scheduled again, except for
                // EPG playback.
                triggerContinueWatchingDialog()
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    override fun onUserLeaveHint() {
        // Find the parent menu based on the current item's identifier
        val parent = if (!isTrailer && !isComingFromExtra)
            // Permission for picture-in-picture is checked on the item's parent, or on trailerMenu
            // itself for trailers and extras.
            AppFeedManager.getParent(menus?.get(currentItem)?.identifier) // Use main menu if not in trailer/extra mode
        else
            trailerMenu // Otherwise, use the trailer menu

        // Check if PiP mode is allowed for the parent
        if (parent != null && PipHelper.pipModeAllowed(parent)) {
            playMode = true
            // Enter PiP mode if supported by the device
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val actions =
                    getPIPActions(R.drawable.podcast_play, mPlay, PIP_ACTION_PLAY) // Play action
                // playMode was set to true just above, so the pause action is the one passed when
                // entering picture-in-picture.
                val pipActions = if (playMode) getPIPActions(
                    R.drawable.podcast_pause, mPause, PIP_ACTION_PAUSE
                ) else actions
                enterPictureInPictureMode(
                    PictureInPictureParams.Builder().setAspectRatio(getPipRatio())
                        .setActions(pipActions).build()
                )
            }
        }
    }

    private fun getPipRatio(): Rational {
        // The ratio is read once from the decor view; for example, a 1920 by 1080 window gives
        // 1920/1080 for every later entry.
        if (rational == null) {
            val width = this.window.decorView.width
            val height = this.window.decorView.height
            rational = Rational(width, height)
        }
        return rational as Rational
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun getPIPActions(
        iconId: Int,
        title: String,
        controlType: Int
    ): ArrayList<RemoteAction> {
        // The request code is the hash of the current content URL, which is 0 when the URL is
        // null. The intent carries the URL and the control type as extras.
        val videoUrl =
            if (isTrailer && trailerMenu?.trailer != null) trailerMenu?.trailer?.contentUrl else if (isComingFromExtra) trailerMenu?.contentUrl else menus?.get(currentItem)?.contentUrl
        val actions = ArrayList<RemoteAction>()
        val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
            this,
            videoUrl.hashCode(),
            Intent(ACTION_PIP_PLAY_PAUSE).putExtra(VIDEO_URL, videoUrl)
                .putExtra(EXTRA_CONTROL_TYPE, controlType),
            getFlagForPendingIntents(PendingIntent.FLAG_ONE_SHOT)
        )
        val icon = Icon.createWithResource(this, iconId)
        actions.add(RemoteAction(icon, title, title, pendingIntent))
        return actions
    }

    /**
     * Ends a playlist item. It sends end analytics for non-fake playlists, reports 100 percent,
     * stops the beacons and control hide, then either advances for autoplay or finishes.
     */
    private fun videoEnded() {
        playerControllerView.visibility = View.GONE

        // Send video end analytics
        if ((menus?.size ?: 0) > 0) {
            if (currentItem < (menus?.size ?: 0)) {
                val initialItem = menus?.get(0)
                if (!isEmpty(initialItem) &&
                    !"fake".equals(
                        initialItem?.type,
                        ignoreCase = true
                    ) && !isEmpty(
                        AppFeedManager.getParent(
                            initialItem?.identifier
                        )
                    )
                    && !"fake".equals(
                        AppFeedManager.getParent(initialItem?.identifier)?.type,
                        ignoreCase = true
                    )
                ) {
                    // Lock logic:
                    val parent = AppFeedManager.getParent(menus?.get(currentItem)?.identifier)

                    // In TVOD apps, an item with an access bundle is locked unless it is free or
                    // has been bought; without a bundle, the purchase helper decides.
                    if (isTvodApp()) {
                        isLocked =
                            if (menus!![currentItem]?.menuAccess?.menuAccessBundleModel == null) {
                                mPurchaseHelper.isLocked(parent)
                            } else {
                                !isItemFreeToWatch(menus!![currentItem]) && !isTvodItemPurchased(
                                    menus!![currentItem]?.menuAccess?.menuAccessBundleModel!!
                                )
                            }
                    } else {
                        isLocked = mPurchaseHelper.isLocked(parent)
                    }

                    val item = menus?.get(currentItem)
                    GoogleAnalyaticHandler.setVideoEndTimeEvent(
                        isLocked,
                        item,
                        currentItem,
                        isComeFromSaved,
                        isAutoPlayCheck(currentItem, defaultPosition),
                        isComeFromSearch,
                        menus?.get(currentItem)?.catalog
                    )
                }
            }
        }

        val label: String
        // Saved and search playback use the search-screen label; otherwise the label is the
        // section title, " | ", and the item title.
        if (isComeFromSaved || isComeFromSearch) {
            label = Utils.getSearchScreenLabel(
                isComeFromSaved,
                isLocked,
                menus?.get(currentItem)
            )
        } else {
            label =
                AppFeedManager.sectionTitle + " | " + getTitleForAnalytics(menus?.get(currentItem))
        }
        GoogleAnalyaticHandler.sendVideoPlayedInPercentageEvent(
            label,
            100,
            menus?.get(currentItem)?.contentUrl
        )
        PersistentManager.setEventAction("video_ended")
        AppLifecycleObserver.cancelVideoStreamingBeacon()
        playerHandler.removeCallbacksAndMessages(null)

        if (PersistentManager.getIsAutoPlayEnabledForDevice() && !isTrailer && !isComingFromExtra) {
            // currentItem is advanced before playNextVideo, which is why the next call saves the
            // remember spot for currentItem - 1.
            currentItem++
            playNextVideo()
        } else {
            finish()
        }
    }

    private fun playNextVideo() {
        mPlayTime = 0
        // Saves the position of the video that just finished before anything else changes.
        setRememberSpot(currentItem - 1) // Setting RememberSpot for the completed video
        // If there is more videos to autoplay
        if (currentItem < (menus?.size ?: 0)) {
            // In TVOD apps with more than one item, a paid next item that has not been bought
            // stops the player and closes the activity.
            if (isTvodApp() && (menus?.size ?: 0) > 1 && menus?.get(currentItem) != null) {
                if (!isItemFreeToWatch(menus!![currentItem])) {
                    val isPurchased =
                        isTvodItemPurchased(menus?.get(currentItem)?.menuAccess?.menuAccessBundleModel
                            ?: arrayListOf())
                    if (!isPurchased) {
                        Log.e("Video Free:- ", "NO")
                        if (theoPlayer != null)
                            stopPlayer()
                        finish()
                        return
                    } else
                        Log.e("Video Free:- ", "YES")
                } else
                    Log.e("Video Free:- ", "YES")
            }
        }

        // Check if Player is in PIP mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInPictureInPictureMode) {
            // In picture-in-picture, autoplay stops and the activity closes instead of loading the
            // next video.
            theoPlayer?.stop()
            finish()
            return
        }

        // If there is more videos to autoplay
        if (currentItem < (menus?.size ?: 0)) {
            theoPlayer?.stop()
            val item = menus?.get(currentItem)

            // EPG check if a program is a future program finish the current activity
            // and do not play the video further
            if (isEPG) {
                // Both times are compared in whole seconds. For example, a next program starting
                // at 1000 with the clock at 700 has not begun yet, so playback leaves through
                // onBackPressed.
                val dateTime = convertDate(item?.epgStartTime).time / 1000
                val currentTime = System.currentTimeMillis() / 1000

                // If next video saved time is upcoming video then stop autoplay and finish activity
                if (dateTime > currentTime) {
                    onBackPressed()
                    return
                }
            }
            // The event label, content URL and content id for the new item are stored before
            // seekTo starts it.
            PersistentManager.setEventLabel(getEventLabel(item))
            PersistentManager.setContentUrl(item?.contentUrl)
            PersistentManager.setContentId(item?.identifier)

            seekTo()


        } else {
            stopPlayer()
            // At the end of the list the index wraps to 0, but the list loops only when the first
            // item's parent is "fake"; otherwise the activity closes.
            currentItem = 0
            spotxManager?.currentItem = 0
            // Check if the current/first playlist item is fake
            val parent = AppFeedManager.getParent(menus?.get(currentItem)?.identifier)
            if (parent != null &&
                "fake".equals(parent.type, ignoreCase = true)
            ) {
                // If fake then reload the same video again
                val item = menus?.get(currentItem)

                // EPG check if a program is a future program finish the current activity
                // and do not play the video further
                if (isEPG) {
                    val dateTime = convertDate(item?.epgStartTime).time / 1000
                    val currentTime = System.currentTimeMillis() / 1000

                    // If next video saved time is upcoming video then stop autoplay and finish activity
                    if (dateTime > currentTime) {
                        onBackPressed()
                        return
                    }
                }
                PersistentManager.setEventLabel(getEventLabel(item))
                PersistentManager.setContentUrl(item?.contentUrl)
                PersistentManager.setContentId(item?.identifier)
                seekTo()
            } else {
                finish()
            }
        }
    }

    /**
     * Feed playback uses the item's full path. Saved and search playback use "saved | " or "search
     * | " followed by the title.
     */
    private fun getEventLabel(menu: Menu?): String {
        return if (!isComeFromSaved && !isComeFromSearch) {
            GoogleAnalyaticHandler.getCompletePath(menu)
        } else {
            (""
                    + (if (isComeFromSaved) "Saved".lowercase(Locale.ROOT) else "Search".lowercase(
                Locale.ROOT
            )) +
                    " | " + getTitleForAnalytics(menu))
        }
    }

    override fun onBackPressed() {
        // Marks the exit as "video_exited" only when a beacon is still active, then stops that
        // beacon.
        if (AppLifecycleObserver.videoBeacon != null) {
            PersistentManager.setEventAction("video_exited")
            AppLifecycleObserver.cancelVideoStreamingBeacon()
        }

        isBack = true

        // getOrNull keeps an out-of-range index from throwing here; trailers and
        // trailer-catalogued items are not remembered.
        if (!isTrailer && menus != null && !trailerText.equals(menus?.getOrNull(currentItem)?.catalog, ignoreCase = true)) {
            setRememberSpot(currentItem)
        }

        cancelTvodBeaconTimer()
        // releasePlayer sends the end and percentage analytics and then stops the player, so it
        // runs before anything below navigates away.
        releasePlayer()

        val deeplinkMenu = AppConstants.currDeeplinkMenu
        if (deeplinkMenu != null && menus != null && menus!!.size > 0) {
            // For a deep link marked last-viewed, the URL of the item now playing is stored under
            // the deep link's identifier plus "url" so the next launch can reopen it.
            if (AppConstants.isDeeplinkAccessed && deeplinkMenu.isLastViewed) {
                val currentDeeplinkIdentifier = menus?.get(currentItem)?.identifier
                val pref = getSharedPreferences("LastViewed", MODE_PRIVATE)
                val editor = pref!!.edit()
                editor.putString(
                    deeplinkMenu.identifier + "url",
                    getDeeplinkUrl(deeplinkMenu.customUrl, currentDeeplinkIdentifier)
                )
                editor.apply()
                AppConstants.isDeeplinkAccessed = false
            }
        }

        // Dismiss the Continue Watching dialog if it is showing
        if (continueWatchingDialog != null && continueWatchingDialog!!.isShowing) {
            continueWatchingDialog?.dismiss()  // Dismiss the dialog
            handler.removeCallbacks(runnable)
        }


        // After picture-in-picture this task is finished and MainActivity is restarted in a new
        // task, with the picture-in-picture flag and the current item's parent id as extras.
        if (mBackstackLost) {
            stopPlayer()
            releaseSpotX()
            finishAndRemoveTask()
            val restartIntent = Intent.makeRestartActivityTask(ComponentName(this, MainActivity::class.java))
            restartIntent.putExtra("extra_Action_pip", true)
            if (menus != null && menus!!.size > 0) {
                restartIntent.putExtra("actionId", AppFeedManager.getParent(menus?.get(currentItem)?.identifier).identifier)
            }
            startActivity(restartIntent)
        } else {
            // Without picture-in-picture, the banner deep-link flag is returned to the caller
            // before finishing.
            if (isFlattenDeepLinkFromBanner) {
                val intent = Intent()
                val bundle = Bundle()
                bundle.putBoolean(
                    "isFlattenLayoutFromDeepLink",
                    isFlattenDeepLinkFromBanner
                )
                intent.putExtras(bundle)
                setResult(RESULT_OK, intent)
            }
            finish()
        }
    }

    /**
     * Stopping the player also cancels the beacon timer, so no progress is posted for a stopped
     * video.
     */
    private fun stopPlayer() {
        if (theoPlayer != null) {
            cancelTvodBeaconTimer()
            theoPlayer?.stop()
        }
    }

    private fun releasePlayer() {
        // Trailers and extras send their end event here because they have no playlist analytics.
        if (isTrailer || isComingFromExtra) {
            GoogleAnalyaticHandler.setVideoEndTimeEvent(
                false,
                trailerMenu,
                currentItem,
                isComeFromSaved,
                false,
                isComeFromSearch,
                if (trailerMenu?.trailer != null) trailerMenu?.trailer?.catalog else trailerMenu?.catalog
            )
        }

        // A stopped player (duration 0) was already released.
        if ((theoPlayer?.duration ?: 0.0) > 0.0) {
            if (currentItem < (menus?.size ?: 0)) {
                val identifier = menus?.get(currentItem)?.identifier

                // Lock logic:
                val parent = AppFeedManager.getParent(identifier)

                if (isTvodApp()) {
                    isLocked =
                        if (menus!![currentItem]?.menuAccess?.menuAccessBundleModel == null) {
                            mPurchaseHelper.isLocked(parent)
                        } else {
                            !isItemFreeToWatch(menus!![currentItem]) && !isTvodItemPurchased(
                                menus!![currentItem]?.menuAccess?.menuAccessBundleModel!!
                            )
                        }
                } else {
                    isLocked = mPurchaseHelper.isLocked(parent)
                }

                val item = menus?.get(currentItem)
                GoogleAnalyaticHandler.setVideoEndTimeEvent(
                    isLocked,
                    item,
                    currentItem,
                    isComeFromSaved,
                    isAutoPlayCheck(currentItem, defaultPosition),
                    isComeFromSearch,
                    menus?.get(currentItem)?.catalog
                )
                val label: String
                // Percentage watched is position over duration. For example, 45 seconds of 180
                // gives 25.
                val complete =
                    (currentTimePlayed / (theoPlayer?.duration ?: 0.0) * 100).toInt()
                if (isComeFromSaved || isComeFromSearch) {
                    label = Utils.getSearchScreenLabel(
                        isComeFromSaved, isLocked,
                        menus?.get(currentItem)
                    )
                } else {
                    label =
                        AppFeedManager.sectionTitle + " | " + getTitleForAnalytics(
                            menus?.get(
                                currentItem
                            )
                        )
                }
                GoogleAnalyaticHandler.sendVideoPlayedInPercentageEvent(
                    label,
                    complete,
                    menus?.get(currentItem)?.contentUrl
                )
            }
        }
        // The player is stopped whether or not analytics were sent above.
        stopPlayer()
    }

    /**
     * On Resume
     */
    override fun onResume() {
        // Resuming the view lets playback continue after a pause in onPause.
        super.onResume()
        theoPlayerView?.onResume()

        // Initialize action receiver from PIP mode to close activity
        val playerIntentFilter = IntentFilter("close_pip")
        // The close receiver lets another screen finish this activity while it is in
        // picture-in-picture.
        val playerLocalBroadcastManager = LocalBroadcastManager.getInstance(this)
        // Registered on every resume and unregistered when leaving picture-in-picture or on destroy.
        playerLocalBroadcastManager.registerReceiver(mCloseReceiver, playerIntentFilter)

        // For metering
        startMeteringCounter()

        // Save state has not saved yet
        if (saveState == null) {
            // On a fresh start, the item's analytics context is stored and playback starts, but
            // only when no player exists yet, so returning from the background does not restart
            // the video.
            if (menus != null && menus!!.isNotEmpty() && currentItem < menus!!.size && !isTrailer && !isComingFromExtra) {
                val item = menus!![currentItem]
                PersistentManager.setEventLabel(getEventLabel(item))
                PersistentManager.setContentUrl(item?.contentUrl)
                PersistentManager.setContentId(item?.identifier)
                if (theoPlayer == null)
                    seekTo()

                // The time-in-feed event fires only when no metering category is stored.
                if (TextUtils.isEmpty(PersistentManager.getMparticleMeteringCategoryInfo())) {

                    if (menus!![currentItem] != null) {
                        // Fire time in feed event
                        val parent = AppFeedManager.getParent(menus!![currentItem].identifier)

                        // Lock logic:
                        val isRowLocked = mPurchaseHelper.isLocked(parent)
                        GoogleAnalyaticHandler.TimeInFeedStartLogEvent(
                            parent,
                            if (isRowLocked) "Time In Feed (Locked)" else "Time In Feed (Unlocked)",
                            menus!![currentItem]?.catalog
                        )
                    }
                }
            } else {
                if (isTrailer || isComingFromExtra) {
                    if (theoPlayer == null)
                        seekTo()
                }
            }
        } else {
            // A recreated activity restores only the index and analytics context from the bundle.
            restoreState(saveState)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Each time focus returns, the window goes back to full screen.
        AppUtils.makeFullScreenActivity(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Landscape is shown full screen, while portrait shows the status bar again.
        if (!isDeviceInPortraitView())
            AppUtils.makeFullScreenActivity(this)
        else
            AppUtils.showStatusBar(this)
        super.onConfigurationChanged(newConfig)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the index is saved; the position is taken from the remembered spot when playback
        // starts again.
        outState.putInt(CURRENT_ITEM, currentItem)
        outState.putBoolean(RESTORE_POSITION, true)
    }

    private fun restoreState(savedState: Bundle?) {
        if (savedState != null) {
            // Reads back the index saved in onSaveInstanceState and pushes it to SpotX along with
            // the analytics context.
            currentItem = savedState.getInt(CURRENT_ITEM)
            val item = menus?.get(currentItem)
            spotxManager?.currentItem = currentItem
            PersistentManager.setEventLabel(getEventLabel(item))
            PersistentManager.setContentUrl(item?.contentUrl)
            PersistentManager.setContentId(item?.identifier)
        }
    }

    private fun startMeteringCounter() {
        // Handling for meterer hits
        MeteringManager.resetDate(this)
        if (!MeteringManager.isMeteringExist()) {
            if (menus != null && menus!!.isNotEmpty()) {
                if (currentItem < menus!!.size) {
                    val parent =
                        AppFeedManager.getParent(menus!![currentItem].identifier)
                    PurchaseHelper.getInstance().isLocked(parent)
                }
            }
        }
    }

    /**
     * Returns true for an item whose type is exactly "fake", whose type is "live" in any case, or
     * whose parent type is exactly "fake". For example, "LIVE" returns true, while "Fake" returns
     * true only through its parent.
     */
    private fun isLiveFake(): Boolean {
        var isLiveFake = false
        if (menus != null && menus!!.isNotEmpty() && menus!!.size > 0 && currentItem < menus!!.size) {
            val item = menus!![currentItem]
            if (item != null && item.type != null) {
                val parent =
                    AppFeedManager.getParent(item.identifier)
                if ("fake" == item.type || "live".equals(
                        item.type,
                        ignoreCase = true
                    ) || (parent != null) && "fake" == parent.type
                ) {
                    isLiveFake = true
                }
            }
        }
        return isLiveFake
    }

    private fun checkForLiveVidAndAnalytics() {
        // Live, fake and EPG playback hide the seek controls, because those streams are not seeked
        // from this screen.
        if (isLiveFake() || isEPG)
            playerControllerView.visibility =
                View
                    .GONE


        // Save item title
        PersistentManager.setItemTitle(menus?.get(currentItem)?.title)

        // Lock logic:
        val parent =
            AppFeedManager.getParent(menus?.get(currentItem)?.identifier)

        if (isTvodApp()) {
            isLocked =
                if (menus?.get(currentItem)?.menuAccess?.menuAccessBundleModel == null) {
                    mPurchaseHelper.isLocked(parent)
                } else {
                    !isItemFreeToWatch(menus!![currentItem]) && !isTvodItemPurchased(
                        menus?.get(currentItem)?.menuAccess?.menuAccessBundleModel ?: arrayListOf()
                    )
                }
        } else {

            isLocked = mPurchaseHelper.isLocked(parent)
        }

        val currentMenuItem = menus?.get(currentItem)
        if (!isEmpty(currentMenuItem) &&
            !"fake".equals(
                currentMenuItem?.type,
                ignoreCase = true
            ) && !isEmpty(
                AppFeedManager.getParent(
                    currentMenuItem?.identifier
                )
            ) && !"fake".equals(
                AppFeedManager.getParent(currentMenuItem?.identifier)?.type,
                ignoreCase = true
            )
        ) {
            // The start event is sent only for non-fake items whose parent exists and is not fake;
            // fake playlists send theirs from onStart.
            GoogleAnalyaticHandler.setVideoStartTimeEvent(
                isLocked,
                menus?.get(currentItem),
                currentItem,
                isComeFromSaved,
                isAutoPlayCheck(currentItem, defaultPosition),
                isComeFromSearch,
                menus?.get(currentItem)?.catalog
            )
        }

        if (isTrailer || isComingFromExtra) {
            GoogleAnalyaticHandler.setVideoStartTimeEvent(
                false,
                trailerMenu,
                currentItem,
                isComeFromSaved,
                false,
                isComeFromSearch,
                if (trailerMenu?.trailer != null) trailerMenu?.trailer?.catalog else trailerMenu?.catalog
            )
        }

        // GA Video Analytics
        if (isComeFromSaved || isComeFromSearch) {
            // Saved and search playback log the search-screen label as a screen view, while feed
            // items log their own screen name.
            GoogleAnalyaticHandler.logScreenView(
                Utils.getSearchScreenLabel(
                    isComeFromSaved,
                    isLocked,
                    menus?.get(currentItem)
                ), EMPTY
            )
        } else if (!isTrailer && !isComingFromExtra) {
            // Update fired GA screen name
            GoogleAnalyaticHandler.screenNameLogEvent(menus?.get(currentItem), isLocked)
        }

        // Locked items under metering must pass the metering check; if they fail, the method
        // returns before the analytics context is stored.
        if (isLocked && MeteringManager.isMeteringExist()) {
            val isMeteringConfition = run {
                isLiveFake()
                val identifierID = menus?.get(currentItem)?.identifier
                val pos = currentItem
                val type = menus?.get(currentItem)?.type
                val source = "row_click"
                val catalog = ""
                val isComefromSaved = isComeFromSaved
                isMeteringConditionVerify(
                    null,
                    identifierID, pos, type, source, catalog, isComefromSaved
                )
            }
            if (!isMeteringConfition) {
                return
            }
            val identifier = menus?.get(currentItem)?.identifier
            updateViewCounter(identifier)
        }

        // The label, URL and id are stored for the beacon and analytics calls made while this item
        // plays.
        PersistentManager.setEventLabel(getEventLabel(currentMenuItem))
        PersistentManager.setContentUrl(currentMenuItem?.contentUrl)
        PersistentManager.setContentId(currentMenuItem?.identifier)
    }

    private fun releaseSpotX() {
        spotxManager?.unRegisterSpotXPlayer()
    }

    override fun finish() {
        // Every call to finish, including those inside player listeners, releases SpotX and stops
        // the player first.
        releaseSpotX()
        stopPlayer()
        super.finish()
    }

    override fun onStart() {
        super.onStart()
        // Complements videoEnded: start events here are sent only when the first item or its
        // parent is "fake", and trailers and extras get their start event on every start.
        if ((menus?.size ?: 0) > 0) {
            if (currentItem < (menus?.size ?: 0)) {
                val initialItem = menus?.get(0)
                if (!isEmpty(initialItem) &&
                    ("fake".equals(
                        initialItem?.type,
                        ignoreCase = true
                    ) || !isEmpty(
                        AppFeedManager.getParent(
                            initialItem?.identifier
                        )
                    ) && "fake".equals(
                        AppFeedManager.getParent(initialItem?.identifier)?.type,
                        ignoreCase = true
                    ))
                ) {
                    // Lock logic:
                    val parent = AppFeedManager.getParent(menus?.get(currentItem)?.identifier)

                    if (isTvodApp()) {
                        isLocked =
                            if (menus!![currentItem]?.menuAccess?.menuAccessBundleModel == null) {
                                mPurchaseHelper.isLocked(parent)
                            } else {
                                !isItemFreeToWatch(menus!![currentItem]) && !isTvodItemPurchased(
                                    menus!![currentItem]?.menuAccess?.menuAccessBundleModel ?: arrayListOf()
                                )
                            }
                    } else {

                        isLocked = mPurchaseHelper.isLocked(parent)
                    }

                    val item = menus?.get(currentItem)
                    GoogleAnalyaticHandler.setVideoStartTimeEvent(
                        isLocked,
                        item,
                        currentItem,
                        isComeFromSaved,
                        isAutoPlayCheck(currentItem, defaultPosition),
                        isComeFromSearch,
                        menus?.get(currentItem)?.catalog
                    )
                }
            }
        }

        if (isTrailer || isComingFromExtra) {
            GoogleAnalyaticHandler.setVideoStartTimeEvent(
                false,
                trailerMenu,
                currentItem,
                isComeFromSaved,
                false,
                isComeFromSearch,
                if (trailerMenu?.trailer != null) trailerMenu?.trailer?.catalog else trailerMenu?.catalog
            )
        }
    }

    override fun onStop() {
        // The time-in-feed session ends only when the whole app goes to the background, not on a
        // switch to another screen.
        if (AppUtils.isApplicationSentToBackground())
            GoogleAnalyaticHandler.endTimeInFeedEvent()

        if (!isTrailer && menus != null && !trailerText.equals(menus?.getOrNull(currentItem)?.catalog, ignoreCase = true)) {
            // The position is saved on each stop; the once-per-item flag keeps it to one write
            // until seekTo clears it.
            setRememberSpot(currentItem)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "onStop: ${isInPictureInPictureMode()}")
        }
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        // While picture-in-picture is playing, the view is not paused, so the video continues in
        // the small window.
        if (playMode.not())
            theoPlayerView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("OnDestroy:- ", "Called")
        // Timers, player, view, dialog callback, receivers and cast listener are all released;
        // mReceiver is still set only if picture-in-picture was never exited.
        cancelTvodBeaconTimer()
        releasePlayer()
        theoPlayerView?.onDestroy()
        handler.removeCallbacks(runnable)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCloseReceiver)
        if (mReceiver != null) unregisterReceiver(mReceiver)
        castStateListener?.let { castContext?.removeCastStateListener(it) }

        if (CachingManager.getAppFeed().extras != null && CachingManager.getAppFeed().extras.cellularPlaybackWarning != null) {
            if (networkStatusHelper != null) {
                networkStatusHelper!!.unregisterCallbacks()
                LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(mNetworkStatusReceiver)
            }
        }
    }

    override fun onLoadedAds(spotXAdPlayer: SpotXAdPlayer?, exception: java.lang.Exception?) {
        // Call Ad video play if activity not destroyed
        if (!isBack) {
            // The content view is paused while the SpotX ad plays, unless the user has already
            // pressed back.
            theoPlayerView?.onPause()
            GoogleAnalyaticHandler.logEventToGA("Ads", "Video Ad Play", "")
            spotXAdPlayer?.start()
        }
    }

    override fun onComplete() {
        // The work is posted to the main looper so that the player and views are only touched from
        // the main thread.
        Handler(Looper.getMainLooper()).post {
            // When the ad ends before any player exists, seekTo starts the whole stream flow;
            // otherwise the content resumes.
            if (theoPlayer != null) {
                AppConstants.videoResolution = ""
                AppLifecycleObserver.startVideoBeaconing()
                theoPlayer?.play()
            } else
                seekTo()

            if (menus != null && menus!!.isNotEmpty()) {
                if (currentItem < menus!!.size) {
                    AppFeedManager.getParent(menus?.get(currentItem)?.identifier)

                    // For metering handling
                    if (isLocked && MeteringManager.isMeteringExist()) {
                        updateViewCounter(menus?.get(currentItem)?.identifier)
                    }
                }
            }
        }
    }

    override fun onSkip() {
        Handler(Looper.getMainLooper()).post {
            // A skipped ad resumes or starts content in the same way as a finished one.
            if (theoPlayer != null) {
                AppConstants.videoResolution = ""
                AppLifecycleObserver.startVideoBeaconing()
                theoPlayer?.play()
            } else
                seekTo()

            GoogleAnalyaticHandler.logEventToGA("Ads", "Video Ad Skip", "")
        }

    }

    /**
     * A failed ad is handled like a finished ad, so the content still plays.
     */
    override fun onError(e: java.lang.Exception) {
        // Remove ad and play content video
        onComplete()
    }

    /**
     * Network Status Receiver
     */
    private val mNetworkStatusReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                try {
                    // On a switch from Wi-Fi to cellular, playback is paused until the user
                    // confirms the alert, whose callback resumes it.
                    if (intent.action == "network_switch") {
                        Log.d("NetworkStatusHelper", "network switched from wifi to cellular")
                        val titleAndMessage = getCellularPlaybackWarningTitleAndMessage()
                        theoPlayer?.pause()
                        UiUtil.showPostCellularAlert(
                            this@TheoPlayerActivity,
                            titleAndMessage.first,
                            titleAndMessage.second,
                            true
                        ) {
                            theoPlayer?.play()
                        }
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }
        }

    // Close receiver used to finish playerActivity from PIP mode
    private val mCloseReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                try {
                    // finishAffinity closes this activity and the ones below it in the task, and
                    // the player is paused first.
                    if (intent.action == "close_pip") {
                        // Pause the player before closing
                        theoPlayer?.let { theoPlayer?.pause() }
                        finishAffinity()
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }
        }


    @Volatile
    private var tvodBeaconTimer: Timer? = null
    /**
     * The task is kept so cancelTvodBeaconTimer can stop it apart from the timer.
     */
    private var tvodBeaconTask: TimerTask? = null
    // Start TVOD beacon timer
    private fun startTvodBeaconTimer(progress: Int = 0) {
        // Any earlier timer is cancelled first, because a cancelled Timer cannot be scheduled
        // again and only one beacon may run at a time.
        cancelTvodBeaconTimer()
        tvodBeaconTimer = Timer()
        tvodBeaconTask = object : TimerTask() {
            override fun run() {
                // Post the stream progress on the UI thread
                runOnUiThread {
                    // The request is built on the UI thread, which is where it reads the player
                    // and fields.
                    postStreamProgress(progress)
                }
            }
        }
        // The first tick comes after 1 second and then every 10 seconds, for example at 1, 11 and
        // 21 seconds. The progress value captured at start stays the same for every tick.
        tvodBeaconTimer?.schedule(
            tvodBeaconTask, /* delay */1000L,
            10000L
        ) // every 10 seconds
    }

    private fun cancelTvodBeaconTimer() {
        if (tvodBeaconTask != null)
            tvodBeaconTask?.cancel()

        tvodBeaconTimer?.let {
            it.cancel()
            it.purge()
        }
    }

    private fun postStreamProgress(progress: Int = 0) {
        if (theoPlayer != null) {
            // Max Seconds here
            val seconds = if (currentTimePlayed.toInt() > progress)
                currentTimePlayed.toInt() else progress

            // Calculate Actual percentage under the scope of 100%
            val duration = AppUtils.getDuration(
                if (isTrailer && trailerMenu?.trailer != null) trailerMenu?.trailer?.duration else run {
                    if (isComingFromExtra) trailerMenu?.duration else menus?.get(currentItem)?.duration
                }
            )

            // Uses integer division. For example, 90 seconds with a duration of 600 gives 15, and
            // a duration of 0 gives 0.
            val percentage =
                if (duration > 0L) ((seconds * 100) / duration).toInt() else 0

            val signatureResponseModel = PersistentManager.getSignatureInfo()
            val cid = (if (isTrailer && trailerMenu?.trailer != null) trailerMenu?.trailer?.cid else run {
                if (isComingFromExtra) trailerMenu?.cid else menus?.get(currentItem)?.cid
            }) ?: ""
            val appLanguage: String = getAppLanguage(signatureResponseModel) ?: ""
            val deviceType = if (AppConstants.isAmazon) "amazon" else "android"
            // Only requests made before the player is configured ask for a license, and the first
            // success then configures it.
            val fetchLicense = !isTheoPlayerConfigure

            val postStreamRequestParams = SaveStreamRequestModel(
                cid, percentage, signatureResponseModel.locale_id,
                appLanguage, deviceType, fetchLicense
            )

            // Anonymous parameters are added only for a user who is not logged in to TVOD.
            val anonymousParams = if (!AppUtils.isTvodUserLoggedIn()) {
                SaveAnonymousStreamRequestModel(
                    AppConfig.AppId.toInt(), cid,
                    percentage, signatureResponseModel.locale_id, appLanguage,
                    if (AppConstants.isAmazon) "amazon" else "android",
                    AppConfig.TVOD_API_KEY
                )
            } else null

            TvodApiManager.saveStreamList(
                postStreamRequestParams, anonymousParams,
                object : OnTvodApiSuccessListener {
                    override fun onSuccess(
                        licenseUrl: String, url: String, token: String,
                    ) {
                        // Configure the player once, when the stream is first authorised
                        if (!isTheoPlayerConfigure) {
                            Log.d("TheoStream:- ", "Called Success")
                            isTheoPlayerConfigure = true
                            isOnEnded = false
                            configureTHEOPlayerAndPlayVideo(progress, licenseUrl, url, token)
                        }
                    }

                    override fun onError(maxStreams: Int) {
                        Log.d("TheoStream:- ", "Called Error")
                        // When too many streams are active, the player stops, which also ends the
                        // beacon, and the returned maximum is shown in the dialog.
                        isTheoPlayerConfigure = false
                        stopPlayer()
                        loadingSpinner.visibility = View.GONE

                        UiUtil.showAlertDialog(
                            this@TheoPlayerActivity, getString(
                                R.string.max_stream_message,
                                maxStreams.toString()
                            ), true,
                            getString(R.string.max_stream_title)
                        )
                    }

                })
        }
    }

    private fun triggerContinueWatchingDialog() {
        // Delay interval in minutes from the app feed configuration
        val minutes: Int? = CachingManager.getAppFeed()?.extras?.continueWatching?.confirmAfter

        // Schedule the dialog to appear after the specified delay if the activity is not in PiP mode
        if (minutes != null && minutes > 0 && !isInPIPMode) {
            handler.removeCallbacks(runnable)
            // The delay is in minutes from the feed. For example, 30 gives 1,800,000 ms, and each
            // call restarts it.
            handler.postDelayed(runnable, (minutes * 60 * 1000).toLong())
        }
    }

    private fun isAutoPlayCheck(currentItem: Int, defaultInitialPosition: Int): Boolean {
        // Any index other than the one first opened counts as autoplay in analytics.
        return currentItem != defaultInitialPosition
    }


    override fun onGroupComplete() {

    }
}
