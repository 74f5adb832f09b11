/*
 * Helpers for walking nested virtual code and for making the TypeScript-typed light file that the
 * service pairs with a real file's generated code.
 */
@file:JvmName("KolarTranspilerServiceKt")

package com.intellij.lang.typescript.kolar

import com.intellij.lang.javascript.TypeScriptFileType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile

/**
 * Yields the code itself, then each embedded subtree, depth-first and lazily; A embedding B (which
 * embeds C) and then D gives A, B, C, D.
 */
internal fun forEachEmbeddedCode(virtualCode: KolarVirtualCode): Sequence<KolarVirtualCode> {
    return sequenceOf(virtualCode) + virtualCode.embeddedCodes.asSequence().flatMap { forEachEmbeddedCode(it) }
}

/**
 * Creates an empty light TypeScript file that reports the parent and path of the original file.
 */
internal fun createLightVirtualFileWithParent(originalFile: VirtualFile): VirtualFile {
    // Parent, name and path are read once here, so the light file keeps reporting them as they
    // were at creation.
    val parent = originalFile.parent
    val fileName = originalFile.name
    val path = originalFile.path
    return object : LightVirtualFile(fileName, TypeScriptFileType.INSTANCE, "") {
        override fun getParent(): VirtualFile? = parent
        override fun getPath(): String = path
    }
}
