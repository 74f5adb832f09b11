package com.selradex.execution

import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.wsl.target.WslTargetEnvironmentRequest

/** Helpers of running Go in a WSL distribution. */
object GoWslUtil {
  /**
   * The path in the WSL distribution of [request] of the Windows path [path] (WSL sees the Windows drives under
   * /mnt); null when the request is not for WSL or the path has no such form.
   */
  @JvmStatic
  fun mapToWslPath(request: TargetEnvironmentRequest, path: String): String? =
    (request as? WslTargetEnvironmentRequest)?.distribution?.getWslPath(path)
}
