/*
 * Reads a file-based index whose keys are import paths and whose values are the aliases used for
 * them. Every function queries FileBasedIndex under the same ID. The queries cover aliases for one
 * path, the keys of one file, all keys, the files per path and a modification stamp. Null keys are
 * dropped, and empty aliases reach callers as null.
 */
package com.selradex.index

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.IntRef
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Processor
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID

/**
 * This ID is shared by every function below; keys are import paths and values are aliases.
 */
private val KEY: ID<String, String> = ID.create<String, String>("go.import.path.to.alias")

fun getAliasesByImportPath(scope: GlobalSearchScope, importPath: String): Set<String> {
  // A linked set keeps the first-seen order and drops an alias that several files report.
  val result: MutableSet<String> = linkedSetOf<String>()
  processAliasesByImportPath(scope, importPath, FileBasedIndex.ValueProcessor { _, alias ->
    if (alias != null) {
      result.add(alias)
    }
    // Returning true keeps processing going, so every value in scope is collected.
    true
  })
  return result
}

fun processAliasesByImportPath(scope: GlobalSearchScope, importPath: String, aliasProcessor: FileBasedIndex.ValueProcessor<in String?>): Boolean {
  // The null file filter means all files in scope are visited. Empty aliases become null so
  // callers see one form for "no alias", and the result of processValues is returned unchanged.
  return FileBasedIndex.getInstance().processValues(KEY, importPath, null,
                                                   FileBasedIndex.ValueProcessor { file, alias ->
                                                     aliasProcessor.process(file, if (alias.isNullOrEmpty()) null else alias)
                                                   }, scope)
}

fun processImportPathsInFile(project: Project, file: VirtualFile, importPathProcessor: Processor<in String?>) {
  // getFileData gives the keys indexed for this one file; the processor's return value is ignored,
  // so every key is visited.
  for (key in FileBasedIndex.getInstance().getFileData(KEY, file, project).keys) {
    if (key != null) {
      importPathProcessor.process(key)
    }
  }
}

fun getAllImportPaths(project: Project): Collection<String> {
  val result: MutableSet<String> = linkedSetOf<String>()
  // Null keys are skipped, and the set removes repeated keys.
  for (key in FileBasedIndex.getInstance().getAllKeys(KEY, project)) {
    if (key != null) {
      result.add(key)
    }
  }
  return result
}

fun getImportPathUsageCount(scope: GlobalSearchScope, importPath: String): Int {
  // IntRef lets the lambda raise a counter. The count is per file rather than per import, so a
  // path imported in 3 files yields 3.
  val result = IntRef()
  FileBasedIndex.getInstance().getFilesWithKey(KEY, setOf<String>(importPath), { file: VirtualFile? ->
    result.inc()
    true
  }, scope)
  return result.get()
}

fun getImportPathsUsages(scope: GlobalSearchScope, importPaths: Collection<String>): Set<VirtualFile> {
  val result = linkedSetOf<VirtualFile>()
  // Each path is queried on its own, and a file that uses two of the paths still appears once in
  // the set.
  for (importPath in importPaths) {
    FileBasedIndex.getInstance().getFilesWithKey(KEY, setOf<String>(importPath), { file: VirtualFile ->
                                                                                   result.add(file)
                                                                                   true
                                                                                 },
                                                 scope)
  }
  return result
}

fun getModificationTracker(project: Project): ModificationTracker {
  // The stamp is read each time the tracker is asked for its count, so cached values built on this
  // index can tell when it has changed.
  return ModificationTracker { FileBasedIndex.getInstance().getIndexModificationStamp(KEY, project) }
}
