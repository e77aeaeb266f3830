package core2.maz.com.core2.ui.fragments

import androidx.fragment.app.Fragment
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.ui.activities.MainActivity

/**
 * Base of the fragments shown inside a section: the section's call to action and the save action.
 */
open class ParentBaseFragment : Fragment() {

    /**
     * Shows the call to action of [cluster] (the item's parent) in [sectionIdentifier] on the main
     * screen; [showGlobalCta] shows it even when the cluster is not locked.
     */
    fun displayCtaHandling(
        menus: ArrayList<Menu>?, cluster: Menu?, sectionIdentifier: Int,
        fromList: Boolean, showGlobalCta: Boolean
    ) {
        (activity as? MainActivity)?.handleCta(cluster, sectionIdentifier, fromList, showGlobalCta)
    }

    /** The save action of the item at [position] was used; the fragments that save override it. */
    open fun onSaveMenuItemClick(position: Int, identifier: String?, isSaved: Boolean) {
    }
}
