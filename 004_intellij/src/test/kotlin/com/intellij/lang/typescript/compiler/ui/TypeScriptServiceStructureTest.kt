/*
 * Builds a real config graph for a small project and checks the debug tree built from it. The
 * tsconfig lists only a.ts, which imports b.ts, which imports the dep package. Each source gets a
 * registered JS PSI file before the graph is initialized. A hand-made server project info, paired
 * with that graph, and the cache dump are then given to TypeScriptServiceStructure. The test
 * checks the node names and file counts of both the server-project branch and the cache branch.
 */
package com.intellij.lang.typescript.compiler.ui

import com.intellij.lang.javascript.config.graph.JSConfigGraphCache
import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptIDEGetProjectsInfoResponse
import com.intellij.lang.typescript.projectWith
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiManagerImpl
import com.intellij.ui.treeStructure.SimpleNode
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class TypeScriptServiceStructureTest {
  /**
   * Fails unless exactly one child name starts with the prefix, so each prefix used below must be
   * unique among siblings.
   */
  private fun SimpleNode.child(prefix: String): SimpleNode = children.single { it.name.startsWith(prefix) }

  @Test
  fun `the structure shows server projects by file kind and the cached IDE graph by roots and files`(@TempDir dir: Path) {
    val sources = mapOf("src/a.ts" to "import './b'", "src/b.ts" to "import 'dep'", "node_modules/dep/index.d.ts" to "export {}")
    val project = projectWith(dir, sources + ("tsconfig.json" to """{ "files": ["src/a.ts"] }"""))
    val fs = LocalFileSystem.getInstance()
    // Gives every source a JS PSI file with its text, registered with the PSI manager before the
    // graph is built.
    for ((path, text) in sources) {
      val file = fs.findFileByPath("$dir/$path")!!
      (PsiManager.getInstance(project) as PsiManagerImpl).registerFile(file, JSFileImpl(project, file, text))
    }
    val cache = JSConfigGraphCache.getService(project)
    val graph = cache.getGraph(TypeScriptConfigService.Provider.parseConfigFile(project, fs.findFileByPath("$dir/tsconfig.json")!!)!!)
    graph.initialize()

    val info = TypeScriptIDEGetProjectsInfoResponse.IDEGetProjectsInfo().apply {
      projectName = "$dir/tsconfig.json"
      // One file per bucket: a.ts is open, b.ts is a project file, lib.es5 is a lib, dep is a node
      // module and /elsewhere/x.ts is external, so every count below is 1.
      fileInfos = arrayOf(fileInfo("$dir/src/a.ts", open = true), fileInfo("$dir/src/b.ts"), fileInfo("/ts/lib/lib.es5.d.ts"),
                          fileInfo("$dir/node_modules/dep/index.d.ts"), fileInfo("/elsewhere/x.ts", external = true))
    }
    val structure = TypeScriptServiceStructure().apply {
      serverProjects = mapOf(info.projectName!!to ServerProjectWithGraph(info, graph))
      cacheDump = cache.getCacheDump()
    }

    val serverProject = structure.rootNode.child("TypeScript Server Projects [1]").child(info.projectName!!)
    // Names are cut before ", time" because nodes carry timings. The graph node label is matched
    // only up to "nodes: 3", counting a.ts, b.ts and dep.
    assertEquals(listOf("Open files [files: 1]", "Project files [files: 1]", "External files [files: 1]", "Node modules [files: 1]",
                        "Libs [files: 1]", "IDE graph [nodes: 3"),
                 serverProject.children.map { it.name.substringBefore(", time") })

    val configGraph = structure.rootNode.child("IDE Graph Cache").child("Config Graphs [1 graphs").children.single()
    // The cached graph has one root (a.ts from "files") and two project files (a.ts and b.ts
    // reached by import). It has one node module (dep) and no libs.
    assertEquals(listOf("Roots [files: 1]", "Project files [files: 2]", "Node modules [files: 1]", "Libs [files: 0]"),
                 configGraph.children.map { it.name })
  }

  /**
   * Builds one server file entry; files are closed and internal unless the flags say otherwise.
   */
  private fun fileInfo(name: String, open: Boolean = false, external: Boolean = false) =
    TypeScriptIDEGetProjectsInfoResponse.FileInfo().apply { fileName = name; isOpen = open; isExternal = external }
}
