/*
 * Finds a typescript-go language server binary for a directory path. It tests the directory, its
 * parent and its grandparent against several layouts: a typescript-go clone with a `built/local`
 * build, a native-preview or TypeScript 7+ package with a platform-specific sibling package, a
 * platform-specific package itself, and the embedded service's target path. Results are cached per
 * path string in a concurrent soft map. A refresh shared by all paths runs at most once every
 * three seconds; it drops missing, invalid or incomplete entries and recomputes them once. An
 * incomplete info means the package was recognized but no binary was found.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.execution.wsl.WslPath
import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpNodePackage
import com.intellij.javascript.nodejs.packages.NodePackageLinkResolver
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.StandardFileSystems
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileUtil
import com.intellij.util.containers.CollectionFactory
import java.io.IOException
import java.nio.file.Paths
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.time.Duration.Companion.seconds
import org.jetbrains.annotations.VisibleForTesting

/**
 * Each value is an empty or one-element list, so a lookup that found nothing is still cached and
 * not repeated. Entries are softly referenced, so memory pressure can evict them, which forces a
 * recomputation on the next lookup.
 */
private val myCache: ConcurrentMap<String, List<BaseTypeScriptGoPackageInfo>> = CollectionFactory.createConcurrentSoftMap()
/**
 * Starts at class initialization, so no refresh happens during the first three seconds. It is
 * shared by every cached path, so a refresh for one path uses up the interval for all paths.
 */
private val myLastRefresh = AtomicLong(System.nanoTime())
private val myRefreshIntervalNanos: Long = 3.seconds.inWholeNanoseconds

private const val tsGoPackageName = "typescript-go"
private const val typescriptPackageName = "typescript"
private const val nativePreviewPackageName = "@typescript/native-preview"

private val nativePreviewPlatformSpecificPackageNamePrefixes = listOf(
  "@typescript/typescript-",
  "@typescript/native-preview-"
)

private val nativePlatformSpecificDirNamePrefixes = listOf(
  "typescript-",
  "native-preview-"
)

private const val builtLocalDirName = "built/local"

/**
 * For example, `typescript-darwin-arm64` on an M1 Mac.
 */
@VisibleForTesting
internal val expectedPlatformSpecificDirName =
  getTsGoPlatform()?.let { platform ->
    getTsGoArch()?.let { arch ->
      nativePlatformSpecificDirNamePrefixes.first() + platform + "-" + arch
    }
  }

/**
 * Returns only a complete info. An incomplete info is turned into null by the safe cast.
 */
fun getTypeScriptGoPackageInfo(dirInsidePackageCandidate: String): TypeScriptGoPackageInfo? {
  if (!isTypeScriptGoEnabled()) {
    return null
  }
  return getTsGoPackageInfoCached(dirInsidePackageCandidate) as? TypeScriptGoPackageInfo
}

/**
 * True only for a recognized typescript-go clone whose `built/local` directory or binary is
 * missing.
 */
fun isNotBuiltTypeScriptGoLocal(dirInsidePackageCandidate: String): Boolean {
  if (!isTypeScriptGoEnabled()) {
    return false
  }
  val info = getTsGoPackageInfoCached(dirInsidePackageCandidate) as? TypeScriptGoIncompletePackageInfo
  return info?.kind == TypeScriptGoPackageKind.LocallyClonedAndBuilt
}

fun isTypeScriptGoEnabled(): Boolean = Registry.`is`("typescript.ts-go.enabled")

/**
 * With `refreshAllowed` false, the cached value is returned as is. The refresh branch passes false
 * when it recurses, so at most one recomputation happens per call.
 */
