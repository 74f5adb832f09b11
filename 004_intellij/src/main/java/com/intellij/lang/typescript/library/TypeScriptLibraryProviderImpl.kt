/*
 * Works out which TypeScript declaration libraries, bundled or custom, apply to the project and to
 * single files, and exposes them as file sets, id sets and search scopes. Two lazily built holders
 * share one lock: the bundled library, created once and refreshed from disk asynchronously, and
 * the current library, derived from the project with the bundled one as fallback. A directory
 * watcher listener recomputes the current library and, when its modificationId changed, swaps it
 * and fires a roots change inside a write action. Per-file queries choose libraries from the
 * tsconfig's noLib, lib and target settings, or from the configured JS level, and drop invalid
 * files.
 */
package com.intellij.lang.typescript.library

import com.intellij.ide.util.PropertiesComponent
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.library.JSLibraryVersionChecker
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig.LanguageTarget
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.RootsChangeRescanningInfo
import com.intellij.openapi.roots.ex.ProjectRootManagerEx
import com.intellij.openapi.util.EmptyRunnable
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.SmartList
import com.intellij.util.ThreeState
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresReadLock
import it.unimi.dsi.fastutil.ints.IntSet

internal class TypeScriptLibraryProviderImpl(private val myProject: Project) : TypeScriptLibraryProvider {
  /**
   * Guards the first creation of both the bundled and the current library; monitors are reentrant,
   * so the current-library getter can read the bundled getter while holding it.
   */
  private val initLock = Any()

  /**
   * Becomes true once the bundled library has been reloaded after its disk refresh; after that,
   * invalid bundled files only log a warning instead of starting another refresh.
   */
  @Volatile
  private var myBundledRefreshed = false

  @Volatile
  private var _myBundledLibrary: TypeScriptLibraries? = null

  private val myBundledLibrary: TypeScriptLibraries
    get() {
      // Double-checked locking: the volatile read is the fast path, and the second read under the
      // lock makes sure only one TypeScriptLibraries instance is ever created.
      val currentLibrary = _myBundledLibrary
      if (currentLibrary != null) {
        return currentLibrary
      }
      synchronized(initLock) {
        val secondTimeCurrentLibrary = _myBundledLibrary
        if (secondTimeCurrentLibrary == null) {
          val libs = TypeScriptLibraries()
          _myBundledLibrary = libs
          // Runs while the lock is held; it returns at once when the stored version key already
          // matches, otherwise its completion callback calls reloadBundledLibraries.
          asyncRefreshBundledVersion({ reloadBundledLibraries() }, libs, false)
          return libs
        }
        else {
          return secondTimeCurrentLibrary
        }
      }
    }

  private fun setMyBundledLibrary(value: TypeScriptLibraries) {
    _myBundledLibrary = value
  }

  @Volatile
  private var _myCurrentLibrary: TypeScriptLibraries? = null

  private val myCurrentLibrary: TypeScriptLibraries
    get() {
      val currentLibrary = _myCurrentLibrary
      if (currentLibrary != null) {
        return currentLibrary
      }
      synchronized(initLock) {
        val secondTimeCurrentLibrary = _myCurrentLibrary
        if (secondTimeCurrentLibrary == null) {
          // The candidate may be the bundled instance itself, which the equality checks in
          // reloadBundledLibraries and isLibraryOrBundledLibraryFile rely on.
          val libs = getLibraryCandidate(myProject, myBundledLibrary)
          _myCurrentLibrary = libs
          return libs
        }
        else {
          return secondTimeCurrentLibrary
        }
      }
    }

  private fun setMyCurrentLibrary(value: TypeScriptLibraries) {
    _myCurrentLibrary = value
  }

  init {
    // Each watcher notification recomputes the current library through reloadLibraries, which
    // requires the event dispatch thread.
    TypeScriptServiceDirectoryWatcher.getService(myProject).addListener(
      Runnable { this.reloadLibraries() }
    )
  }


