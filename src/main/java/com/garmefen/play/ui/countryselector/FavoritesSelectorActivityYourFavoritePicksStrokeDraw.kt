/*
 * Draws a rounded-rectangle outline over the whole draw area, using the given stroke, a fixed grey
 * colour and a 50 dp corner radius converted to pixels at the current density.
 */
package com.garmefen.play.ui.countryselector

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

internal class FavoritesSelectorActivityYourFavoritePicksStrokeDraw(
	private val stroke: Stroke,
) : Function1<DrawScope, Unit> {
	override fun invoke(drawScope: DrawScope) {
		drawScope.drawRoundRect(
			color = Color(android.graphics.Color.parseColor("#83818A")),
			cornerRadius = CornerRadius(drawScope.run { 50.dp.toPx() }),
			style = stroke,
		)
	}
}
