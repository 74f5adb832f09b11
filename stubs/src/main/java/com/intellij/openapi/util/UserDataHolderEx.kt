// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util

/** Removes the value of [key] and gives what it was. */
fun <T> UserDataHolder.removeUserData(key: Key<T>): T? {
  val value = getUserData(key)
  putUserData(key, null)
  return value
}
