package core2.maz.com.core2.ui.activities

import android.os.Bundle
import core2.maz.com.core2.R
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.ui.fragments.BaseFragment

/**
 * The feed's settings menus, listed like a section. The screen always returns RESULT_OK, so its
 * caller refreshes what the settings may have changed (for example the login state).
 */
class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setResult(RESULT_OK)
        val settings = CachingManager.getAppFeed()?.settings
        val toolbar = backToolbar(R.id.settingToolbar)
        if (!settings?.title.isNullOrEmpty()) toolbar.title = settings?.title
        if (savedInstanceState == null) {
            val menus = AppFeedManager.getMenus(settings?.identifier)
            val container = BaseFragment.newInstance(0, settings?.title, settings?.identifier, menus)
            supportFragmentManager.beginTransaction().replace(R.id.settingContainer, container).commit()
        }
    }
}
