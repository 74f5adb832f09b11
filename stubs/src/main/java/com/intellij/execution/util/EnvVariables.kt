// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.util

/** Environment variables as typed by a user:  or one per line. */
class EnvVariables(val envs: Map<String, String>) {
  companion object {
    @JvmStatic
    fun parseFromText(text: String?): EnvVariables {
      val result = LinkedHashMap<String, String>()
      if (text.isNullOrBlank()) return EnvVariables(result)
      val tokens = mutableListOf<String>()
      val current = StringBuilder()
      var quote: Char? = null
      for (c in text) {
        when {
          quote != null && c == quote -> quote = null
          quote == null && (c == '"' || c == '\'') -> quote = c
          quote == null && (c.isWhitespace() || c == ';') -> { if (current.isNotEmpty()) tokens += current.toString(); current.clear() }
          else -> current.append(c)
        }
      }
      if (current.isNotEmpty()) tokens += current.toString()
      for (token in tokens) {
        val eq = token.indexOf('=')
        if (eq > 0) result[token.substring(0, eq)] = token.substring(eq + 1)
      }
      return EnvVariables(result)
    }
  }
}
