/*
 * Error callback that discards any throwable without logging or rethrowing it.
 */
package com.garmefen.play.ui

internal object OnCreateErrorIgnore : (Throwable) -> Unit {
    override fun invoke(e: Throwable) = Unit
}
