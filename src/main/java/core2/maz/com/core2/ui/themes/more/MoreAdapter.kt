/*
 * Shows a list of Menu entries as settings rows, picking one of four row layouts from each entry's
 * type string. getItemViewType turns the type into a number; onCreateViewHolder inflates a layout
 * for that number and onBindViewHolder casts the holder back by the same number, so the three must
 * agree. Binding takes colors from the cached app feed, reads and writes device preferences
 * through PersistentManager, and gives rows click actions: navigation, purchase restore, help,
 * login or logout. Logout runs as confirmation dialog, then the API call, then either a restart
 * into onboarding or an alert followed by a full rebind.
 */
package core2.maz.com.core2.ui.themes.more

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.maz.customLayouts.image.MazImageView
import core2.maz.com.core2.R
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.api.mazapiclient.ApiManager
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.debug.DebugOptionActivity
import core2.maz.com.core2.features.onboarding.view.OnBoardingReactActivity
import core2.maz.com.core2.features.purchases.PurchaseHelper
import core2.maz.com.core2.features.support.supportutils.HelpUtils
import core2.maz.com.core2.features.support.uidesign.SubscriptionAppHelpActivity
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.ui.activities.BaseActivity
import core2.maz.com.core2.ui.activities.MainActivity
import core2.maz.com.core2.ui.fragments.BaseFragment
import core2.maz.com.core2.utills.AppUtils
import core2.maz.com.core2.utills.getAppHelpEmail
import core2.maz.com.core2.utills.getAppLanguage
import core2.maz.com.core2.utills.isAppHelpEmail
import core2.maz.com.core2.utills.OnApiSuccessListener
import java.util.ArrayList

/**
 * fragment supplies the activity, strings and parent fragment used by click handlers, so rows must
 * only be clicked while it is attached. helper may be null, in which case restore fetches nothing.
 * primaryTypeface styles row titles and secondaryTypeface styles the value text of info rows.
 */
