package com.intellij.lang.typescript

import com.intellij.ide.host.HostProject
import com.intellij.lang.typescript.tsc.TypeScriptServiceEvaluationSupportBase
import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.Path

/** A project on a temporary folder holding [files] (relative path to text). */
internal fun projectWith(dir: Path, files: Map<String, String> = emptyMap()): Project {
  for ((path, text) in files) {
    val file = dir.resolve(path)
    Files.createDirectories(file.parent)
    Files.writeString(file, text)
  }
  return HostProject(dir)
}

internal class TestEvaluationSupport(project: Project) : TypeScriptServiceEvaluationSupportBase(project)

/** The folder .ci/run installs @typescript/native-preview into with npm. */
internal val tsGoInstallDir: Path
  get() = Path.of(System.getProperty("tsgo.install.dir") ?: error("tsgo.install.dir is not set (see 004_intellij/pom.xml)"))
