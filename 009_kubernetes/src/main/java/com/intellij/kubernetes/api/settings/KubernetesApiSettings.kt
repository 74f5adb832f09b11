package com.intellij.kubernetes.api.settings

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val KUBECTL_PATH_PROPERTY = "kubernetes.kubectl.path"

/** The kubectl path an installation stored, or null. */
fun getKubectlPath(properties: PropertiesComponent): String? = properties.getValue(KUBECTL_PATH_PROPERTY)

/** Stores the path of an installed kubectl. */
fun setKubectlPath(properties: PropertiesComponent, path: String) = properties.setValue(KUBECTL_PATH_PROPERTY, path)

/** kubectl as the settings name it: the global path, else the installed one, else the one on PATH. */
fun defaultKubectlPath(): String =
  KubernetesApiGlobalSettings.getInstance().kubectlPathString ?: defaultKubectlPath

/** helm as the settings name it, else the installed one, else the one on PATH. */
fun defaultHelmPath(): String = KubernetesApiGlobalSettings.getInstance().helmPathString ?: defaultHelmPath

/** kubectl when the settings name none: the installed one, else the one on PATH. */
val defaultKubectlPath: String
  get() = getKubectlPath(PropertiesComponent.getInstance()) ?: "kubectl"

private const val HELM_PATH_PROPERTY = "kubernetes.helm.path"

/** Stores the path of an installed helm. */
fun setHelmPath(properties: PropertiesComponent, path: String) = properties.setValue(HELM_PATH_PROPERTY, path)

/** helm when the settings name none: the installed one, else the one on PATH. */
val defaultHelmPath: String
  get() = PropertiesComponent.getInstance().getValue(HELM_PATH_PROPERTY) ?: "helm"

/**
 * Cluster API settings, of the IDE or of a project: the kubeconfig files added by hand and the
 * namespaces shown.
 */
abstract class KubernetesApiSettings : PersistentStateComponent<KubernetesApiSettings.State> {
  class State {
    var configPaths: MutableList<String> = mutableListOf()
    var namespaces: MutableList<String> = mutableListOf()
    var shellCommand: String? = null
    /** Files (as URLs) marked as no kubeconfig, so they are not offered as one. */
    var nonKubeConfigUrls: MutableList<String> = mutableListOf()
  }

  /** Extra parameters for `kubectl proxy` of one context. */
  data class ContextCustomProxyParameter(var context: String = "", var parameter: String = "") : Comparable<ContextCustomProxyParameter> {
    override fun compareTo(other: ContextCustomProxyParameter): Int = compareValuesBy(this, other, { it.context }, { it.parameter })
  }

  private var myState = State()

  /** The kubeconfig files added by hand that exist, in the order added. */
  var configFiles: Set<VirtualFile>
    get() = myState.configPaths.mapNotNullTo(LinkedHashSet()) { pathOrUrl ->
      runCatching { if (pathOrUrl.contains("://")) Path.of(URI(pathOrUrl)) else Path.of(pathOrUrl) }.getOrNull()
        ?.let(LocalFileSystem.getInstance()::findFileByNioFile)
    }
    set(value) {
      myState.configPaths = value.mapTo(mutableListOf()) { file -> file.toNioPath().toUri().toString() }
    }

  override fun getState(): State = myState

  override fun loadState(state: State) {
    myState = state
  }

  /** The namespaces shown, sorted and without duplicates. */
  var namespaces: Set<String>
    get() = myState.namespaces.toSortedSet()
    set(value) {
      myState.namespaces = value.toMutableList()
    }

  /** The shell `kubectl exec` opens in a pod; null means the default. */
  var shellCommand: String?
    get() = myState.shellCommand
    set(value) {
      myState.shellCommand = value
    }
}

/** Cluster API settings of the IDE: kubectl and helm, kubeconfig watching, proxy parameters, namespaces. */
@Service(Service.Level.APP)
class KubernetesApiGlobalSettings : KubernetesApiSettings() {
  /** kubectl chosen in the settings; null means the default one. */
  var kubectlPathString: String? = null
  var helmPathString: String? = null
  /** Whether kubeconfig files are watched for changes. */
  var watchKubeConfig: Boolean = true
  /** Whether the cluster's resources are refreshed after an action changed them. */
  var refreshResourcesAfterActionConfig: Boolean = true
  var contextProxyCustomParameters: Set<ContextCustomProxyParameter> = emptySet()

  companion object {
    @JvmStatic
    fun getInstance(): KubernetesApiGlobalSettings = service()
  }
}

/** Cluster API settings of a project. */
@Service(Service.Level.PROJECT)
class KubernetesApiProjectSettings : KubernetesApiSettings() {
  var autoDetectServerPath: Boolean = true

  /** Takes the mark "no kubeconfig" off the file, e.g. when it was chosen as one by hand. */
  fun unmarkNonKubeConfig(file: VirtualFile) {
    state.nonKubeConfigUrls.remove(file.toNioPath().toUri().toString())
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): KubernetesApiProjectSettings = project.service()
  }
}

/** Kubeconfig files as the file system holds them. */
object KubeConfig {
  /** Marks the files dirty and refreshes them, so the next read sees what is on disk now. */
  suspend fun markDirtyAndRefresh(files: List<VirtualFile>) = withContext(Dispatchers.IO) {
    VfsUtil.markDirtyAndRefresh(false, false, false, *files.toTypedArray())
  }
}

/** The global settings, then the project's. */
fun allApiSettings(project: Project): List<KubernetesApiSettings> =
  listOf(KubernetesApiGlobalSettings.getInstance(), KubernetesApiProjectSettings.getInstance(project))

/** Where kubeconfig files are looked up when none is configured: KUBECONFIG, else ~/.kube/config. */
class KubeConfigPathProvider(private val env: (String) -> String? = System::getenv) {
  val defaultPaths: List<Path>
    get() {
      val fromEnv = env("KUBECONFIG")?.split(java.io.File.pathSeparatorChar)?.filter { it.isNotBlank() }?.map { Path.of(it) }
      return fromEnv?.takeIf { it.isNotEmpty() } ?: listOf(Path.of(System.getProperty("user.home"), ".kube", "config"))
    }

  companion object {
    val service: KubeConfigPathProvider = KubeConfigPathProvider()
  }
}

/** Saves pasted kubeconfig texts as files of their own and adds them to the project's config paths. */
@Service(Service.Level.PROJECT)
class KubernetesConfigFileManager(private val project: Project) {
  /** The folder the pasted kubeconfigs go to. */
  var directory: Path = Path.of(System.getProperty("user.home"), ".kube", "pasted")

  fun saveConfigFile(text: String): com.intellij.openapi.vfs.VirtualFile? {
    Files.createDirectories(directory)
    val file = Files.createTempFile(directory, "config-", ".yaml")
    Files.writeString(file, text)
    KubernetesApiProjectSettings.getInstance(project).state.configPaths += file.toUri().toString()
    return com.intellij.openapi.vfs.LocalFileSystem.getInstance().refreshAndFindFileByNioFile(file)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): KubernetesConfigFileManager = project.service()
  }
}
