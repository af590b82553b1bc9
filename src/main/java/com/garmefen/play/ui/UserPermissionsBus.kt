/*
 * One shared EventBus for UserPermission results, reachable only through getInstance.
 */
package com.garmefen.play.ui

import com.garmefen.play.data.bus.EventBus

class UserPermissionsBus : EventBus<UserPermission>() {
  companion object {
    fun getInstance(): UserPermissionsBus {
      return instance
    }

    private val instance = UserPermissionsBus()
  }
}
