/*
 * Holds the key tree of a Helm values YAML file as nested models, where scalar or sequence values
 * become empty leaves. createFrom walks the file's top-level mapping to build the tree. resolve
 * follows a key path and returns the keys found at its end. mergedWith layers one tree over
 * another.
 */
package com.intellij.kubernetes.helmfile.model

import com.intellij.kubernetes.topLevelMapping
import com.intellij.openapi.progress.ProgressManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping

@ApiStatus.Internal
class HelmValuesModel(private val keyValues: Map<String, HelmValuesModel>) {
  companion object {
    val EMPTY_VALUES = HelmValuesModel(mapOf())

    /**
     * Only mapping keys are kept, and associateBy lets a later duplicate key replace an earlier
     * one. checkCanceled lets a long walk over a big file be cancelled.
     */
    private fun collectValuesRecursively(mapping: PsiElement?): HelmValuesModel {
      ProgressManager.checkCanceled()
      if (mapping !is YAMLMapping)
        return EMPTY_VALUES

      val result = mapping.keyValues.associateBy(
        { it.keyText },
        {
          val currentValue = it.value
          if (currentValue is YAMLMapping)
            collectValuesRecursively(currentValue)
          else
            EMPTY_VALUES
        })
      return HelmValuesModel(result)
    }

    fun createFrom(file: PsiFile): HelmValuesModel {
      if (file !is YAMLFile)
        return EMPTY_VALUES

      return collectValuesRecursively(file.topLevelMapping())
    }
  }

  /**
   * For {image: {tag, repository}}, the path ["image"] returns {tag, repository}. An empty path
   * returns this level's keys, and a missing key returns an empty set.
   */
  fun resolve(path: List<String>): Set<String> {
    ProgressManager.checkCanceled()
    if (path.isEmpty())
      return keyValues.keys

    val value = keyValues[path.first()] ?: return setOf()
    return value.resolve(path.subList(1, path.size))
  }

  /**
   * mergedWith relies on this, so an empty later value replaces the earlier subtree instead of
   * merging with it.
   */
  fun isEmpty(): Boolean = keyValues.isEmpty()

  /** This model with [later] over it key by key: nested keys of both merge, else the later value wins. */
  fun mergedWith(later: HelmValuesModel): HelmValuesModel =
    HelmValuesModel(keyValues + later.keyValues.mapValues { (key, value) ->
      keyValues[key]?.takeIf { !value.isEmpty() }?.mergedWith(value) ?: value
    })
}
