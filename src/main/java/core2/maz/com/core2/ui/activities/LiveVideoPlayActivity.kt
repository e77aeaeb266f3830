package core2.maz.com.core2.ui.activities

import android.os.Bundle
import core2.maz.com.core2.R
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.ui.fragments.TheoPlayerFragment

/**
 * Full-screen live player: a [TheoPlayerFragment] playing the list of the "live_video_bundle"
 * extra, starting with the chosen item.
 */
class LiveVideoPlayActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        if (savedInstanceState == null) {
            val bundle = intent.getBundleExtra("live_video_bundle") ?: Bundle()
            val fragment = TheoPlayerFragment()
            fragment.arguments = Bundle().apply {
                putSerializable("list", listFrom(bundle))
                putBoolean("isSearch", bundle.getBoolean("is_coming_from_search"))
                putInt("section_identifier", bundle.getInt("section_identifier"))
                putBoolean("isSave", bundle.getBoolean("isSave"))
                putBoolean("isComingFromExtra", intent.getBooleanExtra("isComingFromExtra", false))
            }
            supportFragmentManager.beginTransaction().replace(R.id.activityContainer, fragment).commit()
        }
    }

    /**
     * The bundle's "menus", turned so that the chosen item ("menu", else "position") comes first:
     * the player starts a live list at its first item.
     */
    @Suppress("UNCHECKED_CAST")
    private fun listFrom(bundle: Bundle): ArrayList<Menu> {
        val menu = bundle.getSerializable("menu") as Menu?
        val menus = (bundle.getSerializable("menus") as? ArrayList<Menu>) ?: ArrayList()
        if (menus.isEmpty()) return if (menu != null) arrayListOf(menu) else menus
        var start = menus.indexOfFirst { menu != null && it.identifier == menu.identifier }
        if (start < 0) start = bundle.getInt("position").coerceIn(0, menus.size - 1)
        return ArrayList(menus.subList(start, menus.size) + menus.subList(0, start))
    }
}
