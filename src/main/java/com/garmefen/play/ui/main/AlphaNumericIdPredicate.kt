/*
 * Maps an index to a query clause: 2 gives alphaNumericId == $2.
 */
package com.garmefen.play.ui.main

internal object AlphaNumericIdPredicate : Function1<Int, CharSequence> {
    override fun invoke(it: Int): CharSequence {
        return "alphaNumericId == $$it"
    }
}
