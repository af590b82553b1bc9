/*
 * Starts the SDK daemon. It stores the application context, API key and consent, registers a
 * consent listener that reloads the SDK, and may turn on file logging. It makes sure at least one
 * start listener exists. If the SDK is already running, it reports success at once. Otherwise it
 * reuses or builds the daemon under the shared lock, and when consent allows, it posts an API-key
 * check to the daemon's looper. AuthCallback gets the result of that check: it starts the daemon
 * on that handler and tells the start listeners, or stops the SDK and passes the failure on.
 */
package ai.numbereight.sdk.platform

import ai.numbereight.sdk.ConsentOptions
import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.common.Log
import ai.numbereight.sdk.common.authorization.AuthorizationChallengeHandler
import ai.numbereight.sdk.common.exceptions.AuthException
import ai.numbereight.sdk.common.exceptions.ConsentException
import ai.numbereight.sdk.common.NamedLooper
import ai.numbereight.sdk.types.ConsentOptionsProperty
import android.content.Context
import android.os.Handler
import java.security.InvalidKeyException

/**
 * Root consent listener: reloads NumberEight whenever the consent changes.
 */
private val consentListener = object : NumberEight.OnConsentChangeListener {
    // Any consent change, whether granted or withdrawn, triggers a full reload.
    override fun consentChanged(consentOptions: ConsentOptions) {
        NumberEight.reload()
    }
}

/**
 * Only starts file logging when no log file is being written yet and both the storage and
 * diagnostics consents are held. A repeated call while logging does nothing.
 */
internal fun NumberEight.Companion.startFileLogging(context: Context) {
    if (!Log.getWritingToFile()) {
        if (ConsentService.consent.hasConsent(ConsentOptionsProperty.ALLOW_STORAGE)
            && ConsentService.consent.hasConsent(ConsentOptionsProperty.ALLOW_USE_FOR_DIAGNOSTICS)
        ) {
            Log.writeToFile(context)
        }
    }
}

internal fun NumberEight.Companion.stopFileLogging() {
    Log.unsetFile()
}

/**
 * Start the daemon with the given API key and consent options.
 *
 * @param contextArg Activity/Fragment/Service context within which to run.
 * @param providedConsent Consent all items specified.
 */
internal fun NumberEight.Companion.startDaemon(
    apiKey: String,
    contextArg: Context,
    providedConsent: ConsentOptions,
    onAuthorizationChallenge: AuthorizationChallengeHandler
): NumberEight.APIToken {
    // Only the application context is kept, so the stored lambda does not hold on to the Activity,
    // Fragment or Service that was passed in.
    val appContext = contextArg.applicationContext
    currentContext = { appContext }
    // Set API communication settings
    AuthService.setApiKey(apiKey)
    // Set the default consent options
    ConsentService.consent = providedConsent
    // The consent listener is added on every call to this function.
    ConsentService.addListener(consentListener)
    // This must come after the consent assignment above, because the consent checks inside read
    // the consent that was just set.
    startFileLogging(appContext)
    // Add default listener if no other listeners were added
    if (startListeners.isEmpty()) {
        // The fallback listener only logs. A ConsentException is logged as a warning with its
        // message, and any other failure is logged as an error with its stack trace.
        startListeners.add(object : NumberEight.OnStartListener {
            override fun onSuccess() {
                Log.i("NumberEight", "NumberEight started successfully.")
            }

            override fun onFailure(ex: Exception) {
                if (ex is ConsentException) {
                    Log.w("NumberEight", ex.message.toString())
                } else {
                    Log.e("NumberEight", "NumberEight failed to start.", ex)
                }
            }
        })
    }
    // When already running, listeners are called on the caller's thread and then cleared, so each
    // one fires once. The key is not checked again.
    if (isRunning && daemon != null) {
        for (startListener in startListeners) {
            startListener.onSuccess()
        }
        startListeners.clear()
        return NumberEight.APIToken(apiKey, appContext, consentOptions, NamedLooper.daemon.handler)
    }
    // Inside the lock, an existing daemon is reused or a new one is built and published, so
    // concurrent starts share one instance.
    val daemon = synchronized(lock) {
        daemon ?: NumberEightDaemon(appContext, engine, apiKey, onAuthorizationChallenge).also { NumberEight.daemon = it }
    }
    val daemonHandler = NamedLooper.daemon.handler
    NumberEight.daemon = daemon
    // The SDK is marked as meant to run before the key check or the consent check finishes.
    isSupposedToBeRunning = true
    // The key check is posted, not run here, so a token comes back before the key has been
    // verified. Success or failure arrives later through the start listeners.
    if (consentOptions.hasRequiredConsent(this)) {
        // Verify the API key before starting the daemon
        daemonHandler.post { verifyApiKey(apiKey, this, daemonHandler, daemon) }
        return NumberEight.APIToken(apiKey, appContext, consentOptions, daemonHandler)
    } else {
        // Without the required consent, each listener gets a ConsentException and no key check is
        // posted. The listeners are kept, and a token is still returned.
        for (startListener in startListeners) {
            startListener.onFailure(ConsentException("NumberEight does not have the appropriate consent required to run."))
        }
        return NumberEight.APIToken(apiKey, appContext, consentOptions, daemonHandler)
    }
}

