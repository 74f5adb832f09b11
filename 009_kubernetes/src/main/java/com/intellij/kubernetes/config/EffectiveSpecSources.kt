package com.intellij.kubernetes.config

import com.intellij.openapi.project.Project

/** A row of the spec sources table: a copy of a stored [SpecSource], edited in place until saved. */
data class EffectiveSpecSource(val specSource: SpecSource)

/** The project's spec sources as table rows, each a copy, so edits don't reach the settings before they are saved. */
fun readEffectiveSpecSources(project: Project): List<EffectiveSpecSource> =
  KubernetesProjectSettings.getInstance(project).state.specSources.map { EffectiveSpecSource(it.copy()) }

/** Stores the rows that name a path or URL, once each, and tells the listeners the CRD spec sources changed. */
fun updateSpecSources(project: Project, sources: List<EffectiveSpecSource>) {
  val settings = KubernetesProjectSettings.getInstance(project)
  settings.state.specSources = sources.map { it.specSource.copy() }.filterNot { it.pathOrUrl.isNullOrBlank() }.distinct().toMutableList()
  project.messageBus.syncPublisher(KubernetesProjectSettings.TOPIC).onCrdSpecSourcesChanged()
}
