/*
 * Checks how HelmfileManager reads a helmfile.yaml into release models and how their values files
 * feed key resolution and completion. getHelmfileModel maps releases by name. A ./ chart path
 * becomes a LocalHelmReleaseModel holding its folder's URL. A repo/name chart whose repository is
 * listed becomes a RemoteHelmReleaseModel. getValuesModel merges a release's values files, and
 * resolve takes a key path and returns the keys directly below it. Each test disposes its project
 * in finally.
 */
package com.intellij.kubernetes.helmfile

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.kubernetes.helmfile.completion.HelmfileCompletionContributor
import com.intellij.kubernetes.helmfile.model.LocalHelmReleaseModel
import com.intellij.kubernetes.helmfile.model.RemoteHelmReleaseModel
import com.intellij.kubernetes.projectWith
import com.intellij.kubernetes.yaml
import com.intellij.openapi.components.service
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class HelmfileManagerTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `helmfile releases resolve to a local chart folder or to a chart of a known repository`() {
    val project = projectWith(dir, mapOf(
      "charts/app/Chart.yaml" to "name: app",
      "values/app.yaml" to "image:\n  tag: 1",
      "helmfile.yaml" to """
        repositories:
        - name: stable
          url: https://charts.example.com/stable
        releases:
        - name: app
          chart: ./charts/app
          values:
          - values/app.yaml
          - values/missing.yaml
        - name: proxy
          chart: stable/nginx
          version: 1.2.3
        - name: lost
          chart: unknown/thing
      """))
    try {
      val helmfile = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("helmfile.yaml"))
      val model = project.service<HelmfileManager>().getHelmfileModel(helmfile)!!
      // lost names a repository missing from repositories, so it yields no release.
      assertEquals(setOf("app", "proxy"), model.releases.keys)

      val local = model.releases.getValue("app") as LocalHelmReleaseModel
      assertEquals(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("charts/app"))!!.url, local.chartUrl)
      // Only values/app.yaml exists; missing.yaml is dropped, leaving 1.
      assertEquals(1, local.valuesFiles.size)
      // An empty path gives the top-level keys of the values file.
      assertEquals(setOf("image"), local.getValuesModel(project).resolve(emptyList()))

      val remote = model.releases.getValue("proxy") as RemoteHelmReleaseModel
      // stable/nginx is split into chart name and repository name, and the name is replaced by the
      // URL listed under repositories.
      assertEquals(listOf("nginx", "https://charts.example.com/stable", "1.2.3"), listOf(remote.chartName, remote.repoUrl, remote.version))
    }
    finally {
      Disposer.dispose(project)
    }
  }

  @Test
  fun `the values files of a release merge key by key and the later one wins`() {
    val project = projectWith(dir, mapOf(
      "charts/app/Chart.yaml" to "name: app",
      "values/base.yaml" to "image:\n  tag: 1\nreplicas: 2\ndebug:\n  level: 3",
      "values/prod.yaml" to "image:\n  repository: r\ndebug: false\nregion: eu",
      "helmfile.yaml" to """
        releases:
        - name: app
          chart: ./charts/app
          values:
          - values/base.yaml
          - values/prod.yaml
      """))
    try {
      val helmfile = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("helmfile.yaml"))
      val values = project.service<HelmfileManager>().getHelmfileModel(helmfile)!!.releases.getValue("app").getValuesModel(project)
      // The top level is the union of both files: image and debug from both, replicas only from
      // base, region only from prod.
      assertEquals(setOf("image", "replicas", "debug", "region"), values.resolve(emptyList()))
      // The image maps of the two files merge: tag comes from base, repository from prod.
      assertEquals(setOf("tag", "repository"), values.resolve(listOf("image")))
      // prod sets debug to the scalar false, which replaces base's map, so no keys lie below it.
      assertEquals(emptySet<String>(), values.resolve(listOf("debug")))
    }
    finally {
      Disposer.dispose(project)
    }
  }

  @Test
  fun `inline values of a release complete the keys of its values files at the same level`() {
    val project = projectWith(dir, mapOf(
      "charts/app/Chart.yaml" to "name: app",
      "values/app.yaml" to "image:\n  tag: 1\n  repository: r\nreplicas: 2",
      "helmfile.yaml" to """
        releases:
        - name: app
          chart: ./charts/app
          values:
          - values/app.yaml
          - image:
              tag: 2
      """))
    try {
      val file = project.yaml(dir, "helmfile.yaml")
      // The element at the inline tag key, under image in the release's inline values map.
      val position = file.findElementAt(file.text.indexOf("tag: 2"))!!
      val result = CompletionResultSet()
      HelmfileCompletionContributor().fillCompletionVariants(CompletionParameters(position, CompletionType.BASIC), result)
      // Keys come from image in values/app.yaml at the same level, and tag is offered even though
      // it is already written inline.
      assertEquals(setOf("tag", "repository"), result.elements.map { it.lookupString }.toSet())
    }
    finally {
      Disposer.dispose(project)
    }
  }
}
