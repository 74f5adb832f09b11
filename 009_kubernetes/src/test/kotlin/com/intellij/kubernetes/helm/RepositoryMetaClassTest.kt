/*
 * Checks how RepositoryMetaClass completes and validates the dependency repository values of a
 * Chart.yaml. It uses a Helm repository config and index cache written under the temp folder. The
 * project is built on first use and HelmIndex is pointed at those two paths. Each test then takes
 * one repository scalar from the chart and hands it to the type.
 */
package com.intellij.kubernetes.helm

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.files
import com.intellij.kubernetes.helm.dependencies.HelmIndex
import com.intellij.kubernetes.helm.model.RepositoryMetaClass
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.kubernetes.projectWith
import com.intellij.kubernetes.scalar
import com.intellij.kubernetes.yaml
import com.intellij.openapi.components.service
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class RepositoryMetaClassTest {
  @TempDir
  lateinit var dir: Path

  private val chart = """
    apiVersion: v2
    name: shop
    version: 1.0.0
    dependencies:
      - name: redis
        repository: "@bitnami"
      - name: pg
        repository: alias:nope
      - name: web
        repository: https://charts.example.com/stable/
      - name: cache
        repository: https://charts.bitnami.com/bitnami
      - name: bad
        repository: "not a url"
  """

  private val project by lazy {
    files(dir.resolve("helm"),
          "repositories.yaml" to "apiVersion: ''\nrepositories:\n- name: bitnami\n  url: https://charts.bitnami.com/bitnami\n- name: broken\n",
          "cache/bitnami-index.yaml" to "apiVersion: v1\nentries:\n  redis:\n  - version: 18.1.0\n  - version: 18.0.0\n")
    projectWith(dir, mapOf("shop/Chart.yaml" to chart)).also {
      it.service<HelmIndex>().apply {
        repositoryConfig = dir.resolve("helm/repositories.yaml")
        repositoryCache = dir.resolve("helm/cache")
      }
    }
  }

  /**
   * A repository type for the Definition named repository, shared by both tests.
   */
  private val type = RepositoryMetaClass(Definition("repository"))

  @Test
  fun `repository completion offers each added repository by URL, alias and at-name`() {
    val scalar = project.yaml(dir, "shop/Chart.yaml").scalar("repository", "@bitnami")
    val lookups = type.getValueLookups(scalar, null)
    // There are four lookups for the one complete repository: its URL twice, then the alias: and @
    // forms. The URL-less entry adds none.
    assertEquals(listOf("https://charts.bitnami.com/bitnami", "https://charts.bitnami.com/bitnami", "alias:bitnami", "@bitnami"),
                 lookups.map { it.lookupString })
    // The first lookup also matches when the repository name is typed.
    assertEquals(setOf("https://charts.bitnami.com/bitnami", "bitnami"), lookups.first().allLookupStrings)
  }

  @Test
  fun `repositories that are not added are reported, added ones and aliases of added ones are not`() {
    val file = project.yaml(dir, "shop/Chart.yaml")
    fun problems(value: String): List<String> {
      // A new holder for each value keeps each call's problems apart.
      val holder = ProblemsHolder(InspectionManager.getInstance(project), file, false)
      type.validateValue(file.scalar("repository", value), holder)
      return holder.results.map { it.descriptionTemplate }
    }
    assertEquals(emptyList<String>(), problems("@bitnami"))
    assertEquals(emptyList<String>(), problems("https://charts.bitnami.com/bitnami"))
    assertEquals(listOf("No added Helm repository is named 'nope'"), problems("alias:nope"))
    // The trailing slash of the written URL is absent from the message.
    assertEquals(listOf("No added Helm repository has the URL 'https://charts.example.com/stable'"), problems("https://charts.example.com/stable/"))
    assertEquals(listOf("Invalid repository URL"), problems("not a url"))
  }
}
