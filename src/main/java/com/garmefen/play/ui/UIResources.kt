/*
 * Holds the app's current color palette and theme-dependent drawables as one shared object, which
 * initialize builds from a Context and the saved "key_theme" preference. Both palettes are built
 * once in init. changeTheme copies one palette into the mutable color fields through applyColors,
 * which posts a ChangeTheme event so listeners can re-read them. The two-argument changeTheme
 * instead runs a 300 ms animator that blends each color from the other palette to the target one,
 * applying and posting on each update, and saves the theme when the animation ends or is
 * cancelled.
 */
package com.garmefen.play.ui

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEventBus

class UIResources(val context: Context) {

  companion object {
    /**
     * Renames the Java getter so it does not clash with the explicit getInstance function.
     */
    @get:JvmName("instanceValue")
    lateinit var instance: UIResources
    fun getInstance() = instance
    /**
     * Must run before any getInstance call, since reading the lateinit instance earlier throws
     * UninitializedPropertyAccessException.
     */
    fun initialize(context: Context) {
      instance = UIResources(context)
      val theme = Common.instance.sharedPreferences.getString("key_theme", context.getString(R.string.cfg_default_theme))
      // valueOf throws if the stored string is not exactly LIGHT or DARK.
      instance.changeTheme(Theme.valueOf(theme!!))
    }
  }


  /**
   * The animated changeTheme sets this before its animation starts, so isThemeDark and the
   * drawable getters switch at once while the colors are still blending.
   */
  var theme: Theme
  /**
   * All color fields stay 0 until changeTheme or an animation update writes them.
   */
  var colorB1: Int = 0
  var colorB2: Int = 0
  var colorT: Int = 0
  var colorG: Int = 0
  var colorA: Int = 0
  var colorS: Int = 0
  var colorT2: Int = 0
  var colorRed: Int = 0
  var colorP: Int = 0

  val darkTheme: ThemeRes
  val lightTheme: ThemeRes

  val colorInterpolator: ArgbEvaluator


  init {
    val resources = context.resources

    darkTheme = ThemeRes(
        Theme.DARK,
        resources.getColor(R.color.zn_dark_background_1),
        resources.getColor(R.color.zn_dark_background_2),
        resources.getColor(R.color.zn_dark_title),
        resources.getColor(R.color.zn_dark_grey),
        resources.getColor(R.color.zn_dark_accent),
        resources.getColor(R.color.zn_dark_separator),
        Color.parseColor("#B5B3BD"),
        Color.parseColor("#D80027"),
        Color.parseColor("#CACBF8")
      )

    lightTheme = ThemeRes(
        Theme.LIGHT,
        resources.getColor(R.color.zn_light_background_1),
        resources.getColor(R.color.zn_light_background_2),
        resources.getColor(R.color.zn_light_title),
        resources.getColor(R.color.zn_light_grey),
        resources.getColor(R.color.zn_light_accent),
        resources.getColor(R.color.zn_light_separator),
        Color.parseColor("#B5B3BD"),
        Color.parseColor("#D80027"),
        Color.parseColor("#CACBF8")
      )

    // Set without applying colors; initialize's changeTheme call fills the color fields.
    theme = Theme.LIGHT

    colorInterpolator = ArgbEvaluator()
  }

  fun changeTheme(theme: Theme) {
    this.theme = theme
    when (theme) {
      Theme.LIGHT -> applyColors(lightTheme.colorB1, lightTheme.colorB2, lightTheme.colorT, lightTheme.colorG, lightTheme.colorA, lightTheme.colorS, lightTheme.colorT2, lightTheme.colorRed, lightTheme.colorP)
      Theme.DARK -> applyColors(darkTheme.colorB1, darkTheme.colorB2, darkTheme.colorT, darkTheme.colorG, darkTheme.colorA, darkTheme.colorS, darkTheme.colorT2, darkTheme.colorRed, lightTheme.colorP)
    }
  }

  fun isThemeDark(): Boolean {
    return theme == Theme.DARK
  }

  private fun applyColors(colorB1: Int, colorB2: Int, colorT: Int, colorG: Int, colorA: Int, colorS: Int, colorT2: Int, colorRed: Int, colorP: Int) {
    this.colorB1 = colorB1
    this.colorB2 = colorB2
    this.colorT = colorT
    this.colorG = colorG
    this.colorA = colorA
    this.colorS = colorS
    this.colorT2 = colorT2
    this.colorRed = colorRed
    this.colorP = colorP

    UIEventBus.instance.post(ChangeTheme())
  }

