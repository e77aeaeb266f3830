/*
 * Plays a list of menu items in a THEOplayer view inside a fragment, with its own play, skip and
 * seek controls, Google Cast support, SpotX ad callbacks, remembered positions and a stream beacon
 * to the TVOD API. onResume and setUserVisibleHint choose currentItem and playerPosition (from
 * RememberSpot for non-live lists) and then call seekTo(), which starts a timer that posts stream
 * progress every ten seconds. The first successful stream response passes a content URL, license
 * URL and custom data to configureTHEOPlayerAndPlayVideo. That method loads the source and, once
 * per player object, attaches the event listeners. On ENDED the next item goes back through
 * seekTo(). onPause and a hidden hint save the position and call stopPlayer(), which cancels the
 * beacon and the cellular network receiver.
 */
package core2.maz.com.core2.ui.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.material.slider.Slider
import com.google.android.material.tabs.TabLayout
import com.spotxchange.v4.SpotXAdPlayer
import com.theoplayer.android.api.THEOplayerView
import com.theoplayer.android.api.cast.chromecast.Chromecast
import com.theoplayer.android.api.cast.chromecast.PlayerCastState
import com.theoplayer.android.api.event.ads.AdBeginEvent
import com.theoplayer.android.api.event.ads.AdEndEvent
import com.theoplayer.android.api.event.ads.AdErrorEvent
import com.theoplayer.android.api.event.ads.AdsEventTypes
import com.theoplayer.android.api.event.chromecast.CastErrorEvent
import com.theoplayer.android.api.event.chromecast.CastStateChangeEvent
import com.theoplayer.android.api.event.chromecast.ChromecastEventTypes
import com.theoplayer.android.api.event.player.EndedEvent
import com.theoplayer.android.api.event.player.ErrorEvent
import com.theoplayer.android.api.event.player.PauseEvent
import com.theoplayer.android.api.event.player.PlayEvent
import com.theoplayer.android.api.event.player.PlayerEventTypes
import com.theoplayer.android.api.event.player.PlayingEvent
import com.theoplayer.android.api.event.player.TimeUpdateEvent
import com.theoplayer.android.api.event.track.texttrack.list.AddTrackEvent
import com.theoplayer.android.api.event.track.texttrack.list.TextTrackListEventTypes
import com.theoplayer.android.api.player.Player
import com.theoplayer.android.api.player.track.texttrack.TextTrackKind
import com.theoplayer.android.api.player.track.texttrack.TextTrackMode
import com.theoplayer.android.api.source.SourceDescription
import com.theoplayer.android.api.source.SourceType
import com.theoplayer.android.api.source.TextTrackDescription
import com.theoplayer.android.api.source.TypedSource
import com.theoplayer.android.api.source.addescription.GoogleImaAdDescription
import com.theoplayer.android.api.source.drm.preintegration.KeyOSDRMConfiguration
import com.theoplayer.android.api.source.metadata.ChromecastMetadataDescription
import core2.maz.com.core2.R
import core2.maz.com.core2.constants.AppConfig
import core2.maz.com.core2.constants.AppConstants
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.ads.AdHelper
import core2.maz.com.core2.features.ads.SpotxManager
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler
import core2.maz.com.core2.features.casting.CastingManager
import core2.maz.com.core2.features.tvod.TvodApiManager
import core2.maz.com.core2.features.tvod.model.requestModel.SaveAnonymousStreamRequestModel
import core2.maz.com.core2.features.tvod.model.requestModel.SaveStreamRequestModel
import core2.maz.com.core2.features.usersync.RememberSpot
import core2.maz.com.core2.managers.MeteringManager
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.ui.activities.LiveVideoPlayActivity
import core2.maz.com.core2.ui.activities.MainActivity
import core2.maz.com.core2.utills.AppLifecycleObserver
import core2.maz.com.core2.utills.AppUtils
import core2.maz.com.core2.utills.NetworkStatusHelper
import core2.maz.com.core2.utills.OnTvodApiSuccessListener
import core2.maz.com.core2.utills.UiUtil
import core2.maz.com.core2.utills.Utils
import core2.maz.com.core2.utills.checkTheoAdPlayFrequencyLive
import core2.maz.com.core2.utills.getAppLanguage
import core2.maz.com.core2.utills.getCellularPlaybackWarningTitleAndMessage
import core2.maz.com.core2.utills.getPlaybackMacroUrl
import core2.maz.com.core2.utills.getPlayerAdUrl
import core2.maz.com.core2.utills.getQueryRemovedURL
import core2.maz.com.core2.utills.setCuePoints
import core2.maz.com.core2.utills.shouldShowPlayerInLandscape
import java.net.CookieManager
import java.util.Timer
import java.util.TimerTask

class TheoPlayerFragment : Fragment(), AdHelper {
    /**
     * Prefix of a key in the "fakeLive" shared preferences. The full key is this prefix plus the
     * cta identifier, and its value is the identifier of the first item seen for that list.
     * isNewItemAdded compares against it.
     */
    private val FIRST_ITEM: String = "firstItem"
    private val BANDWIDTH_METER = DefaultBandwidthMeter()
    var builder: MediaItem.Builder? = null
    /**
     * Created in onViewCreated with the menu list. It is told the new index each time currentItem
     * changes, and its ad instance is stopped in onPause and on a hidden hint.
     */
    private var spotxManager: SpotxManager? = null

    var adHandler = Handler()

    /**
     * Item list read from the "list" argument. The type of element 0 chooses the mode: "live"
     * plays items directly, "svideo" remembers the spot under that first item, and any other type
     * is looked up through its parent with AppFeedManager.getParent. currentItem indexes this
     * list.
     */
    private var menus: ArrayList<Menu>? = null

    /**
     * Menu used for lock state, title, analytics and the remembered spot. For "live" it is the
     * first item itself; otherwise it is usually the parent of the first item.
     */
    var cta: Menu? = null
    var handler1 = Handler(Looper.getMainLooper())
    /**
     * Used only to hide the controls after a delay. removeCallbacksAndMessages(null) on it cancels
     * every pending hide.
     */
    private var playerHandler = Handler(Looper.getMainLooper())
    /**
     * False until a stream response has configured the player. seekTo() and a stream error reset
     * it, so the next successful beacon response loads the source again. Its negation is sent as a
     * field of each stream request.
     */
    private var isTheoPlayerConfigure: Boolean = false
    private var theoPlayerView: THEOplayerView? = null
    private var loadingSpinner: ProgressBar? = null
    private var playerControllerView: ConstraintLayout? = null
    private var playPauseButton: AppCompatImageView? = null
    private var skipBackwardButton: AppCompatImageView? = null
    private var skipForwardButton: AppCompatImageView? = null
    private var playingTimeTextView: AppCompatTextView? = null
    private var totalVideoDurationTextView: AppCompatTextView? = null
    private var playerClickableOverlay: FrameLayout? = null
    private var progressSlider: Slider? = null
    private var errorMessageTV: AppCompatTextView? = null
    private var theoChromecast: Chromecast? = null
    private var chromeCastButton: AppCompatImageView? = null
    /**
     * Playback time in seconds. seekTo() seeds it from playerPosition and TIMEUPDATE refreshes it.
     * The play, skip-back and skip-forward buttons seek relative to it.
     */
    private var currentTimePlayed: Double = 0.0
    private var theoPlayer: Player? = null
    /**
     * Player object that already carries this fragment's listeners.
     * configureTHEOPlayerAndPlayVideo compares it by identity to avoid registering them twice.
     */
    private var listenedPlayer: Player? = null
    private var videoTitle: AppCompatTextView? = null
    /**
     * Kept in step with PLAYING and PAUSE only while AppConfig.kEnableControlsLivePlayer is on.
     * The play/pause button reads it to decide which way to toggle.
     */
    private var isVideoPlaying: Boolean = false
    /**
     * Set between AD_BEGIN and AD_END or AD_ERROR. While it is true, a tap on the overlay does not
     * open the controls.
     */
    private var isAdPlaying: Boolean = false
    private var progressSeekTask: TimerTask? = null
    private var seekTimer: Timer? = null

