// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util

inline fun <reified T> Any?.asSafely(): T? = this as? T
