package core2.maz.com.core2.features.debug

import android.os.Bundle
import core2.maz.com.core2.ui.activities.BaseActivity
import core2.maz.com.core2.R

/** The debug options screen of the settings' "testing" row: a plain screen with its title. */
class DebugOptionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain_screen)
        val toolbar = backToolbar(R.id.plainToolbar)
        toolbar.title = getString(R.string.debug_options_title)
    }
}
