/*
 * Builds a vertical list screen of menu entries taken from the fragment arguments. onCreateView
 * inflates the layout and hands it to parseBundle, which reads the arguments and then calls
 * setUpViews. setUpViews creates a MoreAdapter over the menu list, attaches it to the
 * RecyclerView, and tints the list with the background color from the cached app feed. onResume
 * asks the adapter to redraw each time the screen returns.
 */
package core2.maz.com.core2.ui.themes.more

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core2.maz.com.core2.R
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.feedrefresh.RefreshFeed
import core2.maz.com.core2.features.purchases.PurchaseHelper
import core2.maz.com.core2.managers.FontManger
import core2.maz.com.core2.ui.fragments.BaseFragment
import core2.maz.com.core2.ui.fragments.ParentBaseFragment

class MoreFragment : ParentBaseFragment() {

    private lateinit var moreAdapter: MoreAdapter
    /**
     * Starts empty and is replaced only when a "list" argument is present; the adapter is handed
     * this same list object.
     */
    private var menus: ArrayList<Menu> = ArrayList()
    private var parent: Menu? = null
    private var sectionIdentifier: Int = 0

    private var mazIdIdentifier: String = ""
    private var isComingFromSave: Boolean = false
    private var title: String? = ""
    private var mazIdFeedTypeSave: Boolean = false
    private var refreshFeed: RefreshFeed? = null

    private var primaryTypeface: Typeface? = null
    private var secondaryTypeface: Typeface? = null

    private lateinit var recyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_more, container, false)

        // Nothing is set up when arguments are null, so moreAdapter and recyclerView stay
        // uninitialized in that case.
        parseBundle(view)

        return view

    }

    private fun parseBundle(v: View) {
        // Inside this block arguments are non-null, so the requireArguments calls below do not
        // throw for missing arguments.
        arguments?.let {
            if (requireArguments().getSerializable("list") != null) {
                // The cast is unchecked, so a list holding other element types fails only later,
                // when an element is read as Menu.
                menus = requireArguments().getSerializable("list") as ArrayList<Menu>
            }

            // A missing id becomes the text "null"
            mazIdIdentifier = requireArguments().getString("parentId").toString()
            parent = AppFeedManager.getItem(requireArguments().getString("parentId"))
            // Throws if there is no parent fragment or it is not a BaseFragment.
            sectionIdentifier = (parentFragment as BaseFragment).sectionIdentifier
            isComingFromSave = requireArguments().getBoolean("isComingFromSave", false)
            title = requireArguments().getString("title")

            // Views are set up only after every argument field above has been assigned, because
            // the adapter reads menus, sectionIdentifier and mazIdIdentifier.
            setUpViews(v)
        }
    }


    private fun setUpViews(view: View) {
        val mPurchaseHelper = PurchaseHelper.getInstance()
        recyclerView = view.findViewById(R.id.recyclerViewSettings)

        primaryTypeface = FontManger.getTypeface(FontManger.getPrimaryFontName(requireContext()))
        secondaryTypeface = FontManger.getTypeface(FontManger.getSecondaryFontName(requireContext()))

        moreAdapter = MoreAdapter(
                requireContext(), menus,
                this,
                sectionIdentifier,
                false,
                mazIdIdentifier,
                mPurchaseHelper,
                primaryTypeface,
                secondaryTypeface
        )

        if (::recyclerView.isInitialized) {
            recyclerView.setLayoutManager(
                    LinearLayoutManager(
                            requireContext(),
                            LinearLayoutManager.VERTICAL, false
                    )
            )
        }

        if (::recyclerView.isInitialized) {
            recyclerView.adapter = moreAdapter
        }

        // Apply the menu background color from the cached app feed, if set
        if (CachingManager.getAppFeed()?.standardMenuUI?.backgroundColor != null) {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse;
            // "#FF0000", for example, parses to opaque red.
            val backgroundColor = Color.parseColor(CachingManager.getAppFeed()?.standardMenuUI?.backgroundColor)
            if (::recyclerView.isInitialized) {
                recyclerView.setBackgroundColor(backgroundColor)
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // The guard covers the case where arguments were null and the adapter was never created.
        if (::moreAdapter.isInitialized)
            moreAdapter.notifyDataSetChanged()

    }
}
