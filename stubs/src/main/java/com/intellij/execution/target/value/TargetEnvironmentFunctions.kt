// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.target.value

import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironmentRequest

import java.nio.file.Path

object TargetEnvironmentFunctions {
  /**
   * The upload root of [request] whose local folder holds [localPath], with the path under it ("." for the root
   * itself, '/'-separated); null when no root holds it.
   */
  @JvmStatic
  fun getUploadRootForLocalPath(request: TargetEnvironmentRequest, localPath: String): Pair<TargetEnvironment.UploadRoot, String>? {
    val path = Path.of(localPath).toAbsolutePath().normalize()
    for (root in request.uploadVolumes) {
      val rootPath = root.localRootPath.toAbsolutePath().normalize()
      if (!path.startsWith(rootPath)) continue
      val relative = rootPath.relativize(path).joinToString("/")
      return root to relative.ifEmpty { "." }
    }
    return null
  }
}
