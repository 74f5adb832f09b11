package com.selradex.util

/**
 * One argument of a go command line; a [isPath] argument names a local file, which a run in another environment
 * would map to its own path.
 */
class GoCommandLineParameter private constructor(val value: String, val isPath: Boolean) {
  override fun toString(): String = value

  companion object {
    @JvmStatic
    fun path(path: String): GoCommandLineParameter = GoCommandLineParameter(path, true)

    @JvmStatic
    fun plain(value: String): GoCommandLineParameter = GoCommandLineParameter(value, false)

    /** The argument whose value is [transform] of [parameter]'s (e.g. `-modfile=PATH`); it stays a path argument. */
    @JvmStatic
    fun map(parameter: GoCommandLineParameter, transform: java.util.function.Function<String, String>): GoCommandLineParameter =
      GoCommandLineParameter(transform.apply(parameter.value), parameter.isPath)
  }
}
