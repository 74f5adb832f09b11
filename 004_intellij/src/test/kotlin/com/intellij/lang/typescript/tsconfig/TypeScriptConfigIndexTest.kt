/*
 * Opens a project with two tsconfig.json files and reads the config index entry of each. It checks
 * the stored baseUrl, rootDirs, path mappings and configDir flag, and that the value externalizer
 * writes and reads them back unchanged. The second config sets only strict, which shows what is
 * stored when none of the indexed options is present.
 */
package com.intellij.lang.typescript.tsconfig

import com.intellij.lang.typescript.projectWith
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.indexing.FileBasedIndex
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.nio.file.Path

class TypeScriptConfigIndexTest {
  @Test
  fun `the registered index keeps baseUrl, rootDirs, paths and configDir through its externalizer`(@TempDir dir: Path) {
    // ${'$'} puts a literal ${configDir} into the Kotlin raw string, written the way tsconfig uses
    // it.
    val project = projectWith(dir, mapOf("tsconfig.json" to """
      { "compilerOptions": { "baseUrl": "./src", "rootDirs": ["src", "gen"],
          "paths": { "@app/*": ["${'$'}{configDir}/app/*", "vendor/*"] } } }
    """.trimIndent(), "empty/tsconfig.json" to """{ "compilerOptions": { "strict": true } }"""))
    val file = LocalFileSystem.getInstance().findFileByPath("$dir/tsconfig.json")!!
    val data = FileBasedIndex.getInstance().getFileData(TypeScriptConfigIndex.NAME, file, project)[TypeScriptConfigIndex.KEY_INFO]!!

    assertEquals("./src", data.baseUrl)
    assertEquals(listOf("src", "gen"), data.rootDirs)
    assertEquals(listOf("\${configDir}/app/*", "vendor/*"), data.pathsInMappings)
    // True because one paths mapping contains ${configDir}.
    assertEquals(true, data.hasConfigDir)

    val externalizer = TypeScriptConfigIndex().valueExternalizer
    // Round trip through an in-memory stream: save the data, then read the same bytes back.
    val bytes = ByteArrayOutputStream().also { externalizer.save(DataOutputStream(it), data) }.toByteArray()
    val read = externalizer.read(DataInputStream(ByteArrayInputStream(bytes)))
    assertEquals(data, read)
    assertEquals(data.rootDirs, read.rootDirs)

    // The same data with only rootDirs shortened, so equality must take rootDirs into account.
    val otherRootDirs = TypeScriptConfigIndex.TypeScriptConfigIndexData(data.baseUrl, listOf("src"), data.pathsInMappings, data.hasConfigDir)
    assertNotEquals(data, otherRootDirs, "a change of rootDirs alone must change the stored value")

    val empty = LocalFileSystem.getInstance().findFileByPath("$dir/empty/tsconfig.json")!!
    val emptyData = FileBasedIndex.getInstance().getFileData(TypeScriptConfigIndex.NAME, empty, project)[TypeScriptConfigIndex.KEY_INFO]!!
    // Without a baseUrl option, the stored baseUrl is the EMPTY_INDEX_DATA value.
    assertEquals(TypeScriptConfigIndex.EMPTY_INDEX_DATA, emptyData.baseUrl)
  }
}
