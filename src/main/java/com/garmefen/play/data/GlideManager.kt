package com.garmefen.play.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

/**
 * Starts Glide image loads: a URL or a drawable resource id as a drawable for image views, or a
 * URL as a bitmap for notifications and custom targets.
 */
object GlideManager {

    fun getGlide(context: Context?, model: Any?): RequestBuilder<Drawable> =
        Glide.with(context!!).let { if (model is Int) it.load(model) else it.load(model) }

    fun getGlideAsBitmap(context: Context?, url: String?): RequestBuilder<Bitmap> =
        Glide.with(context!!).asBitmap().load(url)
}
