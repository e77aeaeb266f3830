/*
 * Signs a user in from an email and password form. onCreate binds the views and sends button taps
 * to signIn. signIn checks the fields, marks the screen busy and calls TvodApiManager.signIn with
 * a callback. Each result first checks whether the screen is already destroyed, then clears the
 * busy state and either finishes or shows a message.
 */
package core2.maz.com.core2.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import core2.maz.com.core2.R
import core2.maz.com.core2.features.tvod.TvodApiManager
import core2.maz.com.core2.features.tvod.TvodConnectAPICallback
import core2.maz.com.core2.features.tvod.model.responseModel.LoginResponse

/**
 * Signs the user in to the TVOD API with email and password. On success the session is stored
 * (by the sign-in call) and the screen finishes with RESULT_OK; a refused sign-in shows the
 * server's message.
 */
class LoginActivity : BaseActivity() {

    private lateinit var emailField: EditText
    private lateinit var passwordField: EditText
    private lateinit var messageText: TextView
    private lateinit var signInButton: Button
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        backToolbar(R.id.loginToolbar)
        emailField = findViewById(R.id.loginEmail)
        passwordField = findViewById(R.id.loginPassword)
        messageText = findViewById(R.id.loginMessage)
        signInButton = findViewById(R.id.loginButton)
        progress = findViewById(R.id.loginProgress)
        signInButton.setOnClickListener { signIn() }
    }

    private fun signIn() {
        // The email is trimmed but the password is not, so spaces inside a password are sent as
        // typed.
        val email = emailField.text.toString().trim()
        val password = passwordField.text.toString()
        // If either field is empty, no request is made.
        if (email.isEmpty() || password.isEmpty()) {
            showMessage(getString(R.string.login_empty_field))
            return
        }
        // Any message from an earlier attempt is hidden before the new one starts.
        messageText.visibility = View.GONE
        // The button stays disabled while the request is pending, so a second tap cannot send a
        // duplicate sign-in.
        setBusy(true)
        TvodApiManager.signIn(email, password, object : TvodConnectAPICallback<LoginResponse>() {
            override fun onSuccess(responseModel: LoginResponse?) {
                // The reply can come after the screen is gone. In that case the views are left
                // alone.
                if (isDestroyed) return
                setBusy(false)
                // RESULT_OK tells the screen that started this one for a result that the sign-in
                // worked.
                setResult(RESULT_OK)
                finish()
            }

            override fun onError(error: String?) {
                if (isDestroyed) return
                setBusy(false)
                // A null or empty server error falls back to the generic message.
                showMessage(if (error.isNullOrEmpty()) getString(R.string.text_some_error_occurred) else error)
            }

            override fun onAuthorizationFailed() {
                if (isDestroyed) return
                setBusy(false)
                showMessage(getString(R.string.invalid_login_unauthorized_access))
            }
        })
    }

    private fun setBusy(busy: Boolean) {
        progress.visibility = if (busy) View.VISIBLE else View.GONE
        signInButton.isEnabled = !busy
    }

    private fun showMessage(message: String) {
        messageText.text = message
        messageText.visibility = View.VISIBLE
    }
}