private fun getTsGoPackageInfoCached(dirInsidePackageCandidate: String, refreshAllowed: Boolean = true): BaseTypeScriptGoPackageInfo? {
  if (YarnPnpNodePackage.isYarnName(dirInsidePackageCandidate)) {
    return null
  }
  val list = myCache.computeIfAbsent(dirInsidePackageCandidate) {
    listOfNotNull(getTsGoPackageInfoImpl(dirInsidePackageCandidate))
  }
  val info = list.firstOrNull()
  // A refresh is considered only when info was found, or when the path is the embedded service
  // target. Any other miss stays cached as empty until `invalidateTsGoPackageInfo` runs or the
  // entry is evicted.
  val isRefresh = refreshAllowed && (info != null ||
                                     Paths.get(dirInsidePackageCandidate) == TypeScriptGoEmbeddedService.get().getTargetPath())
  if (!isRefresh) {
    return info
  }
  val lastRefreshNanos = myLastRefresh.get()
  val nowNanos = System.nanoTime()
  // The compare-and-set lets exactly one thread claim each interval; other threads return the
  // cached info. Example: the last refresh was at 0 s. A call at 2 s returns the cached value, and
  // a call at 3.5 s refreshes and stores 3.5 s.
  if (nowNanos - lastRefreshNanos >= myRefreshIntervalNanos && myLastRefresh.compareAndSet(lastRefreshNanos, nowNanos)) {
    // Forget possible invalid infos
    if (info == null || info is TypeScriptGoPackageInfo && (!info.serviceDir.isValid || !info.binaryExecutable.isValid)) {
      myCache.remove(dirInsidePackageCandidate)
      return getTsGoPackageInfoCached(dirInsidePackageCandidate, false)
    }
    if (info is TypeScriptGoIncompletePackageInfo) {
      // An incomplete info usually means the binary was not built yet; refreshing the package dir
      // recursively lets the recomputation see files created outside the IDE since the last scan.
      // The refresh is asynchronous, as callers may hold the read lock; a binary it finds is seen
      // by the next recomputation.
      VfsUtil.markDirtyAndRefresh(true, true, true, info.packageDir)
      myCache.remove(dirInsidePackageCandidate)
      return getTsGoPackageInfoCached(dirInsidePackageCandidate, false)
    }
  }
  return info
}

/**
 * Drops every cached entry but leaves the refresh timer as it is.
 */
internal fun invalidateTsGoPackageInfo() {
  myCache.clear()
}

/**
 * The first layout that matches wins, checking the starting directory first and then its
 * ancestors. The typescript-go clone check runs before the native package checks.
 */
private fun getTsGoPackageInfoImpl(dirInsidePackageCandidate: String): BaseTypeScriptGoPackageInfo? {
  val dirCandidate = StandardFileSystems.local().findFileByPath(dirInsidePackageCandidate) ?: return null
  return invokeOnFileAndSeveralAncestors(dirCandidate) {
    getTsGoLocalInfo(it)
      ?: getNativePackageInfoInfoFromPackageDir(it)
      ?: getNativePackageInfoFromPlatformSpecificPackageDir(it)
      ?: getJetBrainsForkInfo(it)
  }
}

private fun getTsGoLocalInfo(packageDirCandidate: VirtualFile): BaseTypeScriptGoPackageInfo? {
  val packageJsonData = getPackageJsonDataInDir(packageDirCandidate) ?: return null
  if (packageJsonData.name != tsGoPackageName) {
    return null
  }
  // The relative path `built/local` is resolved below the package directory. A plain file at that
  // path is treated like a missing directory.
  val builtLocalDir = VirtualFileUtil.findFileOrDirectory(packageDirCandidate, builtLocalDirName)
  if (builtLocalDir != null && builtLocalDir.isDirectory) {
    val binaryExecutable = getBinaryExecutable(builtLocalDir)
                           ?: return TypeScriptGoIncompletePackageInfo(TypeScriptGoPackageKind.LocallyClonedAndBuilt, packageDirCandidate)
    return TypeScriptGoPackageInfo(
      TypeScriptGoPackageKind.LocallyClonedAndBuilt,
      packageDirCandidate,
      builtLocalDir,
      binaryExecutable,
      packageJsonData.version
    )
  }
  else {
    return TypeScriptGoIncompletePackageInfo(TypeScriptGoPackageKind.LocallyClonedAndBuilt, packageDirCandidate)
  }
}

