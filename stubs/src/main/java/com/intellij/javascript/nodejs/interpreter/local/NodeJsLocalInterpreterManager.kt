// Stand-in for the Node.js interpreter and package infrastructure: only the members this project calls.
package com.intellij.javascript.nodejs.interpreter.local

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.openapi.project.Project
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/** Node installations on this machine, and the node version a project asks for in .nvmrc or .node-version. */
object NodeJsLocalInterpreterManager {
  /** A version file and its trimmed content. */
  class NodeVersionFileInfo(val file: Path, val fileContent: String)

  @JvmStatic
  fun findNodeVersionFileInfo(project: Project): NodeVersionFileInfo? {
    val base = project.basePath ?: return null
    return listOf(".nvmrc", ".node-version").map { Path.of(base, it) }.firstOrNull { Files.isRegularFile(it) }
      ?.let { NodeVersionFileInfo(it, Files.readString(it).trim()) }
  }

  /**
   * The node of nvm's install folder (NVM_DIR, else ~/.nvm) whose version starts with [version] ("18" takes
   * v18.x.y), or null when none is installed.
   */
  @JvmStatic
  fun resolveNvmRcInterpreter(version: String, depth: Int): NodeJsInterpreter? {
    val wanted = version.trim().removePrefix("v")
    if (wanted.isEmpty()) return null
    val nvmDir = System.getenv("NVM_DIR") ?: "${System.getProperty("user.home")}/.nvm"
    val versions = File(nvmDir, "versions/node").listFiles() ?: return null
    val match = versions.filter { it.name.removePrefix("v") == wanted || it.name.removePrefix("v").startsWith("$wanted.") }
      .maxByOrNull { it.name } ?: return null
    val node = File(match, "bin/node")
    return if (node.canExecute()) NodeJsInterpreter(node.path) else null
  }
}
