/*
 * Shows the detail page for one feed item and routes the user's actions on it to playback, saving,
 * sharing or purchase. onViewCreated reads the launch arguments, resolves the item and its sibling
 * list from AppFeedManager, styles the views, then draws one of two layouts: the TVOD layout
 * through setTvodData, where entitlements stored in preferences and the feed's tier lists decide
 * which call-to-action buttons appear, or the plain layout through setData. Clicks land in
 * onClick, which plays through the host activity, opens a purchase or subscription screen, or
 * starts an in-app purchase. Those screens report back through onActivityResult, which redraws
 * with setTvodData. In TVOD apps a preview starts in onResume and stops on pause or stop, and
 * pull-to-refresh reloads the parent and redraws.
 */
package core2.maz.com.core2.ui.themes.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.maz.customLayouts.image.CacheStrategy;
import com.maz.customLayouts.image.ImageOptions;
import com.maz.customLayouts.image.MazImageView;
import com.maz.customLayouts.image.Priority;
import com.maz.customLayouts.image.TransformImage;
import com.theoplayer.android.api.THEOplayerView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.responsemodel.Entitlements;
import core2.maz.com.core2.data.api.responsemodel.EventsModel;
import core2.maz.com.core2.data.api.responsemodel.ExternalsModel;
import core2.maz.com.core2.data.api.responsemodel.Extras;
import core2.maz.com.core2.data.api.responsemodel.MenuAccessBundleModel;
import core2.maz.com.core2.data.api.responsemodel.PurchasesModel;
import core2.maz.com.core2.data.api.responsemodel.RentalsModel;
import core2.maz.com.core2.data.api.responsemodel.Role;
import core2.maz.com.core2.data.api.responsemodel.SaveEntitlementRequestModel;
import core2.maz.com.core2.data.api.responsemodel.SignatureResponseModel;
import core2.maz.com.core2.data.api.responsemodel.SubscriptionsMetaData;
import core2.maz.com.core2.data.api.responsemodel.SubscriptionsModel;
import core2.maz.com.core2.data.api.responsemodel.TVOD;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.actionitems.save.SaveActionItem;
import core2.maz.com.core2.features.actionitems.save.SaveUtils;
import core2.maz.com.core2.features.actionitems.share.ShareUtils;
import core2.maz.com.core2.features.audioplayer.audioutils.AudioUtil;
import core2.maz.com.core2.features.feedrefresh.MazSwipeRefreshLayout;
import core2.maz.com.core2.features.feedrefresh.PullToRefreshFeed;
import core2.maz.com.core2.features.feedrefresh.RefreshFeed;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.features.tvod.TvodApiManager;
import core2.maz.com.core2.managers.FontManger;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.managers.PreviewManager;
import core2.maz.com.core2.managers.ShowCoverInterface;
import core2.maz.com.core2.ui.activities.LiveVideoPlayActivity;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.activities.SearchActivity;
import core2.maz.com.core2.ui.activities.TheoPlayerActivity;
import core2.maz.com.core2.ui.activities.VideoActivity;
import core2.maz.com.core2.ui.fragments.BaseFragment;
import core2.maz.com.core2.ui.fragments.ParentBaseFragment;
import core2.maz.com.core2.ui.themes.interstitial.adapter.InterstitialExtrasPagerAdapter;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.GenericUtilsKt;
import core2.maz.com.core2.utills.ImageCoverHandler;
import core2.maz.com.core2.utills.Mode;
import core2.maz.com.core2.utills.OnApiSuccessListener;
import core2.maz.com.core2.utills.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import kotlin.Pair;

public class InterstitialFragment extends ParentBaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ShowCoverInterface {

    /**
     * Host activity captured in onCreate. It is used for save, share and alert calls, and the
     * podcast hand-off casts it to MainActivity.
     */
    private Activity mContext;
    /**
     * width and height are the display's pixel size, read once in onViewCreated and reused by the
     * banner image request and the tablet play button width. position is the item's index in menus
     * and goes to save, play and result bundles. sectionIdentifier comes from the parent
     * BaseFragment and is handed to MainActivity for banner and CTA handling.
     */
    private int width = 0, height = 0, position,
            sectionIdentifier;
    /**
     * The item being shown. It is looked up by the "parentId" argument, with a TVOD fallback to
     * the saved copy. It stays null when neither lookup finds it, and most handlers check for that
     * before acting.
     */
    private Menu menu = null;
    private Feed mFeed;
    /**
     * Callback handed to PullToRefreshFeed in onRefresh; it is built in onViewCreated before any
     * refresh can start.
     */
    private RefreshFeed refreshFeed;
    /**
     * Created only in TVOD apps; doIAPAndSendDataToHost relies on it to start the store purchase
     * flow.
     */
    private PurchaseHelper purchaseHelper;
    /**
     * Defaults to true but is overwritten from AppConstants.isTvodApp() at the start of
     * onViewCreated, before setColors and any other styling reads it.
     */
    private boolean isTvodTypeApp = true;
    /**
     * The feed's TVOD section. Its tier lists (subscriptions, purchases, rentals, events,
     * externals) are matched by identifier against the item's bundle list to choose which buttons
     * to show.
     */
    private TVOD tvodData;
    /**
     * These five lists hold the tier entries that match the item's bundles and, except externals,
     * have a price entry for the current store. The CTA helpers append to them, button labels read
     * entry 0, and click handlers read them again to pick the purchase type.
     */
    private final ArrayList<SubscriptionsModel> primaryCTASubscriptionModel = new ArrayList<>();
    private final ArrayList<PurchasesModel> primaryCTAPurchaseModel = new ArrayList<>();
    private final ArrayList<ExternalsModel> primaryCTAExternalsModel = new ArrayList<>();
    private final ArrayList<EventsModel> primaryCTAEventsModel = new ArrayList<>();
    private final ArrayList<RentalsModel> primaryCTARentalModel = new ArrayList<>();
    /**
     * Entitlements reloaded from preferences at every setTvodData call; every purchased-state
     * check reads this list.
     */
    private ArrayList<Entitlements> entitlementResponseDataList = new ArrayList<>();
    /**
     * Stays -1 until a purchase button is clicked. It then holds the code that
     * getSaveEntitlementRequestData maps to a request, so onActivityResult can retry that purchase
     * after a login.
     */
    private int bundleType = -1;
    /**
     * Sent back in the result bundle, except for deep links, which send "row_click" instead.
     */
    private String eventType = null;
    /**
     * Both stay null when font loading throws in onCreate; setCustomFont and the tab styling then
     * fall back to the layout's own fonts.
     */
    private Typeface primaryFontTypeface;
    private Typeface secondaryFontTypeface;

    @BindView(R.id.ivCountryRatingTop)
    ImageView ivCountryRatingTop;
    @BindView(R.id.ivCountryRatingBottom)
    ImageView ivCountryRatingBottom;
    @BindView(R.id.badgesLayout)
    LinearLayout badgesLayout;

    @BindView(R.id.ivInterstitialHeader)
    MazImageView ivInterstitialHeader;

