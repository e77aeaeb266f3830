/*
 * Copies references to the interstitial fragment's views into the fragment's own fields when
 * constructed with the inflated root view, and clears them again in unbind. The constructor looks
 * up each view by id and type in one fixed order. The first failed lookup throws, leaving the
 * fields before it set and the rest untouched. The instance holds the fragment as target until
 * unbind, which clears that reference first so any later call fails. The fragment's fields must be
 * visible from this package, since they are assigned directly.
 */
package core2.maz.com.core2.ui.themes.interstitial;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.tabs.TabLayout;
import com.maz.customLayouts.image.MazImageView;
import com.theoplayer.android.api.THEOplayerView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.features.feedrefresh.MazSwipeRefreshLayout;

/**
 * Binds the fragment's 69 views by id (ButterKnife.bind finds this class by name). unbind
 * releases all of them. The fragment wires its clicks itself, so there are no listeners here.
 */
public class InterstitialFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. Its being null is how a repeated unbind is
   * detected.
   */
  private InterstitialFragment target;

  /**
   * Every id is searched for under source, so each bound view must sit inside that view hierarchy.
   */
  public InterstitialFragment_ViewBinding(InterstitialFragment target, View source) {
    this.target = target;

    // Each findRequired lookup throws if the view is missing or has a different type.
    target.ivCountryRatingTop = Utils.findRequiredViewAsType(source, R.id.ivCountryRatingTop, "field 'ivCountryRatingTop'", ImageView.class);
    target.ivCountryRatingBottom = Utils.findRequiredViewAsType(source, R.id.ivCountryRatingBottom, "field 'ivCountryRatingBottom'", ImageView.class);
    target.badgesLayout = Utils.findRequiredViewAsType(source, R.id.badgesLayout, "field 'badgesLayout'", LinearLayout.class);
    // The type check asks for MazImageView, so a plain ImageView under this id fails the lookup.
    target.ivInterstitialHeader = Utils.findRequiredViewAsType(source, R.id.ivInterstitialHeader, "field 'ivInterstitialHeader'", MazImageView.class);
    target.ivPlay = Utils.findRequiredViewAsType(source, R.id.ivPlay, "field 'ivPlay'", ImageView.class);
    // The description string, here "field 'tvPlay'", goes into the exception message to name the
    // field whose view was not found.
    target.tvPlay = Utils.findRequiredViewAsType(source, R.id.tvPlay, "field 'tvPlay'", TextView.class);
    target.noImageTV = Utils.findRequiredViewAsType(source, R.id.noImageTV, "field 'noImageTV'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvCopyright = Utils.findRequiredViewAsType(source, R.id.tvCopyright, "field 'tvCopyright'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
    target.tvRating = Utils.findRequiredViewAsType(source, R.id.tvRating, "field 'tvRating'", TextView.class);
    target.ivSave = Utils.findRequiredViewAsType(source, R.id.ivSave, "field 'ivSave'", ImageView.class);
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.ivShare, "field 'ivShare'", ImageView.class);
    target.tvDetailSummary = Utils.findRequiredViewAsType(source, R.id.tvDetailSummary, "field 'tvDetailSummary'", TextView.class);
    target.tvCastActors = Utils.findRequiredViewAsType(source, R.id.tvCastActors, "field 'tvCastActors'", TextView.class);
    target.tvDirectorName = Utils.findRequiredViewAsType(source, R.id.tvDirectorName, "field 'tvDirectorName'", TextView.class);
    target.tvGenreName = Utils.findRequiredViewAsType(source, R.id.tvGenreName, "field 'tvGenreName'", TextView.class);
    // relLayPlay and linLayPlay below are separate views with separate ids, and both must exist.
    target.relLayPlay = Utils.findRequiredViewAsType(source, R.id.relLayPlay, "field 'relLayPlay'", RelativeLayout.class);
    target.linLayInfo = Utils.findRequiredViewAsType(source, R.id.linLayInfo, "field 'linLayInfo'", LinearLayout.class);
    target.linLayRoles = Utils.findRequiredViewAsType(source, R.id.linLayRoles, "field 'linLayRoles'", LinearLayout.class);
    target.linLayCast = Utils.findRequiredViewAsType(source, R.id.linLayCast, "field 'linLayCast'", LinearLayout.class);
    target.linLayDirector = Utils.findRequiredViewAsType(source, R.id.linLayDirector, "field 'linLayDirector'", LinearLayout.class);
    // Bound with findRequiredView and no type, so any View under this id is accepted; only its
    // absence throws.
    target.extraBorder = Utils.findRequiredView(source, R.id.extraBorder, "field 'extraBorder'");
    target.linLayGenre = Utils.findRequiredViewAsType(source, R.id.linLayGenre, "field 'linLayGenre'", LinearLayout.class);
    target.linLaySave = Utils.findRequiredViewAsType(source, R.id.linLaySave, "field 'linLaySave'", LinearLayout.class);
    // The check is for ConstraintLayout, so a LinearLayout under R.id.linLayPlay fails.
    target.linLayPlay = Utils.findRequiredViewAsType(source, R.id.linLayPlay, "field 'linLayPlay'", ConstraintLayout.class);
    // The AndroidX NestedScrollView is required; a platform ScrollView under this id fails the
    // type check.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    // The tvod views, through tvodLLExtraLocked, are bound in the same pass as the regular ones,
    // so the layout must carry both sets at once.
    target.tvodBundleTierSingleViewText = Utils.findRequiredViewAsType(source, R.id.tvodBundleTierSingleViewText, "field 'tvodBundleTierSingleViewText'", TextView.class);
    target.tvodBundleTierMultipleViewText = Utils.findRequiredViewAsType(source, R.id.tvodBundleTierMultipleViewText, "field 'tvodBundleTierMultipleViewText'", TextView.class);
    target.tvodBundleTierMultipleViewExpireText = Utils.findRequiredViewAsType(source, R.id.tvodBundleTierMultipleViewExpireText, "field 'tvodBundleTierMultipleViewExpireText'", TextView.class);
    target.tvodEventStartDateTimeText = Utils.findRequiredViewAsType(source, R.id.tvodEventStartDateTimeText, "field 'tvodEventStartDateTimeText'", TextView.class);
    target.tvodDetailSummary = Utils.findRequiredViewAsType(source, R.id.tvodDetailSummary, "field 'tvodDetailSummary'", TextView.class);
    target.tvodExtraLockedTitle = Utils.findRequiredViewAsType(source, R.id.tvodExtraLockedTitle, "field 'tvodExtraLockedTitle'", TextView.class);
    target.tvShare = Utils.findRequiredViewAsType(source, R.id.tvShare, "field 'tvShare'", TextView.class);
    target.tvFavourite = Utils.findRequiredViewAsType(source, R.id.tvFavourite, "field 'tvFavourite'", TextView.class);
    target.tvTrailer = Utils.findRequiredViewAsType(source, R.id.tvTrailer, "field 'tvTrailer'", TextView.class);
    target.tvDirector = Utils.findRequiredViewAsType(source, R.id.tvDirector, "field 'tvDirector'", TextView.class);
    target.tvGenre = Utils.findRequiredViewAsType(source, R.id.tvGenre, "field 'tvGenre'", TextView.class);
    target.tvodSubTitleText = Utils.findRequiredViewAsType(source, R.id.tvodSubTitleText, "field 'tvodSubTitleText'", TextView.class);
    target.tvodIncludedSubscriptionText = Utils.findRequiredViewAsType(source, R.id.tvodIncludedSubscriptionText, "field 'tvodIncludedSubscriptionText'", TextView.class);
    target.tvodSubDetailStarringText = Utils.findRequiredViewAsType(source, R.id.tvodSubDetailStarringText, "field 'tvodSubDetailStarringText'", TextView.class);
    target.tvodSubDetailDirectorText = Utils.findRequiredViewAsType(source, R.id.tvodSubDetailDirectorText, "field 'tvodSubDetailDirectorText'", TextView.class);
    target.tvodSubDetailDateText = Utils.findRequiredViewAsType(source, R.id.tvodSubDetailDateText, "field 'tvodSubDetailDateText'", TextView.class);
    target.tvodSubDetailDateTimeTop = Utils.findRequiredViewAsType(source, R.id.tvodSubDetailDateTimeTop, "field 'tvodSubDetailDateTimeTop'", TextView.class);
    target.tvodHowToWatchText = Utils.findRequiredViewAsType(source, R.id.tvodHowToWatchText, "field 'tvodHowToWatchText'", TextView.class);
    target.tvodMorePurchaseText = Utils.findRequiredViewAsType(source, R.id.tvodMorePurchaseText, "field 'tvodMorePurchaseText'", TextView.class);
    // These containers are LinearLayouts, and the text views above are looked up on their own, not
    // through these containers.
    target.tvodLLBundleTierSingleView = Utils.findRequiredViewAsType(source, R.id.tvodLLBundleTierSingleView, "field 'tvodLLBundleTierSingleView'", LinearLayout.class);
    target.tvodLLBundleTierMultipleView = Utils.findRequiredViewAsType(source, R.id.tvodLLBundleTierMultipleView, "field 'tvodLLBundleTierMultipleView'", LinearLayout.class);
    target.tvodLLMorePurchaseOptions = Utils.findRequiredViewAsType(source, R.id.tvodLLMorePurchaseOptions, "field 'tvodLLMorePurchaseOptions'", LinearLayout.class);
    target.tvodLLHowToWatch = Utils.findRequiredViewAsType(source, R.id.tvodLLHowToWatch, "field 'tvodLLHowToWatch'", LinearLayout.class);
    target.tvodLLEventStartText = Utils.findRequiredViewAsType(source, R.id.tvodLLEventStartText, "field 'tvodLLEventStartText'", LinearLayout.class);
    target.tvodLLExtraLocked = Utils.findRequiredViewAsType(source, R.id.tvodLLExtraLocked, "field 'tvodLLExtraLocked'", LinearLayout.class);
    // Both the tvod and the regular save-and-share rows are required, each under its own field.
    target.tvodLLSaveAndShare = Utils.findRequiredViewAsType(source, R.id.tvodLLSaveAndShare, "field 'tvodLLSaveAndShare'", LinearLayout.class);
    target.regularLLSaveAndShare = Utils.findRequiredViewAsType(source, R.id.regularLLSaveAndShare, "field 'regularLLSaveAndShare'", LinearLayout.class);
    // These are distinct views from ivSave and ivShare bound earlier, each with its own id.
    target.ivTvodSave = Utils.findRequiredViewAsType(source, R.id.ivTvodSave, "field 'ivTvodSave'", ImageView.class);
    target.ivTvodShare = Utils.findRequiredViewAsType(source, R.id.ivTvodShare, "field 'ivTvodShare'", ImageView.class);
    target.ivTvodTrailer = Utils.findRequiredViewAsType(source, R.id.ivTvodTrailer, "field 'ivTvodTrailer'", ImageView.class);
    // The favourite, trailer and share rows must be RelativeLayouts; any other container under
    // these ids throws.
    target.relativeViewFavourite = Utils.findRequiredViewAsType(source, R.id.relativeViewFavourite, "field 'relativeViewFavourite'", RelativeLayout.class);
    target.relativeViewTrailer = Utils.findRequiredViewAsType(source, R.id.relativeViewTrailer, "field 'relativeViewTrailer'", RelativeLayout.class);
    target.relativeViewShare = Utils.findRequiredViewAsType(source, R.id.relativeViewShare, "field 'relativeViewShare'", RelativeLayout.class);
    // A second ConstraintLayout binding besides linLayPlay, under its own id.
    target.tvodLLDetailAndBottomViews = Utils.findRequiredViewAsType(source, R.id.tvodLLDetailAndBottomViews, "field 'tvodLLDetailAndBottomViews'", ConstraintLayout.class);
    target.countryRatingTop = Utils.findRequiredViewAsType(source, R.id.countryRatingTop, "field 'countryRatingTop'", LinearLayout.class);
    target.countryRatingBottom = Utils.findRequiredViewAsType(source, R.id.countryRatingBottom, "field 'countryRatingBottom'", LinearLayout.class);
    // The pager and its tabs are bound separately; nothing here connects the tabs to the pager.
    target.extrasViewPager = Utils.findRequiredViewAsType(source, R.id.extrasViewPager, "field 'extrasViewPager'", ViewPager2.class);
    target.extrasTabLayout = Utils.findRequiredViewAsType(source, R.id.extrasTabLayout, "field 'extrasTabLayout'", TabLayout.class);
    target.extrasViewLinearLayout = Utils.findRequiredViewAsType(source, R.id.extrasViewLinearLayout, "field 'extrasViewLinearLayout'", LinearLayout.class);
    // Checked against MazSwipeRefreshLayout, so a plain SwipeRefreshLayout under this id fails.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", MazSwipeRefreshLayout.class);
    // Both an ExoPlayer view and a THEOplayer view are required, so the layout must contain both
    // player views.
    target.previewPlayerView = Utils.findRequiredViewAsType(source, R.id.previewPlayerView, "field 'previewPlayerView'", StyledPlayerView.class);
    // The last lookup. Only when it succeeds does the constructor return with every field set.
    target.theoPlayerView = Utils.findRequiredViewAsType(source, R.id.theoPlayerView, "field 'theoPlayerView'", THEOplayerView.class);
  }

  /**
   * Clears the fragment's references to its views, while the fragment object itself can live on.
   */
  @Override
  public void unbind() {
    // A local copy is taken because the field is cleared before the views are.
    InterstitialFragment target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so from here on a second call hits the null check above.
    this.target = null;

    // Fields are cleared in the order they were bound. The order has no effect, since each step is
    // a plain assignment.
    target.ivCountryRatingTop = null;
    target.ivCountryRatingBottom = null;
    target.badgesLayout = null;
    target.ivInterstitialHeader = null;
    target.ivPlay = null;
    target.tvPlay = null;
    target.noImageTV = null;
    target.tvTitle = null;
    target.tvCopyright = null;
    target.tvDuration = null;
    target.tvRating = null;
    target.ivSave = null;
    target.ivShare = null;
    target.tvDetailSummary = null;
    target.tvCastActors = null;
    target.tvDirectorName = null;
    target.tvGenreName = null;
    target.relLayPlay = null;
    target.linLayInfo = null;
    target.linLayRoles = null;
    target.linLayCast = null;
    target.linLayDirector = null;
    // Cleared like the typed views, although it was bound with no type check.
    target.extraBorder = null;
    target.linLayGenre = null;
    target.linLaySave = null;
    target.linLayPlay = null;
    target.scrollView = null;
    target.tvodBundleTierSingleViewText = null;
    target.tvodBundleTierMultipleViewText = null;
    target.tvodBundleTierMultipleViewExpireText = null;
    target.tvodEventStartDateTimeText = null;
    target.tvodDetailSummary = null;
    target.tvodExtraLockedTitle = null;
    target.tvShare = null;
    target.tvFavourite = null;
    target.tvTrailer = null;
    target.tvDirector = null;
    target.tvGenre = null;
    target.tvodSubTitleText = null;
    target.tvodIncludedSubscriptionText = null;
    target.tvodSubDetailStarringText = null;
    target.tvodSubDetailDirectorText = null;
    target.tvodSubDetailDateText = null;
    target.tvodSubDetailDateTimeTop = null;
    target.tvodHowToWatchText = null;
    target.tvodMorePurchaseText = null;
    target.tvodLLBundleTierSingleView = null;
    target.tvodLLBundleTierMultipleView = null;
    target.tvodLLMorePurchaseOptions = null;
    target.tvodLLHowToWatch = null;
    target.tvodLLEventStartText = null;
    target.tvodLLExtraLocked = null;
    target.tvodLLSaveAndShare = null;
    target.regularLLSaveAndShare = null;
    target.ivTvodSave = null;
    target.ivTvodShare = null;
    target.ivTvodTrailer = null;
    target.relativeViewFavourite = null;
    target.relativeViewTrailer = null;
    target.relativeViewShare = null;
    target.tvodLLDetailAndBottomViews = null;
    target.countryRatingTop = null;
    target.countryRatingBottom = null;
    // Drops only the fragment's reference to the pager; its adapter and pages are not touched
    // here.
    target.extrasViewPager = null;
    target.extrasTabLayout = null;
    target.extrasViewLinearLayout = null;
    target.swipeRefreshLayout = null;
    // Only the player view references go. Nothing here stops or releases the players themselves.
    target.previewPlayerView = null;
    // The last field. After this the fragment holds none of the bound views, and this object holds
    // no fragment.
    target.theoPlayerView = null;
  }
}
