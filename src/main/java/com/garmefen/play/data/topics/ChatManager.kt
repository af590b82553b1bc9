/*
 * Keeps the user on one chat topic on the server. Each call compares the topic id stored in shared
 * preferences with the new one, unsubscribes from the old topic if they differ, stores the new id,
 * and then subscribes to it. Both network calls run on the io scheduler, and their results are
 * only logged. The stored id is written before either call finishes.
 */
package com.garmefen.play.data.topics

import android.util.Log
import com.garmefen.play.Common
import com.garmefen.play.api.TopicsApi
import com.garmefen.play.data.ANRetrofit
import io.reactivex.schedulers.Schedulers

/**Keeps the user subscribed to a single chat topic.*/
class ChatManager {

    /**Subscribes to the given chat topic, unsubscribing from the previously subscribed one*/
    fun subscribeToChat(topicId: String?) {
        Log.v(TAG, "subscribeToChat: ${topicId}")

        val lastChatSubscribed = getLastChatSubscribed()
        // A null stored id means there is nothing to leave. An equal id skips the unsubscribe, so
        // calling again with the current topic keeps that subscription.
        if (lastChatSubscribed != null && lastChatSubscribed != topicId) {
            val retrofit = ANRetrofit(Common.instance.apiUrl, TopicsApi::class.java)
            val api = retrofit.service
            api?.unsubscribe(lastChatSubscribed)?.subscribeOn(Schedulers.io())
                    ?.subscribe({
                        Log.v(TAG, "unsubscribed to topicId: "+ topicId)
                    }, {
                        Log.e(TAG, "error unsubscribing to topicId: "+ topicId, it)
                    })
        }

        //put pref
        Common.instance.sharedPreferences.edit().putString(LAST_CHAT_SUBSCRIBED, topicId).apply()

        // A null topicId only leaves the old topic. Storing null in the preference above removes
        // the key, so the next call finds no previous topic.
        topicId?.run {
            val retrofit = ANRetrofit(Common.instance.apiUrl, TopicsApi::class.java)
            val api = retrofit.service
            api?.subscribe(topicId)?.subscribeOn(Schedulers.io())
                    ?.subscribe({
                        Log.v(TAG, "subscribed to topicId: "+ topicId)
                    }, {
                        Log.e(TAG, "error subscribing to topicId: "+ topicId, it)
                    })
        }

    }

    private fun getLastChatSubscribed() = Common.instance.sharedPreferences.getString(LAST_CHAT_SUBSCRIBED, null)

    companion object {
        private const val LAST_CHAT_SUBSCRIBED = "chat_subscribed"
        val TAG = ChatManager::class.java.simpleName

        // Shared singleton, so every caller reads and writes the same stored preference key.
        @JvmField val instance = ChatManager()

        fun getInstance() = instance
    }
}
