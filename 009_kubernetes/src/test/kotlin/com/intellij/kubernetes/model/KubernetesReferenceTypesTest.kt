/*
 * Tests the YAML meta types of Kubernetes values in a test project: apiVersion completion and the
 * unknown-version check, configMapKeyRef key validation, kustomize bases validation, find usages
 * and scoped referrer search for a ConfigMap name, and repeated analyzer restarts from the cluster
 * query service. Tests build the project with projectWith, call kubernetesModel before looking up
 * meta types, find scalars by key and value, and dispose the project in finally.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.find.FindManager
import com.intellij.kubernetes.KubernetesClusterQueryService
import com.intellij.kubernetes.KubernetesResolver
import com.intellij.kubernetes.getK8sMetaType
import com.intellij.kubernetes.kubernetesModel
import com.intellij.kubernetes.projectWith
import com.intellij.kubernetes.scalar
import com.intellij.kubernetes.yaml
import com.intellij.openapi.components.service
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.impl.PsiManagerImpl
import com.intellij.psi.search.LocalSearchScope
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLScalar
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class KubernetesReferenceTypesTest {
  @TempDir
  lateinit var dir: Path

  /**
   * A ConfigMap app-config with the single key LOG_LEVEL and a pod that refers to it twice, once
   * with that key and once with MISSING.
   */
  private val configMapAndPod = mapOf(
    "config.yaml" to """
      apiVersion: v1
      kind: ConfigMap
      metadata:
        name: app-config
      data:
        LOG_LEVEL: debug
    """,
    "pod.yaml" to """
      apiVersion: v1
      kind: Pod
      metadata:
        name: web
      spec:
        containers:
        - name: app
          env:
          - name: LEVEL
            valueFrom:
              configMapKeyRef: {name: app-config, key: LOG_LEVEL}
          - name: OTHER
            valueFrom:
              configMapKeyRef: {name: app-config, key: MISSING}
    """)

  /**
   * Runs the check on each scalar with its meta type, which must exist, and returns one "text:
   * description" string per problem in the order reported.
   */
  private fun problems(file: YAMLFile, vararg values: YAMLScalar, check: (YamlMetaType, YAMLScalar, ProblemsHolder) -> Unit): List<String> {
    val holder = ProblemsHolder(InspectionManager.getInstance(file.project), file, false)
    for (value in values) check(value.getK8sMetaType()!!, value, holder)
    return holder.results.map { "${it.psiElement.text}: ${it.descriptionTemplate}" }
  }

  @Test
  fun `apiVersion completes the model's versions and unknown ones are reported on the version part`() {
    val project = projectWith(dir, mapOf("app.yaml" to """
      apiVersion: apps/v9
      kind: Deployment
      ---
      apiVersion: v1
      kind: Pod
    """))
    try {
      // Called before meta types are resolved; its return value is not used.
      project.kubernetesModel()
      val file = project.yaml(dir, "app.yaml")
      val unknown = file.scalar("apiVersion", "apps/v9")
      assertEquals(KubernetesApiVersionType, unknown.getK8sMetaType())
      val lookups = KubernetesApiVersionType.getValueLookups(unknown, null).map { it.lookupString }.toSet()
      // Completion offers exactly these versions; the file's own apps/v9 is not among them.
      assertEquals(setOf("v1", "apps/v1", "kustomize.config.k8s.io/v1beta1"), lookups)

      val holder = ProblemsHolder(InspectionManager.getInstance(project), file, false)
      // Only apps/v9 is unknown, so the v1 check adds nothing.
      KubernetesApiVersionType.checkKnown(unknown, holder)
      KubernetesApiVersionType.checkKnown(file.scalar("apiVersion", "v1"), holder)
      assertEquals(listOf("Unknown apiVersion"), holder.results.map { it.descriptionTemplate })
      // The range 5 to 7 inside "apps/v9" covers "v9", so the problem marks only the version after
      // the slash, not the group.
      assertEquals(TextRange(5, 7), holder.results.single().textRangeInElement)
    }
    finally {
      Disposer.dispose(project)
    }
  }

  @Test
  fun `configMapKeyRef key is checked against the keys of the ConfigMap in the sources`() {
    val project = projectWith(dir, configMapAndPod)
    try {
      project.kubernetesModel()
      val pod = project.yaml(dir, "pod.yaml")
      val found = pod.scalar("key", "LOG_LEVEL")
      assertTrue(found.getK8sMetaType() is ConfigMapKeyReferenceType)
      // The existing LOG_LEVEL key passes, and only MISSING is reported.
      assertEquals(listOf("MISSING: Key not found in the ConfigMap"),
                   problems(pod, found, pod.scalar("key", "MISSING")) { type, value, holder -> type.validateValue(value, holder) })
    }
    finally {
      Disposer.dispose(project)
    }
  }

  @Test
  fun `kustomize bases must be local directories, remote bases are not checked`() {
    val project = projectWith(dir, mapOf(
      "base/deployment.yaml" to "apiVersion: apps/v1\nkind: Deployment",
      "overlay/kustomization.yaml" to """
        bases:
        - ../base
        - ../base/deployment.yaml
        - ./missing
        - github.com/example/repo//base?ref=v1
      """))
    try {
      project.kubernetesModel()
      val file = project.yaml(dir, "overlay/kustomization.yaml")
      // A directory, a file, a missing path and a remote reference: the directory passes, the file
      // and the missing path are reported, and the remote one is not checked.
      val values = listOf("../base", "../base/deployment.yaml", "./missing", "github.com/example/repo//base?ref=v1").map { file.scalar("bases", it) }
      assertTrue(values.all { it.getK8sMetaType() is KustomizeBasesReferenceType })
      assertEquals(listOf("../base/deployment.yaml: Directory does not exist", "./missing: Directory does not exist"),
                   problems(file, *values.toTypedArray()) { type, value, holder -> type.validateValue(value, holder) })
    }
    finally {
      Disposer.dispose(project)
    }
  }

  @Test
  fun `find usages of a ConfigMap's name gives the configMapKeyRef names that refer to it`() {
    val project = projectWith(dir, configMapAndPod)
    try {
      project.kubernetesModel()
      val name = project.yaml(dir, "config.yaml").scalar("name", "app-config")
      FindManager.getInstance(project).findUsages(name)
      // Two usages, one per configMapKeyRef name in pod.yaml.
      assertEquals(listOf("pod.yaml: app-config", "pod.yaml: app-config"),
                   FindManager.getInstance(project).lastUsages.map { "${it.element.containingFile.name}: ${it.element.text}" })
    }
    finally {
      Disposer.dispose(project)
    }
  }

  @Test
  fun `referrers of a ConfigMap searched in a local scope are only those inside it`() {
    val project = projectWith(dir, configMapAndPod)
    try {
      project.kubernetesModel()
      // The trees are kept across the new model's cache drop, so the scope's element is the one searched.
      val psiManager = PsiManager.getInstance(project) as PsiManagerImpl
      val config = project.yaml(dir, "config.yaml").also { psiManager.registerFile(it.virtualFile, it) }
      val pod = project.yaml(dir, "pod.yaml").also { psiManager.registerFile(it.virtualFile, it) }
      val name = config.scalar("name", "app-config")
      // The first "name: app-config" in pod.yaml is the first configMapKeyRef's name pair; the
      // scope holds just that pair, so the second reference must be excluded.
      val firstRef = pod.scalar("name", "app-config").parent!!
      val referrers = project.service<KubernetesResolver>().findKubernetesObjectReferrers(LocalSearchScope(firstRef), name, "app-config", "ConfigMap")
      assertEquals(listOf(firstRef), referrers)
    }
    finally {
      Disposer.dispose(project)
    }
  }

  @Test
  fun `a restart asked again for a file after its first restart ran re-analyses the file again`() = runBlocking {
    val project = projectWith(dir, configMapAndPod)
    val file = project.yaml(dir, "pod.yaml")
    // Unlimited capacity makes trySend inside restartAnalyzer always succeed without blocking.
    val restarted = Channel<PsiFile>(Channel.UNLIMITED)
    // The scope given to the service is cancelled in finally so its collecting coroutines stop
    // with the test.
    val scope = CoroutineScope(SupervisorJob())
    // Records the file each restart is asked for instead of restarting analysis.
    val service = object : KubernetesClusterQueryService(project, scope) {
      override fun restartAnalyzer(file: PsiFile) {
        restarted.trySend(file)
      }
    }
    try {
      // Waits until the service is collecting; an emission with no subscriber would not reach it.
      service.restartRequests.subscriptionCount.first { it > 0 }
      val pointer = SmartPointerManager.getInstance(project).createSmartPsiElementPointer<PsiFile>(file)
      // The same pointer is sent twice, and each send must lead to a restart within 5 seconds, so
      // a second request for a file already restarted is not dropped.
      repeat(2) {
        service.restartRequests.emit(pointer)
        assertEquals(file, withTimeout(5.seconds) { restarted.receive() })
      }
    }
    finally {
      scope.cancel()
      Disposer.dispose(project)
    }
  }
}
