/*
 * Finds the files that a given file imports, and the root files of a JS config or simple include
 * scope. Imports come from PSI referenced paths for library files and files without an id, and
 * from the file-include index for everything else. Each path is resolved against the importing
 * file, and paths that do not resolve are dropped. Root files join every file in the include's
 * root scope with its extra root files. Equality adds the include scope to the base class
 * comparison.
 */
package com.intellij.lang.javascript.config

import com.intellij.lang.ecmascript6.index.ES6FileIncludeProvider
import com.intellij.lang.javascript.config.graph.JSConfigGraphCache
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.typescript.library.TypeScriptLibraryProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileWithId
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.include.FileIncludeIndex
import com.intellij.psi.impl.include.FileIncludeInfoImpl
import com.intellij.util.CommonProcessors
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID
import java.util.Objects
import kotlin.streams.asSequence

class JSFileImportsImpl : JSFileImportsBase {

  /**
   * Set by whichever constructor runs, then used for root files and for equals and hashCode.
   */
  private val myIncludeScope: JSFileInclude

  /**
   * Looked up by name and may be null. In that case the callback form of getOutFiles logs an error
   * and reports nothing.
   */
  private val fileIncludeIndex: ID<String, List<FileIncludeInfoImpl>>? = ID.findByName<String, List<FileIncludeInfoImpl>>("fileIncludes")

  constructor(project: Project, config: JSConfig) : super(project, config) {
    myIncludeScope = config.include
  }

  constructor(project: Project, simpleFileInclude: JSSimpleFileInclude)
    : super(project, simpleFileInclude.resolveContext, simpleFileInclude.importResolver) {
    myIncludeScope = simpleFileInclude
  }

  override fun getOutFiles(file: VirtualFile): List<VirtualFile> {
    if (processReferencedFilesUsingPsi(file)) {
      // A file that is not a JSFile, or has no referenced paths, gives an empty list.
      val psiFile = PsiManager.getInstance(project).findFile(file) as? JSFile
      return psiFile?.getReferencedPaths()
               ?.map(ES6FileIncludeProvider::preProcessPath)
               ?.mapNotNull { resolveFile(it, file) }
             ?: emptyList()
    }
    else {
      // The list form reads includes through FileIncludeIndex, while the callback form below reads
      // the index data directly.
      val includes = FileIncludeIndex.getIncludes(file, project)
      return includes
        .asSequence()
        .mapNotNull { resolveFile(it.path, file) }
        .toList()
    }
  }

  override fun getOutFiles(file: VirtualFile, consumer: (VirtualFile) -> Unit) {
    if (processReferencedFilesUsingPsi(file)) {
      // For a non-JS file or null paths, the consumer is never called.
      val psiFile = PsiManager.getInstance(project).findFile(file) as? JSFile ?: return
      val referencedPaths = psiFile.getReferencedPaths() ?: return
      for (path in referencedPaths) {
        val processedPath = ES6FileIncludeProvider.preProcessPath(path)

        val resolved = resolveFile(processedPath, file)
        if (resolved != null) {
          consumer(resolved)
        }
      }
      return
    }

    if (fileIncludeIndex == null) {
      JSConfigGraphCache.LOG.error("FileIncludeIndex is not available in JSFileImportsImpl")
      return
    }
    // The data maps keys to lists of include infos, and every include under every key is resolved.
    val fileIncludes = FileBasedIndex.getInstance().getFileData(fileIncludeIndex, file, project)

    for ((_, value) in fileIncludes) {
      for (element in value) {
        val path = element.path
        val resolved = resolveFile(path, file)
        if (resolved != null) {
          consumer(resolved)
        }
      }
    }
  }

  /**
   * Files without an id are always processed through PSI; otherwise only library files are.
   */
  fun processReferencedFilesUsingPsi(file: VirtualFile): Boolean {
    // File-based index data is keyed by file id, so a file without one can only be read through
    // PSI.
    if (file !is VirtualFileWithId) return true
    return TypeScriptLibraryProvider.checkLibraryFile(project, file)
  }

  override fun getRootFiles(contextFile: VirtualFile): Set<VirtualFile> {
    val rootScope = myIncludeScope.getRootScope(project)
    val processor = CommonProcessors.CollectProcessor<VirtualFile>()
    // The collect processor gathers every file in the root scope, then the extra roots are added
    // to it.
    myResolver.processAllFilesInScope(rootScope, processor)
    myIncludeScope.getAdditionalRootFiles(project, contextFile).forEach(processor::process)
    // Converting to a set drops files that are both in scope and among the extra roots.
    return processor.results.toMutableSet()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    // Base class state is compared first, then the include scope.
    if (!super.equals(other)) return false
    val imports = other as JSFileImportsImpl
    return myIncludeScope == imports.myIncludeScope
  }

  /**
   * Hashes the same parts that equals compares, so equal objects share a hash.
   */
  override fun hashCode(): Int = Objects.hash(super.hashCode(), myIncludeScope)
}