    private var defaultPosition: Int = 0
    val TAG = "TheoPlayerFragment"

    private var currentItem: Int = 0
    private var imageContainer: RelativeLayout? = null
    /**
     * Start position in milliseconds for the next seekTo(). It is also saved across recreation
     * together with currentItem.
     */
    private var playerPosition: Long = 0
    /**
     * True once this page is shown. The value comes from setUserVisibleHint, from the
     * liveSimLiveSubSection argument, or is forced in LiveVideoPlayActivity. It gates seekTo() in
     * onResume, ad start and the SpotX callbacks.
     */
    private var isVisibleToUser: Boolean = false
    private var videoBackground: View? = null
    private var isLocked: Boolean = false
    private var playerWindow: Int = 0
    private var shouldRestorePosition: Boolean = false
    private var isComingFromExtra: Boolean = false
    private var DEFAULT_COOKIE_MANAGER: CookieManager? = null

    private var mainHandler: Handler? = null
    private var progressContainer: RelativeLayout? = null
    private var sectionIdentifier: Int = 0
    private var adRunnable: Runnable? = null
    private lateinit var videoContainer: RelativeLayout

    private var mLocation: CastingManager.PlaybackLocation? = null
    private var castContext: CastContext? = null
    private var mCastSession: CastSession? = null
    private var mSessionManagerListener: SessionManagerListener<CastSession>? = null
    private var mCastContext: CastContext? = null
    private var castStateListener: CastStateListener? = null
    private var playRunnable: Runnable? = null
    /**
     * True until the first hidden hint arrives. That first hint therefore does not overwrite
     * AppConstants.simulatedLiveLastVideoNum.
     */
    private var isFirst: Boolean = true
    /**
     * Non-null exactly while the network callbacks and mNetworkStatusReceiver are registered. The
     * PLAY listener and stopPlayer() use it as that flag.
     */
    private var networkStatusHelper: NetworkStatusHelper? = null
    /**
     * Beacon timer. A Timer cannot be rescheduled after cancel(), so startTvodBeaconTimer builds a
     * new one each time.
     */
    private var tvodBeaconTimer: Timer? = null
    private var tvodBeaconTask: TimerTask? = null
    /**
     * Receives the local "network_switch" broadcast. It pauses playback and shows the cellular
     * warning, and the dialog's callback resumes play. A NullPointerException raised inside is
     * printed and dropped, so the broadcast is not rethrown.
     */
    private val mNetworkStatusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (intent.action == "network_switch") {
                    Log.d("NetworkStatusHelper", "network switched from wifi to cellular")
                    val pair = getCellularPlaybackWarningTitleAndMessage()
                    theoPlayer?.pause()
                    UiUtil.showPostCellularAlert(
                        activity,
                        pair.first, pair.second,
                        false
                    ) { _: DialogInterface? -> theoPlayer?.play() }
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The style is applied with force=true before inflating, so the inflated player views
        // resolve their attributes against it.
        context?.theme?.applyStyle(R.style.TheoTheme_Base, true)

        return inflater.inflate(R.layout.theo_player_live, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        theoPlayerView = view.findViewById(R.id.theoPlayerView)
        loadingSpinner = view.findViewById(R.id.loadingSpinner)
        playerControllerView = view.findViewById(R.id.player_controller_view)
        playPauseButton = view.findViewById(R.id.playPauseButton)
        skipBackwardButton = view.findViewById(R.id.skipBackwardButton)
        skipForwardButton = view.findViewById(R.id.skipForwardButton)
        playingTimeTextView = view.findViewById(R.id.playingTimeTextView)
        totalVideoDurationTextView = view.findViewById(R.id.totalVideoDurationTextView)
        playerClickableOverlay = view.findViewById(R.id.playerClickableOverlay)
        progressSlider = view.findViewById(R.id.progressSlider)
        errorMessageTV = view.findViewById(R.id.errorMessageTV)
        theoPlayer = theoPlayerView?.player
        videoTitle = view.findViewById(R.id.videoTitle)
        chromeCastButton = view.findViewById(R.id.chromeCastButton)
        skipBackwardButton?.drawable?.setTint(resources.getColor((R.color.white)))
        skipForwardButton?.drawable?.setTint(resources.getColor((R.color.white)))
        // The list is taken only when the argument is an ArrayList; otherwise menus stays null and
        // most list-driven branches are skipped.
        menus = if (arguments?.getSerializable("list") is ArrayList<*>)
            arguments?.getSerializable("list") as ArrayList<Menu>
        else null
        sectionIdentifier = if (arguments != null) requireArguments().getInt("section_identifier") else 0
        isComingFromExtra =
            if (arguments != null) requireArguments().getBoolean("isComingFromExtra") else false

        // A visible hint that arrived before the view was created is kept; otherwise the
        // liveSimLiveSubSection argument decides, with false as the default.
        isVisibleToUser = if (!isVisibleToUser) {
            arguments?.getBoolean("liveSimLiveSubSection", false) ?: false
        } else true

        if (activity is LiveVideoPlayActivity) {
            isVisibleToUser = true
        }

        mainHandler = Handler(Looper.getMainLooper())
        isFirst = true

        // On a fresh start, cta and the lock state come from the first item. After recreation,
        // restoreState brings back the saved index and position instead.
        if (savedInstanceState == null) {
            if (isVisibleToUser && menus != null && menus!!.size > 0) {
                val tempMenu = menus!![0]
                cta = if (!("live".equals(tempMenu?.type, ignoreCase = true))) {
                    AppFeedManager.getParent(tempMenu?.identifier)
                } else {
                    tempMenu
                }
                if (activity != null && activity is MainActivity) {
                    val mPurchaseHelper = (activity as MainActivity?)!!.mPurchaseHelper
                    isLocked = mPurchaseHelper != null && (mPurchaseHelper.isLocked(cta))
                }
            }
        } else {
            // This runs before spotxManager is created below, so its setCurrentItem call finds no
            // manager; the call two lines further down passes the restored index.
            restoreState(savedInstanceState)
        }

        spotxManager = SpotxManager(requireActivity(), this, menus)
        spotxManager?.setCurrentItem(currentItem)

        if (activity is MainActivity) {
            handleTabLayout(true)
        }

        videoTitle?.visibility = View.VISIBLE
        // When AppConstants.isAmazon is set, the cast button is hidden and no CastContext or
        // Chromecast handle is fetched, so the cast code further on finds nulls and does nothing.
        chromeCastButton?.visibility = if (AppConstants.isAmazon) View.GONE else View.VISIBLE
        if (!AppConstants.isAmazon) {
            theoChromecast = theoPlayerView?.cast?.chromecast
            castContext = CastContext.getSharedInstance(requireContext())
        }

        // A tap opens the controls only when they are enabled, no ad is playing and the current
        // item carries a duration.
        playerClickableOverlay?.setOnClickListener {
            if (AppConfig.kEnableControlsLivePlayer && !isAdPlaying && menus?.get(currentItem) != null && menus?.get(
                    currentItem
                )?.duration != null
            ) {
                showHidePlayerControls()
            }
        }

        // Pausing goes through the view's onPause and cancels pending hides, so the controls stay
        // up while paused. Resuming first seeks to the last known time, then plays and schedules a
        // hide.
        playPauseButton?.setOnClickListener {
            if (isVideoPlaying) {
                theoPlayerView?.onPause()
                playPauseButton?.setImageResource(R.drawable.ic_play_icon)
                playerHandler.removeCallbacksAndMessages(null)
            } else {
                theoPlayer?.setCurrentTime(currentTimePlayed)
                theoPlayer?.play()
                playPauseButton?.setImageResource(R.drawable.ic_pause_icon)
                showHidePlayerControls()
            }
        }

        // Steps back 15 seconds from the last TIMEUPDATE time; for example, 100 s becomes 85 s.
        // The spinner shows until PLAYING hides it.
        skipBackwardButton?.setOnClickListener {
            playerHandler.removeCallbacksAndMessages(null)
            loadingSpinner?.visibility = View.VISIBLE
            currentTimePlayed -= 15
            theoPlayer?.setCurrentTime(currentTimePlayed)
            theoPlayer?.play()
            showHidePlayerControls()
        }

        // Steps forward 15 seconds in the same way; for example, 100 s becomes 115 s.
        skipForwardButton?.setOnClickListener {
            playerHandler.removeCallbacksAndMessages(null)
            loadingSpinner?.visibility = View.VISIBLE
            currentTimePlayed += 15
            theoPlayer?.setCurrentTime(currentTimePlayed)
            theoPlayer?.play()
            showHidePlayerControls()
        }

        progressSlider?.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {
                // Not required for this implementation
            }

            // Acts only once the player reports a positive duration. The slider range is reset to
            // that duration and the player seeks to the released value in seconds.
            override fun onStopTrackingTouch(slider: Slider) {
                if (theoPlayer?.duration != null && (theoPlayer?.duration
                        ?: 0.0) > 0
                ) {
                    playerHandler.removeCallbacksAndMessages(null)
                    loadingSpinner?.visibility = View.VISIBLE
                    progressSlider?.value = slider.value
                    progressSlider?.valueTo = theoPlayer?.duration?.toFloat() ?: 0F
                    theoPlayer?.setCurrentTime(slider.value.toDouble())
                    theoPlayer?.play()
                }
            }
        })