    @BindView(R.id.ivPlay)
    ImageView ivPlay;
    @BindView(R.id.tvPlay)
    TextView tvPlay;
    @BindView(R.id.noImageTV)
    TextView noImageTV;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvCopyright)
    TextView tvCopyright;
    @BindView(R.id.tvDuration)
    TextView tvDuration;
    @BindView(R.id.tvRating)
    TextView tvRating;
    @BindView(R.id.ivSave)
    ImageView ivSave;
    @BindView(R.id.ivShare)
    ImageView ivShare;
    @BindView(R.id.tvDetailSummary)
    TextView tvDetailSummary;
    @BindView(R.id.tvCastActors)
    TextView tvCastActors;
    @BindView(R.id.tvDirectorName)
    TextView tvDirectorName;
    @BindView(R.id.tvGenreName)
    TextView tvGenreName;
    @BindView(R.id.relLayPlay)
    RelativeLayout relLayPlay;
    @BindView(R.id.linLayInfo)
    LinearLayout linLayInfo;
    @BindView(R.id.linLayRoles)
    LinearLayout linLayRoles;
    @BindView(R.id.linLayCast)
    LinearLayout linLayCast;
    @BindView(R.id.linLayDirector)
    LinearLayout linLayDirector;
    @BindView(R.id.extraBorder)
    View extraBorder;
    @BindView(R.id.linLayGenre)
    LinearLayout linLayGenre;
    @BindView(R.id.linLaySave)
    LinearLayout linLaySave;
    @BindView(R.id.linLayPlay)
    ConstraintLayout linLayPlay;
    @BindView(R.id.scrollView)
    NestedScrollView scrollView;
    @BindView(R.id.tvodBundleTierSingleViewText)
    TextView tvodBundleTierSingleViewText;
    @BindView(R.id.tvodBundleTierMultipleViewText)
    TextView tvodBundleTierMultipleViewText;
    @BindView(R.id.tvodBundleTierMultipleViewExpireText)
    TextView tvodBundleTierMultipleViewExpireText;
    @BindView(R.id.tvodEventStartDateTimeText)
    TextView tvodEventStartDateTimeText;
    @BindView(R.id.tvodDetailSummary)
    TextView tvodDetailSummary;
    @BindView(R.id.tvodExtraLockedTitle)
    TextView tvodExtraLockedTitle;
    @BindView(R.id.tvShare)
    TextView tvShare;
    @BindView(R.id.tvFavourite)
    TextView tvFavourite;
    @BindView(R.id.tvTrailer)
    TextView tvTrailer;
    @BindView(R.id.tvDirector)
    TextView tvDirector;
    @BindView(R.id.tvGenre)
    TextView tvGenre;
    @BindView(R.id.tvodSubTitleText)
    TextView tvodSubTitleText;
    @BindView(R.id.tvodIncludedSubscriptionText)
    TextView tvodIncludedSubscriptionText;
    @BindView(R.id.tvodSubDetailStarringText)
    TextView tvodSubDetailStarringText;
    @BindView(R.id.tvodSubDetailDirectorText)
    TextView tvodSubDetailDirectorText;
    @BindView(R.id.tvodSubDetailDateText)
    TextView tvodSubDetailDateText;
    @BindView(R.id.tvodSubDetailDateTimeTop)
    TextView tvodSubDetailDateTimeTop;
    @BindView(R.id.tvodHowToWatchText)
    TextView tvodHowToWatchText;
    @BindView(R.id.tvodMorePurchaseText)
    TextView tvodMorePurchaseText;
    @BindView(R.id.tvodLLBundleTierSingleView)
    LinearLayout tvodLLBundleTierSingleView;
    @BindView(R.id.tvodLLBundleTierMultipleView)
    LinearLayout tvodLLBundleTierMultipleView;
    @BindView(R.id.tvodLLMorePurchaseOptions)
    LinearLayout tvodLLMorePurchaseOptions;
    @BindView(R.id.tvodLLHowToWatch)
    LinearLayout tvodLLHowToWatch;
    @BindView(R.id.tvodLLEventStartText)
    LinearLayout tvodLLEventStartText;
    @BindView(R.id.tvodLLExtraLocked)
    LinearLayout tvodLLExtraLocked;
    @BindView(R.id.tvodLLSaveAndShare)
    LinearLayout tvodLLSaveAndShare;
    @BindView(R.id.regularLLSaveAndShare)
    LinearLayout regularLLSaveAndShare;
    @BindView(R.id.ivTvodSave)
    ImageView ivTvodSave;
    @BindView(R.id.ivTvodShare)
    ImageView ivTvodShare;
    @BindView(R.id.ivTvodTrailer)
    ImageView ivTvodTrailer;
    @BindView(R.id.relativeViewFavourite)
    RelativeLayout relativeViewFavourite;
    @BindView(R.id.relativeViewTrailer)
    RelativeLayout relativeViewTrailer;
    @BindView(R.id.relativeViewShare)
    RelativeLayout relativeViewShare;
    @BindView(R.id.tvodLLDetailAndBottomViews)
    ConstraintLayout tvodLLDetailAndBottomViews;
    /**
     * Launch flags read from the fragment arguments in onViewCreated. They choose the sibling
     * list, the result handed back to the host, and whether play, trailer and favourite treat the
     * item as an extra.
     */
    private boolean isComingFromSearch = false;
    private boolean isComingFromSave = false;
    private boolean isExtrasLocked = false;
    private boolean isComingFromExtra = false;
    /**
     * Kept so the next setExtrasViewPagerAdapter call can detach them before wiring a new adapter.
     */
    private TabLayoutMediator extrasTabLayoutMediator;
    private ViewPager2.OnPageChangeCallback extrasPageChangeCallback;
    /**
     * The item whose extras list opened this screen; its title is appended to the locked-extras
     * message.
     */
    private Menu extrasParentMenu = null;
    private boolean isComingFromDeepLink = false;
    private boolean isFlattenDeepLinkFromBanner = false;
    /**
     * Same value as the "parentId" argument. It is used to re-find the item after a refresh and is
     * passed to the players and host activities.
     */
    private String mazIdIdentifier = null;

    @BindView(R.id.countryRatingTop)
    LinearLayout countryRatingTop;

    @BindView(R.id.countryRatingBottom)
    LinearLayout countryRatingBottom;

    @BindView(R.id.extrasViewPager)
    ViewPager2 extrasViewPager;

    @BindView(R.id.extrasTabLayout)
    TabLayout extrasTabLayout;

    @BindView(R.id.extrasViewLinearLayout)
    LinearLayout extrasViewLinearLayout;

    /**
     * Inflated once and returned again if onCreateView runs anew, so the bound views and their
     * listeners carry over to the new view lifecycle.
     */
    private View view;
    /**
     * Page last selected in the extras pager, restored by onConfigurationChanged after a rotation.
     */
    private int currentItemPager = 0;
    /**
     * Sibling items handed to players and host activities together with position. Depending on how
     * the screen was opened, it comes from the arguments, the feed, search results or a refresh.
     */
    private ArrayList<Menu> menus;
    private boolean isComingFromSeries = false;

    @BindView(R.id.swipeRefreshLayout)
    MazSwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.previewPlayerView)
    StyledPlayerView previewPlayerView;
    /**
     * Non-null only while a preview is running; stopPreviewManager nulls it, so a second stop call
     * finds nothing to do.
     */
    private PreviewManager previewManager = null;

    @BindView(R.id.theoPlayerView)
    THEOplayerView theoPlayerView;

    private ShowCoverInterface showCoverInterface = null;
    /**
     * Set to true once a running preview is stopped by pause or stop. While it is true, a finished
     * refresh leaves the screen as it is. onResume clears it in TVOD apps.
     */
    private boolean isInterstitialInBG = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Fonts are resolved only when an activity is attached. A failure is printed and leaves
        // both typefaces null.
        if (!AppUtils.isEmpty(mContext)) {
            try {
                primaryFontTypeface = FontManger.getTypeface(FontManger.getPrimaryFontName(requireContext()));
                secondaryFontTypeface = FontManger.getTypeface(FontManger.getSecondaryFontName(requireContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only the first time; later calls return the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_fragment_interstitial, container, false);
        }
        // Binding runs on every call so the annotated fields point at the returned view.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isTvodTypeApp = AppConstants.isTvodApp();
        // getArguments() must be non-null, since every key below is read from it. The list cast is
        // unchecked, so the serialized list must hold Menu items.
        menus = (ArrayList<Menu>) getArguments().getSerializable("list");
        position = getArguments().getInt("position");
        mazIdIdentifier = getArguments().getString("parentId");
        // The same "parentId" argument is kept as mazIdIdentifier and is also used to find the
        // shown item itself.
        menu = AppFeedManager.getItem(getArguments().getString("parentId"));
        eventType = getArguments().getString("event_type");
        seriesSeasonPosition = getArguments().getInt("season_position");
        isComingFromSearch = getArguments().getBoolean("is_coming_from_search");
        isComingFromSave = getArguments().getBoolean("is_comimg_from_save_fragment");
        isComingFromExtra = getArguments().getBoolean("isComingFromExtra");

        // Extras-only arguments are read only when the item was opened as an extra. Otherwise
        // isExtrasLocked, extrasParentMenu and isComingFromSeries keep their false or null
        // defaults.
        if (isComingFromExtra) {
            isExtrasLocked = getArguments().getBoolean("isExtrasLocked");
            extrasParentMenu = (Menu) (getArguments().getSerializable("keyExtrasParent"));
            isComingFromSeries = getArguments().getBoolean("is_coming_from_series");
        }
        isComingFromDeepLink = getArguments().getBoolean("isComingFromDeepLink");
        isFlattenDeepLinkFromBanner = getArguments().getBoolean("isFlattenLayoutFromDeepLink");

        // For an item found in the feed, the passed list is replaced by the siblings under the
        // item's parent, so position indexes the feed's own list. Search and save screens keep
        // their own lists. getParent must return non-null here.
        if (menu != null && !isComingFromSearch && !isComingFromSave) {
            menus = AppFeedManager.getMenus(AppFeedManager.getParent(menu.getIdentifier()).getIdentifier());
        }
        // TVOD apps can still show an item that is no longer in the feed, as long as a saved copy
        // exists.
        if (menu == null && AppConstants.isTvodApp()) {
            menu = SaveUtils.getSavedItemInCaseOfTvod(getArguments().getString("parentId"));
        }
        // Search results override whichever list was chosen above.
        if (isComingFromSearch) {
            menus = CachingManager.getSearchResult();
        }
        swipeRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh is enabled only in TVOD apps. In other apps it is disabled and any
        // running spinner is cleared.
        if (isTvodTypeApp) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setRefreshing(false);
        }
        // Runs when a pull-to-refresh finishes. The swipe spinner is always stopped, but the
        // screen is rebuilt only when a parent came back and the screen is in the foreground. The
        // preview is then restarted against the reloaded item (kept as shown if the feed lost it).
        refreshFeed = parentMenu -> {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(true);
            }
            if (parentMenu != null && !TextUtils.isEmpty(parentMenu.getIdentifier())) {
                if (!isInterstitialInBG) {
                    //Reinitialize menus
                    menus = AppFeedManager.getMenus(parentMenu.getIdentifier());
                    if (AppFeedManager.getItem(mazIdIdentifier) != null) menu = AppFeedManager.getItem(mazIdIdentifier);
                    setTvodData(false);
                    if (previewManager != null) {
                        previewManager.stopPlayer();
                    }
                    checkAndLoadPreviewVideo();
                }
            }
        };
        // sectionIdentifier stays 0 without a parent fragment. The cast requires the parent to be
        // a BaseFragment.
        if (getParentFragment() != null) {
            sectionIdentifier = ((BaseFragment) getParentFragment()).sectionIdentifier;
        }
        // Styling runs before the item data is drawn and depends on isTvodTypeApp, which was set
        // above.
        setColors();
        setCustomFont();
        // The display size is stored before any drawing, because setBannerImageData and
        // setPlayButtonDimensions read width and height.
        DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics(getActivity());
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        // TVOD setup. The cached feed must be non-null. tvodData and purchaseHelper are set before
        // setTvodData runs, since the button logic reads tvodData and purchase clicks use
        // purchaseHelper.
        if (isTvodTypeApp) {
            mFeed = CachingManager.getAppFeed();
            purchaseHelper = new PurchaseHelper();
            tvodData = mFeed.getTvod();
            // With no item found, TVOD setup leaves the buttons untouched, and the non-TVOD path
            // below leaves its views untouched too.
            if (menu != null) setTvodData(false);
        } else if (menu != null) {
            setData(menu);
        }
        // The regular save icon is made visible, then SaveUtils sets the current mode's icon from
        // the item's saved state; menu may still be null at this point.
        ivSave.setVisibility(View.VISIBLE);
        SaveUtils.handleSaveStatus(menu, isTvodTypeApp ? ivTvodSave : ivSave, mContext);
        ivSave.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        relLayPlay.setOnClickListener(this);
        tvodLLBundleTierSingleView.setOnClickListener(this);
        tvodLLBundleTierMultipleView.setOnClickListener(this);
        tvodLLMorePurchaseOptions.setOnClickListener(this);
        tvodLLHowToWatch.setOnClickListener(this);
        ivTvodSave.setOnClickListener(this);
        ivTvodShare.setOnClickListener(this);
        relativeViewTrailer.setOnClickListener(this);
        relativeViewShare.setOnClickListener(this);
        relativeViewFavourite.setOnClickListener(this);
        ivTvodSave.setOnClickListener(this);
        handleShareIconVisibility();
        // If the save icon ended up hidden, its container gets zero weight so the remaining
        // weighted siblings share its space.
        if (ivSave.getVisibility() == View.GONE) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linLaySave.getLayoutParams();
            layoutParams.weight = 0;
            linLaySave.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the shown item's parent; the result arrives in refreshFeed. With no item, no
        // refresh starts.
        if (menu != null) {
            new PullToRefreshFeed(refreshFeed).startPullToRefresh(AppFeedManager.getParent(menu.getIdentifier()));
        }
    }

    private void handleShareIconVisibility() {
        // With no item, both share views keep their layout visibility.
        if (!AppUtils.isEmpty(menu)) {
            Menu parent = AppFeedManager.getParent(menu.getIdentifier());
            // Sharing follows the parent's isShareable flag: the TVOD or regular share view is
            // shown to match the mode, and both are hidden otherwise.
            if (!AppUtils.isEmpty(parent) && parent.isShareable()) {
                if (isTvodTypeApp) {
                    relativeViewShare.setVisibility(View.VISIBLE);
                } else {
                    ivShare.setVisibility(View.VISIBLE);
                }
            } else {
                ivShare.setVisibility(View.GONE);
                relativeViewShare.setVisibility(View.GONE);
            }
        }
    }

    private void setColors() {
        // The current mode's save icon goes to SaveUtils.hideSaveIcon before any tinting.
        SaveUtils.hideSaveIcon(isTvodTypeApp ? ivTvodSave : ivSave);
        int primaryColor;
        // TVOD apps whose feed has extras use the primary button color; every other case uses the
        // feed's primary color. Both play containers must have GradientDrawable backgrounds, or
        // these casts throw.
        if (isTvodTypeApp && CachingManager.getAppFeed().getExtras() != null) {
            primaryColor = CachingManager.getColor(GenericUtilsKt.getPrimaryButtonColor());
            ((GradientDrawable) relLayPlay.getBackground()).setColor(primaryColor);
            ((GradientDrawable) linLayPlay.getBackground()).setColor(primaryColor);
        } else {
            primaryColor = CachingManager.getColor(CachingManager.getAppFeed().getPrimaryColor());
            ((GradientDrawable) relLayPlay.getBackground()).setColor(primaryColor);
            ((GradientDrawable) linLayPlay.getBackground()).setColor(primaryColor);
        }
        int buttonColor = CachingManager.getColor(AudioUtil.getButtonColor());
        int primaryFontColor = CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor());
        int backgroundColor = CachingManager.getColor(GenericUtilsKt.getBackgroundColor());

        // When the feed disables rounded corners, the GradientDrawable of every CTA box and
        // message box gets radius 0.
        if (GenericUtilsKt.shouldDisableCornerRadius()) {
            ((GradientDrawable) tvodLLBundleTierMultipleView.getBackground()).setCornerRadius(0);
            ((GradientDrawable) tvodLLBundleTierSingleView.getBackground()).setCornerRadius(0);
            ((GradientDrawable) tvodLLHowToWatch.getBackground()).setCornerRadius(0);
            ((GradientDrawable) relLayPlay.getBackground()).setCornerRadius(0);
            ((GradientDrawable) tvodLLMorePurchaseOptions.getBackground()).setCornerRadius(0);
            ((GradientDrawable) tvodLLEventStartText.getBackground()).setCornerRadius(0);
            ((GradientDrawable) tvodLLExtraLocked.getBackground()).setCornerRadius(0);
        }
        // Regular apps label the play button here and tint it with the audio button color; TVOD
        // apps set the play label per state in setTvodInterstitialButtonsData.
        if (!isTvodTypeApp) {
            tvPlay.setText(getString(R.string.kISPlay));
            tvPlay.setTextColor(buttonColor);
            GenericUtilsKt.setColorFilterForImageView(ivPlay, buttonColor, Mode.SRC_ATOP);
        }
        // TVOD icons and labels take the primary font color. The favourite label falls back to a
        // string resource when the feed gives no label.
        if (isTvodTypeApp) {
            GenericUtilsKt.setColorFilterForImageView(ivTvodSave, primaryFontColor, Mode.SRC_ATOP);
            GenericUtilsKt.setColorFilterForImageView(ivTvodShare, primaryFontColor, Mode.SRC_ATOP);
            GenericUtilsKt.setColorFilterForImageView(ivTvodTrailer, primaryFontColor, Mode.SRC_ATOP);
            scrollView.setBackgroundColor(backgroundColor);
            tvPlay.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryButtonTitleColor()));
            tvTrailer.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
            tvFavourite.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
            tvFavourite.setText(!AppUtils.isEmpty(CachingManager.getAppFeed().getFavoriteButtonLabel()) ? CachingManager.getAppFeed().getFavoriteButtonLabel() : getString(R.string.KISFavouriteLabel));
            tvShare.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
        } else {
            // Regular apps tint only the save and share icons.
            GenericUtilsKt.setColorFilterForImageView(ivSave, primaryFontColor, Mode.SRC_ATOP);
            GenericUtilsKt.setColorFilterForImageView(ivShare, primaryFontColor, Mode.SRC_ATOP);
        }
    }

    private void setCustomFont() {
        // The title uses the primary font and every other text view uses the secondary font. A
        // null typeface skips its whole group.
        if (primaryFontTypeface != null)
            tvTitle.setTypeface(primaryFontTypeface);
        if (secondaryFontTypeface != null) {
            tvCopyright.setTypeface(secondaryFontTypeface);
            tvDuration.setTypeface(secondaryFontTypeface);
            tvRating.setTypeface(secondaryFontTypeface);
            tvDetailSummary.setTypeface(secondaryFontTypeface);
            tvCastActors.setTypeface(secondaryFontTypeface);
            tvDirector.setTypeface(secondaryFontTypeface);
            tvDirectorName.setTypeface(secondaryFontTypeface);
            tvGenre.setTypeface(secondaryFontTypeface);
            tvGenreName.setTypeface(secondaryFontTypeface);
            tvPlay.setTypeface(secondaryFontTypeface);
            tvodSubTitleText.setTypeface(secondaryFontTypeface);
            tvodIncludedSubscriptionText.setTypeface(secondaryFontTypeface);
            tvodBundleTierSingleViewText.setTypeface(secondaryFontTypeface);
            tvodBundleTierMultipleViewText.setTypeface(secondaryFontTypeface);
            tvodBundleTierMultipleViewExpireText.setTypeface(secondaryFontTypeface);
            tvodEventStartDateTimeText.setTypeface(secondaryFontTypeface);
            tvodDetailSummary.setTypeface(secondaryFontTypeface);
            tvodSubDetailDateText.setTypeface(secondaryFontTypeface);
            tvodSubDetailDateTimeTop.setTypeface(secondaryFontTypeface);
            tvodSubDetailDirectorText.setTypeface(secondaryFontTypeface);
            tvodSubDetailStarringText.setTypeface(secondaryFontTypeface);
            tvodMorePurchaseText.setTypeface(secondaryFontTypeface);
            tvodHowToWatchText.setTypeface(secondaryFontTypeface);
            tvTrailer.setTypeface(secondaryFontTypeface);
            tvFavourite.setTypeface(secondaryFontTypeface);
            tvShare.setTypeface(secondaryFontTypeface);
            tvodExtraLockedTitle.setTypeface(secondaryFontTypeface);
        }
    }

    private void setData(Menu menu) {
        setTitleData(menu.getTitle());
        setBannerImageData();
        setPlayButtonDimensions();
        if (!AppUtils.isEmpty(menu.getCopyright()) || !AppUtils.isEmpty(menu.getDuration()) || !AppUtils.isEmpty(menu.getRating())) {
            linLayInfo.setVisibility(View.VISIBLE);
            if (!AppUtils.isEmpty(menu.getCopyright())) {
                tvCopyright.setVisibility(View.VISIBLE);
                tvCopyright.setText(menu.getCopyright());
            }
            if (!AppUtils.isEmpty(menu.getDuration())) {
                tvDuration.setVisibility(View.VISIBLE);
                // Duration goes through AppUtils.formatDuration rather than being shown raw.
                tvDuration.setText(AppUtils.formatDuration(menu.getDuration()));
            }
            if (!AppUtils.isEmpty(menu.getRating())) {
                tvRating.setVisibility(View.VISIBLE);
                tvRating.setText(menu.getRating());
            }
        }
        Role role = menu.getRole();
        // The roles block appears when there is an actor, a director or a genre; each line inside
        // it appears only for its own value.
        if ((!AppUtils.isEmpty(role) && (!AppUtils.isEmpty(role.getActor()) || !AppUtils.isEmpty(role.getDirector()))) || !AppUtils.isEmpty(menu.getGenre())) {
            linLayRoles.setVisibility(View.VISIBLE);
            if (!AppUtils.isEmpty(role) && !AppUtils.isEmpty(role.getActor())) {
                linLayCast.setVisibility(View.VISIBLE);
                tvCastActors.setText(role.getActor());
            }
            if (!AppUtils.isEmpty(role) && !AppUtils.isEmpty(role.getDirector())) {
                linLayDirector.setVisibility(View.VISIBLE);
                // A comma marks several names: "A" gets the txt_director label, while "A, B" gets
                // txt_directors.
                if (!role.getDirector().contains(",")) {
                    tvDirector.setText(requireActivity().getResources().getString(R.string.txt_director));
                } else {
                    tvDirector.setText(requireActivity().getResources().getString(R.string.txt_directors));
                }
                tvDirectorName.setText(role.getDirector());
            }
            if (!AppUtils.isEmpty(menu.getGenre())) {
                linLayGenre.setVisibility(View.VISIBLE);
                // Genres follow the same rule: "Drama" gets txt_genre, while "Drama, Crime" gets
                // txt_genres.
                if (!menu.getGenre().contains(",")) {
                    tvGenre.setText(requireActivity().getResources().getString(R.string.txt_genre));
                } else {
                    tvGenre.setText(requireActivity().getResources().getString(R.string.txt_genres));
                }
                tvGenreName.setText(menu.getGenre());
            }
        }
        setDescriptionData(menu);
        setDynamicFonts();
    }

    private void setDescriptionData(Menu menu) {
        // A null summary leaves the text view as it was.
        String description = menu.getSummary();
        if (description != null) {
            // Text that AppUtils.validateHtml accepts is rendered as HTML, with the legacy mode
            // flag on API 24 and later and the one-argument call before that. Any other text is
            // shown as is.
            if (AppUtils.validateHtml(description)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvDetailSummary.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    //noinspection deprecation
                    tvDetailSummary.setText(Html.fromHtml(description));
                }
            } else {
                tvDetailSummary.setText(description);
            }
            // The link movement method makes links inside the summary clickable.
            tvDetailSummary.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void setDynamicFonts() {
        // The title font is applied only when a primary typeface was loaded.
        if (!AppUtils.isEmpty(primaryFontTypeface)) {
            tvTitle.setTypeface(primaryFontTypeface);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Every visibility change hides the host banner for this section. The cast requires the
        // parent's activity to be a MainActivity.
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null) {
            if (getParentFragment() != null && getParentFragment().getActivity() != null) {
                ((MainActivity) getParentFragment().getActivity()).hideBanner(sectionIdentifier);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Here the banner is hidden only when this screen runs inside MainActivity.
        if ((getParentFragment() != null) && (getParentFragment().getActivity() != null) && (getActivity() instanceof MainActivity)) {
            ((MainActivity) getParentFragment().getActivity()).hideBanner(sectionIdentifier);
        }
        // CTA handling needs both a non-empty sibling list and an item.
        if (menus != null && !menus.isEmpty() && menu != null) {
            if (getActivity() instanceof MainActivity) {
                boolean isRowLoadMoreAndCtaEnabled = false;
                // The row-load-more flag is set when the item's grandparent (the parent of its
                // cluster) has layout "videoGrid". The global CTA is shown only when that flag and
                // CachingManager.showGlobalCta(group) both hold.
                Menu cluster = AppFeedManager.getParent(menu.getIdentifier());
                Menu group = null;
                if (!AppUtils.isEmpty(cluster)) {
                    group = AppFeedManager.getParent(cluster.getIdentifier());
                    if (!AppUtils.isEmpty(group) && group.getLayout() != null && !AppUtils.isEmpty(group) && group.getLayout().equalsIgnoreCase("videoGrid"))
                        isRowLoadMoreAndCtaEnabled = true;
                }
                // TVOD apps instead hide the section CTA and tab bar, show search, and clear the
                // toolbar title.
                if (isTvodTypeApp) {
                    ((MainActivity) getParentFragment().requireActivity()).hideCta(sectionIdentifier);
                    ((MainActivity) getParentFragment().requireActivity()).tabLayout.setVisibility(View.GONE);
                    ((MainActivity) getParentFragment().requireActivity()).search.setVisible(true);
                    ((MainActivity) getParentFragment().requireActivity()).setToolbarAndAppBarLayout("", -1);
                } else {
                    displayCtaHandling(menus, cluster, sectionIdentifier, true, isRowLoadMoreAndCtaEnabled && CachingManager.showGlobalCta(group));
                }
            }
        }
        // On each resume, TVOD apps mark the screen as foreground and start a fresh preview when
        // the item has one.
        if (isTvodTypeApp) {
            isInterstitialInBG = false;
            checkAndLoadPreviewVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping on both pause and stop is harmless: stopPreviewManager nulls the manager, so
        // the second call finds nothing.
        stopPreviewManager();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPreviewManager();
    }

    private void stopPreviewManager() {
        // The screen is marked as background only when a preview was running. The manager is told
        // it is in the background, then stopped and dropped.
        if (previewManager != null) {
            isInterstitialInBG = true;
            previewManager.setIsPreviewInBG(true);
            previewManager.stopPlayer();
            previewManager = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Save, share and play ignore clicks while no item has been resolved.
        switch (v.getId()) {
            case R.id.ivSave:
            case R.id.ivTvodSave:
            case R.id.relativeViewFavourite: {
                if (menu != null) {
                    // Inside InterstitialActivity, SaveUtils gets null as the fragment argument;
                    // elsewhere it gets this fragment.
                    if (getActivity() instanceof InterstitialActivity) {
                        SaveUtils.onSavedIconClickEvent(mContext, null, new SaveActionItem(menu, position, false, false, false, false));
                    } else {
                        SaveUtils.onSavedIconClickEvent(mContext, this, new SaveActionItem(menu, position, false, false, false, false));
                    }
                }
                break;
            }
            case R.id.ivShare:
            case R.id.ivTvodShare:
            case R.id.relativeViewShare:
                if (menu != null) {
                    ShareUtils.shareItem(mContext, menu, false);
                }
                break;
            case R.id.relLayPlay: {
                if (menu != null) {
                    // The play button plays the item itself, unless the item is an extra that did
                    // not come from a series. In that case it plays as an extra through
                    // playTrailerOrExtrasVideo(false).
                    if (!isComingFromExtra || isComingFromSeries)
                        playVideo(true);
                    else {
                        playTrailerOrExtrasVideo(false);
                    }
                }
                break;
            }
            case R.id.relativeViewTrailer: {
                // The trailer view plays with isTrailerToPlay true, which skips the live-player
                // branch.
                playTrailerOrExtrasVideo(true);
                break;
            }
            case R.id.tvodLLBundleTierMultipleView: {
                // The multiple-tier box holds either a rental or an event offer. Code 920 is used
                // when rentals matched and 922 otherwise; getSaveEntitlementRequestData turns
                // these into a rental or an event request.
                if (primaryCTARentalModel != null && !primaryCTARentalModel.isEmpty()) {
                    bundleType = 920;
                } else {
                    bundleType = 922;
                }
                doIAPAndSendDataToHost(bundleType);
                break;
            }
            case R.id.tvodLLBundleTierSingleView:
                performBundleTierSingleViewClickEvent();
                break;
            case R.id.tvodLLHowToWatch: {
                // Opened for a result with code 908.
                Intent intent = new Intent(getActivity(), MoreWaysToWatchActivity.class);
                getActivity().startActivityForResult(intent, 908);
                break;
            }
            case R.id.tvodLLMorePurchaseOptions: {
                // The item goes to the more-purchase-options screen, and its OK result (907)
                // redraws the buttons.
                Intent intent = new Intent(getActivity(), MorePurchaseOptionsActivity.class);
                intent.putExtra("bundle_data_list", menu);
                getActivity().startActivityForResult(intent, 907);
                break;
            }
        }
    }

    private Intent getIntentObjectSendToPreviousActivity() {
        // Builds the result the host activity receives when this screen finishes in order to play;
        // menu must be non-null.
        final Intent intent = new Intent();
        final Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("identifier", menu.getIdentifier());
        // Deep links always report "row_click" as the event type.
        bundle.putString("event_type", isComingFromDeepLink ? "row_click" : eventType);
        bundle.putInt("season_position", seriesSeasonPosition);
        // Audio items also carry the item itself, its lookup id and the save flag.
        if ("audio".equals(menu.getType())) {
            bundle.putSerializable("menu", menu);
            bundle.putString("parentId", mazIdIdentifier);
            bundle.putBoolean("isSave", isComingFromSave);
        }
        if (isComingFromDeepLink) {
            bundle.putBoolean("is_From_Interstitial", true);
        }
        // The flattened-layout flag is added only in TVOD apps.
        if (isFlattenDeepLinkFromBanner && AppConstants.isTvodApp()) {
            bundle.putBoolean("isFlattenLayoutFromDeepLink", true);
        }
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onSaveMenuItemClick(int position, String identifier, boolean isSaved) {
        // Negative positions are ignored.
        if (position > -1) {
            SaveUtils.onSavedIconClickEvent(mContext, this, new SaveActionItem(menu, position, isSaved, false, false, false));
        }
    }

    public void handleSaveStatus(Menu menu) {
        // Refreshes the current mode's save icon for the given item.
        SaveUtils.handleSaveStatus(menu, isTvodTypeApp ? ivTvodSave : ivSave, mContext);
    }

    private void setTitleData(String data) {
        // An empty title leaves the title view as the layout has it.
        if (!AppUtils.isEmpty(data)) {
            tvTitle.setText(data);
            tvTitle.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
        }
    }

    private void setBannerImageData() {
        // Width requested for the banner: full width on phones and on portrait tablets, half width
        // on landscape tablets. For example, a 2560×1600 landscape tablet at density 2.0 asks for
        // 1280 px, passed on as 640.
        if (menu != null) {
            int adjustedWidth;
            if (AppUtils.isSmartPhone(getActivity())) {
                adjustedWidth = width;
            } else {
                adjustedWidth = height > width ? width : width / 2;
            }
            DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics(mContext);
            // High priority, center-crop and source disk caching apply to all three image sources.
            ImageOptions imageOptions = new ImageOptions(Priority.HIGH, TransformImage.CENTER_CROP);
            imageOptions.setDiskStrategy(CacheStrategy.SOURCE);
            // Image sources are tried in order: the preview info image, then a String preview
            // image, then the item image. Each one picks its best size from its own size list and
            // sets its own alt text. With no source, or with no item, the no-image text is shown
            // instead.
            if (!AppUtils.isEmpty(menu.getPreviewInfo()) && !AppUtils.isEmpty(menu.getPreviewInfo().getImage())) {
                String imageUrl;
                imageUrl = ImageCoverHandler.getBestImageUrl(menu.getPreviewInfo().getSizes(), (int) (adjustedWidth / displayMetrics.density), menu.getPreviewInfo().getImage());
                ImageCoverHandler.loadImageWithOptions(menu.getPreviewInfo().getImage(), imageUrl, ivInterstitialHeader, imageOptions);
                ivInterstitialHeader.setContentDescription(menu.getPreviewInfo().getImageAltTag());
                ivInterstitialHeader.setVisibility(View.VISIBLE);
                noImageTV.setVisibility(View.GONE);
            } else if (!AppUtils.isEmpty(menu.getPreviewImage()) && menu.getPreviewImage() instanceof String) {
                String imgUrlFromSizes = ImageCoverHandler.getBestImageUrl(menu.getPreviewSizes(), (int) (adjustedWidth / displayMetrics.density), (String) menu.getPreviewImage());
                ImageCoverHandler.loadImageWithOptions((String) menu.getPreviewImage(), imgUrlFromSizes, ivInterstitialHeader, imageOptions);
                ivInterstitialHeader.setContentDescription(menu.getPreviewAltTag());
                ivInterstitialHeader.setVisibility(View.VISIBLE);
                noImageTV.setVisibility(View.GONE);
            } else if (!AppUtils.isEmpty(menu.getImage())) {
                String imgUrlFromSizes = ImageCoverHandler.getBestImageUrl(menu.getSizes(), (int) (adjustedWidth / displayMetrics.density), menu.getImage());
                ImageCoverHandler.loadImageWithOptions(menu.getImage(), imgUrlFromSizes, ivInterstitialHeader, imageOptions);
                ivInterstitialHeader.setContentDescription(menu.getImageAltTag());
                ivInterstitialHeader.setVisibility(View.VISIBLE);
                noImageTV.setVisibility(View.GONE);
            } else {
                ivInterstitialHeader.setVisibility(View.GONE);
                noImageTV.setVisibility(View.VISIBLE);
            }
        } else {
            ivInterstitialHeader.setVisibility(View.GONE);
            noImageTV.setVisibility(View.VISIBLE);
        }
    }

    private void setPlayButtonDimensions() {
        // On landscape tablets the play button is set to half the screen width, e.g. 1280 px on a
        // 2560 px wide screen. Phones and portrait tablets keep the layout width.
        if (!AppUtils.isSmartPhone(getActivity())) {
            if (height < width) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relLayPlay.getLayoutParams();
                layoutParams.width = width / 2;
                relLayPlay.setLayoutParams(layoutParams);
            }
        }
    }

    /*
     CTA Show/Hide handling
    */
    private void setTvodInterstitialButtonsData(boolean isVideoOpenedFromSaved) {
        // Locked extras replace all buttons with an outlined message "<KISExtrasLocked> <parent
        // title>"; the title part is empty when no parent was passed.
        if (isExtrasLocked && isComingFromExtra) {
            hideAllInterstitialButtons();
            String extrasParentTitle = "";
            if (extrasParentMenu != null) {
                extrasParentTitle = extrasParentMenu.getTitle();
            }
            String data = getString(R.string.KISExtrasLocked) + " " + extrasParentTitle;
            tvodExtraLockedTitle.setText(data);
            tvodExtraLockedTitle.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
            GradientDrawable backgroundTier = (GradientDrawable) tvodLLExtraLocked.getBackground();
            if (CachingManager.getAppFeed().getExtras() != null) {
                backgroundTier.setStroke(2, CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
            }
            backgroundTier.setColor(Color.TRANSPARENT);
            tvodExtraLockedTitle.setVisibility(View.VISIBLE);
            tvodLLExtraLocked.setVisibility(View.VISIBLE);
        } else if (GenericUtilsKt.isItemFreeToWatch(menu)) {
            if (!AppUtils.isEmpty(menu.getMenuAccess()) && !AppUtils.isEmpty(menu.getMenuAccess().getStartsAt()) && !AppUtils.isEmpty(menu.getMenuAccess().getEndsAt())) {
                showFreeOrPurchasedEventBasedButtons(null);
            } else {
                relLayPlay.setVisibility(View.VISIBLE);
                ivPlay.getDrawable().setTint(CachingManager.getColor(GenericUtilsKt.getPrimaryButtonTitleColor()));
                tvPlay.setText(getString(R.string.kISPlay));
            }
        } else if (entitlementResponseDataList != null && GenericUtilsKt.isTvodItemPurchased(menu.getMenuAccess().getMenuAccessBundleModel())) {
            performBundleTypeTVODButtonsShowHide(GenericUtilsKt.getBundlePurchasedType(entitlementResponseDataList, menu.getMenuAccess().getMenuAccessBundleModel()), GenericUtilsKt.getBundlePurchasedToken(entitlementResponseDataList, menu.getMenuAccess().getMenuAccessBundleModel()), isVideoOpenedFromSaved);
        } else {
            // Remaining case: the item is neither free nor purchased. This branch requires menu
            // access to be present, because its start and end times are read first.
            relLayPlay.setVisibility(View.GONE);
            tvodIncludedSubscriptionText.setVisibility(View.GONE);
            int validation = GenericUtilsKt.eventStartEndTimeValidation(menu.getMenuAccess().getStartsAt(), menu.getMenuAccess().getEndsAt());
            // A timed item whose validation result is 0 takes the event path. Any other item gets
            // the more-options, primary CTA and how-to-watch passes in that order; how-to-watch
            // runs last and can hide the play button and both tier boxes.
            if (!AppUtils.isEmpty(menu.getMenuAccess()) && !AppUtils.isEmpty(menu.getMenuAccess().getStartsAt()) && !AppUtils.isEmpty(menu.getMenuAccess().getEndsAt()) && validation == 0) {
                showFreeOrPurchasedEventBasedButtons(null);
            } else {
                showHideMorePurchaseOptionButton();
                showPrimaryCTAButton();
                showHideHowToWatchOptionButtonCase3And4();
            }
        }
    }

    private void performBundleTypeTVODButtonsShowHide(String type, String identifier, boolean isVideoOpenedFromSaved) {
        // Dispatches on the entitlement type; an empty or unknown type leaves the buttons
        // unchanged. Events go straight to the event path together with their token.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals(AppConstants.EXTERNALS)) {
                checkExternalsOnForBundleToken(identifier, isVideoOpenedFromSaved);
            } else if (type.equals(AppConstants.SUBSCRIPTIONS)) {
                checkSubscriptionOnForBundleToken(identifier, isVideoOpenedFromSaved);
            } else if (type.equals(AppConstants.PURCHASES)) {
                checkPurchaseOnForBundleToken(identifier, isVideoOpenedFromSaved);
            } else if (type.equals(AppConstants.RENTALS)) {
                checkRentalOnForBundleToken(identifier, isVideoOpenedFromSaved);
            } else if (type.equals(AppConstants.EVENTS)) {
                showFreeOrPurchasedEventBasedButtons(identifier);
            }
        }
    }

    private void checkExternalsOnForBundleToken(String bundleIdentifier, boolean isVideoOpenedFromSaved) {
        // When the externals entitlement is on, the play button replaces the purchase boxes, with
        // the subscription badge text below it. playVideo acts only when isVideoOpenedFromSaved is
        // true, so a plain redraw does not start playback.
        if (GenericUtilsKt.isExternalsOnFromEntitlements(bundleIdentifier, entitlementResponseDataList)) {
            showPlayButtonAndHideOthers();
            tvodIncludedSubscriptionText.setText(GenericUtilsKt.getSubscriptionBadgeText());
            tvodIncludedSubscriptionText.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
            tvodIncludedSubscriptionText.setVisibility(View.VISIBLE);
            playVideo(isVideoOpenedFromSaved);
        }
    }

    private void checkSubscriptionOnForBundleToken(String bundleIdentifier, boolean isVideoOpenedFromSaved) {
        // Same pattern as externals, with the included-with-subscription hint as the text.
        if (GenericUtilsKt.isSubscriptionOnFromEntitlements(bundleIdentifier, entitlementResponseDataList)) {
            showPlayButtonAndHideOthers();
            tvodIncludedSubscriptionText.setText(getString(R.string.interstitial_included_with_subscription_hint));
            tvodIncludedSubscriptionText.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
            tvodIncludedSubscriptionText.setVisibility(View.VISIBLE);
            playVideo(isVideoOpenedFromSaved);
        }
    }

    private void checkPurchaseOnForBundleToken(String bundleIdentifier, boolean isVideoOpenedFromSaved) {
        // Same pattern, with the owned-item text.
        if (GenericUtilsKt.isPurchaseOnFromEntitlements(bundleIdentifier, entitlementResponseDataList)) {
            showPlayButtonAndHideOthers();
            tvodIncludedSubscriptionText.setText(getString(R.string.you_own_this_item));
            tvodIncludedSubscriptionText.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
            tvodIncludedSubscriptionText.setVisibility(View.VISIBLE);
            playVideo(isVideoOpenedFromSaved);
        }
    }

    private void checkRentalOnForBundleToken(String bundleIdentifier, boolean isVideoOpenedFromSaved) {
        // The rental text reads "<your_rental_expires> <local expiry time>", taken from the
        // matching entitlement.
        if (GenericUtilsKt.isRentalOnFromEntitlements(bundleIdentifier, entitlementResponseDataList)) {
            showPlayButtonAndHideOthers();
            String finishTime = getString(R.string.your_rental_expires) + " " + GenericUtilsKt.rentalUTCToLocalTime(bundleIdentifier, entitlementResponseDataList);
            tvodIncludedSubscriptionText.setText(finishTime);
            tvodIncludedSubscriptionText.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
            tvodIncludedSubscriptionText.setVisibility(View.VISIBLE);
            playVideo(isVideoOpenedFromSaved);
        }
    }

    private void showFreeOrPurchasedEventBasedButtons(String identifier) {
        // The event counts as purchased only for a non-empty token whose entitlement is on for
        // these times. Free items pass null and so always count as not purchased.
        String eventStartTime = menu.getMenuAccess().getStartsAt();
        String eventEndTime = menu.getMenuAccess().getEndsAt();
        int validationType = GenericUtilsKt.eventStartEndTimeValidation(eventStartTime, eventEndTime);
        if (!AppUtils.isEmpty(menu.getMenuAccess()) && !AppUtils.isEmpty(identifier) && GenericUtilsKt.isEventOnFromEntitlements(identifier, entitlementResponseDataList, eventStartTime, eventEndTime)) {
            checkEventCasesAndShowViews(validationType, true);
        } else {
            checkEventCasesAndShowViews(validationType, false);
        }
    }

    private void checkEventCasesAndShowViews(int validationType, boolean isPurchased) {
        // Result 0 shows the_event_has_ended in an outlined box and hides play, save and
        // favourite. Result 1 shows play. Result 2 hides play and shows event_start_at with the
        // local start time. In results 1 and 2 the ticket text appears only when the event is
        // purchased.
        if (validationType == 0) {
            showPlayButtonAndHideOthers();
            relLayPlay.setVisibility(View.GONE);
            tvodEventStartDateTimeText.setText(getString(R.string.the_event_has_ended));
            tvodEventStartDateTimeText.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
            tvodEventStartDateTimeText.setVisibility(View.VISIBLE);
            tvodLLEventStartText.setVisibility(View.VISIBLE);
            GradientDrawable backgroundTier = (GradientDrawable) tvodLLEventStartText.getBackground();
            if (CachingManager.getAppFeed().getExtras() != null) {
                backgroundTier.setStroke(2, CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
            }
            backgroundTier.setColor(Color.TRANSPARENT);
            ivTvodSave.setVisibility(View.GONE);
            relativeViewFavourite.setVisibility(View.GONE);
            tvFavourite.setVisibility(View.GONE);
        } else if (validationType == 1) {
            showPlayButtonAndHideOthers();
            tvodIncludedSubscriptionText.setText(getString(R.string.you_have_a_ticket_to_this_event));
            tvodIncludedSubscriptionText.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
            tvodIncludedSubscriptionText.setVisibility(isPurchased ? View.VISIBLE : View.GONE);
        } else if (validationType == 2) {
            showPlayButtonAndHideOthers();
            relLayPlay.setVisibility(View.GONE);
            tvodIncludedSubscriptionText.setText(getString(R.string.you_have_a_ticket_to_this_event));
            tvodIncludedSubscriptionText.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
            tvodIncludedSubscriptionText.setVisibility(isPurchased ? View.VISIBLE : View.GONE);
            String event_start_at = getString(R.string.event_start_at) + " " + AppUtils.convertIntoLocalTime(menu.getMenuAccess().getStartsAt());
            tvodEventStartDateTimeText.setText(event_start_at);
            tvodEventStartDateTimeText.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
            tvodEventStartDateTimeText.setVisibility(View.VISIBLE);
            tvodLLEventStartText.setVisibility(View.VISIBLE);
            GradientDrawable cta = (GradientDrawable) tvodLLEventStartText.getBackground();
            if (CachingManager.getAppFeed().getExtras() != null)
                cta.setStroke(2, CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));

            cta.setColor(Color.TRANSPARENT);

        }
        // The trailer view is hidden for results 0 and 2 and shown for any other result,
        // overriding the choice setTvodData made earlier.
        relativeViewTrailer.setVisibility(validationType == 0 || validationType == 2 ? View.GONE : View.VISIBLE);
    }

    private void showPlayButtonAndHideOthers() {
        // Shows play with its tinted icon and hides all four purchase boxes; callers hide play
        // again when they need to.
        relLayPlay.setVisibility(View.VISIBLE);
        ivPlay.getDrawable().setTint(CachingManager.getColor(GenericUtilsKt.getPrimaryButtonTitleColor()));
        tvPlay.setText(getString(R.string.kISPlay));
        tvodLLBundleTierMultipleView.setVisibility(View.GONE);
        tvodLLBundleTierSingleView.setVisibility(View.GONE);
        tvodLLMorePurchaseOptions.setVisibility(View.GONE);
        tvodLLHowToWatch.setVisibility(View.GONE);
    }

    private void hideAllInterstitialButtons() {
        // Hides play and the four purchase boxes, leaving the message views as they are.
        relLayPlay.setVisibility(View.GONE);
        tvodLLBundleTierMultipleView.setVisibility(View.GONE);
        tvodLLBundleTierSingleView.setVisibility(View.GONE);
        tvodLLMorePurchaseOptions.setVisibility(View.GONE);
        tvodLLHowToWatch.setVisibility(View.GONE);
    }

    /*
   Set New TVOD Interstitial Data with both Free and Premium Item
    */
    public void setTvodData(boolean isVideoOpenedFromSaved) {
        // Redraws the TVOD layout from menu, which must be non-null. Rating images go first
        // because their result decides whether the rating is also written as text. Entitlements
        // are reloaded before the buttons are chosen.
        String showCountryRating = setRatingImages();
        hideRegularInterstitialViewsForTVOD();
        setTitleData(menu.getTitle());
        setBannerImageData();
        // The purchase box labels take the button title colors from the feed theme.
        tvodBundleTierSingleViewText.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryButtonTitleColor()));
        tvodBundleTierMultipleViewText.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryButtonTitleColor()));
        tvodBundleTierMultipleViewExpireText.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryButtonTitleColor()));
        tvodHowToWatchText.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryButtonTitleColor()));
        tvodMorePurchaseText.setTextColor(CachingManager.getColor(GenericUtilsKt.getSecondaryButtonTitleColor()));
        // The trailer button is shown before the buttons below, so an ended or not-yet-started
        // event can hide it again.
        if (menu != null && menu.getTrailer() != null && !isComingFromExtra) {
            relativeViewTrailer.setVisibility(View.VISIBLE);
        }
        // Entitlements are read fresh from preferences, so a redraw after a purchase or login sees
        // the new state.
        entitlementResponseDataList = (ArrayList<Entitlements>) GenericUtilsKt.getEntitlementDataFromPreference();
        setTvodInterstitialButtonsData(isVideoOpenedFromSaved);
        if (!TextUtils.isEmpty(menu.getSubtitle())) {
            tvodSubTitleText.setText(menu.getSubtitle());
            tvodSubTitleText.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
            tvodSubTitleText.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(menu.getSummary())) {
            tvodDetailSummary.setText(menu.getSummary());
            tvodDetailSummary.setVisibility(View.VISIBLE);
            tvodDetailSummary.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
            tvodLLDetailAndBottomViews.setVisibility(View.VISIBLE);
        }
        tvodLLSaveAndShare.setVisibility(View.VISIBLE);
        // Extras never show the favourite view; the view then goes to SaveUtils.hideSaveLayout.
        relativeViewFavourite.setVisibility(isComingFromExtra ? View.GONE : View.VISIBLE);
        SaveUtils.hideSaveLayout(relativeViewFavourite);
        // The starring and director lines are the hint strings followed directly by the names.
        if (menu.getRole() != null) {
            if (!TextUtils.isEmpty(menu.getRole().getActor())) {
                String starText = getString(R.string.starring_hint) + menu.getRole().getActor();
                tvodSubDetailStarringText.setText(starText);
                tvodSubDetailStarringText.setVisibility(View.VISIBLE);
                tvodSubDetailStarringText.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
            }
            if (!TextUtils.isEmpty(menu.getRole().getDirector())) {
                String directorTxt = getString(R.string.director_hint) + menu.getRole().getDirector();
                tvodSubDetailDirectorText.setText(directorTxt);
                tvodSubDetailDirectorText.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
                tvodSubDetailDirectorText.setVisibility(View.VISIBLE);
            }
        }
        String combinedText = "";
        if (AppUtils.isEmpty(showCountryRating)) {
            String ratingText = GenericUtilsKt.getContentCountryRating(menu);
            if (!TextUtils.isEmpty(ratingText)) {
                combinedText = combinedText + ratingText;
            }
        }
        if (!TextUtils.isEmpty(menu.getCopyright())) {
            combinedText = getPipedText(combinedText, menu.getCopyright());
        }
        if (!TextUtils.isEmpty(menu.getDuration())) {
            combinedText = getPipedText(combinedText, AppUtils.formatDurationForInterstitial(menu.getDuration()));
        }
        if (!TextUtils.isEmpty(menu.getGenre())) {
            combinedText = getPipedText(combinedText, menu.getGenre());
        }
        // A feed metadata position of "top" puts the line and the rating container above. Any
        // other value, or none, puts them below. The other pair is hidden either way.
        if (CachingManager.getAppFeed().getExtras() != null && CachingManager.getAppFeed().getExtras().getInterstitialMetadataPosition() != null && CachingManager.getAppFeed().getExtras().getInterstitialMetadataPosition().equalsIgnoreCase("top")) {
            tvodSubDetailDateTimeTop.setText(combinedText);
            tvodSubDetailDateTimeTop.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
            tvodSubDetailDateTimeTop.setVisibility(View.VISIBLE);
            countryRatingTop.setVisibility(View.VISIBLE);
            tvodSubDetailDateText.setVisibility(View.GONE);
            countryRatingBottom.setVisibility(View.GONE);
        } else {
            tvodSubDetailDateText.setText(combinedText);
            tvodSubDetailDateText.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
            tvodSubDetailDateText.setVisibility(View.VISIBLE);
            countryRatingBottom.setVisibility(View.VISIBLE);
            tvodSubDetailDateTimeTop.setVisibility(View.GONE);
            countryRatingTop.setVisibility(View.GONE);

        }
        // A local list of the item's own children, separate from the menus field. When it is
        // non-empty and the item is not itself an extra, the children fill the extras tabs.
        ArrayList<Menu> menus = AppFeedManager.getMenus(menu.getIdentifier());
        if (menus != null && menus.size() > 0 && !isComingFromExtra) {
            extrasViewLinearLayout.setVisibility(View.VISIBLE);
            extraBorder.setVisibility(View.VISIBLE);
            setExtrasViewPagerAdapter(menus);
        }
        // Badges and the play-icon placement are applied last, after all visibility is settled.
        GenericUtilsKt.setBadgeOnInterstitial(menu.getBadgeIds(), tvodLLDetailAndBottomViews, requireActivity());
        setPlayIconPosition();
    }

    private void setExtrasViewPagerAdapter(ArrayList<Menu> menuList) {
        // Pages are built by InterstitialExtrasPagerAdapter from the children. Swiping is turned
        // off, so pages change only through tab selection or code.
        InterstitialExtrasPagerAdapter adapter = new InterstitialExtrasPagerAdapter(this, menuList, menu, isComingFromSave, mazIdIdentifier);
        extrasViewPager.setUserInputEnabled(false);
        extrasViewPager.setOffscreenPageLimit(1);
        extrasViewPager.setAdapter(adapter);
        // A redraw replaces the mediator, page callback and tab listener of the previous one.
        if (extrasTabLayoutMediator != null) {
            extrasTabLayoutMediator.detach();
            extrasViewPager.unregisterOnPageChangeCallback(extrasPageChangeCallback);
            extrasTabLayout.clearOnTabSelectedListeners();
        }
        // Each tab gets a custom text view titled from the child at its index; tab 0 starts in the
        // selected style.
        extrasTabLayoutMediator = new TabLayoutMediator(extrasTabLayout, extrasViewPager, (tab, position) -> {
            View v = requireActivity().getLayoutInflater().inflate(R.layout.custom_tab_text_view, null);
            tab.setCustomView(v);
            setTabCustomTextStyle(v, position == 0);
            if (tab.getCustomView() != null) {
                ((TextView) tab.getCustomView()).setText(menuList.get(position).getTitle());
            }
        });
        extrasTabLayoutMediator.attach();
        // Remembers the selected page for onConfigurationChanged.
        extrasPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentItemPager = position;
                super.onPageSelected(position);
            }
        };
        extrasViewPager.registerOnPageChangeCallback(extrasPageChangeCallback);
        // Selected tabs switch to the large bold style, and unselected tabs to the small normal
        // style.
        extrasTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabCustomTextStyle(tab.getCustomView(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabCustomTextStyle(tab.getCustomView(), false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        extrasViewPager.setCurrentItem(0);
    }

    private void setTabCustomTextStyle(View tab, boolean isSelected) {
        // Views that are not TextViews are left alone. Selected tabs use 18 sp bold in the primary
        // font; others use 14 sp normal in the secondary font. Both use the primary font color.
        if (tab instanceof TextView) {
            if (isSelected) {
                ((TextView) tab).setTextSize(18);
                ((TextView) tab).setTypeface(primaryFontTypeface, Typeface.BOLD);
            } else {
                ((TextView) tab).setTextSize(14);
                ((TextView) tab).setTypeface(secondaryFontTypeface, Typeface.NORMAL);
            }
            ((TextView) tab).setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation the pager moves one page back (or stays at 0), then to the remembered
        // page, both without animation. For example, page 3 goes to 2 and then to 3.
        if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) || (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            int tempValue = currentItemPager;
            extrasViewPager.setCurrentItem(Math.max(tempValue - 1, 0), false);
            extrasViewPager.setCurrentItem(tempValue, false);
        }
    }

    /**
     * Looks up the rating for the user's signed-in country and maps it to an image. For example,
     * ratings {"US": "PG"} with mapping {"PG": url} load that url. Needs the
     * signature info to be present. The image code is returned, or "" when the item has no rating
     * for that country.
     */
    private String setRatingImages() {
        Extras extras = CachingManager.getAppFeed().getExtras();
        SignatureResponseModel userData = PersistentManager.getSignatureInfo();
        String currentCountryThemeCode;
        HashMap<String, String> ratingMapping = CachingManager.getAppFeed().getCountryRatingImages();
        // The item's rating for the user's country is looked up in the feed's rating-image table.
        // An unmapped rating gives null or empty, and then no image is loaded.
        if (ratingMapping != null && menu.getCountryRatings() != null && menu.getCountryRatings().containsKey(userData.getCountry())) {
            currentCountryThemeCode = ratingMapping.get(menu.getCountryRatings().get((userData.getCountry())));
            if (!AppUtils.isEmpty(currentCountryThemeCode)) {
                GenericUtilsKt.loadImage(ivCountryRatingTop, currentCountryThemeCode);
                GenericUtilsKt.loadImage(ivCountryRatingBottom, currentCountryThemeCode);
            }
            // Only the rating image on the chosen side can show; both the image and the container
            // on the other side are hidden.
            if (extras != null && extras.getInterstitialMetadataPosition() != null && extras.getInterstitialMetadataPosition().equalsIgnoreCase("top")) {
                if (!AppUtils.isEmpty(currentCountryThemeCode)) {
                    countryRatingTop.setVisibility(View.VISIBLE);
                    ivCountryRatingTop.setVisibility(View.VISIBLE);
                } else {
                    ivCountryRatingTop.setVisibility(View.GONE);
                }
                ivCountryRatingBottom.setVisibility(View.GONE);
                countryRatingBottom.setVisibility(View.GONE);
            } else {
                if (!AppUtils.isEmpty(currentCountryThemeCode)) {
                    countryRatingBottom.setVisibility(View.VISIBLE);
                    ivCountryRatingBottom.setVisibility(View.VISIBLE);
                } else {
                    ivCountryRatingBottom.setVisibility(View.GONE);
                }
                ivCountryRatingTop.setVisibility(View.GONE);
                countryRatingTop.setVisibility(View.GONE);

            }
        } else {
            // With no rating for the country, only the two images are hidden; setTvodData sets the
            // containers afterwards.
            hideAllRatingImages();
            currentCountryThemeCode = "";
        }
        return currentCountryThemeCode;
    }

    private void hideAllRatingImages() {
        ivCountryRatingBottom.setVisibility(View.GONE);
        ivCountryRatingTop.setVisibility(View.GONE);
    }

    private void setPlayIconPosition() {
        // With position "left", the icon is chained before the label; otherwise the label comes
        // first. Both constraints on each view are cleared before one is set, so a redraw does not
        // keep an old anchor.
        if (CachingManager.getAppFeed().getExtras() != null && CachingManager.getAppFeed().getExtras().getInterstitialPlayIconPosition() != null && CachingManager.getAppFeed().getExtras().getInterstitialPlayIconPosition().equalsIgnoreCase("left")) {
            ConstraintLayout.LayoutParams layoutParamsPlayIcon = (ConstraintLayout.LayoutParams) ivPlay.getLayoutParams();
            layoutParamsPlayIcon.endToStart = ConstraintLayout.LayoutParams.UNSET;
            layoutParamsPlayIcon.startToEnd = ConstraintLayout.LayoutParams.UNSET;
            layoutParamsPlayIcon.endToStart = R.id.tvPlay;
            ivPlay.setLayoutParams(layoutParamsPlayIcon);

            ConstraintLayout.LayoutParams layoutParamsText = (ConstraintLayout.LayoutParams) tvPlay.getLayoutParams();
            layoutParamsText.endToStart = ConstraintLayout.LayoutParams.UNSET;
            layoutParamsText.startToEnd = ConstraintLayout.LayoutParams.UNSET;
            layoutParamsText.startToEnd = R.id.ivPlay;
            tvPlay.setLayoutParams(layoutParamsText);
        } else {
            ConstraintLayout.LayoutParams layoutParamsText = (ConstraintLayout.LayoutParams) tvPlay.getLayoutParams();
            layoutParamsText.endToStart = ConstraintLayout.LayoutParams.UNSET;
            layoutParamsText.startToEnd = ConstraintLayout.LayoutParams.UNSET;
            layoutParamsText.endToStart = R.id.ivPlay;
            tvPlay.setLayoutParams(layoutParamsText);

            ConstraintLayout.LayoutParams layoutParamsPlayIcon = (ConstraintLayout.LayoutParams) ivPlay.getLayoutParams();
            layoutParamsPlayIcon.endToStart = ConstraintLayout.LayoutParams.UNSET;
            layoutParamsPlayIcon.startToEnd = ConstraintLayout.LayoutParams.UNSET;
            layoutParamsPlayIcon.startToEnd = R.id.tvPlay;
            ivPlay.setLayoutParams(layoutParamsPlayIcon);
        }
    }

    private String getPipedText(String combinedText, String text) {
        // Joins with " | " unless the text so far is empty: ("", "PG") gives "PG", and ("PG",
        // "Drama") gives "PG | Drama".
        if (combinedText.isEmpty()) {
            combinedText = combinedText + text;
        } else {
            combinedText = combinedText + " | " + text;
        }
        return combinedText;
    }

    private void hideRegularInterstitialViewsForTVOD() {
        // Hides the regular layout's info, summary, roles and save/share rows so only the TVOD
        // views remain.
        linLayInfo.setVisibility(View.GONE);
        tvDetailSummary.setVisibility(View.GONE);
        linLayRoles.setVisibility(View.GONE);
        regularLLSaveAndShare.setVisibility(View.GONE);
    }

    private void showHideMorePurchaseOptionButton() {
        // More options needs tier data, at least two bundles on the item, at least two
        // store-available tier matches, and no matched externals. primaryCTAExternalsModel is
        // filled by getPlatformRegistrations, which a setTvodInterstitialButtonsData pass calls
        // after this check. When more options shows, how-to-watch is hidden.
        if (tvodData != null && tvodData.getTiers() != null && menu.getMenuAccess() != null && !menu.getMenuAccess().getMenuAccessBundleModel().isEmpty() && menu.getMenuAccess().getMenuAccessBundleModel().size() > 1 && morePurchaseOptionActiveForPlatform() && primaryCTAExternalsModel.isEmpty()) {
            tvodMorePurchaseText.setText(getString(R.string.interstitial_more_purchase_options_hint));
            tvodLLMorePurchaseOptions.setVisibility(View.VISIBLE);
            if (CachingManager.getAppFeed().getExtras() != null)
                ((GradientDrawable) tvodLLMorePurchaseOptions.getBackground()).setColor(CachingManager.getColor(GenericUtilsKt.getSecondaryButtonColor()));
            tvodLLHowToWatch.setVisibility(View.GONE);
        } else {
            tvodLLMorePurchaseOptions.setVisibility(View.GONE);
        }
    }

    private boolean morePurchaseOptionActiveForPlatform() {
        // Counts bundle matches that have a price entry for the current store (Amazon or Google),
        // scanning subscriptions, rentals, events and purchases in turn. Example: bundles A and B,
        // where A matches a Google rental and B a Google purchase, give two hits and so true on
        // Google.
        ArrayList<Boolean> occurrence = new ArrayList<>();
        for (MenuAccessBundleModel menuAccessBundleModel : menu.getMenuAccess().getMenuAccessBundleModel()) {
            if (tvodData.getTiers() != null && tvodData.getTiers().getSubscriptions() != null && !tvodData.getTiers().getSubscriptions().isEmpty()) {
                for (SubscriptionsModel subscriptionsModel : tvodData.getTiers().getSubscriptions()) {
                    if (Objects.equals(menuAccessBundleModel.getIdentifier(), subscriptionsModel.getIdentifier()) && subscriptionsModel.getMetadata() != null) {
                        for (SubscriptionsMetaData metaData : subscriptionsModel.getMetadata()) {
                            if (metaData.getIap() != null && (AppConstants.isAmazon ? metaData.getIap().getAmazon() != null : metaData.getIap().getGoogle() != null)) {
                                occurrence.add(true);
                                break;
                            }
                        }
                    }
                }
            }
        }
        for (MenuAccessBundleModel menuAccessBundleModel : menu.getMenuAccess().getMenuAccessBundleModel()) {
            if (tvodData.getTiers() != null && tvodData.getTiers().getRentals() != null && !tvodData.getTiers().getRentals().isEmpty()) {
                for (RentalsModel rentalsModel : tvodData.getTiers().getRentals()) {
                    if (Objects.equals(menuAccessBundleModel.getIdentifier(), rentalsModel.getIdentifier()) && rentalsModel.getIap() != null && (AppConstants.isAmazon ? rentalsModel.getIap().getAmazon() != null : rentalsModel.getIap().getGoogle() != null)) {
                        occurrence.add(true);
                        break;
                    }
                }
            }
        }
        for (MenuAccessBundleModel menuAccessBundleModel : menu.getMenuAccess().getMenuAccessBundleModel()) {
            if (tvodData.getTiers() != null && tvodData.getTiers().getEvents() != null && !tvodData.getTiers().getEvents().isEmpty()) {
                for (EventsModel eventsModel : tvodData.getTiers().getEvents()) {
                    if (Objects.equals(menuAccessBundleModel.getIdentifier(), eventsModel.getIdentifier()) && eventsModel.getIap() != null && (AppConstants.isAmazon ? eventsModel.getIap().getAmazon() != null : eventsModel.getIap().getGoogle() != null)) {
                        occurrence.add(true);
                        break;
                    }
                }
            }
        }
        for (MenuAccessBundleModel menuAccessBundleModel : menu.getMenuAccess().getMenuAccessBundleModel()) {
            if (tvodData.getTiers() != null && tvodData.getTiers().getPurchases() != null && !tvodData.getTiers().getPurchases().isEmpty()) {
                for (PurchasesModel purchasesModel : tvodData.getTiers().getPurchases()) {
                    if (Objects.equals(menuAccessBundleModel.getIdentifier(), purchasesModel.getIdentifier()) && purchasesModel.getIap() != null && (AppConstants.isAmazon ? purchasesModel.getIap().getAmazon() != null : purchasesModel.getIap().getGoogle() != null)) {
                        occurrence.add(true);
                        break;
                    }
                }
            }
        }
        // True only from two hits up.
        return occurrence.size() > 1;
    }

    private void showHideHowToWatchOptionButtonCase3And4() {
        // How-to-watch appears when no tier of the item's bundles is available on this store and
        // no external registration matches. It then hides play and both tier boxes.
        if (allTypeOfTvodTiersOffForThePlatform() && getPlatformRegistrations().isEmpty()) {
            tvodHowToWatchText.setText(getString(R.string.how_to_watch_hint_text));
            if (CachingManager.getAppFeed().getExtras() != null)
                ((GradientDrawable) tvodLLHowToWatch.getBackground()).setColor(CachingManager.getColor(GenericUtilsKt.getPrimaryButtonColor()));
            tvodLLHowToWatch.setVisibility(View.VISIBLE);
            tvodLLBundleTierSingleView.setVisibility(View.GONE);
            tvodLLBundleTierMultipleView.setVisibility(View.GONE);
            relLayPlay.setVisibility(View.GONE);
        }
    }

    private boolean allTypeOfTvodTiersOffForThePlatform() {
        ArrayList<Boolean> areAllTiersOff = new ArrayList<>();
        // With no tier data, no menu access or no bundles, nothing is added and the method returns
        // true.
        if (tvodData != null && tvodData.getTiers() != null && menu.getMenuAccess() != null && menu.getMenuAccess().getMenuAccessBundleModel() != null && !menu.getMenuAccess().getMenuAccessBundleModel().isEmpty()) {
            areAllTiersOff.addAll(subscriptionOffForThePlatform());

            areAllTiersOff.addAll(purchasesOffForThePlatform());

            areAllTiersOff.addAll(rentalsOffForThePlatform());

            areAllTiersOff.addAll(eventsOffForThePlatform());
        }
        return !areAllTiersOff.contains(true); //False as soon as one tier is on for this item's bundles.
    }

    private ArrayList<Boolean> subscriptionOffForThePlatform() {
        // For each bundle, every matching subscription that is off for this store adds false. The
        // first matching one that is on adds true and ends that bundle's scan.
        ArrayList<Boolean> occurrence = new ArrayList<>();
        if (tvodData.getTiers().getSubscriptions() != null && !tvodData.getTiers().getSubscriptions().isEmpty()) {
            for (MenuAccessBundleModel menuAccessBundleModel : menu.getMenuAccess().getMenuAccessBundleModel()) {
                for (SubscriptionsModel subscriptionsModel : tvodData.getTiers().getSubscriptions()) {
                    if (Objects.equals(subscriptionsModel.getIdentifier(), menuAccessBundleModel.getIdentifier())) {
                        if (!platformIsOnForSubscription(subscriptionsModel)) {
                            occurrence.add(false);
                        } else {
                            occurrence.add(true);
                            break;
                        }
                    }
                }
            }
        }
        return occurrence;
    }

    private ArrayList<Boolean> purchasesOffForThePlatform() {
        // Same per-bundle scan as subscriptions, over purchases.
        ArrayList<Boolean> occurrence = new ArrayList<>();
        if (tvodData.getTiers().getPurchases() != null && !tvodData.getTiers().getPurchases().isEmpty()) {
            for (MenuAccessBundleModel menuAccessBundleModel : menu.getMenuAccess().getMenuAccessBundleModel()) {
                for (PurchasesModel purchasesModel : tvodData.getTiers().getPurchases()) {
                    if (Objects.equals(purchasesModel.getIdentifier(), menuAccessBundleModel.getIdentifier())) {
                        if (!platformIsOnForPurchases(purchasesModel)) {
                            occurrence.add(false);
                        } else {
                            occurrence.add(true);
                            break;
                        }
                    }
                }
            }
        }
        return occurrence;
    }

    private ArrayList<Boolean> rentalsOffForThePlatform() {
        // Same per-bundle scan as subscriptions, over rentals.
        ArrayList<Boolean> occurrence = new ArrayList<>();
        if (tvodData.getTiers().getRentals() != null && !tvodData.getTiers().getRentals().isEmpty()) {
            for (MenuAccessBundleModel menuAccessBundleModel : menu.getMenuAccess().getMenuAccessBundleModel()) {
                for (RentalsModel rentalsModel : tvodData.getTiers().getRentals()) {
                    if (Objects.equals(rentalsModel.getIdentifier(), menuAccessBundleModel.getIdentifier())) {
                        if (!platformIsOnForRentals(rentalsModel)) {
                            occurrence.add(false);
                        } else {
                            occurrence.add(true);
                            break;
                        }
                    }
                }
            }
        }
        return occurrence;
    }

    private ArrayList<Boolean> eventsOffForThePlatform() {
        // Same per-bundle scan as subscriptions, over events.
        ArrayList<Boolean> occurrence = new ArrayList<>();
        if (tvodData.getTiers().getEvents() != null && !tvodData.getTiers().getEvents().isEmpty()) {
            for (MenuAccessBundleModel menuAccessBundleModel : menu.getMenuAccess().getMenuAccessBundleModel()) {
                for (EventsModel eventsModel : tvodData.getTiers().getEvents()) {
                    if (Objects.equals(eventsModel.getIdentifier(), menuAccessBundleModel.getIdentifier())) {
                        if (!platformIsOnForEvents(eventsModel)) {
                            occurrence.add(false);
                        } else {
                            occurrence.add(true);
                            break;
                        }
                    }
                }
            }
        }
        return occurrence;
    }

    private void showPrimaryCTAButton() {
        // Collects subscriptions that match the item's bundles and are available on this store.
        // Any match makes a subscription the primary button; otherwise the other tier types are
        // tried.
        if (tvodData != null && tvodData.getTiers() != null && menu.getMenuAccess() != null && !menu.getMenuAccess().getMenuAccessBundleModel().isEmpty() && tvodData.getTiers().getSubscriptions() != null && !tvodData.getTiers().getSubscriptions().isEmpty()) {
            for (MenuAccessBundleModel menuAccessBundleModel : menu.getMenuAccess().getMenuAccessBundleModel()) {
                for (SubscriptionsModel subscriptionsModel : tvodData.getTiers().getSubscriptions()) {
                    if (subscriptionsModel.getIdentifier() != null && Objects.equals(menuAccessBundleModel.getIdentifier(), subscriptionsModel.getIdentifier()) && platformIsOnForSubscription(subscriptionsModel)) {
                        primaryCTASubscriptionModel.add(subscriptionsModel);
                    }
                }
            }
        }
        if (primaryCTASubscriptionModel != null && !primaryCTASubscriptionModel.isEmpty()) {
            setSubscriptionDataToPrimaryCTAButton();
        } else {
            showPrimaryCTAButtonDataForNonSubTier();
        }
    }

    private void showPrimaryCTAButtonDataForNonSubTier() {
        // Fallback order: external registration, then purchase, rental and event. Each of the last
        // three also needs a store entry on its first match.
        if (tvodData != null && tvodData.getTiers() != null && menu.getMenuAccess() != null && !menu.getMenuAccess().getMenuAccessBundleModel().isEmpty()) {
            if (getPlatformRegistrations() != null && !getPlatformRegistrations().isEmpty()) {
                setRegistrationsDataToPrimaryCTAButton();
            } else if (getPlatformPurchases() != null && !getPlatformPurchases().isEmpty() && getPlatformPurchases().get(0).getIap() != null) {
                setPurchaseDataToPrimaryCTAButton();
            } else if (getPlatformRentals() != null && !getPlatformRentals().isEmpty() && getPlatformRentals().get(0).getIap() != null) {
                setRentalDataToPrimaryCTAButton();
            } else if (getPlatformEvents() != null && !getPlatformEvents().isEmpty() && getPlatformEvents().get(0).getIap() != null) {
                setEventDataToPrimaryCTAButton();
            }
        }
    }

    private ArrayList<ExternalsModel> getPlatformRegistrations() {
        // Appends every external tier that matches a bundle to the shared field and returns that
        // field; unlike the other getters it requires no store entry.
        if (tvodData != null && tvodData.getTiers() != null && tvodData.getTiers().getExternals() != null && !tvodData.getTiers().getExternals().isEmpty() && menu.getMenuAccess() != null) {
            for (MenuAccessBundleModel menuAccessBundleModel : menu.getMenuAccess().getMenuAccessBundleModel()) {
                for (ExternalsModel externalsModel : tvodData.getTiers().getExternals()) {
                    if (externalsModel.getIdentifier() != null && Objects.equals(menuAccessBundleModel.getIdentifier(), externalsModel.getIdentifier())) {
                        primaryCTAExternalsModel.add(externalsModel);
                    }
                }
            }
        }
        return primaryCTAExternalsModel;
    }

    private ArrayList<PurchasesModel> getPlatformPurchases() {
        // Appends purchases that match a bundle and are available on this store to
        // primaryCTAPurchaseModel, and returns that list.
        if (tvodData != null && tvodData.getTiers() != null && tvodData.getTiers().getPurchases() != null && !tvodData.getTiers().getPurchases().isEmpty()) {
            for (MenuAccessBundleModel menuAccessBundleModel : menu.getMenuAccess().getMenuAccessBundleModel()) {
                for (PurchasesModel purchasesModel : tvodData.getTiers().getPurchases()) {
                    if (purchasesModel.getIdentifier() != null && Objects.equals(menuAccessBundleModel.getIdentifier(), purchasesModel.getIdentifier()) && platformIsOnForPurchases(purchasesModel)) {
                        primaryCTAPurchaseModel.add(purchasesModel);
                    }
                }
            }
        }
        return primaryCTAPurchaseModel;
    }

    private ArrayList<RentalsModel> getPlatformRentals() {
        // Appends matching, store-available rentals to primaryCTARentalModel and returns it; the
        // multiple-box click reads this list to choose code 920.
        if (tvodData != null && tvodData.getTiers() != null && tvodData.getTiers().getRentals() != null && !tvodData.getTiers().getRentals().isEmpty()) {
            for (MenuAccessBundleModel menuAccessBundleModel : menu.getMenuAccess().getMenuAccessBundleModel()) {
                for (RentalsModel rentalsModel : tvodData.getTiers().getRentals()) {
                    if (rentalsModel.getIdentifier() != null && Objects.equals(menuAccessBundleModel.getIdentifier(), rentalsModel.getIdentifier()) && platformIsOnForRentals(rentalsModel)) {
                        primaryCTARentalModel.add(rentalsModel);
                    }
                }
            }
        }
        return primaryCTARentalModel;
    }

    private ArrayList<EventsModel> getPlatformEvents() {
        // Appends matching, store-available events to primaryCTAEventsModel and returns it.
        if (tvodData != null && tvodData.getTiers() != null && tvodData.getTiers().getEvents() != null && !tvodData.getTiers().getEvents().isEmpty()) {
            for (MenuAccessBundleModel menuAccessBundleModel : menu.getMenuAccess().getMenuAccessBundleModel()) {
                for (EventsModel eventsModel : tvodData.getTiers().getEvents()) {
                    if (eventsModel.getIdentifier() != null && Objects.equals(menuAccessBundleModel.getIdentifier(), eventsModel.getIdentifier()) && platformIsOnForEvents(eventsModel)) {
                        primaryCTAEventsModel.add(eventsModel);
                    }
                }
            }
        }
        return primaryCTAEventsModel;
    }

    // The result follows the last metadata entry
    private Boolean platformIsOnForSubscription(SubscriptionsModel subscriptionsModel) {
        // Example: metadata [Google entry, no store entry] gives false on Google. Null metadata
        // also gives false.
        boolean isOnForPlatform = false;
        if (subscriptionsModel.getMetadata() != null) {
            for (SubscriptionsMetaData subscriptionsMetaData : subscriptionsModel.getMetadata()) {
                if (subscriptionsMetaData.getIap() != null && (AppConstants.isAmazon ? subscriptionsMetaData.getIap().getAmazon() != null : subscriptionsMetaData.getIap().getGoogle() != null)) {
                    isOnForPlatform = true;
                } else {
                    isOnForPlatform = false;
                }
            }
        }
        return isOnForPlatform;
    }

    private Boolean platformIsOnForPurchases(PurchasesModel purchasesModel) {
        // Checks the Amazon entry when AppConstants.isAmazon is set, otherwise the Google entry; a
        // null model or a null iap gives false.
        return purchasesModel != null && purchasesModel.getIap() != null && (AppConstants.isAmazon ? purchasesModel.getIap().getAmazon() != null : purchasesModel.getIap().getGoogle() != null);
    }

    private Boolean platformIsOnForRentals(RentalsModel rentalsModel) {
        return rentalsModel != null && rentalsModel.getIap() != null && (AppConstants.isAmazon ? rentalsModel.getIap().getAmazon() != null : rentalsModel.getIap().getGoogle() != null);
    }

    private Boolean platformIsOnForEvents(EventsModel eventsModel) {
        return eventsModel != null && eventsModel.getIap() != null && (AppConstants.isAmazon ? eventsModel.getIap().getAmazon() != null : eventsModel.getIap().getGoogle() != null);
    }

    private void setSubscriptionDataToPrimaryCTAButton() {
        // The label is watch_with followed by the first matched subscription's title. The single
        // box is shown and the multiple box hidden.
        String watchWith = getString(R.string.watch_with) + " " + primaryCTASubscriptionModel.get(0).getTitle();
        tvodBundleTierSingleViewText.setText(watchWith);
        tvodLLBundleTierSingleView.setVisibility(View.VISIBLE);
        tvodLLBundleTierMultipleView.setVisibility(View.GONE);
        if (CachingManager.getAppFeed().getExtras() != null)
            ((GradientDrawable) tvodLLBundleTierSingleView.getBackground()).setColor(CachingManager.getColor(GenericUtilsKt.getPrimaryButtonColor()));
    }

    private void setEventDataToPrimaryCTAButton() {
        // Result 0 replaces the event offer with the ended message; here the outline uses the
        // primary button color.
        String startTime = menu.getMenuAccess().getStartsAt();
        String endTime = menu.getMenuAccess().getEndsAt();
        int validation = GenericUtilsKt.eventStartEndTimeValidation(startTime, endTime);
        if (validation == 0) {
            showPlayButtonAndHideOthers();
            relLayPlay.setVisibility(View.GONE);
            tvodEventStartDateTimeText.setText(getString(R.string.the_event_has_ended));
            tvodEventStartDateTimeText.setTextColor(CachingManager.getColor(GenericUtilsKt.getPrimaryFontColor()));
            tvodEventStartDateTimeText.setVisibility(View.VISIBLE);
            tvodLLEventStartText.setVisibility(View.VISIBLE);
            GradientDrawable backgroundTier = (GradientDrawable) tvodLLEventStartText.getBackground();
            if (CachingManager.getAppFeed().getExtras() != null)
                backgroundTier.setStroke(2, CachingManager.getColor(GenericUtilsKt.getPrimaryButtonColor()));
            backgroundTier.setColor(Color.TRANSPARENT);
            ivTvodSave.setVisibility(View.GONE);
            relativeViewFavourite.setVisibility(View.GONE);
            tvFavourite.setVisibility(View.GONE);
        } else {
            // Otherwise the multiple box shows "<title> $<price>" from the first event's store
            // entry, with the local start time below it.
            String finalText = AppConstants.isAmazon ? primaryCTAEventsModel.get(0).getTitle() + " $" + primaryCTAEventsModel.get(0).getIap().getAmazon().getPrice().toString() : primaryCTAEventsModel.get(0).getTitle() + " $" + primaryCTAEventsModel.get(0).getIap().getGoogle().getPrice().toString();
            tvodBundleTierMultipleViewText.setText(finalText);
            String eventStartTime = getString(R.string.event_start) + " " + AppUtils.convertIntoLocalTime(startTime);
            if (TextUtils.isEmpty(eventStartTime)) {
                tvodBundleTierMultipleViewExpireText.setVisibility(View.GONE);
            } else {
                tvodBundleTierMultipleViewExpireText.setText(eventStartTime);
            }
            tvodLLBundleTierSingleView.setVisibility(View.GONE);
            tvodLLBundleTierMultipleView.setVisibility(View.VISIBLE);
            if (CachingManager.getAppFeed().getExtras() != null)
                ((GradientDrawable) tvodLLBundleTierMultipleView.getBackground()).setColor(CachingManager.getColor(GenericUtilsKt.getPrimaryButtonColor()));
        }
    }

    private void setRentalDataToPrimaryCTAButton() {
        // The label is "<title> $<price>" from the first rental's store entry, e.g. title "Rent"
        // with price 3.99 gives "Rent $3.99". The rental window text from getRentalTimes appears
        // below only when both start and finish are set.
        String finalText = AppConstants.isAmazon ? primaryCTARentalModel.get(0).getTitle() + " $" + primaryCTARentalModel.get(0).getIap().getAmazon().getPrice().toString() : primaryCTARentalModel.get(0).getTitle() + " $" + primaryCTARentalModel.get(0).getIap().getGoogle().getPrice().toString();
        tvodBundleTierMultipleViewText.setText(finalText);
        String time = null;
        if (primaryCTARentalModel.get(0).getStart() != null && primaryCTARentalModel.get(0).getFinish() != null) {
            time = GenericUtilsKt.getRentalTimes(primaryCTARentalModel.get(0).getStart(), primaryCTARentalModel.get(0).getFinish());
        }
        if (TextUtils.isEmpty(time)) {
            tvodBundleTierMultipleViewExpireText.setVisibility(View.GONE);
        } else {
            tvodBundleTierMultipleViewExpireText.setText(time);
        }
        tvodLLBundleTierSingleView.setVisibility(View.GONE);
        tvodLLBundleTierMultipleView.setVisibility(View.VISIBLE);
        if (CachingManager.getAppFeed().getExtras() != null)
            ((GradientDrawable) tvodLLBundleTierMultipleView.getBackground()).setColor(CachingManager.getColor(GenericUtilsKt.getPrimaryButtonColor()));
    }

    private void setRegistrationsDataToPrimaryCTAButton() {
        // External registrations show only the tier title, with no price.
        tvodBundleTierSingleViewText.setText(primaryCTAExternalsModel.get(0).getTitle());
        tvodLLBundleTierSingleView.setVisibility(View.VISIBLE);
        if (CachingManager.getAppFeed().getExtras() != null)
            ((GradientDrawable) tvodLLBundleTierSingleView.getBackground()).setColor(CachingManager.getColor(GenericUtilsKt.getPrimaryButtonColor()));
    }

    private void setPurchaseDataToPrimaryCTAButton() {
        // Purchase label: "<title> $<price>" for the current store, e.g. "Buy $4.99".
        String price = AppConstants.isAmazon ? primaryCTAPurchaseModel.get(0).getIap().getAmazon().getPrice().toString() : primaryCTAPurchaseModel.get(0).getIap().getGoogle().getPrice().toString();
        String finalText = primaryCTAPurchaseModel.get(0).getTitle() + " $" + price;
        tvodBundleTierSingleViewText.setText(finalText);
        tvodLLBundleTierSingleView.setVisibility(View.VISIBLE);
        if (CachingManager.getAppFeed().getExtras() != null)
            ((GradientDrawable) tvodLLBundleTierSingleView.getBackground()).setColor(CachingManager.getColor(GenericUtilsKt.getPrimaryButtonColor()));
    }

    private void performBundleTierSingleViewClickEvent() {
        // The single box holds a subscription, purchase or registration offer. A subscription
        // opens the durations screen with the first subscription and the item, and its result 924
        // redraws. Otherwise code 923 is recorded and a purchase starts, unless an external
        // registration matched, which goes through the login check instead.
        if (primaryCTASubscriptionModel != null && !primaryCTASubscriptionModel.isEmpty()) {
            Intent intent = new Intent(getActivity(), SubscriptionsDurationsScreenActivity.class);
            intent.putExtra("subscribe_data_list", primaryCTASubscriptionModel.get(0));
            intent.putExtra("bundle_data_list", menu);
            getActivity().startActivityForResult(intent, 924);
        } else {
            bundleType = 923;
            if (primaryCTAExternalsModel.isEmpty()) {
                doIAPAndSendDataToHost(bundleType);
            } else {
                doExternalsTierEntitlementCall();
            }
        }
    }

    private void doExternalsTierEntitlementCall() {
        // Offline shows a toast, a logged-out user goes to registration, and a logged-in user gets
        // a redraw from the stored entitlements.
        if (AppUtils.isInternetAvailableOnDevice()) {
            if (AppUtils.isTvodUserLoggedIn()) {
                Log.d("RegistrationLock:- ", "Success");
                setTvodData(false);
            } else {
                AppUtils.launchRegisterActivity(requireActivity(), false, true);
            }
        } else {
            AppUtils.showToast(getString(R.string.no_internet_msg));
        }
    }

    private void doIAPAndSendDataToHost(int type) {
        // Purchases need a network and a logged-in user; otherwise a toast or the registration
        // screen appears. bundleType stays set, so onActivityResult can retry after a login.
        if (AppUtils.isInternetAvailableOnDevice()) {
            if (AppUtils.isTvodUserLoggedIn()) {
                // type must be one of the codes getSaveEntitlementRequestData maps; any other code
                // yields a null request.
                SaveEntitlementRequestModel requestModel = getSaveEntitlementRequestData(type);
                // A request whose token is not yet purchased is stored in AppConstants, and an
                // in-app purchase starts for its product id. A null token or an already owned item
                // only redraws the buttons.
                if (requestModel.getBundle_token() != null && !GenericUtilsKt.isItemAlreadyPurchased(requestModel.getBundle_token())) {
                    AppConstants.setEntitlementRequestModel(requestModel);
                    purchaseHelper.startPurchaseProcess(requireActivity(), requestModel.getProduct_id(), "inapp", false);
                } else {
                    setTvodData(false);
                }
            } else {
                AppUtils.launchRegisterActivity(requireActivity(), false, true);
            }
        } else {
            AppUtils.showToast(getString(R.string.no_internet_msg));
        }
    }

    /*
    Builds the entitlement request for the selected bundle type
     */
    private SaveEntitlementRequestModel getSaveEntitlementRequestData(int bundleType) {
        SaveEntitlementRequestModel saveEntitlementRequestModel = null;
        // Codes map to request builders: 923 to purchase, 922 to event and 920 to rental, each
        // built from its matched tier list and the item. 942 builds a registrations request from
        // the item alone. Any other code returns null.
        switch (bundleType) {
            case 923: {
                saveEntitlementRequestModel = GenericUtilsKt.getPurchaseEntitlementRequest(primaryCTAPurchaseModel, menu);
                break;
            }
            case 922: {
                saveEntitlementRequestModel = GenericUtilsKt.getEventEntitlementRequest(primaryCTAEventsModel, menu);
                break;
            }
            case 920: {
                saveEntitlementRequestModel = GenericUtilsKt.getRentalEntitlementRequest(primaryCTARentalModel, menu);
                break;
            }
            case 942: {
                saveEntitlementRequestModel = GenericUtilsKt.getRegistrationsEntitlementRequest(menu);
                break;
            }
        }
        return saveEntitlementRequestModel;
    }

    /*
    Check & Navigate user according to cellular/WiFi connectivity
     */
    private void playVideo(boolean isVideoOpenedFromSaved) {
        // Acts only when isVideoOpenedFromSaved is true; the redraw paths pass false and so start
        // nothing. When offline with no offline copy, an alert is shown instead.
        if (isVideoOpenedFromSaved) {
            if ((!AppUtils.isInternetAvailableOnDevice() && !AppUtils.isItemAvailableOffline(menu))) {
                UiUtil.showAlertDialog(mContext, mContext.getString(R.string.no_internet_msg), false, "");
            } else {
                // Inside MainActivity, non-audio items on cellular with a feed warning go through
                // the cellular alert, whose callback plays through handleInterstitialPlay. TVOD
                // audio goes to playPodcastAudio, and everything else plays at once.
                if (getActivity() instanceof MainActivity) {
                    if (CachingManager.getAppFeed().getExtras() != null && CachingManager.getAppFeed().getExtras().getCellularPlaybackWarning() != null && GenericUtilsKt.isConnectedToCellular(getActivity()) && !"audio".equalsIgnoreCase(menu.getType())) {
                        Pair<String, String> pair = GenericUtilsKt.getCellularPlaybackWarningTitleAndMessage();
                        UiUtil.showPreCellularAlertActivity(getActivity(), pair.getFirst(), pair.getSecond(), menu, position, () -> ((MainActivity) getActivity()).handleInterstitialPlay(menu.getIdentifier(), position));
                    } else {
                        if (AppConstants.isTvodApp() && "audio".equalsIgnoreCase(menu.getType())) {
                            playPodcastAudio();
                        } else {
                            ((MainActivity) getActivity()).handleInterstitialPlay(menu.getIdentifier(), position);
                        }
                    }
                } else if (getActivity() instanceof InterstitialActivity || getActivity() instanceof SearchActivity) {
                    // Inside InterstitialActivity or SearchActivity the same cellular rule
                    // applies. The callback does what the direct branch below does, except for the
                    // search hand-off.
                    if (CachingManager.getAppFeed().getExtras() != null && CachingManager.getAppFeed().getExtras().getCellularPlaybackWarning() != null && GenericUtilsKt.isConnectedToCellular(getActivity()) && !"audio".equalsIgnoreCase(menu.getType())) {
                        Pair<String, String> pair = GenericUtilsKt.getCellularPlaybackWarningTitleAndMessage();
                        UiUtil.showPreCellularAlertActivity(getActivity(), pair.getFirst(), pair.getSecond(), menu, position, () -> {
                            if ((isComingFromSearch || isComingFromSave) && "live".equalsIgnoreCase(menu.getType()) && AppConstants.isTvodApp()) {
                                navigateToLiveVideoPlayerActivity();
                            } else {
                                Intent intent = getIntentObjectSendToPreviousActivity();
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                        });
                    } else {
                        // Live items opened from search or save in TVOD apps open the live player.
                        // Search results go to the host activity's handleClickEvent, then the
                        // screen goes back. Anything else returns OK with the result bundle and
                        // finishes. Other host activity types do nothing.
                        if ((isComingFromSearch || isComingFromSave) && "live".equalsIgnoreCase(menu.getType()) && AppConstants.isTvodApp()) {
                            navigateToLiveVideoPlayerActivity();
                        } else {
                            if (isComingFromSearch) {
                                // Makes sure menus is filled before it is handed to the host
                                // activity.
                                fetchMenus();
                                if (getActivity() instanceof InterstitialActivity) {
                                    ((InterstitialActivity) requireActivity()).handleClickEvent(menu.getIdentifier(), requireActivity(), menus, position, 30, "isSave", false, false, true, null, "row_click", isComingFromDeepLink, mazIdIdentifier, false, null, null, isComingFromSearch);
                                } else if (getActivity() instanceof SearchActivity) {
                                    ((SearchActivity) requireActivity()).handleClickEvent(menu.getIdentifier(), requireActivity(), menus, position, 30, "isSave", false, false, true, null, "row_click", isComingFromDeepLink, mazIdIdentifier, false, null, null, isComingFromSearch);
                                }
                                requireActivity().onBackPressed();
                            } else {
                                Intent intent = getIntentObjectSendToPreviousActivity();
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                        }
                    }
                }
            }
        }
    }

    private void playTrailerOrExtrasVideo(boolean isTrailerToPlay) {
        // Trailer and extras playback use the cellular warning for any item type, when on cellular
        // and the feed defines a warning.
        if (CachingManager.getAppFeed().getExtras() != null && CachingManager.getAppFeed().getExtras().getCellularPlaybackWarning() != null && GenericUtilsKt.isConnectedToCellular(requireActivity())) {
            Pair<String, String> pair = GenericUtilsKt.getCellularPlaybackWarningTitleAndMessage();
            UiUtil.showPreCellularAlertActivity(getActivity(), pair.getFirst(), pair.getSecond(), menu, position, () -> navigateToPlayTrailerOrExtras(isTrailerToPlay));
        } else {
            navigateToPlayTrailerOrExtras(isTrailerToPlay);
        }
    }

    private void navigateToPlayTrailerOrExtras(boolean isTrailerToPlay) {
        Intent videoIntent;
        // Live items in TVOD apps played as extras open the live player with the sibling list.
        // Trailers and all other items open the THEOplayer or the default video activity with the
        // item and position 0. Every intent is flagged isComingFromExtra.
        if ("live".equalsIgnoreCase(menu.getType()) && AppConstants.isTvodApp() && !isTrailerToPlay) {
            videoIntent = new Intent(requireActivity(), LiveVideoPlayActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putSerializable("menus", menus);
            bundle.putInt("section_identifier", sectionIdentifier);
            videoIntent.putExtra("live_video_bundle", bundle);
        } else {
            videoIntent = new Intent(requireActivity(), GenericUtilsKt.isTheoPlayerEnabled() ? TheoPlayerActivity.class : VideoActivity.class);
            videoIntent.putExtra("menu", menu);
            videoIntent.putExtra("identifier", menu.getIdentifier());
            videoIntent.putExtra("mazIdFeedIdentifier", mazIdIdentifier);
            videoIntent.putExtra("is_trailer", isTrailerToPlay);
            videoIntent.putExtra("position", 0);
        }
        videoIntent.putExtra("isComingFromExtra", true);
        startActivity(videoIntent);
    }

    private void playPodcastAudio() {
        // Goes back first, then starts audio through MainActivity unless the same identifier is
        // already the current audio (compared case-insensitively). mContext must be a
        // MainActivity, which holds on the only path that calls this.
        requireActivity().onBackPressed();
        boolean isAudioPlaying = !AppUtils.isEmpty(MainActivity.audioIdentifier) && MainActivity.audioIdentifier.equalsIgnoreCase(menu.getIdentifier());
        if ("audio".equals(menu.getType()) && !isAudioPlaying) {
            ((MainActivity) mContext).handleClickEvent(menu.getIdentifier(), mContext, menus, position, 70, "", false, false, true, null, "audio_click", false, mazIdIdentifier, false, null, null, false);
        }
    }

    private void navigateToLiveVideoPlayerActivity() {
        // Starts the live player with the list, the item and the launch flags, then goes back so
        // this screen leaves the stack.
        final Intent videoIntent = new Intent(requireActivity(), LiveVideoPlayActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("menus", menus);
        bundle.putSerializable("menu", menu);
        bundle.putInt("position", position);
        bundle.putInt("section_identifier", sectionIdentifier);
        bundle.putBoolean("is_coming_from_search", isComingFromSearch);
        bundle.putBoolean("isSave", isComingFromSave);
        videoIntent.putExtra("live_video_bundle", bundle);
        requireActivity().startActivity(videoIntent);
        requireActivity().onBackPressed();
    }

    /*
    *Handles results of the purchase and login screens
    */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Only OK results are handled. 924, 907 and 9869 redraw from the latest stored
        // entitlements. After login (10003), registered externals are refreshed from the server
        // first; otherwise a purchase that a CTA click started (bundleType set) is retried.
        if (responseCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 924:
                case 907:
                case 9869: {
                    setTvodData(false);
                    break;
                }
                case AppUtils.REQUEST_CODE_LOGIN: {
                    if (AppUtils.isTvodUserLoggedIn()) {
                        if (getPlatformRegistrations() != null && !getPlatformRegistrations().isEmpty()) {
                            doUnlockingExternals();
                        } else if (bundleType != -1) {
                            doIAPAndSendDataToHost(bundleType);
                        }
                    }
                    break;
                }
            }
        }
    }

    private void doUnlockingExternals() {
        // Fetches entitlements from the server. On success the buttons are redrawn when
        // registrations match; errors are ignored and the screen stays as it is.
        TvodApiManager.INSTANCE.getEntitlement(new OnApiSuccessListener() {
            @Override
            public void onSuccess() {
                if (getPlatformRegistrations() != null && !getPlatformRegistrations().isEmpty()) {
                    Log.d("RegistrationLock:- ", "Success");
                    setTvodData(false);
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    private void fetchMenus() {
        // Only an empty list is refilled: from the item's own parent when set, otherwise through
        // the feed's parent lookup.
        if (AppUtils.isEmpty(menus)) {
            if (AppUtils.isEmpty(menu.getParent())) {
                menus = AppFeedManager.getMenus(AppFeedManager.getParent(menu.getIdentifier()).getIdentifier());
            } else {
                menus = AppFeedManager.getMenus(menu.getParent().getIdentifier());
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    /**
     * Season index taken from the arguments and sent back in the result bundle.
     */
    private int seriesSeasonPosition = 0;

    private void checkAndLoadPreviewVideo() {
        // Needs an attached activity, a context and an item.
        if (getActivity() == null || getContext() == null || menu == null)
            return;
        // A preview starts only for items with a content URL that are not extras. The manager gets
        // both player views, the header image and the no-image text, with this fragment as the
        // cover callback.
        if (menu.getPreviewInfo() != null && !AppUtils.isEmpty(menu.getPreviewInfo().getContentUrl()) && !isComingFromExtra) {
            showCoverInterface = this;
            previewManager = new PreviewManager(getActivity(), getContext(), previewPlayerView, theoPlayerView, ivInterstitialHeader, noImageTV, menu.getPreviewInfo().getContentUrl(), menu.getPreviewInfo().getCid(), menu.getPreviewAudio(), 2000, 1000, showCoverInterface);
        }
    }

    @Override
    public void onPreviewLoadErrorOrFinished() {
        // When the preview fails or ends, the banner image is drawn again through the usual source
        // order.
        setBannerImageData();
    }
}
