package com.garmefen.play.media

import android.content.Context
import com.garmefen.play.R
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

/**
 * The cast options that CastContext reads through the manifest's OPTIONS_PROVIDER_CLASS_NAME: the receiver app is
 * R.string.google_cast_id, the one PlayerFragment's route selector asks for.
 */
class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions =
        CastOptions.Builder().setReceiverApplicationId(context.getString(R.string.google_cast_id)).build()

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
