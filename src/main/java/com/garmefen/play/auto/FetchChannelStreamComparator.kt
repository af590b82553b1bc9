package com.garmefen.play.auto

import com.garmefen.play.data.realm.model.Stream

/** Orders streams newest first; streams without a date count as epoch 0. */
internal class FetchChannelStreamComparator : Comparator<Stream> {

    override fun compare(left: Stream, right: Stream): Int =
        compareValues(right.date?.epochSeconds ?: 0L, left.date?.epochSeconds ?: 0L)
}