  private fun reloadBundledLibraries() {
    ThreadingAssertions.assertEventDispatchThread()
    if (myProject.isDisposed) return
    // Swaps the bundled library for a copy once; if the current library was the old bundled one,
    // it is repointed to the copy so both stay equal.
    if (!myBundledRefreshed) {
      val oldLibrary = myBundledLibrary
      val copy = oldLibrary.copy()!!
      WriteAction.run<RuntimeException> {
        setMyBundledLibrary(copy)
        if (oldLibrary == myCurrentLibrary) {
          setMyCurrentLibrary(myBundledLibrary)
        }

        // Roots are rebuilt only when the copy reports a different modificationId and the
        // application is not in unit test mode; the refreshed flag is set either way.
        if (myBundledLibrary.modificationId != oldLibrary.modificationId
            && !ApplicationManager.getApplication().isUnitTestMode) {
          LOG.info("Refresh roots after updating typescript libraries")
          refreshRoots()
        }
        myBundledRefreshed = true
      }
    }
  }

  private fun refreshRoots() {
    LOG.info("Root changed for updating the ts library")
    // makeRootsChange must run under write access, which both callers provide through WriteAction;
    // the empty runnable only signals that dependencies may need rescanning.
    ApplicationManager.getApplication().assertWriteAccessAllowed()
    ProjectRootManagerEx.getInstanceEx(myProject)
      .makeRootsChange(EmptyRunnable.getInstance(), RootsChangeRescanningInfo.RESCAN_DEPENDENCIES_IF_NEEDED)
  }

  override val allBundledLibraries: Set<VirtualFile?>
    get() {
      val libs = myBundledLibrary.allLibs
      return filterAndRefreshIfRequiredBundled(libs).asSet()
    }

  override fun getEffectiveLibrariesIds(): IntSet {
    val library = effectiveLibrary
    return library.allIds
  }

  override val allCustomLibraries: Set<VirtualFile?>
    get() {
      val library = myCurrentLibrary
      // A bundled current library means no custom one is in use, so the result is an empty set.
      return if (library.isBundled)
        setOf<VirtualFile>()
      else
        filterAndRefreshIfRequired(library.allLibs, library).asSet()
    }

  /**
   * Reads the stored holders directly, without the validity fallback that effectiveLibrary
   * applies.
   */
  override fun getLibrariesIds(bundled: Boolean): IntSet {
    val allIds: IntSet

    if (bundled) {
      allIds = myBundledLibrary.allIds
    }
    else {
      allIds = myCurrentLibrary.allIds
    }

    return allIds
  }

  override fun getCurrentLibraries(): Collection<VirtualFile?> {
    val library = effectiveLibrary
    val libs = library.allLibs
    return filterAndRefreshIfRequired(libs, library)
  }

  override fun getFileTypeRestrictedScope(moduleAndLibraryScope: GlobalSearchScope, file: VirtualFile): GlobalSearchScope {
    val includes = getIncludeConfig(file)
    val library: TypeScriptLibraries = effectiveLibrary
    // The file's predefined libraries are added to the given scope, then wrapped with the tsconfig
    // in-graph condition and the include config.
    val tsLibs = filterAndRefreshIfRequired(getPredefinedLibrariesImpl(file, includes, library), library)
    val scope = moduleAndLibraryScope.uniteWith(GlobalSearchScope.filesScope(myProject, tsLibs))
    val service = TypeScriptConfigService.Provider.get(myProject)
    val isInGraphCondition = service.getIsInGraphCondition(file)

    return FileTypeRestrictedScope(isInGraphCondition, scope, includes, myProject)
  }

  override fun isLibraryFile(file: VirtualFile?): Boolean {
    if (file == null) return false
    return myCurrentLibrary.includeFile(file)
  }

  override fun isLibraryOrBundledLibraryFile(file: VirtualFile?): Boolean {
    if (file == null) return false
    // The bundled set is consulted only when it is not equal to the current library, which avoids
    // checking the same library twice.
    return myCurrentLibrary.includeFile(file) ||
           (myBundledLibrary != myCurrentLibrary && myBundledLibrary.includeFile(file))
  }

  override fun isLibraryFileName(fileName: String): Boolean {
    return myCurrentLibrary.includeFileWithName(fileName)
  }

