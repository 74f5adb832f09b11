package com.intellij.lang.javascript.config.graph

import com.intellij.openapi.vfs.VirtualFile
import it.unimi.dsi.fastutil.ints.Int2ObjectMap
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap
import it.unimi.dsi.fastutil.ints.IntCollection
import it.unimi.dsi.fastutil.ints.IntSet
import java.util.concurrent.ConcurrentHashMap

/** The graphs build on the same number of workers. */
internal val threadsLimit: Int = Runtime.getRuntime().availableProcessors().coerceIn(1, 4)

/** Whether tests report overlapping full initializations of one graph. */
@Volatile
internal var checkInitializeCount: Boolean = true

/** Files the graphs met, by the id [JSImportGraph.getFileId] gave them. */
private val filesById = ConcurrentHashMap<Int, VirtualFile>()

internal fun rememberFileId(file: VirtualFile, id: Int): Int {
  filesById[id] = file
  return id
}

internal fun findFileById(id: Int): VirtualFile? = filesById[id]

/** The files of these ids; ids of files never met are left out. */
internal fun IntCollection.copyAsFiles(): MutableSet<VirtualFile> {
  val result = HashSet<VirtualFile>(size)
  val iterator = iterator()
  while (iterator.hasNext()) findFileById(iterator.nextInt())?.let(result::add)
  return result
}

/** The files of these ids that [present] holds. */
internal fun IntArray.copyAsFiles(present: IntSet): MutableSet<VirtualFile> =
  filter(present::contains).mapNotNullTo(HashSet()) { findFileById(it) }

internal fun Collection<VirtualFile>.copyAsIdToFileMap(): Int2ObjectMap<VirtualFile> {
  val result = Int2ObjectOpenHashMap<VirtualFile>(size)
  for (file in this) result.put(JSImportGraph.getFileId(file), file)
  return result
}
