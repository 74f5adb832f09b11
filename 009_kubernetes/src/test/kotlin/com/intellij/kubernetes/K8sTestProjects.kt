package com.intellij.kubernetes

import com.intellij.ide.host.HostProject
import com.intellij.kubernetes.model.KubernetesModel
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import kotlinx.coroutines.runBlocking
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

/** A project on [dir] holding the files (path to text); the spec caches go to dir/.system. */
fun projectWith(dir: Path, files: Map<String, String>): HostProject {
  System.setProperty("idea.system.path", dir.resolve(".system").toString())
  for ((path, text) in files) {
    val file = dir.resolve(path)
    file.parent.createDirectories()
    file.writeText(text.trimIndent() + "\n")
  }
  return HostProject(dir)
}

/** The model built from the embedded spec of the project's Kubernetes version. */
fun Project.kubernetesModel(): KubernetesModel = runBlocking { service<KubernetesModelProvider>().getKubernetesModelAsync() }

fun Project.yaml(dir: Path, path: String): YAMLFile =
  PsiManager.getInstance(this).findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(path))!!) as YAMLFile

/** The scalar value of the first key-value with the key whose value has the text. */
fun YAMLFile.scalar(key: String, text: String): YAMLScalar {
  val found = mutableListOf<YAMLScalar>()
  fun visit(e: com.intellij.psi.PsiElement) {
    if (e is YAMLKeyValue && e.keyText == key) (e.value as? YAMLScalar)?.takeIf { it.textValue == text }?.let(found::add)
    if (e is org.jetbrains.yaml.psi.YAMLSequenceItem && (e.parent?.parent as? YAMLKeyValue)?.keyText == key) {
      (e.value as? YAMLScalar)?.takeIf { it.textValue == text }?.let(found::add)
    }
    e.children.forEach(::visit)
  }
  visit(this)
  return found.first()
}
