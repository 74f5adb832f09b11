/*
 * Quick fix that takes the apiVersion scalar's text value and keeps the pairs from
 * getNotConfiguredCustomResourceDefinitions whose first element has that apiVersion. It then hands
 * each distinct second element to addCrdSpecToProjectConfiguration.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.kubernetes.addCrdSpecToProjectConfiguration
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.project.Project
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * For an unknown apiVersion: adds the project's CRD files that declare it to the project's CRD
 * spec sources.
 */
class FindAndApplyMatchingCrdQuickFix(private val apiVersionValue: YAMLScalar) : LocalQuickFix {
  override fun getFamilyName(): String = KubernetesBundle.message("FindAndApplyMatchingCrdQuickFix.family.name")

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    val apiVersion = apiVersionValue.textValue
    // distinct() adds a source once, even if it declares several matching definitions; with no
    // match, nothing is added.
    getNotConfiguredCustomResourceDefinitions(project)
      .filter { it.first.apiVersion == apiVersion }
      .map { it.second }
      .distinct()
      .forEach { addCrdSpecToProjectConfiguration(project, it) }
  }
}