/**
 * Runs on the daemon handler and passes the result of the key check to an AuthCallback bound to
 * the same handler and daemon.
 */
private fun verifyApiKey(
    apiKey: String,
    numberEight: NumberEight.Companion,
    handler: Handler,
    daemon: NumberEightDaemon
) {
    AuthService.checkApiKey(apiKey, AuthCallback(numberEight, handler, daemon))
}

/**
 * A function object of type (Boolean, AuthException?) -> Unit that holds the companion, the
 * handler and the daemon it needs to act on the result.
 */
private class AuthCallback(
    private val numberEight: NumberEight.Companion,
    private val handler: Handler,
    private val daemon: NumberEightDaemon
) : (Boolean, AuthException?) -> Unit {

    override fun invoke(success: Boolean, ex: AuthException?) {
        // A ConsentException is passed to listeners unchanged. Any other Throwable is wrapped in a
        // plain Exception that keeps only its message.
        fun startDaemon() {
            try {
                daemon.start()
                // Success notification and clearing happen under the shared lock, the same lock
                // used when the daemon is created.
                synchronized(numberEight.lock) {
                    for (startListener in numberEight.startListeners) {
                        startListener.onSuccess()
                    }
                    numberEight.startListeners.clear()
                }
            } catch (e: ConsentException) {
                for (startListener in numberEight.startListeners) {
                    startListener.onFailure(e)
                }
            } catch (t: Throwable) {
                for (startListener in numberEight.startListeners) {
                    startListener.onFailure(Exception("An unknown error occurred: ${t.message}"))
                }
            }
        }
        try {
            if (success) {
                // If the SDK is not running, the start is posted back to the daemon handler. If it
                // is already running, the listeners are only told of success.
                if (!numberEight.isRunning) {
                    handler.post { startDaemon() }
                } else {
                    synchronized(numberEight.lock) {
                        for (startListener in numberEight.startListeners) {
                            startListener.onSuccess()
                        }
                        numberEight.startListeners.clear()
                    }
                }
            } else {
                // A false result with no exception means the key was refused. The SDK stops, and
                // the InvalidKeyException thrown here goes to the catch below.
                if (ex == null) {
                    numberEight.stop()
                    throw InvalidKeyException(
                        "The API key provided is invalid. Please check for typos, or email support@sdk-vendor.example for help."
                    )
                }
                // A non-null exception stops NumberEight and is logged. It is then thrown so the
                // catch below notifies start listeners.
                numberEight.stop()
                // A failed check that came with an exception is logged and rethrown, so it reaches
                // the listeners through the catch below.
                Log.e("NumberEight", "API key check failed this time.", ex)
                throw ex
            }
        } catch (e: Exception) {
            for (startListener in numberEight.startListeners) {
                startListener.onFailure(e)
            }
            numberEight.stop()
        } catch (t: Throwable) {
            for (startListener in numberEight.startListeners) {
                startListener.onFailure(Exception("An unknown error occurred: ${t.message}"))
            }
        }
    }
}
