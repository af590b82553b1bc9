/*
 * A ChatEvent pairing a topic id with a ChatComment, posted by NotificationReceiver.
 */
package com.garmefen.play.data.bus

import com.garmefen.play.model.ChatComment

class NewChatCommentBus(val topicId: String, val comment:ChatComment) : ChatEvent() {

}
