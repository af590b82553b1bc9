/*
 * Holds one onboarding page's texts, image resources and colours, serializable so it can travel in
 * a fragment argument bundle.
 */
package com.garmefen.play.ui.onboarding

import java.io.Serializable

data class OnBoardingData(val position: Int, val topText: String, val bottomText: String, val screenshotImage: Int, val iconImage: Int, val bgColors: IntArray) : Serializable
