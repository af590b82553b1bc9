/*
 * A UIEvent holding a Realm Stream, with the same shape as StartDownloadEvent.
 */
package com.garmefen.play.data.bus

import com.garmefen.play.data.realm.model.Stream

class StopDownloadEvent(val stream: Stream) : UIEvent()
