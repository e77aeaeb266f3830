package core2.maz.com.core2.ui.themes.interstitial.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.viewpager2.adapter.FragmentStateAdapter
import core2.maz.com.core2.constants.AppConstants
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.purchases.PurchaseHelper
import core2.maz.com.core2.ui.themes.interstitial.InterstitialFragment
import core2.maz.com.core2.utills.isItemFreeToWatch
import core2.maz.com.core2.utills.isTvodItemPurchased

/**
 * One page per extra of [parent]: each extra's own interstitial, opened as an extra. The pages live
 * beside the item's interstitial (in its fragment manager), so they find the same section
 * container as their parent; they are removed when the item's view goes away. [mazIdIdentifier] is
 * the item's own identifier.
 */
class InterstitialExtrasPagerAdapter(
    fragment: Fragment,
    private val extras: ArrayList<Menu>,
    private val parent: Menu?,
    private val isComingFromSave: Boolean,
    private val mazIdIdentifier: String?
) : FragmentStateAdapter(fragment.parentFragmentManager, fragment.lifecycle) {

    private val fragmentManager = fragment.parentFragmentManager
    private val pages = ArrayList<Fragment>()

    /** Extras of an item the user may not watch are shown locked. */
    private val isExtrasLocked: Boolean = parent != null && if (AppConstants.isTvodApp()) {
        !isItemFreeToWatch(parent) && !isTvodItemPurchased(parent.menuAccess?.menuAccessBundleModel ?: arrayListOf())
    } else {
        PurchaseHelper.getInstance().isLocked(parent)
    }

    init {
        val owner = if (fragment.view != null) fragment.viewLifecycleOwner else fragment
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) removePages()
        })
    }

    override fun getItemCount(): Int = extras.size

    override fun createFragment(position: Int): Fragment {
        val extra = extras[position]
        val page = InterstitialFragment()
        page.arguments = Bundle().apply {
            putSerializable("list", extras)
            putInt("position", position)
            putString("parentId", extra.identifier)
            putString("event_type", "row_click")
            putBoolean("is_comimg_from_save_fragment", isComingFromSave)
            putBoolean("isComingFromExtra", true)
            putBoolean("isExtrasLocked", isExtrasLocked)
            putSerializable("keyExtrasParent", parent)
            putBoolean("is_coming_from_series", "series".equals(parent?.type, ignoreCase = true))
        }
        pages.add(page)
        return page
    }

    private fun removePages() {
        if (fragmentManager.isDestroyed) return
        val added = pages.filter { it.isAdded }
        pages.clear()
        if (added.isEmpty()) return
        val transaction = fragmentManager.beginTransaction()
        added.forEach { transaction.remove(it) }
        transaction.commitAllowingStateLoss()
    }
}
