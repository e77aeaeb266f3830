package core2.maz.com.core2.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import core2.maz.com.core2.R
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.ui.activities.MainActivity
import core2.maz.com.core2.ui.themes.more.MoreFragment

/**
 * Container of one section: holds the section's list ([MoreFragment]) or, for a "live" or
 * simulated-live ("fake") section, its player ([TheoPlayerFragment]). Deeper levels (a sub-list,
 * an item's interstitial) are pushed on its child back stack, and back pops them one at a time.
 */
class BaseFragment : Fragment() {

    @JvmField
    var sectionIdentifier: Int = 0

    companion object {
        private const val ARG_SECTION_IDENTIFIER = "section_identifier"
        private const val ARG_SECTION = "section"

        /** A container for [section]; its child is built from the section's menus. */
        @JvmStatic
        fun newInstance(sectionIdentifier: Int, section: Menu): BaseFragment {
            val fragment = BaseFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_SECTION_IDENTIFIER, sectionIdentifier)
                putSerializable(ARG_SECTION, section)
            }
            return fragment
        }

        /** A container that shows [menus] as a list (the settings screen). */
        @JvmStatic
        fun newInstance(sectionIdentifier: Int, title: String?, parentId: String?, menus: ArrayList<Menu>): BaseFragment {
            val fragment = BaseFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_SECTION_IDENTIFIER, sectionIdentifier)
                putBundle(ARG_SECTION, listArguments(menus, parentId, title))
            }
            return fragment
        }

        private fun listArguments(menus: ArrayList<Menu>?, parentId: String?, title: String?) = Bundle().apply {
            putSerializable("list", menus ?: ArrayList<Menu>())
            putString("parentId", parentId)
            putString("title", title)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionIdentifier = arguments?.getInt(ARG_SECTION_IDENTIFIER) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_base, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentById(R.id.baseFragmentContainer) == null) {
            val child = createSectionFragment() ?: return
            childFragmentManager.beginTransaction().replace(R.id.baseFragmentContainer, child).commit()
        }
    }

    private fun createSectionFragment(): Fragment? {
        val args = arguments ?: return null
        args.getBundle(ARG_SECTION)?.let { listArgs ->
            return MoreFragment().apply { arguments = listArgs }
        }
        val section = args.getSerializable(ARG_SECTION) as Menu? ?: return null
        val children: ArrayList<Menu> = AppFeedManager.getMenus(section.identifier)
        val type = section.type
        return if ("live".equals(type, ignoreCase = true) || "fake".equals(type, ignoreCase = true)) {
            // A live section without children is itself the stream.
            val list = if (children.isEmpty()) arrayListOf(section) else children
            TheoPlayerFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("list", list)
                    putInt("section_identifier", sectionIdentifier)
                    putBoolean("liveSimLiveSubSection", true)
                }
            }
        } else {
            MoreFragment().apply { arguments = listArguments(children, section.identifier, section.title) }
        }
    }

    /** Puts [fragment] on top of this section, one level deeper; [title] names the level. */
    fun pushChild(fragment: Fragment, title: String?) {
        childFragmentManager.beginTransaction()
            .replace(R.id.baseFragmentContainer, fragment)
            .addToBackStack(title)
            .commit()
        childFragmentManager.executePendingTransactions()
    }

    /**
     * Opens the sub-list [menus] of [menu] (layout "StandardMenu") one level deeper in this
     * section. The callers pass the section id twice and null for [extra], which is not read.
     */
    fun replaceFragment(
        title: String?, sectionId: Int, menus: ArrayList<Menu>?, layoutType: String?,
        mazIdIdentifier: String?, parentSectionId: Int, menu: Menu?, activity: MainActivity?,
        identifier: String?, extra: Any?
    ) {
        val fragment = MoreFragment()
        fragment.arguments = listArguments(menus, identifier ?: menu?.identifier, title)
        pushChild(fragment, title)
        activity?.setTitle(title, sectionId)
        activity?.handleBackButton(sectionId, menus)
    }

    /**
     * The pager does not tell its pages when they are shown, so the section's player is told here:
     * it plays while this page is the resumed one.
     */
    override fun onResume() {
        super.onResume()
        // The feed may have changed meanwhile: a new first item of a simulated-live list plays from 0.
        playerChild()?.checkNewSimLiveItem()
        playerChild()?.userVisibleHint = true
    }

    override fun onPause() {
        super.onPause()
        playerChild()?.userVisibleHint = false
    }

    private fun playerChild(): TheoPlayerFragment? =
        childFragmentManager.findFragmentById(R.id.baseFragmentContainer) as? TheoPlayerFragment
}
