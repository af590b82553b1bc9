/*
 * A UIEvent carrying one non-null Stream object from the realm model.
 */
package com.garmefen.play.data.bus

import com.garmefen.play.data.realm.model.Stream

class DeleteDownloadEvent(val stream:Stream):UIEvent()
