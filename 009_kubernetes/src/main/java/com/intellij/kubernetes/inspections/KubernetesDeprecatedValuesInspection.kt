/*
 * Flags deprecated values in Kubernetes YAML by giving the shared YAML deprecated-values
 * inspection the project's Kubernetes model type provider; being DumbAware, it also runs during
 * indexing.
 */
package com.intellij.kubernetes.inspections

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.KubernetesModelProvider
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAware
import org.jetbrains.yaml.meta.impl.YamlDeprecatedValuesInspectionBase
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider

internal class KubernetesDeprecatedValuesInspection: YamlDeprecatedValuesInspectionBase(), DumbAware {

  override fun getMetaTypeProvider(holder: ProblemsHolder): YamlMetaTypeProvider =
    holder.project.service<KubernetesModelProvider>().getKubernetesModel().metaTypeProvider

}
