package com.selradex.psi.properties

import com.selradex.GoFileType
import com.selradex.psi.GoFile
import com.intellij.psi.PsiFile

/**
 * What decides whether a Go file takes part in a build, read from the comments above its package clause and its
 * imports.
 */
class GoFileProperties(
  /** The expression of the `//go:build` line, or null. */
  @JvmField val goBuildConstraint: String?,
  /** The `// +build` lines' expressions joined by "|", or null when there is none. */
  @JvmField val buildFlags: String?,
  /** Whether the file has `import "C"`. */
  @JvmField val hasCImport: Boolean,
) {
  companion object {
    private val C_IMPORT = Regex("(?m)^\\s*import\\s+(?:\\(\\s*)?\"C\"")

    /** The properties of a Go file; null for any other file. */
    @JvmStatic
    fun of(file: PsiFile): GoFileProperties? {
      if (file !is GoFile && file.fileType != GoFileType.INSTANCE && file.virtualFile?.extension != "go") return null
      return parse(file.text)
    }

    @JvmStatic
    fun parse(text: CharSequence): GoFileProperties {
      var goBuild: String? = null
      val plusBuild = ArrayList<String>()
      var inBlockComment = false
      for (rawLine in text.lineSequence()) {
        val line = rawLine.trim()
        if (inBlockComment) {
          if (line.contains("*/")) inBlockComment = false
          continue
        }
        when {
          line.isEmpty() -> continue
          line.startsWith("//go:build") && (line.length == 10 || line[10].isWhitespace()) ->
            if (goBuild == null) goBuild = line.substring(10).trim()
          line.startsWith("//") -> {
            val body = line.substring(2).trim()
            if (body.startsWith("+build") && (body.length == 6 || body[6].isWhitespace())) plusBuild.add(body.substring(6).trim())
          }
          line.startsWith("/*") -> inBlockComment = !line.contains("*/")
          // constraints stand only before the package clause
          else -> break
        }
      }
      return GoFileProperties(goBuild, plusBuild.takeIf { it.isNotEmpty() }?.joinToString("|"), C_IMPORT.containsMatchIn(text))
    }
  }
}
