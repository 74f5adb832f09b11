/*
 * Connects a Node package picker for the TypeScript service to TypeScriptCompilerSettings,
 * converting in both directions between the picker's selected NodePackage and a version type plus
 * optional directory. A descriptor built once from the settings lists the candidates: a custom
 * path, packages found on disk, the bundled package, and the TS-Go variants. reset loads the
 * settings into the field, isModified compares them with it, and apply validates the selection and
 * writes it back. getPackageFromSettings turns a version type into a package through the
 * descriptor's createPackage keys, resolving auto-detection afresh on each call.
 */
package com.intellij.lang.typescript.compiler.ui

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.nodejs.util.NodePackageDescriptor
import com.intellij.javascript.nodejs.util.NodePackageField
import com.intellij.lang.javascript.JavaScriptBundle.message
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings.TypeScriptCompilerVersionType.EMBEDDED
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings.TypeScriptCompilerVersionType.EMBEDDED_OR_DETECTED
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings.TypeScriptCompilerVersionType.EMBEDDED_TS_GO
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings.TypeScriptCompilerVersionType.SERVICE_DIRECTORY
import com.intellij.lang.typescript.library.TypeScriptLibraryProvider
import com.intellij.lang.typescript.lsp.TypeScriptGoEmbeddedService
import com.intellij.lang.typescript.lsp.TypeScriptGoNativePreviewService
import com.intellij.lang.typescript.lsp.isNonLocalTsGoEnvironment
import com.intellij.lang.typescript.lsp.isTypeScriptGoEnabled
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PathUtil
import com.intellij.util.SlowOperations.knownIssue
import com.intellij.util.getApplication
import com.intellij.util.text.SemVer
import java.nio.file.Path
import kotlinx.coroutines.Job
import kotlin.jvm.JvmStatic
import java.util.LinkedHashSet

/**
 * The descriptor, and with it the custom path it lists, is taken from the settings as they are at
 * construction, while the settings object itself is read and written later by reset, isModified
 * and apply.
 */