  private fun reloadLibraries() {
    ThreadingAssertions.assertEventDispatchThread()
    val newLibraries = getLibraryCandidate(myProject, myBundledLibrary)
    // Comparing modificationIds skips a costly roots change when the watcher fired but the chosen
    // library did not change.
    if (newLibraries.modificationId != myCurrentLibrary.modificationId) {
      WriteAction.run<RuntimeException> {
        setMyCurrentLibrary(newLibraries)
        refreshRoots()
      }
    }
  }

  override fun findLibraryByShortName(shortLibraryName: String): VirtualFile? {
    val library = effectiveLibrary
    return library.getLibraryByName(shortLibraryName)
  }

  private fun filterAndRefreshIfRequiredBundled(libs: Collection<VirtualFile>): Collection<VirtualFile> {
    // If any file is invalid, a forced refresh starts unless one already finished; the caller gets
    // a new set of only the valid files, otherwise the original collection.
    val hasInvalidFiles = VfsUtilCore.hasInvalidFiles(libs)
    if (hasInvalidFiles) {
      if (!myBundledRefreshed) {
        asyncRefreshBundledVersion({ this.reloadBundledLibraries() }, myBundledLibrary, true)
      }
      else {
        LOG.warn("Some of the typescript library files are invalidated after refresh")
      }
    }
    return if (hasInvalidFiles) libs.filter(VirtualFile::isValid).toSet() else libs
  }

  private fun filterAndRefreshIfRequired(libs: Collection<VirtualFile>, library: TypeScriptLibraries): Collection<VirtualFile> {
    // Custom libraries are only filtered, never refreshed from here.
    if (library.isBundled) {
      return filterAndRefreshIfRequiredBundled(libs)
    }
    if (!VfsUtilCore.hasInvalidFiles(libs)) {
      return libs
    }
    return libs.filter(VirtualFile::isValid).toSet()
  }

  override fun getPredefinedLibraries(file: VirtualFile): Set<VirtualFile?> {
    val library = effectiveLibrary
    return filterAndRefreshIfRequired(getPredefinedLibrariesImpl(file, getIncludeConfig(file), library), library).asSet()
  }

  private fun getIncludeConfig(file: VirtualFile): TypeScriptConfig? {
    return TypeScriptConfigUtil.getTypeEvalLocationConfig(myProject, file)
  }

  fun getPredefinedLibrariesImpl(file: VirtualFile,
                                 config: TypeScriptConfig?,
                                 library: TypeScriptLibraries): Set<VirtualFile> {
    if (config == null) {
      val configuredJSLevel = DialectDetector.getConfiguredJSLevel(file, myProject)
      val languageDialect = DialectDetector.getLanguageDialect(file, myProject)

      // Without a config, a JavaScript-dialect file at an ES6-compatible level gets the NEXT
      // target; anything else maps its language level directly.
      val target = if (languageDialect != null
                       && languageDialect.optionHolder.isJavaScript
                       && configuredJSLevel.isES6Compatible)
        LanguageTarget.NEXT
      else
        LanguageTarget.fromLanguageLevel(configuredJSLevel)
      return getLibraries(target, listOf<String>(), library)
    }
    var explicitLibs: SmartList<String>? = null
    var target: LanguageTarget? = null

    var noLib = ThreeState.UNSURE

    // Starting from UNSURE, mergeFlags returns YES exactly when the config has noLib set.
    noLib = mergeFlags(noLib, config.noLib())

    val hasNoLibOption = config.noLib()

    // A default target is computed only when neither noLib nor a raw lib option is present; with a
    // lib option, the target stays null.
    if (!hasNoLibOption && config.getRawCompilerOption("lib") == null) {
      target = getDefaultLibraryTarget(config, myProject, file)
    }

    val names = config.libNames
    if (!names.isEmpty()) {
      explicitLibs = SmartList()
      explicitLibs!!.addAll(names)
    }

    // noLib wins over any lib names: the result is empty even if names were listed.
    if (noLib == ThreeState.YES) {
      return setOf<VirtualFile>()
    }

    return getLibraries(target, explicitLibs ?: emptyList<String>(), library)
  }

  /**
   * Util method to calculate all libs for a particular target. Caller is responsible for
   * caching the result.
   */
  override fun getLibsForTarget(project: Project, target: LanguageTarget?): Set<VirtualFile?> {
    val library = effectiveLibrary
    return library.getLibsForTarget(project, target)
  }

