package core2.maz.com.core2.ui.themes.interstitial

import android.content.Intent
import android.os.Bundle
import core2.maz.com.core2.R
import core2.maz.com.core2.ui.activities.BaseActivity

/**
 * Shows one item's [InterstitialFragment]; the intent's extras are the fragment's arguments.
 */
class InterstitialActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        if (savedInstanceState == null) {
            val fragment = InterstitialFragment()
            fragment.arguments = intent.extras ?: Bundle()
            supportFragmentManager.beginTransaction().replace(R.id.activityContainer, fragment).commit()
        }
    }

    /**
     * The fragment starts the purchase, durations, more-options and login screens from this
     * activity, so their results are handed on to it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (supportFragmentManager.findFragmentById(R.id.activityContainer) as? InterstitialFragment)
            ?.onActivityResult(requestCode, resultCode, data)
    }
}
