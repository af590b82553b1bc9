/*
 * Carries one permission request result, meaning the request code, the permissions asked for and
 * their grant results, as one object.
 */
package com.garmefen.play.ui

import java.util.Arrays

class UserPermission(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
  var requestCode: Int
  var permissions: Array<out String>
  var grantResults: IntArray

  init {
    this.requestCode = requestCode
    this.permissions = permissions
    this.grantResults = grantResults
  }

  /**
   * Arrays.toString prints the array elements rather than array identities.
   */
  override fun toString(): String {
    return "UserPermission{" +
        "requestCode=" + requestCode +
        ", permissions=" + Arrays.toString(permissions) +
        ", grantResults=" + Arrays.toString(grantResults) +
        '}'
  }
}
