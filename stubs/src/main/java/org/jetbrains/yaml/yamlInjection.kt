// Stand-in for the YAML language framework (language injection): only the members this project calls.
package org.jetbrains.yaml

import com.intellij.lang.Language
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.util.TextRange
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * The ranges of a scalar's text that hold its value: inside the quotes of a quoted scalar, each
 * content line of a block scalar (| or >), the whole text of a plain one.
 */
fun getYamlLiteralRanges(scalar: YAMLScalar): List<TextRange> {
  val text = scalar.text
  if (text.length >= 2 && (text.first() == '"' || text.first() == '\'') && text.last() == text.first()) {
    return listOf(TextRange(1, text.length - 1))
  }
  if (text.startsWith("|") || text.startsWith(">")) {
    val ranges = mutableListOf<TextRange>()
    var lineStart = text.indexOf('\n') + 1
    while (lineStart in 1 until text.length) {
      val lineEnd = text.indexOf('\n', lineStart).let { if (it < 0) text.length else it + 1 }
      val contentStart = (lineStart until lineEnd).firstOrNull { text[it] != ' ' } ?: lineEnd
      ranges += TextRange(contentStart, lineEnd)
      lineStart = lineEnd
    }
    return ranges
  }
  return listOf(TextRange(0, text.length))
}

/** Injects the language into the ranges of the host, as one injected file. */
fun injectIntoYamlMultiRanges(registrar: MultiHostRegistrar, context: YAMLScalar, ranges: List<TextRange>,
                              language: Language, prefix: String?, suffix: String?) {
  if (ranges.isEmpty()) return
  registrar.startInjecting(language)
  ranges.forEachIndexed { index, range ->
    registrar.addPlace(if (index == 0) prefix else null, if (index == ranges.lastIndex) suffix else null, context, range)
  }
  registrar.doneInjecting()
}
