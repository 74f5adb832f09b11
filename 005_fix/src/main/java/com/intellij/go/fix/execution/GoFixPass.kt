/*
 * Lists the fix passes, works out the analyzer name each pass has under a given Go SDK version,
 * and splits one package's analysis output into separate outputs for each pass. nameFor picks the
 * name, mostly through the two private version checks, and indexPackageOutput uses it to find each
 * pass's diagnostics in the shared output.
 */
package com.intellij.go.fix.execution

import com.selradex.sdk.GoSdkVersion
import com.intellij.go.fix.model.GoAnalysisPackageOutput

enum class GoFixPass {
  ANY,
  ATOMIC_TYPES,
  BUILD_TAG,
  EMBED_LIT,
  ERRORS_AS_TYPE,
  FOR_VAR,
  HOST_PORT,
  INLINE,
  MAPS_LOOP,
  MIN_MAX,
  NEW_EXPR,
  OMIT_ZERO,
  PLUS_BUILD,
  RANGE_INT,
  REFLECT_TYPE_FOR,
  SLICES_BACKWARD,
  SLICES_CONTAINS,
  SLICES_SORT,
  STD_ITERATORS,
  STRINGS_BUILDER,
  STRINGS_CUT,
  STRINGS_CUT_PREFIX,
  STRINGS_SEQ,
  TESTING_CONTEXT,
  WAIT_GROUP,
  UNSAFE_FUNCS;

  /**
   * Each underscore-separated part is lowercased and then capitalised, so STRINGS_CUT_PREFIX
   * becomes "GoFixStringsCutPrefix".
   */
  fun shortName(): String = "GoFix" + name.split('_').joinToString("") { part ->
    part.lowercase().replaceFirstChar { it.uppercaseChar() }
  }

  /**
   * Returns null when the pass has no name for this version, which leaves the pass out of the
   * lookup in indexPackageOutput.
   */
  fun nameFor(goSdkVersion: GoSdkVersion): String? = when (this) {
    ANY -> goSdkVersion.sinceGo126("any")
    ATOMIC_TYPES -> goSdkVersion.sinceGo127("atomictypes")
    BUILD_TAG -> goSdkVersion.sinceGo126("buildtag")
    EMBED_LIT -> goSdkVersion.sinceGo127("embedlit")
    ERRORS_AS_TYPE -> goSdkVersion.sinceGo127("errorsastype")
    FOR_VAR -> goSdkVersion.sinceGo126("forvar")
    HOST_PORT -> goSdkVersion.sinceGo126("hostport")
    INLINE -> goSdkVersion.sinceGo126("inline")
    MAPS_LOOP -> goSdkVersion.sinceGo126("mapsloop")
    MIN_MAX -> goSdkVersion.sinceGo126("minmax")
    NEW_EXPR -> goSdkVersion.sinceGo126("newexpr")
    OMIT_ZERO -> goSdkVersion.sinceGo126("omitzero")
    PLUS_BUILD -> goSdkVersion.sinceGo126("plusbuild")
    RANGE_INT -> goSdkVersion.sinceGo126("rangeint")
    REFLECT_TYPE_FOR -> goSdkVersion.sinceGo126("reflecttypefor")
    SLICES_BACKWARD -> goSdkVersion.sinceGo127("slicesbackward")
    SLICES_CONTAINS -> goSdkVersion.sinceGo126("slicescontains")
    SLICES_SORT -> goSdkVersion.sinceGo126("slicessort")
    STD_ITERATORS -> goSdkVersion.sinceGo126("stditerators")
    STRINGS_BUILDER -> goSdkVersion.sinceGo126("stringsbuilder")
    STRINGS_CUT -> goSdkVersion.sinceGo126("stringscut")
    STRINGS_CUT_PREFIX -> goSdkVersion.sinceGo126("stringscutprefix")
    STRINGS_SEQ -> goSdkVersion.sinceGo126("stringsseq")
    TESTING_CONTEXT -> goSdkVersion.sinceGo126("testingcontext")
    // The name changes with the version: "waitgroup" only for exactly GO_1_26, "waitgroupgo" once
    // isAtLeast(GO_1_27) holds, and null otherwise.
    WAIT_GROUP -> when {
      goSdkVersion == GoSdkVersion.GO_1_26 -> "waitgroup"
      goSdkVersion.isAtLeast(GoSdkVersion.GO_1_27) -> "waitgroupgo"
      else -> null
    }
    UNSAFE_FUNCS -> goSdkVersion.sinceGo127("unsafefuncs")
  }

  companion object {
    val All: Set<GoFixPass> = entries.toSet()

    fun indexPackageOutput(
      packageOutput: GoAnalysisPackageOutput,
      passes: Set<GoFixPass>,
      goSdkVersion: GoSdkVersion,
    ): Map<GoFixPass, GoAnalysisPackageOutput> {
      // Every requested pass gets an entry. It is EMPTY when there is no name for the version or
      // when the output has no key for that name; otherwise it is a one-entry output holding only
      // that pass's diagnostics.
      return passes.associateWith { pass ->
        pass.nameFor(goSdkVersion)
          ?.let { passName -> packageOutput.passes[passName]?.let { mapOf(passName to it) } }
          ?.let(::GoAnalysisPackageOutput)
          ?: GoAnalysisPackageOutput.EMPTY
      }
    }

    /**
     * Gives passName back only when isAtLeast(GO_1_26) holds; sinceGo127 below does the same with
     * GO_1_27.
     */
    private fun GoSdkVersion.sinceGo126(passName: String): String? = if (isAtLeast(GoSdkVersion.GO_1_26)) passName else null

    private fun GoSdkVersion.sinceGo127(passName: String): String? = if (isAtLeast(GoSdkVersion.GO_1_27)) passName else null
  }
}
