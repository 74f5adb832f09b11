// Stand-in for the host IDE platform's workspace model storage: only the members this project calls.
package com.intellij.platform.workspace.storage.url

/** Makes the URLs entities refer to files by. */
interface VirtualFileUrlManager {
  fun getOrCreateFromUrl(uri: String): VirtualFileUrl
}

/** A URL compared by its text. */
data class VirtualFileUrlImpl(private val value: String) : VirtualFileUrl {
  override fun getUrl(): String = value

  override fun toString(): String = value
}

class VirtualFileUrlManagerImpl : VirtualFileUrlManager {
  override fun getOrCreateFromUrl(uri: String): VirtualFileUrl = VirtualFileUrlImpl(uri.trimEnd('/'))
}