        chromeCastButton?.setOnClickListener {
            if (!AppConstants.isAmazon) {
                theoChromecast?.start()
            }
        }
    }

    /**
     * Shows the controls when isShow is set, and always posts a hide 5000 ms later. Each call adds
     * one more pending hide until removeCallbacksAndMessages clears them.
     */
    private fun showHidePlayerControls(isShow: Boolean = true) {
        if (isShow) {
            playerControllerView?.visibility = View.VISIBLE
        }
        playerHandler.postDelayed({
            playerControllerView?.visibility = View.GONE
        }, 5000)
    }

    /**
     * Hides the activity's tabs in landscape while this page is visible and isHandle is true. In
     * every other case inside MainActivity it restores the top bar, toolbar and tabs.
     */
    fun handleTabLayout(isHandle: Boolean) {
        val mTabLayout: TabLayout? = activity?.findViewById(R.id.tabs)
        if (!AppUtils.isDeviceInPortraitView() && isVisibleToUser && isHandle) {
            mTabLayout?.visibility = View.GONE
        } else {
            if (activity is MainActivity) {
                (activity as MainActivity?)?.showTop()
                (activity as MainActivity?)?.expandToolbar(sectionIdentifier)
                mTabLayout?.visibility = View.VISIBLE
            }
        }
    }

    fun isFragmentVisible(): Boolean = isVisibleToUser

    /**
     * State is written only for a non-empty list. restorePosition is stored as true together with
     * the index, window and millisecond position.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (!menus.isNullOrEmpty()) {
            outState.putInt("currentItem", currentItem)
            outState.putBoolean("restorePosition", true)
            outState.putInt("playerWindow", playerWindow)
            outState.putLong("playerPosition", playerPosition)
        }
    }

    /**
     * Also copies the restored index into defaultPosition.
     */
    private fun restoreState(bundle: Bundle) {
        currentItem = bundle.getInt("currentItem")
        defaultPosition = currentItem
        spotxManager?.setCurrentItem(currentItem)
        shouldRestorePosition = bundle.getBoolean("restorePosition")
        playerWindow = bundle.getInt("playerWindow")
        playerPosition = bundle.getLong("playerPosition")
    }

    /**
     * Only acts while this page is visible. Landscape collapses the toolbar, hides the top bar,
     * goes full screen and gives the player zero margins. Portrait restores the bars and sets a
     * bottom margin of one action-bar height.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (isVisibleToUser) {
            val mTabLayout: TabLayout? = activity?.findViewById(R.id.tabs)
            if (!AppUtils.isDeviceInPortraitView()) {
                if (activity is MainActivity) {
                    (activity as MainActivity?)?.collapseToolBar()
                    (activity as MainActivity?)?.hideTop(sectionIdentifier)
                }
                AppUtils.makeFullScreenActivity(requireActivity())
                if (isVisibleToUser) {
                    mTabLayout?.visibility = View.GONE
                }
                val layoutParams: FrameLayout.LayoutParams =
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                layoutParams.setMargins(0, 0, 0, 0)
                theoPlayerView?.layoutParams = layoutParams
            } else {
                if (activity is MainActivity) {
                    (activity as MainActivity?)?.showTop()
                    (activity as MainActivity?)?.expandToolbar(sectionIdentifier)
                    mTabLayout?.visibility = View.VISIBLE
                }
                AppUtils.showStatusBar(requireActivity())
                val layoutParams: FrameLayout.LayoutParams =
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // Falls back to 0 when the theme does not resolve the attribute. For example, a
                // 56dp value at density 3.0 gives 168 px.
                var actionBarHeight = 0
                val tv = TypedValue()
                if (activity?.theme != null && activity?.theme?.resolveAttribute(
                        R.attr.actionBarSize,
                        tv,
                        true
                    ) == true
                ) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
                }

                if (requireActivity() is MainActivity) {
                    // The margin is applied only inside MainActivity; any other activity keeps
                    // zero margins.
                    layoutParams.setMargins(0, 0, 0, actionBarHeight)
                }
                theoPlayerView?.layoutParams = layoutParams
            }
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun onResume() {
        // Locks the activity to sensor landscape when shouldShowPlayerInLandscape() asks for it;
        // onPause undoes this.
        if (shouldShowPlayerInLandscape()) {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        // The spinner stays up until the PLAYING or ERROR listener hides it.
        loadingSpinner?.visibility = View.VISIBLE
        if (!AppUtils.isDeviceInPortraitView()) {
            if (activity is MainActivity) {
                (activity as MainActivity?)?.hideTop(sectionIdentifier)
                (activity as MainActivity?)?.collapseToolBar()
            }
        }

        if (!AppUtils.isDeviceInPortraitView()) {
            val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            layoutParams.setMargins(0, 0, 0, 0)
        } else {
            val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            var actionBarHeight = 0
            val tv: TypedValue = TypedValue()
            if (!AppUtils.isEmpty(activity) && requireActivity().theme?.resolveAttribute(
                    android.R.attr.actionBarSize,
                    tv,
                    true
                ) == true
            ) {
                actionBarHeight =
                    TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
            }

            if (requireActivity() is MainActivity) {
                layoutParams.setMargins(0, 0, 0, actionBarHeight)
            }
        }

        if (activity != null && activity is MainActivity) {
            (activity as MainActivity?)?.handleBackButton(sectionIdentifier, menus)
        }

        // Everything below needs a non-empty list. Here "live" and "svideo" first items act as
        // their own cta, and other types use their parent.
        if (!menus.isNullOrEmpty()) {
            if (activity is MainActivity) {
                (activity as MainActivity?)?.hideBanner(sectionIdentifier)
            }
            val tempMenu = menus!![0]
            cta = if ("live".equals(tempMenu?.type, ignoreCase = true) || "svideo".equals(tempMenu?.type, ignoreCase = true)) {
                tempMenu
            } else {
                AppFeedManager.getParent(tempMenu?.identifier)
            }
            if (activity is MainActivity) (activity as MainActivity?)?.handleCta(
                cta,
                sectionIdentifier,
                false,
                false
            )

            // Without MainActivity or its purchase helper, the content counts as unlocked.
            val mPurchaseHelper =
                if (activity is MainActivity) (activity as MainActivity?)?.mPurchaseHelper else null
            isLocked =
                if (activity is MainActivity && mPurchaseHelper != null) mPurchaseHelper.isLocked(
                    cta
                ) else false

            // The locked counter appears only when no metering exists and the content is locked.
            if (!MeteringManager.isMeteringExist() && activity is MainActivity && isLocked) {
                (activity as MainActivity?)?.showCounterForLiveFeed(cta, sectionIdentifier, tempMenu)
            }

            if (!AppUtils.isEmpty(cta) && activity is MainActivity && (activity as MainActivity?) != null) {
                (activity as MainActivity?)!!.setTitle(cta?.title, sectionIdentifier)
            }
            // With metering, the locked background appears only for a locked item of type "fake"
            // (exact case), "live" or "vid" (any case).
            if (MeteringManager.isMeteringExist()) {
                val firstMenuType = menus?.get(currentItem)?.type

                if ("fake" == firstMenuType || "live".equals(firstMenuType, ignoreCase = true) || "vid".equals(
                        firstMenuType,
                        ignoreCase = true
                    )
                ) {
                    if (isLocked) {
                        imageContainer?.visibility = View.GONE
                        videoBackground?.visibility = View.VISIBLE
                    } else {
                        videoBackground?.visibility = View.GONE
                    }
                } else {
                    videoBackground?.visibility = View.GONE
                }
            } else {
                // Without metering, the locked background also needs the feed unlock timer to read
                // "Expired" or "Locked"; any other value leaves the video visible.
                if (!AppUtils.isEmpty(cta)) {
                    val feedTimer = PersistentManager.getFeedUnLockedTime(cta?.identifier)
                    if (isLocked && (feedTimer.equals("Expired", ignoreCase = true) || feedTimer.equals("Locked", ignoreCase = true))
                    ) {
                        imageContainer?.visibility = View.GONE
                        videoBackground?.visibility = View.VISIBLE
                    } else {
                        videoBackground?.visibility = View.GONE
                    }
                } else {
                    videoBackground?.visibility = View.GONE
                }
            }
            if (isVisibleToUser) {
                if (cta != null) GoogleAnalyaticHandler.screenNameLogEvent(cta, isLocked)
                val param = if (isLocked) "Time In Feed (Locked)" else "Time In Feed (Unlocked)"
                // Keeps the index in range if the list shrank. For example, index 4 with three
                // items becomes 0.
                if (currentItem >= menus!!.size)
                    currentItem = 0
                GoogleAnalyaticHandler.loggedTimeInFeedEventForContentAsSection(
                    menus?.get(currentItem), param, cta, menus?.get(currentItem)?.catalog
                )
                // Non-live lists resume where the user stopped. A spot of 125.5 s becomes
                // playerPosition 125500 ms. A percentage of 1.0 or more means the item was watched
                // through, so playback restarts at 0. Live lists keep their current
                // playerPosition.
                if (!menus?.get(0)?.type.equals("live", ignoreCase = true)) {
                    val liveMenu = if (menus?.get(0)?.type.equals(
                            "svideo",
                            ignoreCase = true
                        )
                    ) menus?.get(0)!!
                    else
                        AppFeedManager.getParent(menus?.get(0)?.identifier).also {
                            // For parent-based lists, the parent's isShowVideoAd flag decides
                            // whether ads may show.
                            if (!AppUtils.isEmpty(it)) AppConstants.showAd = it.isShowVideoAd
                        }
                    val rememberSpot = RememberSpot.getInstance(activity)
                    currentItem = rememberSpot.getCurrentItemPosition(menus, liveMenu)
                    spotxManager?.setCurrentItem(currentItem)
                    defaultPosition = currentItem
                    var totalTimeSeconds = rememberSpot.getCurrentTimeInSeconds(liveMenu)

                    if (rememberSpot.getPercentage(liveMenu) >= 1.0) totalTimeSeconds = 0.0f
                    playerPosition = if (totalTimeSeconds > 0) (totalTimeSeconds * 1000).toInt().toLong() else 0
                }
                if (isVisibleToUser) {
                    // seekTo() starts the beacon whose first successful response loads and plays
                    // the chosen item.
                    seekTo()
                }

                if (context != null && activity is MainActivity) {
                    (context as MainActivity?)!!.mPurchaseHelper.isLocked(cta)
                }
                "svideo".equals(menus?.get(0)?.type, ignoreCase = true)
            }
        }
        super.onResume()
    }

    /**
     * The same exit event and beacon cancel run again in onDestroy. Playback itself is stopped
     * earlier, in onPause.
     */
    override fun onStop() {
        PersistentManager.setEventAction("video_exited")
        AppLifecycleObserver.cancelVideoStreamingBeacon()
        super.onStop()
    }

    override fun onDestroy() {
        PersistentManager.setEventAction("video_exited")
        AppLifecycleObserver.cancelVideoStreamingBeacon()
        // Removes the cast listener that configureTHEOPlayerAndPlayVideo added to the shared
        // CastContext, then lets the view release the player.
        castStateListener?.let { castContext?.removeCastStateListener(it) }
        theoPlayerView?.onDestroy()
        super.onDestroy()
    }

    private fun seekTo() {
        // Clearing the flag lets the next successful beacon response load the item again. The
        // player is re-read from the view.
        isTheoPlayerConfigure = false
        theoPlayer = theoPlayerView?.player
        loadingSpinner?.visibility = View.VISIBLE
        // playerPosition (ms) is where the callers start the item: the spot remembered for the
        // list (0 once watched to the end), or 0 for a next or new item.
        val currentTimeSeconds = playerPosition / 1000f
        // For example, playerPosition 125500 gives 125.5 s here. The beacon receives the whole
        // seconds, 125, and later passes them to the player as its start time.
        currentTimePlayed = currentTimeSeconds.toDouble()
        Log.d("SavedRememberSpot:- ", currentTimePlayed.toString())
        startTvodBeaconTimer(currentTimeSeconds.toInt())
    }

    /**
     * The order matters. Time is persisted and the spot saved while the player still has its
     * duration, and only then does stopPlayer() stop it and cancel the beacon and network
     * receiver.
     */
    override fun onPause() {
        if (isVisibleToUser && activity != null && activity is MainActivity) (activity as MainActivity?)?.persistTimeOnSharedPreference()
        if (spotxManager != null && spotxManager!!.spotxInstance != null) {
            spotxManager?.spotxInstance?.stop()
        }
        theoPlayerView?.onPause()
        setRememberSpot()
        stopPlayer()
        if (AppUtils.isDeviceInPortraitView()) {
            if (activity is MainActivity) {
                (activity as MainActivity?)?.showTop()
            }
        }
        // Undoes the landscape lock from onResume: full sensor rotation when the device allows
        // auto-rotate, otherwise portrait.
        if (Utils.isAutoRotateEnable(requireActivity())) requireActivity().requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR else
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onPause()
    }

    /**
     * Ads default to allowed on every hint. On a visible hint the branches below pick the item,
     * start position and ad flag by the first item's type. On a hidden hint the player is stopped
     * and its spot saved.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        AppConstants.showAd = true
        if (isVisibleToUser) {
            if (!menus.isNullOrEmpty()) {
                if (!"live".equals(
                        menus!![0]?.type,
                        ignoreCase = true
                    ) && !"svideo".equals(menus!![0]?.type, ignoreCase = true)
                ) {
                    // Parent-based lists resume through RememberSpot under the parent, and take
                    // the ad flag from it. If no parent is found, index and position stay
                    // unchanged.
                    val parent = AppFeedManager.getParent(menus!![0]?.identifier)
                    if (parent != null) {
                        AppConstants.showAd = parent.isShowVideoAd
                        val rememberSpot = RememberSpot.getInstance(activity)
                        currentItem = rememberSpot.getCurrentItemPosition(menus, parent)
                        spotxManager?.setCurrentItem(currentItem)
                        defaultPosition = currentItem
                        var totalTimeSeconds = rememberSpot.getCurrentTimeInSeconds(parent)
                        if (rememberSpot.getPercentage(parent) >= 1.0) totalTimeSeconds = 0.0f
                        playerPosition = if (totalTimeSeconds > 0) (totalTimeSeconds * 1000).toInt().toLong() else 0
                    }
                } else if ("svideo".equals(menus!![0]?.type, ignoreCase = true)) {
                    // "svideo" lists keep their remembered spot under the first item itself and
                    // leave the ad flag at true.
                    val rememberSpot = RememberSpot.getInstance(activity)
                    currentItem = rememberSpot.getCurrentItemPosition(menus, menus!![0])
                    defaultPosition = currentItem
                    spotxManager?.setCurrentItem(currentItem)
                    var totalTimeSeconds = rememberSpot.getCurrentTimeInSeconds(menus!![0])
                    if (rememberSpot.getPercentage(menus?.get(0)!!) >= 1.0) totalTimeSeconds =
                        0.0f
                    playerPosition = if (totalTimeSeconds > 0) (totalTimeSeconds * 1000).toInt().toLong() else 0
                } else {
                    // Live items keep their index. Their ad flag follows the item only when it is
                    // unlocked, where a metering check or the feed unlock timer decides; a locked
                    // item leaves ads allowed.
                    val tempMenu = menus!![currentItem]
                    val mPurchaseHelper =
                        if (activity is MainActivity) (activity as MainActivity?)?.mPurchaseHelper else null
                    val isLocked =
                        if (activity is MainActivity && mPurchaseHelper != null) mPurchaseHelper.isLocked(tempMenu) else false
                    val isUnLocked: Boolean
                    if (MeteringManager.isMeteringExist()) {
                        isUnLocked = !isLocked
                    } else {
                        if (AppUtils.isEmpty(tempMenu)) {
                            isUnLocked = true
                        } else {
                            val feedTimer = PersistentManager.getFeedUnLockedTime(tempMenu?.identifier)
                            isUnLocked = !(isLocked && (feedTimer.equals(
                                "Expired",
                                ignoreCase = true
                            ) || feedTimer.equals("Locked", ignoreCase = true)))
                        }
                    }
                    if (isUnLocked) {
                        AppConstants.showAd = tempMenu != null && tempMenu.isShowVideoAd
                    }
                }

                if (!menus.isNullOrEmpty() && menus!!.size > 0) {
                    if (menus!![0] != null && !AppUtils.isEmpty(menus!![0])) {
                        // Start-time analytics are sent only for "fake" lists, judged by the first
                        // item's type or its parent's type. The isLocked passed here is the field,
                        // not the local value from the live branch.
                        if ("fake".equals(
                                menus!![0]?.type,
                                ignoreCase = true
                            ) || (
                                    !AppUtils.isEmpty(
                                        AppFeedManager.getParent(
                                            menus!![0]?.identifier
                                        )
                                    ) && "fake".equals(
                                        AppFeedManager.getParent(
                                            menus!![0]?.identifier
                                        )!!.type, ignoreCase = true
                                    )
                                    )
                        ) {
                            GoogleAnalyaticHandler.setVideoStartTimeEvent(
                                isLocked,
                                menus?.get(currentItem),
                                currentItem,
                                isComeFromSaved,
                                false,
                                isComeFromSearch,
                                menus?.get(currentItem)?.catalog
                            )
                        }
                    }
                }

                if (handler1 == null) handler1 = Handler(Looper.getMainLooper())
            }
        } else {
            // When the page is hidden with a player present, the SpotX ad is stopped, time is
            // persisted, the spot is saved and the player is stopped.
            if (theoPlayer != null) {
                if (spotxManager?.spotxInstance != null) {
                    spotxManager?.spotxInstance?.stop()
                }
                if (activity != null) {
                    if (activity is MainActivity)
                        (activity as MainActivity?)?.persistTimeOnSharedPreference()
                    setRememberSpot()
                    stopPlayer()
                }
                AppConstants.isPauseFromAd = false
            }
            // Records the index as the last simulated-live item, except on the very first hint and
            // after an ad pause. An ad pause is cleared above whenever a player exists.
            if (!AppConstants.isPauseFromAd && !isFirst) AppConstants.simulatedLiveLastVideoNum = currentItem
            if (isFirst) isFirst = false
        }
    }

    /**
     * Callable from outside. For a parent-based list, it reloads the items and, if the first item
     * changed, restarts from index 0 at position 0 and calls seekTo(). It returns early when the
     * fragment is not attached.
     */
    fun checkNewSimLiveItem() {
        if (!this.isAdded) return
        if (!menus.isNullOrEmpty()) {
            if (!"live".equals(
                    menus!![0]?.type,
                    ignoreCase = true
                ) && !"svideo".equals(menus!![0]?.type, ignoreCase = true)
            ) {
                if (cta == null) cta =
                    AppFeedManager.getParent(menus?.get(currentItem)?.identifier)
                if (!AppUtils.isEmpty(cta)) {
                    menus = AppFeedManager.getMenus(cta?.identifier)
                    if (isNewItemAdded()) {
                        stopPlayer()
                        currentItem = 0
                        playerPosition = currentItem.toLong()
                        spotxManager?.setCurrentItem(currentItem)
                        AppConstants.simulatedLiveVideoNum = currentItem
                        AppConstants.simulatedLiveLastVideoNum = -1
                        seekTo()
                    }
                }
            }
        }
    }

    /**
     * On the first call for a cta, it stores the first item's identifier and returns false. Later
     * it returns true only when that identifier changed; it then stores the new one and clears the
     * cta's remembered spot. For example, stored A and new first item B gives true and stores B.
     */
    private fun isNewItemAdded(): Boolean {
        if (cta == null) cta =
            AppFeedManager.getParent(menus?.get(currentItem)?.identifier)
        if (AppUtils.isEmpty(cta)) return false
        menus = AppFeedManager.getMenus(cta?.identifier)
        val preferences = requireActivity().getSharedPreferences("fakeLive", Context.MODE_PRIVATE)
        val lastItemIdentifier = preferences.getString(FIRST_ITEM + cta?.identifier, null)
        if (lastItemIdentifier == null) {
            val editor = preferences.edit()
            editor.putString(FIRST_ITEM + cta?.identifier, menus?.get(0)?.identifier)
            editor.apply()
            return false
        }
        if (!AppUtils.isEmpty(menus?.get(0))) {
            if (menus?.get(0)?.identifier != lastItemIdentifier) {
                val editor = preferences.edit()
                editor.putString(FIRST_ITEM + cta?.identifier, menus?.get(0)?.identifier)
                editor.apply()
                RememberSpot.getInstance(activity).clearRememeberedData(cta)
                return true
            }
        }
        return false
    }

    /**
     * Not used for "live" lists. The current time arrives asynchronously, and the spot is saved
     * only when it is 0 or more and the duration, read before the request, is above 0. "svideo"
     * stores under the first item, and other types under cta, both with the current item's
     * identifier.
     */
    private fun setRememberSpot() {
        if (!menus.isNullOrEmpty() && !"live".equals(
                menus!![0]?.type,
                ignoreCase = true
            )
        ) {
            if (theoPlayer != null) {
                val totalDuration = theoPlayer?.duration
                theoPlayer?.requestCurrentTime { playerTime ->
                    if (playerTime != null && totalDuration != null) {
                        if (playerTime >= 0 && totalDuration > 0) {
                            if ("svideo".equals(menus?.get(0)?.type, ignoreCase = true)) {
                                RememberSpot.getInstance(activity).setRememberSpotForItem(
                                    menus?.get(0),
                                    playerTime.toFloat(),
                                    totalDuration.toFloat(),
                                    menus?.get(currentItem)?.identifier
                                )
                            } else {
                                if (cta == null) cta =
                                    AppFeedManager.getParent(menus?.get(currentItem)?.identifier)
                                RememberSpot.getInstance(activity).setRememberSpotForItem(
                                    cta,
                                    playerTime.toFloat(),
                                    totalDuration.toFloat(),
                                    menus?.get(currentItem)?.identifier
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both flags read the fragment arguments and are false when no arguments exist.
     */
    private val isComeFromSearch: Boolean
        get() = arguments != null && requireArguments().getBoolean("isSearch", false)

    private val isComeFromSaved: Boolean
        get() = arguments != null && requireArguments().getBoolean("isSave", false)

    /**
     * The caller has already advanced currentItem. For example, with three items, finishing index
     * 2 gives 3, so everything resets to 0 without playing. Index 1 gives a fresh start of item 1
     * at 0 ms.
     */
    private fun nextVideo() {
        if (currentItem >= (menus?.size ?: 0)) {
            releaseAllPlayerResources()
        } else {
            stopPlayer()
            playerPosition = 0
            AppConstants.simulatedLiveVideoNum = currentItem
            seekTo()
        }
    }

    /**
     * Resets to the first item without starting playback, and marks the last simulated-live index
     * as -1.
     */
    private fun releaseAllPlayerResources() {
        stopPlayer()
        currentItem = 0
        spotxManager?.setCurrentItem(currentItem)
        AppConstants.simulatedLiveVideoNum = currentItem
        AppConstants.simulatedLiveLastVideoNum = -1
    }

    /**
     * Stops playback and cancels the beacon. It unregisters the network receiver under the same
     * conditions the PLAY listener used to register it, then nulls the helper so PLAY can register
     * again.
     */
    private fun stopPlayer() {
        theoPlayer?.stop()
        cancelTvodBeaconTimer()
        if (CachingManager.getAppFeed().extras != null && CachingManager.getAppFeed().extras.cellularPlaybackWarning != null) {
            if (arguments?.getBoolean("liveSimLiveSubSection", false) == true) {
                if (networkStatusHelper != null && activity != null) {
                    networkStatusHelper?.unregisterCallbacks()
                    networkStatusHelper = null
                    LocalBroadcastManager.getInstance(requireActivity())
                        .unregisterReceiver(mNetworkStatusReceiver)
                }
            }
        }
    }

    /**
     * The content view is paused whether or not the ad starts. The SpotX ad starts only for a
     * visible, resumed fragment, and the error argument is not read.
     */
    override fun onLoadedAds(spotXAdPlayer: SpotXAdPlayer?, error: Exception?) {
        theoPlayerView?.onPause()
        if (isVisibleToUser && isResumed && spotXAdPlayer != null)
            spotXAdPlayer.start()
    }

    /**
     * A completed, skipped or failed SpotX ad resumes content only while the page is visible.
     */
    override fun onComplete() {
        if (isVisibleToUser) {
            playInitPlayer()
        }
    }

    override fun onSkip() {
        if (isVisibleToUser) {
            playInitPlayer()
        }
    }

    override fun onError(exception: Exception) {
        onComplete()
    }

    /**
     * Runs on the main looper. An existing player resumes and restarts video beaconing; without
     * one, seekTo() goes back through the stream beacon to load a source.
     */
    private fun playInitPlayer() {
        Handler(Looper.getMainLooper()).post {
            if (theoPlayer != null) {
                AppLifecycleObserver.startVideoBeaconing()
                theoPlayer?.play()
            } else {
                seekTo()
            }
        }
    }

    override fun onGroupComplete() {}

    /**
     * Builds the source for currentItem from the stream response and starts it at progress seconds
     * with autoplay. An empty license URL means no DRM. The listener block below runs once per
     * player object.
     */
    private fun configureTHEOPlayerAndPlayVideo(progress: Int = 0, kSLicenseUrl: String, url: String, customData: String) {
        val playerAdUrl = getPlayerAdUrl(menus?.get(currentItem))
        // Only the first closed-caption entry of the item is used, none for an empty list.
        val closedCaption = menus?.get(currentItem)?.closedCaptions?.firstOrNull()
        // A non-empty url from the stream response replaces the item's own contentUrl.
        var contentUrl: String = menus?.get(currentItem)?.contentUrl ?: ""
        if (!TextUtils.isEmpty(url)) {
            contentUrl = url
        }
        Log.e("VideoURL:- ", contentUrl)
        val videoUrlWithPlayBackMacro = getPlaybackMacroUrl(menus?.get(currentItem), contentUrl, false)
        println("UrlWithPlayBackMacro:- $videoUrlWithPlayBackMacro")
        val videoTitle = menus?.get(currentItem)?.title ?: ""
        if (!TextUtils.isEmpty(videoTitle)) {
            this.videoTitle?.text = videoTitle
        }

        // The type follows the URL's extension once the query is removed. For example, a path
        // ending in video.mpd?token=1 gives DASH, .mp4 gives MP4, and anything else is treated as
        // HLS.
        val typedSource = TypedSource.Builder().apply {
            if (getQueryRemovedURL(videoUrlWithPlayBackMacro)
                    ?.endsWith(".mp4", true) == true
            ) {
                src(videoUrlWithPlayBackMacro)
                type(SourceType.MP4)
            } else if (getQueryRemovedURL(videoUrlWithPlayBackMacro)
                    ?.endsWith(".mpd", true) == true
            ) {
                src(videoUrlWithPlayBackMacro)
                type(SourceType.DASH)
            } else {
                src(videoUrlWithPlayBackMacro)
                type(SourceType.HLS)
            }

            // With a license URL, a KeyOS configuration sends the custom data and uses that URL
            // for Widevine.
            if (kSLicenseUrl.isNotEmpty()) {
                val kSConfig = KeyOSDRMConfiguration.Builder.keyOsDrm()
                kSConfig.customdata(customData)
                kSConfig.widevine(kSLicenseUrl)

                drm(kSConfig.build())
            }
        }.build()

        val googleIMAAdDescription = GoogleImaAdDescription.Builder()
            .source(playerAdUrl)
            .build()
        val metadataDescription =
            ChromecastMetadataDescription.Builder.chromecastMetadata().title("Cast Video").build()

        val sourceDescription = SourceDescription.Builder().apply {
            sources(typedSource)
            // The subtitle track is added only when captions are enabled and the item has a
            // caption URL. Its language falls back to "en" when empty.
            if (Utils.isCaptionEnabled(requireContext()) && !AppUtils.isEmpty(closedCaption) && !AppUtils.isEmpty(
                    closedCaption?.url
                )
            ) {
                val subTitleUrl = closedCaption?.url ?: ""
                val subTitleLang = if (closedCaption?.lang.isNullOrEmpty()) "en" else closedCaption?.lang ?: ""
                textTracks(
                    TextTrackDescription(
                        subTitleUrl,
                        true,
                        TextTrackKind.SUBTITLES,
                        subTitleLang,
                        "en"
                    )
                )
            }
            // Ad cue points come from setCuePoints only when the frequency check passes and the
            // item was not opened from saved content.
            if (checkTheoAdPlayFrequencyLive(menus?.get(currentItem)) && !isComeFromSaved) {
                ads(
                    *setCuePoints(
                        playerAdUrl,
                        false,
                        null,
                        menus?.get(currentItem)
                    ).toTypedArray()
                )
            }
            metadata(metadataDescription)
        }.build()

        theoPlayer?.source = sourceDescription

        /* Setting start time for player */
        theoPlayer?.setCurrentTime(progress.toDouble())
        theoPlayer?.autoplay = true

        // The listeners are added once per player; added again for each item, they would run
        // several times per event and ENDED would skip items.
        if (listenedPlayer === theoPlayer) return
        listenedPlayer = theoPlayer

        if (!AppConstants.isAmazon) {
            // If casting drops while THEO's Chromecast still reports connected, this stops the
            // cast and resumes local play. The button icon follows the connection. It is
            // registered on the shared CastContext and removed in onDestroy.
            castStateListener = CastStateListener { state ->
                when (state) {
                    CastState.NO_DEVICES_AVAILABLE, CastState.NOT_CONNECTED -> if (theoChromecast?.state == PlayerCastState.CONNECTED) {
                        Log.d("TheoChromeCast:- ", "Error")
                        chromeCastButton?.setImageResource(R.drawable.ic_cast_not_connected)
                        theoChromecast?.stop()
                        theoPlayer?.play()
                    }

                    CastState.CONNECTING -> if (theoPlayer?.isPaused == false) {
                        Log.d("TheoChromeCast:- ", "Connecting")
                    }

                    CastState.CONNECTED -> if (theoPlayer?.isPaused == false) {
                        Log.d("TheoChromeCast:- ", "Connected")
                        chromeCastButton?.setImageResource(R.drawable.ic_cast_connected)
                    }
                }
            }
            castContext?.addCastStateListener(castStateListener)
        }

        //Add event listener for play event
        theoPlayer?.addEventListener(PlayerEventTypes.PLAY) { event: PlayEvent ->
            AppLifecycleObserver.startVideoBeaconing()
            // Registration happens on a PLAY event while a cellular warning is configured for a
            // simulated-live sub-section and none is registered. stopPlayer() undoes it.
            if (CachingManager.getAppFeed().extras != null && CachingManager.getAppFeed().extras.cellularPlaybackWarning != null) {
                if (arguments?.getBoolean("liveSimLiveSubSection", false) == true) {
                    if (networkStatusHelper == null) {
                        networkStatusHelper = NetworkStatusHelper(requireActivity())
                        LocalBroadcastManager.getInstance(requireActivity())
                            .registerReceiver(mNetworkStatusReceiver, IntentFilter("network_switch"))
                        networkStatusHelper?.registerCallbacks()
                    }
                }
            }

            Log.i(TAG, "Event: PLAY")
        }

        //Add event listener for playing event
        theoPlayer?.addEventListener(PlayerEventTypes.PLAYING) { event: PlayingEvent ->
            loadingSpinner?.visibility = View.GONE
            // With the controls enabled, this marks playback as running and shows the duration.
            // For example, 3725 s is formatted as 1:02:05.
            if (AppConfig.kEnableControlsLivePlayer) {
                isVideoPlaying = true
                totalVideoDurationTextView?.text = DateUtils.formatElapsedTime((theoPlayer?.duration?.toLong() ?: 0))
                playPauseButton?.setImageResource(R.drawable.ic_pause_icon)
            }
            Log.d(TAG, "Event: PLAYING")
        }

        //Add event listener for pause event
        theoPlayer?.addEventListener(PlayerEventTypes.PAUSE) { event: PauseEvent ->
            if (AppConfig.kEnableControlsLivePlayer) {
                // Keeps the play/pause toggle and its icon in step with pauses that the user did
                // not start.
                isVideoPlaying = false
                playPauseButton?.setImageResource(R.drawable.ic_play_icon)
            }
            Log.i(TAG, "Event: PAUSE")
        }

        //Add event listener for ended event
        theoPlayer?.addEventListener(PlayerEventTypes.ENDED) { event: EndedEvent ->
            PersistentManager.setEventAction("video_ended")
            AppLifecycleObserver.cancelVideoStreamingBeacon()
            playerControllerView?.visibility = View.GONE
            // With device autoplay on, and unless the fragment was opened from an extra, the next
            // item plays through nextVideo(). Otherwise the list resets to its first item.
            if (PersistentManager.getIsAutoPlayEnabledForDevice() && !this.isComingFromExtra) {
                currentItem++
                nextVideo()
            } else {
                releaseAllPlayerResources()
            }
            Log.i(TAG, "Event: ENDED")
        }

        //Add event listener for error event
        theoPlayer?.addEventListener(PlayerEventTypes.ERROR) { event: ErrorEvent ->
            Log.d(TAG, "Event: ERROR, error=" + event.errorObject.message)
            // Shows the player's error text and removes the tap overlay so the controls cannot
            // open over it.
            loadingSpinner?.visibility = View.GONE
            playerClickableOverlay?.visibility = View.GONE
            errorMessageTV?.text = event.errorObject.message
            errorMessageTV?.visibility = View.VISIBLE
        }

        // Only times above 0 count, and only while the controls are enabled. The slider moves when
        // the time differs from the player's duration and stays below the item's duration
        // metadata. For example, 75.4 s shows as 01:15.
        theoPlayer?.addEventListener(PlayerEventTypes.TIMEUPDATE) { event: TimeUpdateEvent ->
            if (event.currentTime > 0 && AppConfig.kEnableControlsLivePlayer) {
                currentTimePlayed = event.currentTime
                if ((theoPlayer?.duration ?: 0.0) > 0.0) {
                    if (theoPlayer?.duration != currentTimePlayed) {
                        val totalVideoDuration = menus?.get(currentItem)?.duration?.toFloat()
                        Log.d("TotalVidDuration:- ", totalVideoDuration.toString())
                        if (totalVideoDuration != null && currentTimePlayed < totalVideoDuration) {
                            progressSlider?.valueTo = theoPlayer?.duration?.toFloat() ?: 0F
                            progressSlider?.value = currentTimePlayed.toFloat()
                        }
                    }
                    playingTimeTextView?.text = DateUtils.formatElapsedTime(currentTimePlayed.toLong())
                }
            }
        }

        // The overlay is hidden during an ad and shown again at AD_END. AD_ERROR only clears the
        // flag.
        theoPlayer?.ads?.addEventListener(AdsEventTypes.AD_BEGIN) { event: AdBeginEvent ->
            isAdPlaying = true
            playerClickableOverlay?.visibility = View.GONE
            Log.i(TAG, "Event: AD_BEGIN, ad=" + event.ad)
        }

        theoPlayer?.ads?.addEventListener(AdsEventTypes.AD_END) { event: AdEndEvent ->
            isAdPlaying = false
            playerClickableOverlay?.visibility = View.VISIBLE
            Log.i(TAG, "Event: AD_END, ad=" + event.ad)
        }

        theoPlayer?.ads?.addEventListener(AdsEventTypes.AD_ERROR) { event: AdErrorEvent ->
            isAdPlaying = false
            Log.i(TAG, "Event: AD_ERROR, error=" + event.error)
        }

        if (!AppConstants.isAmazon) {
            // Cast state changes and errors are only logged; the CastStateListener above handles
            // the reaction.
            theoChromecast?.addEventListener(ChromecastEventTypes.STATECHANGE) { event: CastStateChangeEvent ->
                Log.i(TAG, "Event: CAST_STATECHANGE, state=" + event.state)
            }

            theoChromecast?.addEventListener(ChromecastEventTypes.ERROR) { event: CastErrorEvent ->
                Log.i(TAG, "Event: CAST_ERROR, error=" + event.error)
            }

            theoChromecast?.addEventListener(ChromecastEventTypes.STATECHANGE) { event: CastStateChangeEvent ->
                Log.i(TAG, "Event: CAST_STATECHANGE, state=" + event.state)
            }

            theoChromecast?.addEventListener(ChromecastEventTypes.ERROR) { event: CastErrorEvent ->
                Log.i(TAG, "Event: CAST_ERROR, error=" + event.error)
            }
        }

        // A newly added track is shown when captions are enabled and the track has both a language
        // and a label.
        theoPlayer?.textTracks?.addEventListener(TextTrackListEventTypes.ADDTRACK) { event: AddTrackEvent ->
            val addedTrack = event.track
            if (Utils.isCaptionEnabled(requireContext()) && !AppUtils.isEmpty(addedTrack.language) && !AppUtils.isEmpty(
                    addedTrack.label
                )
            ) {
                addedTrack.setMode(TextTrackMode.SHOWING)
            }
        }
    }

    /**
     * Any earlier timer is cancelled first. The first tick comes after 1 s and then every 10 s,
     * and each tick hops to the UI thread. Every tick carries the same progress value captured at
     * start.
     */
    private fun startTvodBeaconTimer(progress: Int = 0) {
        cancelTvodBeaconTimer()
        tvodBeaconTimer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                if (activity != null) {
                    requireActivity().runOnUiThread {
                        postStreamProgress(progress)
                    }
                }
            }
        }
        tvodBeaconTask = task
        tvodBeaconTimer?.schedule(task, 1000, 10000)
    }

    /**
     * Cancels the pending task and the timer, then purges it. A later start builds a new Timer.
     */
    private fun cancelTvodBeaconTimer() {
        tvodBeaconTask?.cancel()
        tvodBeaconTimer?.apply {
            cancel()
            purge()
        }
    }

    /**
     * Does nothing without a player. The request carries the current item's cid, the value 100,
     * locale, language, platform and the not-yet-configured flag. An anonymous request is added
     * only when no TVOD user is logged in.
     */
    private fun postStreamProgress(progress: Int = 0) {
        if (theoPlayer != null) {
            val signatureInfo = PersistentManager.getSignatureInfo()
            val request = SaveStreamRequestModel(
                menus?.get(currentItem)?.cid ?: "",
                100,
                signatureInfo.locale_id,
                getAppLanguage(signatureInfo) ?: "",
                if (AppConstants.isAmazon) "amazon" else "android",
                !isTheoPlayerConfigure
            )
            var anonymousRequest: SaveAnonymousStreamRequestModel? = null
            if (!AppUtils.isTvodUserLoggedIn()) {
                anonymousRequest = SaveAnonymousStreamRequestModel(
                    AppConfig.AppId.toInt(),
                    menus?.get(currentItem)?.cid ?: "",
                    100,
                    signatureInfo.locale_id,
                    getAppLanguage(signatureInfo) ?: "",
                    if (AppConstants.isAmazon) "amazon" else "android",
                    AppConfig.TVOD_API_KEY
                )
            }
            TvodApiManager.saveStreamList(
                request,
                anonymousRequest,
                object : OnTvodApiSuccessListener {
                    override fun onSuccess(kSLicenseUrl: String, contentUrl: String, customData: String) {
                        // Only the first successful stream response configures and loads the
                        // player. Later beacon ticks still report progress but leave the running
                        // source alone until seekTo() clears the flag. One that arrives after the
                        // fragment left its activity is dropped.
                        if (!isTheoPlayerConfigure && activity != null) {
                            Log.d("TheoStream:- ", "Called Success")
                            isTheoPlayerConfigure = true
                            configureTHEOPlayerAndPlayVideo(progress, kSLicenseUrl, contentUrl, customData)
                        }
                    }

                    // Clears the flag so a later seekTo() can configure again, and stops playback
                    // and the beacon. The dialog shows the stream limit passed back by the server,
                    // unless the fragment has left its activity.
                    override fun onError(maxStream: Int) {
                        Log.d("TheoStream:- ", "Called Error")
                        isTheoPlayerConfigure = false
                        stopPlayer()
                        loadingSpinner?.visibility = View.GONE
                        if (activity == null) return
                        UiUtil.showAlertDialog(
                            requireActivity(),
                            getString(R.string.max_stream_message, maxStream.toString()),
                            true,
                            getString(R.string.max_stream_title)
                        )
                    }
                })
        }
    }
}
