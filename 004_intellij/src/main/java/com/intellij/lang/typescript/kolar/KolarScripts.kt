/*
 * Declares lookups of source scripts by id or by file, and of the target scripts linked to a
 * script, all under the read lock; building a script from virtual code carries no such
 * requirement.
 */
package com.intellij.lang.typescript.kolar

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.annotations.RequiresReadLock

interface KolarScripts {
    @RequiresReadLock
    operator fun get(id: String): KolarSourceScript?
    @RequiresReadLock
    operator fun get(file: VirtualFile): KolarSourceScript?
    @RequiresReadLock
    fun targetScripts(script: KolarSourceScript): Set<KolarSourceScript>

    fun fromVirtualCode(virtualCode: KolarVirtualCode): KolarSourceScript
}