class MoreAdapter(private val context: Context, private val menus: ArrayList<Menu>,
                  private val fragment: Fragment, private val sectionIdentifier: Int,
                  private val isComingFromSave: Boolean, private val mazIdIdentifier: String, private val helper: PurchaseHelper? = null,
                  private val primaryTypeface: Typeface?,
                  private val secondaryTypeface: Typeface?):
        RecyclerView.Adapter<MoreAdapter.MainViewHolder>() {
    /**
     * Empty base holder that lets one adapter return four holder kinds; onBindViewHolder downcasts
     * it by view type, so a holder that does not match its type would throw ClassCastException.
     */
    open class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Holder for view type 3 ("header" rows), inflated from item_more_header.
     */
    inner class HeaderViewHolder(itemView: View) : MainViewHolder(itemView) {

        /**
         * Views are looked up once when the row is inflated and reused on every later bind of this
         * holder.
         */
        var textViewSettings: AppCompatTextView = itemView.findViewById(R.id.textViewSettings)
        var imageViewSettingsIcon: MazImageView = itemView.findViewById(R.id.imageViewSettingsIcon)
        var separatorInfo: View = itemView.findViewById(R.id.separatorInfo)
        var mainConstraintLayout: ConstraintLayout = itemView.findViewById(R.id.mainConstraintLayout)

    }

    /**
     * Holder for view type 4 ("info" rows): a title on the left plus a value text.
     */
    inner class InfoViewHolder(itemView: View) : MainViewHolder(itemView) {


        var textViewInfoTitle: AppCompatTextView = itemView.findViewById(R.id.textViewInfoTitle)
        var textViewInfoValue: AppCompatTextView = itemView.findViewById(R.id.textViewInfoValue)
        var imageViewSettingsIcon: MazImageView = itemView.findViewById(R.id.imageViewSettingsIcon)
        var separatorInfo: View = itemView.findViewById(R.id.separatorInfo)
        var mainConstraintLayout: ConstraintLayout = itemView.findViewById(R.id.mainConstraintLayout)
    }

    /**
     * Holder for view type 5 ("settings" rows), whose switch is shown or hidden per row action
     * during binding.
     */
    inner class SwitchViewHolder(itemView: View) : MainViewHolder(itemView) {


        var textViewSettings: AppCompatTextView = itemView.findViewById(R.id.textViewSettings)
        var settingSwitch: SwitchCompat = itemView.findViewById(R.id.settingSwitch)
        var imageViewSettingsIcon: MazImageView = itemView.findViewById(R.id.imageViewSettingsIcon)
        var separatorInfo: View = itemView.findViewById(R.id.separatorInfo)
        var mainConstraintLayout: ConstraintLayout = itemView.findViewById(R.id.mainConstraintLayout)
    }


    /**
     * Holder for every other view type, which covers "menu", "link" and any unknown type.
     */
    inner class SettingsViewHolder(itemView: View) : MainViewHolder(itemView) {


        var textViewSettings: AppCompatTextView = itemView.findViewById(R.id.textViewSettings)
        var mainConstraintLayout: ConstraintLayout = itemView.findViewById(R.id.mainConstraintLayout)
        var separatorInfo: View = itemView.findViewById(R.id.separatorInfo)
        var imageViewSettingsIcon: MazImageView = itemView.findViewById(R.id.imageViewSettingsIcon)


    }


    /**
     * Types 1 and 2 have no case here, so "menu", "link" and unknown rows share the default layout
     * and are told apart only by menu.type at click time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreAdapter.MainViewHolder {
        return when (viewType) {
            3 -> HeaderViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                                R.layout.item_more_header, parent, false
                        )
                )
            4 -> InfoViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                                R.layout.item_more_info, parent, false
                        )
                )
            5 -> SwitchViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                                R.layout.item_more_switch, parent, false
                        )
                )
            else -> SettingsViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.item_more_default, parent, false
                    )
            )
        }
    }

    override fun getItemCount(): Int {
        return menus.size
    }

    /**
     * Each branch sets text, color, icon and typeface every time because holders are recycled
     * between rows; a value left unset would show the previous row's data.
     */
    override fun onBindViewHolder(holder: MoreAdapter.MainViewHolder, position: Int) {
        // Read on each bind, so color changes in the cached feed show up on the next rebind.
        val standardUI = CachingManager.getAppFeed()?.standardMenuUI
        val menu = menus[position]
        // Only the title of header rows uses detailFontColor; the other row kinds use
        // itemFontColor for their titles.
        if (getItemViewType(position) == 3) {
            val headerViewHolder = holder as HeaderViewHolder
            headerViewHolder.textViewSettings.text = menu.title
            headerViewHolder.textViewSettings.setTextColor(CachingManager.getColor(standardUI?.detailFontColor))
            setIcon(headerViewHolder.imageViewSettingsIcon, menu)
            headerViewHolder.textViewSettings.typeface = primaryTypeface
        } else if (getItemViewType(position) == 4) {
            val infoViewHolder = holder as InfoViewHolder
            infoViewHolder.textViewInfoTitle.setTextColor(CachingManager.getColor(standardUI?.itemFontColor))
            infoViewHolder.textViewInfoValue.setTextColor(CachingManager.getColor(standardUI?.detailFontColor))
            infoViewHolder.textViewInfoTitle.text = menu.title
            setIcon(infoViewHolder.imageViewSettingsIcon, menu)
            // Must run after the title is set, because it rewrites the placeholder token inside
            // that title text.
            setPlaceHolder(infoViewHolder.textViewInfoTitle, menu)

            // Only an app_version action fills the value text; other info rows get no value
            // assigned here.
            if ("app_version".equals(menu.action, ignoreCase = true)) {
                infoViewHolder.textViewInfoValue.text = "3.0"
            }
            infoViewHolder.textViewInfoTitle.typeface = primaryTypeface
            infoViewHolder.textViewInfoValue.typeface = secondaryTypeface
        } else if (getItemViewType(position) == 5) {
            val switchViewHolder = holder as SwitchViewHolder
            switchViewHolder.textViewSettings.setTextColor(CachingManager.getColor(standardUI?.itemFontColor))
            switchViewHolder.textViewSettings.text = menu.title
            // The switch is made visible first; the actions that must not show it hide it again
            // below. A row whose action matches none of the cases keeps a visible switch with no
            // listener.
            switchViewHolder.settingSwitch.visibility = View.VISIBLE
            // Clearing first stops the listener a recycled holder kept from another switch row
            // from firing when isChecked is assigned below, which would write that other row's
            // preference.
            switchViewHolder.settingSwitch.setOnCheckedChangeListener(null)
            // Removes a click listener left by a restore, authenticate or getHelp row bound
            // earlier to this holder.
            switchViewHolder.mainConstraintLayout.setOnClickListener(null)
            setIcon(switchViewHolder.imageViewSettingsIcon, menu)
            switchViewHolder.textViewSettings.typeface = primaryTypeface

            if ("notifications".equals(menu.action, ignoreCase = true)) {
                switchViewHolder.settingSwitch.visibility = View.VISIBLE
                switchViewHolder.mainConstraintLayout.isClickable = false

                // Checked unless the user has explicitly turned notifications off
                switchViewHolder.settingSwitch.isChecked = !PersistentManager.getIsUserNotificationEnabledForDevice() || PersistentManager.getIsNotificationEnabledForDevice()
                // The recycled holder's listener was cleared above and this one is attached after
                // isChecked is set, so assigning the initial state writes no preference.
                switchViewHolder.settingSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (buttonView.isPressed && !PersistentManager.getIsUserNotificationEnabledForDevice()) {
                        PersistentManager.setIsUserNotificationEnabledForDevice(true)
                    }
                    PersistentManager.setIsNotificationEnabledForDevice(isChecked)
                    // Sent on every change, so the server hears about the new state each time the
                    // switch flips.
                    ApiManager.makePushNotificationApiCall(fragment.requireActivity())
                }
            } else if ("analytics_tracking".equals(menu.action, ignoreCase = true)) {
                switchViewHolder.settingSwitch.visibility = View.VISIBLE
                switchViewHolder.mainConstraintLayout.isClickable = false
                // As with notifications, the listener is attached only after the initial state is
                // set, so binding writes no preference.
                switchViewHolder.settingSwitch.isChecked = PersistentManager.getIsUserAnalyticsTrackingEnabledForDevice()
                switchViewHolder.settingSwitch.setOnCheckedChangeListener { _, isChecked ->
                    PersistentManager.setIsUserAnalyticsTrackingEnabledForDevice(isChecked)
                }
            } else if ("autoplay".equals(menu.action, ignoreCase = true)) {
                switchViewHolder.settingSwitch.visibility = View.VISIBLE
                switchViewHolder.mainConstraintLayout.isClickable = false
                switchViewHolder.settingSwitch.isChecked = PersistentManager.getIsAutoPlayEnabledForDevice()
                switchViewHolder.settingSwitch.setOnCheckedChangeListener { _, isChecked ->
                    PersistentManager.setIsAutoPlayEnabledForDevice(isChecked)
                }
            } else if ("restore".equals(menu.action, ignoreCase = true)) {
                switchViewHolder.settingSwitch.visibility = View.GONE
                switchViewHolder.mainConstraintLayout.isClickable = true
                // The toast is shown right after fetchAllPurchases returns, and also when helper
                // is null and nothing was fetched.
                switchViewHolder.mainConstraintLayout.setOnClickListener {
                    helper?.fetchAllPurchases("Settings", true)
                    Toast.makeText(context, R.string.text_restore_operation_finished, Toast.LENGTH_SHORT).show()
                }
            } else if ("location".equals(menu.action, ignoreCase = true)) {
                // Location and language rows are made clickable but get no click listener here.
                switchViewHolder.settingSwitch.visibility = View.GONE
                switchViewHolder.mainConstraintLayout.isClickable = true
            } else if ("language".equals(menu.action, ignoreCase = true)) {
                switchViewHolder.settingSwitch.visibility = View.GONE
                switchViewHolder.mainConstraintLayout.isClickable = true
            } else if ("authenticate".equals(menu.action, ignoreCase = true)) {
                switchViewHolder.settingSwitch.visibility = View.GONE
                switchViewHolder.mainConstraintLayout.isClickable = true
                // The logout label replaces the title only while authenticated; after logout the
                // rebind resets the title at the top of this branch and wires the login action
                // instead.
                if (PersistentManager.isUserAuthenticationDone()) {
                    switchViewHolder.textViewSettings.text = fragment.getString(R.string.kLogOutText)
                    //show alert for Logout
                    switchViewHolder.mainConstraintLayout.setOnClickListener { handleLogout() }
                } else {
                    switchViewHolder.mainConstraintLayout.setOnClickListener { AppUtils.launchLoginActivity(fragment.requireActivity(), false, false) }
                }
            } else if ("getHelp".equals(menu.action, ignoreCase = true)) {
                switchViewHolder.settingSwitch.visibility = View.GONE
                switchViewHolder.mainConstraintLayout.isClickable = true
                // Whether an email is composed or the help screen opens is decided at click time,
                // not at bind time.
                switchViewHolder.mainConstraintLayout.setOnClickListener {
                    if (isAppHelpEmail()) {
                        HelpUtils.sendEmail(fragment.requireActivity(), getAppHelpEmail()) }
                    else {
                        val intent = Intent(fragment.requireActivity(), SubscriptionAppHelpActivity::class.java)
                        // false tells the help screen it was opened from settings, not from a
                        // subscription flow.
                        intent.putExtra("subscriptionHelp", false)
                        fragment.startActivity(intent)
                    }
                }
            }
        } else {
            val settingsViewHolder = holder as SettingsViewHolder
            settingsViewHolder.textViewSettings.setTextColor(CachingManager.getColor(standardUI?.itemFontColor))
            settingsViewHolder.textViewSettings.text = menu.title
            setIcon(settingsViewHolder.imageViewSettingsIcon, menu)
            settingsViewHolder.textViewSettings.typeface = primaryTypeface
            settingsViewHolder.mainConstraintLayout.setOnClickListener {

                // Branches on the raw type string, so a "header", "info" or "settings" row never
                // reaches here; those types get other holders.
                when (menu.type) {
                    "menu" -> if (AppFeedManager.getMenus(menu.identifier) != null &&
                            AppFeedManager.getMenus(menu.identifier).size != 0) {
                        (fragment.parentFragment as BaseFragment)
                                .replaceFragment(menu.title,
                                    sectionIdentifier,
                                    AppFeedManager.getMenus(menu.identifier),
                                    "StandardMenu", mazIdIdentifier, sectionIdentifier, menu,
                                    fragment.requireActivity() as MainActivity, menu.identifier, null)
                    }
                    "link" -> {
                        // A link with a null contentUrl does nothing when clicked.
                        menu.contentUrl?.run {
                            AppUtils.openIntentForURL(fragment.requireActivity(), this)
                        }
                    }
                    "testing" -> {
                        // Opens the debug options screen from the adapter's context.
                        fragment.startActivity(Intent(context, DebugOptionActivity::class.java))
                    }
                    // Any other row is an item: the host opens it as it opens a search result.
                    else -> (fragment.requireActivity() as BaseActivity).handleClickEvent(menu.identifier,
                            fragment.requireActivity(), menus, position, 30, "", false, false, false, null,
                            "row_click", false, menu.identifier, false, null, null, false)
                }
            }
        }
    }

    /**
     * "menu" and any unrecognized type both map to 1, so unknown types render and act like the
     * default row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (menus[position].type) {
            "link" -> 2
            "menu" -> 1
            "header" -> 3
            "info" -> 4
            "settings" -> 5
            else -> 1
        }
    }

    /**
     * Replaces the placeholder token in the title text with a live value, for example a title
     * "Version [APP_VERSION]" becomes "Version 3.0". String.replace swaps every occurrence of the
     * token.
     */
    private fun setPlaceHolder(textView: AppCompatTextView, menu: Menu) {
        if (!AppUtils.isEmpty(menu.placeholder)) {
            var value: CharSequence? = null
            var resolvedText: String? = null

            // A placeholder with no case here leaves resolvedText null, so the fallback below is
            // used.
            when (menu.placeholder) {
                "[LOCATION_NAME]" -> {
                    // LOCATION_NAME and LOCATION_CODE both resolve to locale_id from the saved
                    // signature info.
                    if (PersistentManager.getSignatureInfo() != null) {
                        resolvedText = PersistentManager.getSignatureInfo().locale_id.toString()
                        value = resolvedText
                    }
                }
                "[LOCATION_CODE]" -> {
                    if (PersistentManager.getSignatureInfo() != null) {
                        resolvedText = PersistentManager.getSignatureInfo().locale_id.toString()
                        value = resolvedText
                    }
                }
                "[APP_NAME]" -> {
                    // Uses the fragment's context, so an app name is resolved only while the
                    // fragment is attached.
                    val packageManager = fragment.context?.packageManager
                    if (packageManager != null) {
                        value = fragment.context?.applicationInfo?.loadLabel(packageManager)
                        // The label is turned into a String so the emptiness check below can test
                        // it.
                        resolvedText = value.toString()
                        value = resolvedText
                    }
                }
                "[APP_VERSION]" -> {
                    resolvedText = "3.0"
                    value = resolvedText
                }
                "[LANGUAGE_CODE]" -> {
                    if (PersistentManager.getSignatureInfo() != null) {
                        resolvedText = getAppLanguage(PersistentManager.getSignatureInfo())
                        value = resolvedText
                    }
                }
                "[LANGUAGE_NAME]" -> {
                    // Resolves to the same getAppLanguage value as LANGUAGE_CODE.
                    if (getAppLanguage(PersistentManager.getSignatureInfo()) != null) {
                        resolvedText = getAppLanguage(PersistentManager.getSignatureInfo())
                        value = resolvedText
                    }
                }
            }
            // A live value is used only when it is non-empty; otherwise placeholderValue from the
            // menu is the fallback, and when that is null too the raw token stays in the title.
            if (!AppUtils.isEmpty(resolvedText)) {
                textView.text = textView.text.toString().replace(menu.placeholder, value.toString())
            } else {
                menu.placeholderValue?.run {
                    textView.text = textView.text.toString().replace(menu.placeholder, this)
                }
            }
        }
    }

    /**
     * Hides the icon when empty so a recycled holder does not keep showing another row's icon.
     */
    private fun setIcon(mazImageView: MazImageView, menu: Menu) {
        if (AppUtils.isEmpty(menu.icon)) {
            mazImageView.visibility = View.GONE
        } else {
            mazImageView.visibility = View.VISIBLE
            mazImageView.loadImage(menu.icon)
        }
    }

    /**
     * Runs only after the user confirms in handleLogout's dialog.
     */
    private fun makeLogoutApiCall() {
        ApiManager.logoutFromApp(fragment.requireActivity(), object : OnApiSuccessListener {
            override fun onSuccess() {
                val metadata = CachingManager.getAppFeed().onboardingMetadata
                // onboardingWall is checked for null before being read as a Boolean, so a missing
                // flag takes the alert path.
                if (metadata != null && metadata.onboardingWall != null && metadata.onboardingWall) {
                    // Clearing the flag makes onboarding show again. The clear-task flags drop the
                    // back stack so the user cannot go back into the logged-out screens.
                    PersistentManager.UnsetOnBoardingFlowShown()
                    val onBoardingActivityIntent = Intent(fragment.requireActivity(), OnBoardingReactActivity::class.java)
                    onBoardingActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    fragment.startActivity(onBoardingActivityIntent)
                    fragment.requireActivity().finish()
                } else {
                    showAlert(fragment.getString(R.string.txt_logout_success))
                    // Rebinding every row sends the authenticate row back through
                    // onBindViewHolder, which now wires login.
                    notifyDataSetChanged()
                }
            }

            // On failure no message is shown and the row stays in its logout state.
            override fun onError() {
                //Do nothing
            }
        })
    }

    /**
     * Only the positive button calls the logout API; the negative button does nothing beyond the
     * dialog's own dismissal.
     */
    private fun handleLogout() {
        AlertDialog.Builder(fragment.requireActivity())
                .setTitle(R.string.kLogOutText)
                .setMessage(R.string.text_sure_log_out)
                .setPositiveButton(R.string.kLogOutText) { _, _ -> makeLogoutApiCall() }
                .setNegativeButton(R.string.reset_location_confirmation_failure_btn_text) { _, _ ->
                }.show()
    }


    /**
     * Shows a single OK button that just closes the dialog.
     */
    private fun showAlert(message: String) {
        AlertDialog.Builder(fragment.requireActivity())
                .setMessage(message)
            .setPositiveButton(fragment.getString(R.string.txt_ok)) { dialogInterface, _ -> dialogInterface?.dismiss() }.show()
    }
}