class TypeScriptNodePackageWrapper(
  project: Project,
  interpreterField: NodeJsInterpreterField,
  settings: TypeScriptCompilerSettings,
) {
  private val myProject: Project = project
  private val myDescriptor: TypeScriptNodePackageDescriptor
  private val myInterpreterField: NodeJsInterpreterField
  private val mySettings: TypeScriptCompilerSettings

  val field: NodePackageField

  /**
   * Resolves the stored settings again with the current interpreter and compares by equality, so
   * in EMBEDDED_OR_DETECTED mode the answer also depends on which packages are detected right now.
   */
  val isModified: Boolean
    get() = getPackageFromSettings(myProject, myDescriptor, mySettings, myInterpreterField.interpreter) != this.field.selected

  val isTsGoProxyRecommendedVersionSelected: Boolean
    get() = this.field.selected is TypeScriptGoProxyRecommendedNodePackage

  fun reset() {
    field.selected = getPackageFromSettings(myProject, myDescriptor, mySettings, myInterpreterField.interpreter)
  }

  @Throws(ConfigurationException::class)
  fun apply() {
    // Validation comes before any write, so an invalid selection leaves the settings untouched and
    // surfaces as a ConfigurationException.
    val selected = field.selected
    if (!selected.isValid(myProject, myInterpreterField.interpreter)) {
      throw ConfigurationException(message("dialog.message.incorrect.path.to.typescript.package"))
    }

    // Works out what auto-detection would pick now; if the user selected exactly that package,
    // detected mode is stored instead of a fixed choice, so the setting follows the project when
    // its dependencies change.
    val firstPackage = getPackageFromSettings(myProject, myDescriptor, EMBEDDED_OR_DETECTED, null, myInterpreterField.interpreter)

    if (selected == firstPackage) {
      mySettings.versionType = EMBEDDED_OR_DETECTED
      mySettings.typeScriptServiceDirectory = null
    }
    else {
      // Only the three special package classes get their own version type; every other selection
      // is treated as a directory-backed package and stored by its system-independent path.
      when (selected) {
        is EmbeddedTypeScriptNodePackage -> {
          mySettings.versionType = EMBEDDED
          mySettings.typeScriptServiceDirectory = null
        }
        is EmbeddedTypeScriptGoNodePackage -> {
          mySettings.versionType = EMBEDDED_TS_GO
          mySettings.typeScriptServiceDirectory = null
        }
        is TypeScriptGoProxyRecommendedNodePackage -> {
          mySettings.versionType = TypeScriptCompilerSettings.TypeScriptCompilerVersionType.TS_GO_PROXY_RECOMMENDED_VERSION
          mySettings.typeScriptServiceDirectory = null
        }
        else -> {
          mySettings.versionType = SERVICE_DIRECTORY
          mySettings.typeScriptServiceDirectory = selected.systemIndependentPath
        }
      }
    }
  }

  /**
   * The descriptor must exist before the field is built, since the field takes it as its package
   * descriptor.
   */
  init {
    myInterpreterField = interpreterField
    mySettings = settings
    myDescriptor = createDescriptor(project, settings)
    field = NodePackageField(
      interpreterField,
      myDescriptor,
      null
    )
  }

  /**
   * The names searched for are fixed when the descriptor is built: the native preview package is
   * added only if TS-Go was enabled at that moment.
   */
  class TypeScriptNodePackageDescriptor(private val myBundledVersion: NodePackage,
                                        myCustomPackagePath: String?) : NodePackageDescriptor(
    *if (isTypeScriptGoEnabled())
      arrayOf(TYPESCRIPT_PACKAGE_NAME, TS_GO_NATIVE_PREVIEW_PACKAGE_NAME)
    else arrayOf(TYPESCRIPT_PACKAGE_NAME)) {

    private val myCustomPackagePath: String?
    internal val myTsGoProxyRecommendedVersion: NodePackage = TypeScriptGoProxyRecommendedNodePackage()
    private val myBundledTsGoFork: NodePackage = EmbeddedTypeScriptGoNodePackage()

    override fun listAvailable(
      project: Project,
      interpreter: NodeJsInterpreter?,
      contextFileOrDirectory: VirtualFile?,
      directDependenciesInsideProject: Boolean,
    ): List<NodePackage> {
      // Insertion order sets the list order, custom path, detected, bundled, then TS-Go entries,
      // and the set drops a detected package equal to an earlier one.
      val results: MutableSet<NodePackage> = LinkedHashSet()
      if (myCustomPackagePath != null) {
        results.add(createPackage(myCustomPackagePath))
      }

      // Detection on disk is skipped in unit test mode, leaving only the custom, bundled and TS-Go
      // entries.
      if (!ApplicationManager.getApplication().isUnitTestMode) {
        // The interpreter is passed only when dependencies are not restricted to the project, so
        // globally installed packages are searched only in that case.
        val forSearchingGlobalPackages = if (!directDependenciesInsideProject) interpreter else null
        val list = super.listAvailable(project, forSearchingGlobalPackages, contextFileOrDirectory, directDependenciesInsideProject)
        results.addAll(list)
      }

      results.add(myBundledVersion)
      if (isTypeScriptGoEnabled()) {
        results.add(myTsGoProxyRecommendedVersion)
      }
      // The embedded TS-Go fork is offered only while this registry flag is on, independently of
      // the TS-Go check above.
      if (Registry.`is`("typescript.ts-go.fork.enabled")) {
        results.add(myBundledTsGoFork)
      }

      return java.util.ArrayList(results)
    }

    /**
     * Searches direct project dependencies with no context file and takes the first match, or null
     * when nothing is found.
     */
    fun findDefaultDirectDependencyPackage(project: Project, interpreter: NodeJsInterpreter?): NodePackage? {
      return knownIssue("WEB-69425").use {
        super.listAvailable(project, interpreter, null, true).firstOrNull()
      }
    }

    internal fun findDefaultPackage(project: Project, interpreter: NodeJsInterpreter?): NodePackage {
      val defaultDirectDependencyPackage = findDefaultDirectDependencyPackage(project, interpreter)
      // Falls back to the bundled package, so auto-detection always yields some package.
      return defaultDirectDependencyPackage ?: myBundledVersion
    }

    override fun createPackage(path: String): NodePackage {
      // The keys are fixed labels rather than paths; any other string, including an empty one,
      // goes to the base createPackage.
      return when(path) {
        TS_GO_FORK -> myBundledTsGoFork
        TS_GO_PROXY_RECOMMENDED_VERSION -> myTsGoProxyRecommendedVersion
        BUNDLED -> myBundledVersion
        else -> super.createPackage(path)
      }
    }

    init {
      this.myCustomPackagePath = myCustomPackagePath
    }
  }

  /**
   * The version string comes from the TypeScript library provider; getVersion returns whatever
   * SemVer.parseFromText makes of it, which may be null.
   */
  private class EmbeddedTypeScriptNodePackage(libDirectory: String, private val myVersion: String) : NodePackage(libDirectory) {
    override fun getPresentablePath(): String {
      return message("typescript.compiler.configurable.options.version.bundled")
    }

    override fun isBundled(): Boolean {
      return true
    }

    override fun getVersion(): SemVer? {
      return SemVer.parseFromText(myVersion)
    }
  }

  class EmbeddedTypeScriptGoNodePackage
    : DownloadableTypeScriptNodePackage(TypeScriptGoEmbeddedService.get().getTargetPath(true)) {
    override fun getPresentablePath(): String {
      return message("typescript.compiler.configurable.options.version.bundled.tsGoFork")
    }

    override fun isBundled(): Boolean {
      return true
    }

    override fun getVersion(): SemVer? {
      return SemVer.parseFromText(TypeScriptGoEmbeddedService.get().getVersion())
    }

    override fun launchDownload(project: Project): Job {
      return TypeScriptGoEmbeddedService.get().launchDownloadEmbeddedTSGo(project)
    }
  }

  abstract class DownloadableTypeScriptNodePackage(path: Path) : NodePackage(path) {
    protected abstract fun launchDownload(project: Project): Job

    /**
     * Starts the download and returns at once in normal use; in unit or integration tests it
     * blocks, cancellably, until the job completes.
     */
    fun download(project: Project) {
      val job = launchDownload(project)
      // In tests the download has to finish before continuing
      if (getApplication().isUnitTestMode() || ApplicationManagerEx.isInIntegrationTest()) {
        runBlockingMaybeCancellable {
          job.join()
        }
      }
    }
  }

  class TypeScriptGoProxyRecommendedNodePackage
    : DownloadableTypeScriptNodePackage(TypeScriptGoNativePreviewService.get().getNativePreviewModuleTargetPath(false, true)) {
    override fun getPresentablePath() = message("typescript.compiler.configurable.options.version.tsGoProxyRecommendedVersion")
    // Strips a leading "v" from the service version before parsing, so "v1.2.3" becomes "1.2.3".
    override fun getVersion(): SemVer? = SemVer.parseFromText(TypeScriptGoNativePreviewService.get().version.removePrefix("v"))
    override fun launchDownload(project: Project) = TypeScriptGoNativePreviewService.get().launchDownload(project)
  }

  companion object {
    private const val TYPESCRIPT_PACKAGE_NAME = "typescript"
    private const val TS_GO_NATIVE_PREVIEW_PACKAGE_NAME = "@typescript/native-preview"
    /**
     * These labels double as createPackage keys and are stored nowhere as directories;
     * SERVICE_DIRECTORY always stores a real path instead.
     */
    const val BUNDLED: String = "Bundled"
    const val TS_GO_PROXY_RECOMMENDED_VERSION: String = "TS-Go Proxy Recommended Version"
    const val TS_GO_FORK: String = "TS-Go JetBrains Fork"

    @JvmStatic
    fun createDescriptor(project: Project?, settings: TypeScriptCompilerSettings): TypeScriptNodePackageDescriptor {
      val libVersion = TypeScriptLibraryProvider.getVersion(project)
      val path = TypeScriptCompilerSettings.getSettings(project!!).defaultTypeScriptServiceDirectory
      val bundledVersion: NodePackage = EmbeddedTypeScriptNodePackage(path, libVersion)
      val type = settings.versionType
      val customPackagePath = if (type == SERVICE_DIRECTORY) removeExactLibPrefix(settings.typeScriptServiceDirectory) else null
      return TypeScriptNodePackageDescriptor(bundledVersion, customPackagePath)
    }

    @JvmStatic
    fun getPackageFromSettings(
      project: Project,
      descriptor: NodePackageDescriptor,
      settings: TypeScriptCompilerSettings,
      interpreter: NodeJsInterpreter?,
    ): NodePackage {
      // Unpacks the stored version type and directory and delegates to the private overload.
      return getPackageFromSettings(
        project, descriptor,
        settings.versionType, settings.typeScriptServiceDirectory,
        interpreter,
      )
    }

    private fun getPackageFromSettings(
      project: Project, descriptor: NodePackageDescriptor,
      type: TypeScriptCompilerSettings.TypeScriptCompilerVersionType,
      typeScriptServiceDirectory: String?,
      interpreter: NodeJsInterpreter?,
    ): NodePackage {
      // Each fixed type returns its package at once; EMBEDDED_OR_DETECTED returns only for this
      // file's descriptor class, other descriptors fall through to the direct-dependency lookup
      // below.
      when (type) {
        TypeScriptCompilerSettings.TypeScriptCompilerVersionType.EMBEDDED -> {
          return descriptor.createPackage(BUNDLED)
        }
        TypeScriptCompilerSettings.TypeScriptCompilerVersionType.EMBEDDED_TS_GO -> {
          return descriptor.createPackage(TS_GO_FORK)
        }
        TypeScriptCompilerSettings.TypeScriptCompilerVersionType.TS_GO_PROXY_RECOMMENDED_VERSION -> {
          return descriptor.createPackage(TS_GO_PROXY_RECOMMENDED_VERSION)
        }
        SERVICE_DIRECTORY -> {
          return descriptor.createPackage(removeExactLibPrefix(typeScriptServiceDirectory))
        }
        // Detection, then a TS-Go remap unless the environment is non-local: a detected native
        // preview package, or a "typescript" package of major 7 or higher, becomes the recommended
        // TS-Go version. A typescript 7.0.1 gives major 7 and is remapped; 5.4.2, or an unknown
        // version, is returned as detected.
        EMBEDDED_OR_DETECTED -> knownIssue("WEB-69425").use {
          if (descriptor is TypeScriptNodePackageDescriptor) {
            val defaultPackage = descriptor.findDefaultPackage(project, interpreter)
            // A detected TS-Go package (preview or TypeScript 7+) maps to the recommended TS-Go version
            if (!isNonLocalTsGoEnvironment(project, interpreter)) {
              if (TS_GO_NATIVE_PREVIEW_PACKAGE_NAME == defaultPackage.name) {
                return descriptor.myTsGoProxyRecommendedVersion
              }
              if (TYPESCRIPT_PACKAGE_NAME == defaultPackage.name) {
                val version = defaultPackage.version
                val isTsGoVersion = version != null && version.major >= 7

                if (isTsGoVersion) {
                  return descriptor.myTsGoProxyRecommendedVersion
                }
              }
            }
            return defaultPackage
          }
        }
      }

      // Reached only for descriptors of another class in detected mode.
      return descriptor.findFirstDirectDependencyPackage(project, interpreter, null)
    }

    // Points a path ending in a "lib" directory at the package root instead
    private fun removeExactLibPrefix(path: String?): String {
      // A null directory becomes an empty string, which createPackage passes to the base
      // implementation.
      if (path == null) return ""
      // The trailing slash goes first so "/x/typescript/lib/" yields the name "lib" and resolves
      // to "/x/typescript"; only a single trailing slash is removed.
      val fixedPath = path.removeSuffix("/")
      val fileName = PathUtil.getFileName(fixedPath)
      if ("lib" == fileName) return PathUtil.getParentPath(fixedPath)
      return fixedPath
    }
  }
}
