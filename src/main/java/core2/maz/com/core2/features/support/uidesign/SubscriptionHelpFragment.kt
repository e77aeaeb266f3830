package core2.maz.com.core2.features.support.uidesign

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import core2.maz.com.core2.R
import core2.maz.com.core2.features.support.model.EmailData
import core2.maz.com.core2.features.support.supportutils.HelpUtils
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.utills.getAppHelpEmail

/**
 * Subscription help: the user writes a message and sends it by email to the app's help address,
 * with the signed-in account and (added by HelpUtils) device and purchase details.
 */
class SubscriptionHelpFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_help_email, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpHelpEmailForm(this, view) { message ->
            val account = PersistentManager.getTvodUserEmail()
            EmailData(
                message,
                getString(R.string.help_topic_header), getString(R.string.kSubscriptionsHelp),
                if (account.isNullOrEmpty()) "" else getString(R.string.help_account_header), account,
                getString(R.string.kSubscriptionsHelp)
            )
        }
    }
}

/**
 * The message field and the send button of a help fragment: the button stays disabled until
 * there is text, and sends [emailData] of the message to the app's help address.
 */
internal fun setUpHelpEmailForm(fragment: Fragment, view: View, emailData: (String) -> EmailData) {
    val messageField: EditText = view.findViewById(R.id.helpMessageEditText)
    val sendButton: Button = view.findViewById(R.id.btnSendEmail)
    // The shape is shared by every button drawn from it, so this button gets its own copy to color.
    sendButton.background.mutate()
    HelpUtils.disableSendEmailBtn(sendButton, fragment.requireActivity())
    messageField.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            val activity = fragment.activity ?: return
            if (s.isNullOrBlank()) HelpUtils.disableSendEmailBtn(sendButton, activity)
            else HelpUtils.enableSendEmailBtn(sendButton, activity)
        }
    })
    sendButton.setOnClickListener {
        val message = messageField.text.toString().trim()
        if (message.isNotEmpty()) {
            HelpUtils.sendEmail(fragment.requireActivity(), emailData(message), getAppHelpEmail())
        }
    }
}