  private fun getLibraries(target: LanguageTarget?,
                           explicitLibs: List<String>,
                           library: TypeScriptLibraries): Set<VirtualFile> {
    // Explicit lib names replace the target's defaults completely; the result is the union of the
    // files each name resolves to.
    if (!explicitLibs.isEmpty()) {
      val result = HashSet<VirtualFile>()
      for (lib in explicitLibs) {
        val libraries = library.getLibraries(myProject, lib)
        result.addAll(libraries)
      }
      return result
    }

    // With no explicit names, the target's set is returned as it is.
    val mainLibs = library.getLibsForTarget(myProject, target)

    if (explicitLibs.isEmpty()) {
      return mainLibs
    }
    val result = HashSet(mainLibs)
    for (lib in explicitLibs) {
      val libraries = library.getLibraries(myProject, lib)
      result.addAll(libraries)
    }
    return result
  }

  @get:RequiresReadLock
  override val effectiveLibrary: TypeScriptLibraries
    get() {
      // An invalid custom library is replaced by the bundled one at once, and a reload is queued
      // on the event thread that expires when the project is disposed.
      var library = myCurrentLibrary
      if (!library.isBundled && !library.isValid) {
        // fall back to the bundled library and reload the custom one later
        library = myBundledLibrary
        setMyCurrentLibrary(myBundledLibrary)
        ApplicationManager.getApplication().invokeLater({ this.reloadLibraries() }, myProject.disposed)
      }
      return library
    }

  companion object {
    val LOG: Logger = Logger.getInstance(TypeScriptLibraryProviderImpl::class.java)

    private const val TS_LIB_VERSION_KEY = "ts.lib.d.ts.version"

    private fun asyncRefreshBundledVersion(completeCallback: Runnable, bundled: TypeScriptLibraries, force: Boolean) {
      // The application-wide property records the version the bundled files were last refreshed
      // for; a non-forced call with an equal value does nothing.
      val key = PropertiesComponent.getInstance().getValue(TS_LIB_VERSION_KEY)
      if (!force && "6.0.3" == key) {
        return  // refresh is done already
      }

      // The value is stored before the refresh runs, so a later non-forced call skips even if this
      // refresh has not finished.
      PropertiesComponent.getInstance().setValue(TS_LIB_VERSION_KEY, "6.0.3")
      val testMode = ApplicationManager.getApplication().isUnitTestMode
      // In unit tests, a first non-forced call with no stored key only records the version.
      if (!force && testMode && key == null) {
        // unittest mode, first time for any version
        return
      }
      LOG.info("Start refreshing typescript libraries")
      val files = VfsUtilCore.toVirtualFileArray(bundled.filesToRefresh)
      // Marks the bundled files dirty recursively, then refreshes them, asynchronously except in
      // tests, and runs the callback on completion.
      val list = VfsUtil.markDirty(true, true, *files)

      LocalFileSystem.getInstance().refreshFiles(list, !testMode, true) {
        LOG.info("End refreshing typescript libraries")
        completeCallback.run()
      }
    }

    /**
     * UNSURE takes the new value; otherwise the two are ANDed, e.g. UNSURE with true gives YES and
     * YES with false gives NO.
     */
    private fun mergeFlags(state: ThreeState, newValue: Boolean): ThreeState {
      return ThreeState.fromBoolean(if (state == ThreeState.UNSURE) newValue else (state.toBoolean() && newValue))
    }

    private fun getDefaultLibraryTarget(config: TypeScriptConfig, project: Project, file: VirtualFile): LanguageTarget {
      // The default target depends on whether the version checker reports TypeScript 6 or newer
      // for this file.
      val ts6OrGreater = JSLibraryVersionChecker.isTS6OrGreater(project, file)
      return config.getLanguageTarget(ts6OrGreater)
    }

    private fun Collection<VirtualFile?>.asSet(): Set<VirtualFile?> {
      // Avoids a copy when the collection is already a Set; otherwise a HashSet copy is returned.
      return if (this is Set<*>) (this as Set<VirtualFile?>) else HashSet<VirtualFile?>(this)
    }
  }
}