private fun getNativePackageInfoInfoFromPackageDir(packageDirCandidate: VirtualFile): BaseTypeScriptGoPackageInfo? {
  val packageJsonData = getPackageJsonDataInDir(packageDirCandidate) ?: return null
  if (!isNativePreviewOrTypeScriptGoPackage(packageJsonData)) return null

  val typescriptDirCandidate = packageDirCandidate.parent
  // Each fallback runs only if the earlier search returned null. An incomplete result from an
  // earlier search stops the chain.
  val nativePackageInfo = findNativePackageInfoInDirOrTypescriptScope(typescriptDirCandidate)
                          ?: findNativePackageInfoInDirOrTypescriptScope(NodePackageLinkResolver.resolve(packageDirCandidate).parent)
                          ?: findNativePackageInfoInDirOrTypescriptScope(resolveWsl(packageDirCandidate)?.parent)
  val packageDirectory = run {
    if (isNativePreviewOrTypeScriptGoPackage(packageJsonData)) {
      packageDirCandidate
    } else {
      findNativePreviewPackageDir(typescriptDirCandidate)
      ?: findNativePreviewPackageDir(NodePackageLinkResolver.resolve(packageDirCandidate).parent)
      ?: findNativePreviewPackageDir(resolveWsl(packageDirCandidate)?.parent)
    }
  } ?: packageDirCandidate
  val kind = getNativePreviewPackageKind(packageDirectory)
  // Only the binary and service directory come from the platform package. The version is taken
  // from the outer package.json.
  return if (nativePackageInfo is TypeScriptGoPackageInfo) {
    TypeScriptGoPackageInfo(
      kind,
      packageDirectory,
      nativePackageInfo.serviceDir,
      nativePackageInfo.binaryExecutable,
      packageJsonData.version
    )
  } else {
    TypeScriptGoIncompletePackageInfo(kind, packageDirCandidate)
  }
}

/**
 * The kind is NativePreviewPackage only when the directory equals the native-preview service's API
 * path or module target path; any other location gives NoSpte.
 */
private fun getNativePreviewPackageKind(packageDirCandidate: VirtualFile): TypeScriptGoPackageKind {
  val packageDir = packageDirCandidate.toNioPath()
  if (packageDir == TypeScriptGoNativePreviewService.get().nativePreviewApiPath ||
      packageDir == TypeScriptGoNativePreviewService.get().getNativePreviewModuleTargetPath(true)
  ) {
    return TypeScriptGoPackageKind.NativePreviewPackage
  } else {
    return TypeScriptGoPackageKind.NoSpte
  }
}

/**
 * A `typescript` package counts only with a known major version of 7 or more. For example, 7.0.0
 * matches, while 5.9.2 or a missing version does not.
 */
private fun isNativePreviewOrTypeScriptGoPackage(packageJsonData: PackageJsonData): Boolean {
  if (packageJsonData.name == nativePreviewPackageName) {
    return true
  }

  if (packageJsonData.name == typescriptPackageName) {
    val version = packageJsonData.version
    if (version != null && version.major >= 7) {
      return true
    }
  }

  return false
}

/**
 * Only on Windows, and only for WSL UNC paths, is the real path resolved (following links). The
 * result is returned only if it is a different file; otherwise the function returns null. A
 * resolution failure is logged as an error, and null is returned.
 */
fun resolveWsl(packageDirCandidate: VirtualFile): VirtualFile? {
  if (SystemInfo.isWindows) {
    val path = packageDirCandidate.path
    if (WslPath.isWslUncPath(path)) {
      return try {
        val resolvedDirCandidate =
          packageDirCandidate.toNioPath().toRealPath()
        val resolvedVFile = LocalFileSystem.getInstance().findFileByNioFile(resolvedDirCandidate)
        if (resolvedVFile != packageDirCandidate) {
          resolvedVFile
        } else {
          null
        }
      } catch (e: IOException) {
        Logger.getInstance(TypeScriptGoPackageInfo::class.java).error("Could not resolve a WSL path $packageDirCandidate", e)
        null
      }
    }
  }
  return null
}

/**
 * The package name must start with one of the platform-specific prefixes. The binary is looked for
 * in its `lib` directory. A missing `lib` directory or binary still yields an incomplete info,
 * because the package was recognized.
 */
