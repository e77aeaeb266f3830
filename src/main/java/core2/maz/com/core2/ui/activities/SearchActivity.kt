/*
 * Searches the cached app feed tree as the user types and lists the playable items that match.
 * Each text change reruns search. It clears the shared results list, refills it through the
 * recursive collect, hands a copy to CachingManager, and refreshes the adapter and the empty
 * message. The adapter and row clicks both read results directly, so every change to it must be
 * followed by notifyDataSetChanged.
 */
package core2.maz.com.core2.ui.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core2.maz.com.core2.R
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Menu

/**
 * Finds the feed's playable items by title. The results are kept for the screens that play within
 * them (CachingManager.getSearchResult()); a tap opens the item's interstitial.
 */
class SearchActivity : BaseActivity() {

    companion object {
        private const val ROW_CLICK_REQUEST = 30
        /**
         * Compared against the lowercased menu type, so "VID" or "Live" match too. A menu of any
         * other type is not kept, but its children are still searched.
         */
        private val PLAYABLE_TYPES = setOf("vid", "live", "audio")
    }

    /**
     * Backs both the adapter and row clicks. It is never replaced, only cleared and refilled.
     */
    private val results = ArrayList<Menu>()
    private lateinit var emptyText: TextView
    private val adapter = ResultsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        backToolbar(R.id.searchToolbar)
        emptyText = findViewById(R.id.searchEmptyText)
        val recyclerView: RecyclerView = findViewById(R.id.searchRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        val searchField: EditText = findViewById(R.id.searchEditText)
        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs on every edit, deletions included. A null Editable becomes an empty query.
            override fun afterTextChanged(s: Editable?) = search(s?.toString().orEmpty())
        })
    }

    private fun search(query: String) {
        results.clear()
        val text = query.trim()
        if (text.isNotEmpty()) {
            // Keyed by identifier and kept in insertion order. An item reached twice in the tree
            // is listed once, at the place where the depth-first walk first reaches it.
            val found = LinkedHashMap<String, Menu>()
            collect(CachingManager.getAppFeed()?.menus, text, found)
            results.addAll(found.values)
        }
        // A copy is stored, so the next search clearing results does not empty the stored list.
        CachingManager.setSearchResult(ArrayList(results))
        // The message shows only for a nonblank query with no match. A query of "   " trims to
        // empty, so it shows an empty list and no message.
        emptyText.visibility = if (text.isNotEmpty() && results.isEmpty()) View.VISIBLE else View.GONE
        adapter.notifyDataSetChanged()
    }

    /** Walks the feed tree and keeps each playable item whose title contains [text]. */
    private fun collect(menus: List<Menu?>?, text: String, found: MutableMap<String, Menu>) {
        menus?.forEach { menu ->
            if (menu == null) return@forEach
            val id = menu.identifier
            // Example: the query " news " trims to "news", so a "VID" item titled "Evening News"
            // matches. An item with no identifier or no title is never kept.
            if (id != null && menu.type?.lowercase() in PLAYABLE_TYPES &&
                menu.title?.contains(text, ignoreCase = true) == true && !found.containsKey(id)) {
                found[id] = menu
            }
            // Recurses into every non-null menu, kept or not, so matches nested under sections or
            // non-playable groups are found.
            collect(menu.menus, text, found)
        }
    }

    private fun onResultClicked(position: Int) {
        // The position may be out of range, for instance -1 when the row is no longer bound, and
        // then the tap is ignored.
        val item = results.getOrNull(position) ?: return
        handleClickEvent(item.identifier, this, ArrayList(results), position, ROW_CLICK_REQUEST, "",
            false, false, false, null, "row_click", false, item.identifier, false, null, null, true)
    }

    private inner class ResultsAdapter : RecyclerView.Adapter<ResultsAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.searchResultTitle)

            init {
                // adapterPosition is read at click time rather than at bind, so it follows later
                // list updates.
                view.setOnClickListener { onResultClicked(adapterPosition) }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_result, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.title.text = results[position].title
        }

        override fun getItemCount(): Int = results.size
    }
}
