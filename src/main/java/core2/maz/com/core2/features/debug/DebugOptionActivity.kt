package core2.maz.com.core2.features.debug

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import core2.maz.com.core2.R

/** The debug options screen of the settings' "testing" row: a plain screen with its title. */
class DebugOptionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain_screen)
        val toolbar: Toolbar = findViewById(R.id.plainToolbar)
        toolbar.title = getString(R.string.debug_options_title)
        toolbar.navigationIcon = AppCompatResources.getDrawable(toolbar.context, R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener { finish() }
    }
}
