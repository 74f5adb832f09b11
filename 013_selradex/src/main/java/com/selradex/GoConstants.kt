package com.selradex

/**
 * Names the Go toolchain knows for build constraints (the lists of go/build's syslist.go).
 */
object GoConstants {
  @JvmField
  val KNOWN_OS: Set<String> = setOf(
    "aix", "android", "darwin", "dragonfly", "freebsd", "hurd", "illumos", "ios", "js", "linux", "nacl", "netbsd",
    "openbsd", "plan9", "solaris", "wasip1", "windows", "zos",
  )

  /** The systems the "unix" build tag stands for. */
  @JvmField
  val UNIX_OS: Set<String> = setOf(
    "aix", "android", "darwin", "dragonfly", "freebsd", "hurd", "illumos", "ios", "linux", "netbsd", "openbsd",
    "solaris",
  )

  @JvmField
  val KNOWN_ARCH: Set<String> = setOf(
    "386", "amd64", "amd64p32", "arm", "armbe", "arm64", "arm64be", "loong64", "mips", "mipsle", "mips64",
    "mips64le", "mips64p32", "mips64p32le", "ppc", "ppc64", "ppc64le", "riscv", "riscv64", "s390", "s390x", "sparc",
    "sparc64", "wasm",
  )

  @JvmField
  val KNOWN_COMPILERS: Set<String> = setOf("gc", "gccgo")
}
