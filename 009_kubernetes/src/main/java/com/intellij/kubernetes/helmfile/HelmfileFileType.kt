/*
 * Declares helmfiles as a file type of the YAML language with the YAML icon; the completion
 * contributor recognises a helmfile by this type's name check.
 */
package com.intellij.kubernetes.helmfile

import com.intellij.openapi.fileTypes.LanguageFileType
import org.jetbrains.yaml.YAMLFileType
import org.jetbrains.yaml.YAMLLanguage
import javax.swing.Icon

/** helmfile.yaml: YAML that declares Helm releases. */
object HelmfileFileType : LanguageFileType(YAMLLanguage.INSTANCE) {
  override fun getName(): String = "Helmfile"

  override fun getDefaultExtension(): String = "yaml"

  override fun getDescription(): String = "Helmfile"

  override fun getIcon(): Icon? = YAMLFileType.YML.icon

  /**
   * The match is exact and case-sensitive, so Helmfile.yaml and helmfile.yaml.gotmpl do not count.
   */
  fun isHelmfileName(name: String): Boolean = name == "helmfile.yaml" || name == "helmfile.yml"
}
