/*
 * A UIEvent holding the Realm Stream to which the download applies.
 */
package com.garmefen.play.data.bus

import com.garmefen.play.data.realm.model.Stream

class StartDownloadEvent(val stream: Stream) : UIEvent()
