package com.intellij.kubernetes.helmfile

import com.intellij.openapi.fileTypes.LanguageFileType
import org.jetbrains.yaml.YAMLLanguage

/** helmfile.yaml: YAML that declares Helm releases. */
object HelmfileFileType : LanguageFileType(YAMLLanguage.INSTANCE) {
  override fun getName(): String = "Helmfile"

  override fun getDefaultExtension(): String = "yaml"

  fun isHelmfileName(name: String): Boolean = name == "helmfile.yaml" || name == "helmfile.yml"
}
