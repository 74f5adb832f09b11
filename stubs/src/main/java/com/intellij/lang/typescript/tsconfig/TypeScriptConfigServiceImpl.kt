// Stand-in for the TypeScript service framework (tsserver, tsconfig): only the members this project calls.
package com.intellij.lang.typescript.tsconfig

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

object TypeScriptConfigServiceImpl {
  /** The tsconfig.json files in the file's folder and each folder above, nearest first (with [includeJsConfig], jsconfig.json too). */
  @JvmStatic
  fun getNearestParentTsConfigsSequence(project: Project, file: VirtualFile, includeJsConfig: Boolean): Sequence<VirtualFile> =
    generateSequence(if (file.isDirectory) file else file.parent) { it.parent }.flatMap { dir ->
      sequenceOf(dir.findChild(TypeScriptConfigUtil.TSCONFIG_JSON), if (includeJsConfig) dir.findChild("jsconfig.json") else null)
        .filterNotNull().filter { !it.isDirectory }
    }
}
