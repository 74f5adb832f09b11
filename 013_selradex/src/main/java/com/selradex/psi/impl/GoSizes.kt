package com.selradex.psi.impl

import com.selradex.util.GoTargetSystem

/**
 * Word size and maximum alignment of the gc compiler per GOARCH (go/types' gcArchSizes).
 */
class GoSizes(val wordSize: Long, val maxAlign: Long) {
  companion object {
    private val ARCH_SIZES = mapOf(
      "386" to GoSizes(4, 4),
      "amd64" to GoSizes(8, 8),
      "amd64p32" to GoSizes(4, 8),
      "arm" to GoSizes(4, 4),
      "armbe" to GoSizes(4, 4),
      "arm64" to GoSizes(8, 8),
      "arm64be" to GoSizes(8, 8),
      "loong64" to GoSizes(8, 8),
      "mips" to GoSizes(4, 4),
      "mipsle" to GoSizes(4, 4),
      "mips64" to GoSizes(8, 8),
      "mips64le" to GoSizes(8, 8),
      "ppc64" to GoSizes(8, 8),
      "ppc64le" to GoSizes(8, 8),
      "riscv64" to GoSizes(8, 8),
      "s390x" to GoSizes(8, 8),
      "sparc64" to GoSizes(8, 8),
      "wasm" to GoSizes(8, 8),
    )

    /** The sizes of [target]'s GOARCH; a 64-bit model for an unknown one. */
    @JvmStatic
    fun forTarget(target: GoTargetSystem): GoSizes = ARCH_SIZES[target.arch] ?: GoSizes(8, 8)
  }
}
