package core2.maz.com.core2.features.support.uidesign

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import core2.maz.com.core2.R
import core2.maz.com.core2.features.support.model.EmailData

/**
 * App help: the user writes a message and sends it by email to the app's help address, with
 * (added by HelpUtils) device and purchase details.
 */
class AppHelpFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_help_email, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpHelpEmailForm(this, view) { message ->
            EmailData(
                message,
                getString(R.string.help_topic_header), getString(R.string.kAppHelp),
                "", "",
                getString(R.string.kAppHelp)
            )
        }
    }
}
