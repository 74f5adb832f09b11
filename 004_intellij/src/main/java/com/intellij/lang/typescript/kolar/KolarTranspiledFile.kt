/*
 * Produces virtual code for a snapshot in a codegen context under the read lock, or null.
 */
package com.intellij.lang.typescript.kolar

import com.intellij.util.concurrency.annotations.RequiresReadLock

interface KolarTranspiledFile : KolarFileInfo {
    @RequiresReadLock
    fun createVirtualCode(snapshot: KolarScriptSnapshot, ctx: KolarCodegenContext): KolarVirtualCode?
}
