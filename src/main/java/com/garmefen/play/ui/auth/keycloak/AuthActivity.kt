/*
 * Runs sign-in as a loop: onCreate opens the credentials dialog, whose positive button hands the
 * typed name and password to signIn, which runs requestTokens on an I/O thread and handles its
 * result on the main thread. Success stores the tokens and user fields in ProfileManager and
 * closes the screen; any error shows a short toast and reopens the dialog, so the user can retry
 * until cancelling. The one Disposable field holds the running request and is disposed in
 * onDestroy.
 */
package com.garmefen.play.ui.auth.keycloak

import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.data.bus.AuthorizationSuccess
import com.garmefen.play.data.bus.ChatBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.databinding.ActivityAuthBinding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * The sign-in screen, started on StartAuth (a chat action, or any API call answered 401). It asks
 * the user for a user name and password and exchanges them for tokens at the sign-in server's
 * token endpoint (`auth/token` under the API URL, password grant). On success the tokens and the
 * signed-in user are stored in the profile, AuthorizationSuccess is posted (the chat replays the
 * action that was held back) and the screen closes. Cancelling closes it with nobody signed in.
 */
class AuthActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAuthBinding
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAuthBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.loadingDescription.text = StringsManager.getInstance().getString(R.string.an_must_login)
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so the text does not
        // shift when loading starts.
        showLoading(false)
        askForCredentials()
    }

    override fun onDestroy() {
        // Disposing stops the result callbacks, so no profile write, finish or new dialog runs
        // against a destroyed screen.
        disposable?.dispose()
        super.onDestroy()
    }

    private fun showLoading(loading: Boolean) {
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.INVISIBLE
    }

    private fun askForCredentials() {
        val userName = EditText(this).apply {
            hint = StringsManager.getInstance().getString("an_auth_user_name")
            inputType = InputType.TYPE_CLASS_TEXT
            // Prefills the name stored by the last successful sign-in; a name typed in a failed
            // try is not kept, since nothing is stored until success.
            setText(ProfileManager.getInstance().authUserName)
        }
        val password = EditText(this).apply {
            hint = StringsManager.getInstance().getString("an_auth_password")
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val fields = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Converts 16 dp to pixels: at density 2.0 this gives 32 px on the left, top and
            // right, with no bottom padding.
            val padding = resources.displayMetrics.density.times(16).toInt()
            setPadding(padding, padding, padding, 0)
            addView(userName)
            addView(password)
        }
        AlertDialog.Builder(this)
            .setMessage(StringsManager.getInstance().getString(R.string.an_must_login))
            .setView(fields)
            .setPositiveButton(StringsManager.getInstance().getString(R.string.an_continue)) { _, _ ->
                signIn(userName.text.toString().trim(), password.text.toString())
            }
            .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel)) { _, _ -> finish() }
            .setOnCancelListener { finish() }
            .show()
    }

    private fun signIn(userName: String, password: String) {
        showLoading(true)
        // Any exception thrown in requestTokens, from a bad base URL to an HTTP error, reaches the
        // error callback below instead of crashing.
        disposable = Observable.fromCallable { requestTokens(userName, password) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ tokens ->
                val user = tokens.optJSONObject("user")
                ProfileManager.getInstance().setAuthAccessToken(tokens.getString("access_token"))
                // optString gives an empty string for an absent key and ifEmpty turns it into
                // null, so a missing refresh or id token is stored as null.
                ProfileManager.getInstance().setAuthRefreshToken(tokens.optString("refresh_token").ifEmpty { null })
                ProfileManager.getInstance().setAuthIdToken(tokens.optString("id_token").ifEmpty { null })
                // Falls back to the typed name when the answer has no user object or an empty
                // name: typed "ana" with no user stores "ana" as both name and code.
                ProfileManager.getInstance().authUserName = user?.optString("name")?.ifEmpty { null } ?: userName
                ProfileManager.getInstance().authUserCode = user?.optString("code")?.ifEmpty { null } ?: userName
                // Posted only after every token and user field is stored, so listeners reading the
                // profile see the new sign-in.
                ChatBus.getInstance().post(AuthorizationSuccess())
                finish()
            }, { error ->
                Log.e(TAG, "sign-in failed", error)
                showLoading(false)
                Toast.makeText(this, StringsManager.getInstance().getString(R.string.an_error), Toast.LENGTH_SHORT).show()
                askForCredentials()
            })
    }

    /**
     * Runs off the main thread. Any answer but a 2xx with an access token is an error.
     */
    private fun requestTokens(userName: String, password: String): JSONObject {
        // Relative resolution: a base ending in /api/ gives /api/auth/token, but one ending in
        // /api replaces that segment and gives /auth/token; a malformed base or failed resolution
        // throws.
        val url = Common.getInstance().apiUrl.toHttpUrl().resolve("auth/token")!!
        val body = FormBody.Builder()
            .add("grant_type", "password")
            .add("client_id", Common.getInstance().applicationName)
            .add("username", userName)
            .add("password", password)
            .build()
        // use closes the response on every path, including the throws below; execute blocks, which
        // is why this runs off the main thread.
        OkHttpClient().newCall(Request.Builder().url(url).post(body).build()).execute().use { response ->
            val text = response.body?.string().orEmpty()
            // A non-2xx answer becomes an exception whose message carries the status code and
            // body, which the error callback logs.
            if (!response.isSuccessful) throw IllegalStateException("sign-in answered ${response.code}: $text")
            // A body that is not a JSON object makes the constructor throw, which also ends in the
            // error callback.
            val tokens = JSONObject(text)
            if (tokens.optString("access_token").isEmpty()) throw IllegalStateException("no access token")
            return tokens
        }
    }

    companion object {
        private const val TAG = "AuthActivity"
    }
}
