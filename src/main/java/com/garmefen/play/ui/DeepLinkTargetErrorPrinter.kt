/*
 * Error callback that prints the throwable's stack trace to standard error.
 */
package com.garmefen.play.ui

internal object DeepLinkTargetErrorPrinter : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        e.printStackTrace()
    }
}