  fun changeTheme(newTheme: Theme, animated: Boolean) {
    // When the theme is already the target, nothing animates, no event is posted and no preference
    // is written.
    if (theme == newTheme) {
      return
    }

    val anim = ValueAnimator.ofFloat(0f, 1f)

    // The blend always starts from the opposite palette, not from the colors currently shown, so a
    // change started mid-animation jumps to that palette first.
    val fromTheme = when (newTheme) {
      Theme.LIGHT -> darkTheme
      else -> lightTheme
    }

    val toTheme = when (newTheme) {
      Theme.LIGHT -> lightTheme
      else -> darkTheme
    }

    theme = newTheme

    anim.addListener(
        object : Animator.AnimatorListener {
          override fun onAnimationRepeat(animation: Animator) {
          }

          override fun onAnimationEnd(animation: Animator) {
            applyTheme()
          }

          override fun onAnimationCancel(animation: Animator) {
            applyTheme()
          }

          // Saves the enum name, which initialize later reads back with valueOf.
          fun applyTheme() {
            theme = newTheme
            Common.instance.sharedPreferences.edit().putString("key_theme", theme.toString()).apply()
          }

          override fun onAnimationStart(animation: Animator) {
          }
        })

    // animatedValue runs from 0 to 1, so each color starts at its fromTheme value and ends at its
    // toTheme value; each update posts a ChangeTheme event through applyColors.
    anim.addUpdateListener { animator ->
      val colorB1 = colorInterpolator.evaluate(animator.animatedValue as Float, fromTheme.colorB1, toTheme.colorB1) as Int
      val colorB2 = colorInterpolator.evaluate(animator.animatedValue as Float, fromTheme.colorB2, toTheme.colorB2) as Int
      val colorT = colorInterpolator.evaluate(animator.animatedValue as Float, fromTheme.colorT, toTheme.colorT) as Int
      val colorG = colorInterpolator.evaluate(animator.animatedValue as Float, fromTheme.colorG, toTheme.colorG) as Int
      val colorA = colorInterpolator.evaluate(animator.animatedValue as Float, fromTheme.colorA, toTheme.colorA) as Int
      val colorS = colorInterpolator.evaluate(animator.animatedValue as Float, fromTheme.colorS, toTheme.colorS) as Int
      val colorT2 = colorInterpolator.evaluate(animator.animatedValue as Float, fromTheme.colorT2, toTheme.colorT2) as Int
      val colorRed = colorInterpolator.evaluate(animator.animatedValue as Float, fromTheme.colorRed, toTheme.colorRed) as Int
      val colorP = colorInterpolator.evaluate(animator.animatedValue as Float, fromTheme.colorP, toTheme.colorP) as Int

      applyColors(colorB1, colorB2, colorT, colorG, colorA, colorS, colorT2, colorRed, colorP)
    }

    anim.duration = 300
    anim.start()

  }

  /**
   * An immutable palette whose constructor arguments are positional, so their order in init must
   * match this list.
   */
  class ThemeRes(val theme: Theme, val colorB1: Int, val colorB2: Int, val colorT: Int, val colorG: Int, val colorA: Int, val colorS: Int, val colorT2: Int, val colorRed: Int, val colorP: Int)
  enum class Theme {LIGHT, DARK}


  /**
   * Like the getters below, this returns the light resource only for LIGHT and the dark one
   * otherwise.
   */
  val logoImage: Int
    get() = when (theme) {
      Theme.LIGHT -> R.drawable.logo_light
      else -> R.drawable.logo_dark
    }

  fun getFullscreenDialogCloseImage(): Int {
    return when (theme) {
      Theme.LIGHT -> R.drawable.ic_close_black
      else -> R.drawable.ic_close
    }
  }

  fun getFullscreenDialogHeaderBgImage(): Int {
    return when (theme) {
      Theme.LIGHT -> R.drawable.fullscreen_dialog_header_bg
      else -> R.drawable.fullscreen_dialog_header_bg_dark
    }
  }

  fun getProfileSubscribeHeaderBgImage(): Int {
    return when (theme) {
      Theme.LIGHT -> R.drawable.profile_subscribe_bg
      else -> R.drawable.profile_subscribe_bg_dark
    }
  }


}