private fun getNativePackageInfoFromPlatformSpecificPackageDir(platformPackageDirCandidate: VirtualFile): BaseTypeScriptGoPackageInfo? {
  val packageJsonData = getPackageJsonDataInDir(platformPackageDirCandidate) ?: return null
  val name = packageJsonData.name ?: return null
  return if (nativePreviewPlatformSpecificPackageNamePrefixes.any { name.startsWith(it) }) {
    val libDir = platformPackageDirCandidate.findChild("lib")
    if (libDir != null && libDir.isDirectory) {
      val binaryExecutable = getBinaryExecutable(libDir)
                             ?: return TypeScriptGoIncompletePackageInfo(getNativePreviewPackageKind(platformPackageDirCandidate), platformPackageDirCandidate)
      return TypeScriptGoPackageInfo(
        getNativePreviewPackageKind(platformPackageDirCandidate),
        platformPackageDirCandidate,
        libDir,
        binaryExecutable,
        packageJsonData.version
      )
    } else {
      TypeScriptGoIncompletePackageInfo(getNativePreviewPackageKind(platformPackageDirCandidate), platformPackageDirCandidate)
    }
  }
  else {
    null
  }
}

/**
 * Matches only the exact embedded target path and needs a binary there. There is no incomplete
 * fallback, and the version is null because no package.json is read.
 */
private fun getJetBrainsForkInfo(dirCandidate: VirtualFile): TypeScriptGoPackageInfo? {
  if (dirCandidate.toNioPath() == TypeScriptGoEmbeddedService.get().getTargetPath()) {
    val binaryExecutable = getBinaryExecutable(dirCandidate)
    if (binaryExecutable != null) {
      return TypeScriptGoPackageInfo(
        TypeScriptGoPackageKind.JetBrainsFork,
        dirCandidate,
        dirCandidate,
        binaryExecutable,
        null
      )
    }
  }
  return null
}

/**
 * Calls `cb` on at most three directories: the starting one, its parent and its grandparent. It
 * stops early at the file system root, and returns the first non-null result.
 */
private fun <T> invokeOnFileAndSeveralAncestors(initial: VirtualFile, cb: (VirtualFile) -> T?): T? {
  var itersLeft = 3
  var currentDir: VirtualFile? = initial
  while (currentDir != null && itersLeft > 0) {
    val result = cb(currentDir)
    if (result != null) {
      return result
    }
    currentDir = currentDir.parent
    itersLeft -= 1
  }
  return null
}

/**
 * Requires `package.json` to exist as a regular file. A directory with that name is ignored.
 */
private fun getPackageJsonDataInDir(dir: VirtualFile): PackageJsonData? {
  val packageJson = dir.findChild("package.json")
  return if (packageJson != null && VirtualFileUtil.isFile(packageJson)) PackageJsonData.getOrCreate(packageJson) else null
}

private fun findNativePreviewPackageDir(typescriptDirCandidate: VirtualFile?): VirtualFile? {
  return typescriptDirCandidate?.findChild("@typescript")?.findChild("native-preview")
}

/**
 * Children are replaced by their canonical files, so symlinked packages are examined at their
 * targets. Sorting descending on the boolean puts the child named
 * `expectedPlatformSpecificDirName` first; the stable sort keeps the other children in their
 * order. Only directories with a platform-specific prefix are examined, and the first non-null
 * info, complete or incomplete, is returned.
 */
private fun findNativePackageInfo(typescriptDirCandidate: VirtualFile?): BaseTypeScriptGoPackageInfo? {
  return typescriptDirCandidate?.children?.map {
    it.canonicalFile ?: it
  }?.sortedByDescending {
    it.name == expectedPlatformSpecificDirName
  }?.firstNotNullOfOrNull {
    if (it.isDirectory && nativePlatformSpecificDirNamePrefixes.any { p -> it.name.startsWith(p) }) {
      getNativePackageInfoFromPlatformSpecificPackageDir(it)
    } else {
      null
    }
  }
}

private fun findNativePackageInfoInDirOrTypescriptScope(dir: VirtualFile?): BaseTypeScriptGoPackageInfo? {
  return findNativePackageInfo(dir) ?: findNativePackageInfo(dir?.findChild("@typescript"))
}
