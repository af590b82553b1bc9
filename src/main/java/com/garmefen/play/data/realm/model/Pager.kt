/*
 * Stores a pager in Realm under a string id, with its list of image and target URL links;
 * updateWithRemoteData rebuilds that list from the remote model, and the companion holds the home
 * and discover keys.
 */
package com.garmefen.play.data.realm.model

import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

class Pager : RealmObject {
    @PrimaryKey
    var id: String? = null
    var links = realmListOf<PagerLink>() // 关联的链接列表

    // 用远程数据替换本地链接列表
    fun updateWithRemoteData(remote: com.garmefen.play.model.Pager): Boolean {
        // Clearing first drops every old link, so a null or empty remote list leaves no links.
        links.clear()
        if (remote.links != null && remote.links.isNotEmpty()) {
            remote.links.forEach { remoteLink ->
                links.add(PagerLink().apply {
                    imageUrl = remoteLink.imageUrl
                    targetUrl = remoteLink.targetUrl
                })
            }
        }
        // Returns true for any input.
        return true
    }

    companion object {
        val TAG = "Pager"

        /**
         * 首页
         */
        val HOME_PAGER = "home"

        /**
         * 发现页
         */
        val DISCOVER_PAGER = "discover"
    }
}
