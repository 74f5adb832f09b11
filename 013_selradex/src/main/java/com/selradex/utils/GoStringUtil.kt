package com.selradex.utils

/** Go string literal helpers. */
object GoStringUtil {
  /** [value] escaped for a "double-quoted" Go literal: backslash, quote and control characters. */
  @JvmStatic
  fun escapeString(value: String): String = buildString {
    for (c in value) {
      when (c) {
        '\\' -> append("\\\\")
        '"' -> append("\\\"")
        '\n' -> append("\\n")
        '\r' -> append("\\r")
        '\t' -> append("\\t")
        else -> if (c < ' ' || c == '\u007f') append("\\x%02x".format(c.code)) else append(c)
      }
    }
  }
}
