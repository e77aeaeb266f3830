package core2.maz.com.core2.features.onboarding.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import core2.maz.com.core2.R

/** The onboarding screen opened after logout behind an onboarding wall: a plain screen with its title. */
class OnBoardingReactActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain_screen)
        val toolbar: Toolbar = findViewById(R.id.plainToolbar)
        toolbar.title = getString(R.string.onboarding_title)
    }
}
