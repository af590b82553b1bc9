/*
 * A UIEvent with no fields; subscribers act on its type.
 */
package com.garmefen.play.data.bus

class OpenAllDownloadedAndPendingStreamsEvent : UIEvent()
