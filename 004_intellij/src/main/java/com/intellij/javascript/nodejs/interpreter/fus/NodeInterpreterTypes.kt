package com.intellij.javascript.nodejs.interpreter.fus

import com.intellij.internal.statistic.eventLog.validator.rules.impl.CustomValidationRule
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.util.NodePackageRef
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version
import java.util.concurrent.TimeUnit

/** Package managers reported by name; any other is reported as "other". */
internal val PACKAGE_MANAGERS: List<String> = listOf("npm", "yarn", "pnpm", "bun", "other")

private val INTERPRETER_TYPES = listOf("local", "wsl", "undefined")

/** The kind of interpreter: a WSL node, a local one, or "undefined" when none resolved. */
internal fun NodeJsInterpreter?.getTypeId(): String = when {
  this == null -> "undefined"
  interpreterSystemDependentPath.replace('\\', '/').startsWith("//wsl") -> "wsl"
  else -> "local"
}

/** The interpreter's `node --version` output, or null when it does not answer within a few seconds. */
internal fun getVersionSync(interpreter: NodeJsInterpreter, @Suppress("UNUSED_PARAMETER") project: Project): String? = runCatching {
  val process = ProcessBuilder(interpreter.interpreterSystemDependentPath, "--version").redirectErrorStream(true).start()
  if (!process.waitFor(5, TimeUnit.SECONDS)) {
    process.destroyForcibly()
    return null
  }
  process.inputStream.bufferedReader().readText().trim().takeIf { process.exitValue() == 0 && it.isNotEmpty() }
}.getOrNull()

internal fun String?.toVersion(): Version? = Version.parseVersion(this)

/** The package manager's name when it is a known one, else "other". */
internal fun getPackageManagerName(packageRef: NodePackageRef): String {
  val name = packageRef.identifier ?: packageRef.constantPackage?.name
  return if (name != null && name in PACKAGE_MANAGERS) name else "other"
}

/** Accepts the interpreter kinds [getTypeId] gives. */
class NodeInterpreterTypeValidator : CustomValidationRule() {
  override fun getRuleId(): String = "node_interpreter_type"

  override fun acceptValue(value: String): Boolean = value in INTERPRETER_TYPES
}
