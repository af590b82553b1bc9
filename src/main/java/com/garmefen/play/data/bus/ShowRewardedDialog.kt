/*
 * A UIEvent holding the StreamInfo that the dialog is about.
 */
package com.garmefen.play.data.bus

import com.garmefen.play.media.StreamInfo

class ShowRewardedDialog(
    val stream: StreamInfo
) : UIEvent()
