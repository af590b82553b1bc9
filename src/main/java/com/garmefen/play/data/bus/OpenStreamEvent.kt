/*
 * A UIEvent holding a Realm Stream object as it was passed in.
 */
package com.garmefen.play.data.bus

import com.garmefen.play.data.realm.model.Stream

class OpenStreamEvent(
    val stream: Stream
) : UIEvent()
