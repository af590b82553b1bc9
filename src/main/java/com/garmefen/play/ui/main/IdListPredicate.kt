/*
 * Maps an index to a query clause: 3 gives id == $3.
 */
package com.garmefen.play.ui.main

internal object IdListPredicate : Function1<Int, CharSequence> {
    override fun invoke(it: Int): CharSequence {
        return "id == $$it"
    }
}
