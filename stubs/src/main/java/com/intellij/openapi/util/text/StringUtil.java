// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util.text;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public final class StringUtil {
  /** The text before the last [subString]; all of [text] when it has none. */
  public static String substringBeforeLast(String text, String subString) {
    int i = text.lastIndexOf(subString);
    return i < 0 ? text : text.substring(0, i);
  }

  /** The text after the last [subString]; null when it has none. */
  public static String substringAfterLast(String text, String subString) {
    int i = text.lastIndexOf(subString);
    return i < 0 ? null : text.substring(i + subString.length());
  }

  /** The plural of an English noun when count is not 1: "item" gives "items", "entry" gives "entries". */
  /** The text with &lt; &gt; &amp; and quotes written as XML entities. */
  public static String escapeXmlEntities(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  public static String pluralize(String word, int count) {
    if (count == 1) return word;
    if (word.endsWith("y") && word.length() > 1 && "aeiou".indexOf(word.charAt(word.length() - 2)) < 0) return word.substring(0, word.length() - 1) + "ies";
    if (word.endsWith("s") || word.endsWith("x") || word.endsWith("ch") || word.endsWith("sh")) return word + "es";
    return word + "s";
  }

  /** The text cut to maxLength with "…" in place of the middle (suffixLength characters kept at the end). */
  public static String shortenTextWithEllipsis(String text, int maxLength, int suffixLength, boolean useEllipsisSymbol) {
    String ellipsis = useEllipsisSymbol ? "\u2026" : "...";
    if (text.length() <= maxLength) return text;
    int prefixLength = maxLength - suffixLength - ellipsis.length();
    return text.substring(0, Math.max(0, prefixLength)) + ellipsis + text.substring(text.length() - suffixLength);
  }

  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isEmpty(CharSequence s) {
    return s == null || s.length() == 0;
  }

  public static boolean contains(CharSequence text, CharSequence part) {
    return text.toString().contains(part);
  }

  public static String notNullize(String s) {
    return s == null ? "" : s;
  }

  public static String defaultIfEmpty(String value, String defaultValue) {
    return isEmpty(value) ? defaultValue : value;
  }

  public static String toLowerCase(String s) {
    return s == null ? null : s.toLowerCase(Locale.ROOT);
  }

  public static boolean equals(CharSequence a, CharSequence b) {
    return a == null ? b == null : b != null && a.toString().contentEquals(b);
  }

  /** The text without its leading whitespace. */
  public static String trimLeading(String s) {
    int i = 0;
    while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    return s.substring(i);
  }

  /** The index of the first character of [s] matching [condition]; -1 when none does. */
  public static int findFirst(CharSequence s, java.util.function.IntPredicate condition) {
    for (int i = 0; i < s.length(); i++) {
      if (condition.test(s.charAt(i))) return i;
    }
    return -1;
  }

  /** Null for null or empty text, else the text. */
  public static String nullize(String s) {
    return s == null || s.isEmpty() ? null : s;
  }

  public static String trim(String s) {
    return s == null ? null : s.trim();
  }

  public static boolean isQuotedString(String s) {
    return s.length() > 1 && (s.charAt(0) == '\'' || s.charAt(0) == '"') && s.charAt(0) == s.charAt(s.length() - 1);
  }

  /** Drops one pair of matching single or double quotes around the text. */
  public static String unquoteString(String s) {
    return isQuotedString(s) ? s.substring(1, s.length() - 1) : s;
  }

  public static String wrapWithDoubleQuote(String s) {
    return "\"" + s + "\"";
  }

  public static String trimEnd(String s, char suffix) {
    return s.endsWith(String.valueOf(suffix)) ? s.substring(0, s.length() - 1) : s;
  }

  public static String trimEnd(String s, String suffix) {
    return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
  }

  /** How much two strings differ: the number of single-character edits between them. */
  public static int difference(String s1, String s2) {
    int[] previous = new int[s2.length() + 1];
    int[] current = new int[s2.length() + 1];
    for (int j = 0; j <= s2.length(); j++) previous[j] = j;
    for (int i = 1; i <= s1.length(); i++) {
      current[0] = i;
      for (int j = 1; j <= s2.length(); j++) {
        int substitution = previous[j - 1] + (s1.charAt(i - 1) == s2.charAt(j - 1) ? 0 : 1);
        current[j] = Math.min(substitution, Math.min(previous[j], current[j - 1]) + 1);
      }
      int[] t = previous;
      previous = current;
      current = t;
    }
    return previous[s2.length()];
  }

  public static String trimStart(String s, String prefix) {
    return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
  }

  public static boolean endsWith(CharSequence text, int start, int end, CharSequence suffix) {
    int suffixStart = end - suffix.length();
    return suffixStart >= start && text.subSequence(suffixStart, end).toString().contentEquals(suffix);
  }

  /** The non-empty parts between separators. */
  public static List<String> split(String s, String separator) {
    List<String> result = new ArrayList<>();
    int start = 0;
    while (true) {
      int i = s.indexOf(separator, start);
      String part = i < 0 ? s.substring(start) : s.substring(start, i);
      if (!part.isEmpty()) result.add(part);
      if (i < 0) return result;
      start = i + separator.length();
    }
  }

  public static String join(Collection<?> items, String separator) {
    StringBuilder sb = new StringBuilder();
    for (Object item : items) {
      if (sb.length() > 0) sb.append(separator);
      sb.append(item);
    }
    return sb.toString();
  }

  public static int countChars(CharSequence text, char c) {
    int count = 0;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == c) count++;
    }
    return count;
  }

  public static int parseInt(String s, int defaultValue) {
    try {
      return s == null ? defaultValue : Integer.parseInt(s.trim());
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static String replace(String text, String from, String to) {
    return text.replace(from, to);
  }

  /** The first index of [c] in [s] from [start]; -1 when there is none. */
  public static int indexOf(CharSequence s, char c, int start) {
    for (int i = Math.max(start, 0); i < s.length(); i++) {
      if (s.charAt(i) == c) return i;
    }
    return -1;
  }

  public static boolean isNotEmpty(String s) {
    return s != null && !s.isEmpty();
  }

  public static int indexOf(CharSequence s, char c) {
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == c) return i;
    }
    return -1;
  }

  /** The last index of [c] in [s] within [start, end); -1 when there is none. */
  public static int lastIndexOf(CharSequence s, char c, int start, int end) {
    for (int i = Math.min(end, s.length()) - 1; i >= Math.max(start, 0); i--) {
      if (s.charAt(i) == c) return i;
    }
    return -1;
  }

  public static boolean endsWith(CharSequence text, CharSequence suffix) {
    return endsWith(text, 0, text.length(), suffix);
  }

  public static boolean containsChar(String s, char c) {
    return s.indexOf(c) >= 0;
  }

  /** The non-empty pieces of [s] between any of the [separators] characters. */
  public static java.util.List<String> tokenize(String s, String separators) {
    java.util.List<String> tokens = new java.util.ArrayList<>();
    java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(s, separators);
    while (tokenizer.hasMoreTokens()) tokens.add(tokenizer.nextToken());
    return tokens;
  }

  /** Splits [s] at [separator], keeping the separator at the end of each piece unless [excludeSeparator]. */
  public static java.util.List<String> split(String s, String separator, boolean excludeSeparator, boolean excludeEmpty) {
    java.util.List<String> result = new java.util.ArrayList<>();
    int pos = 0;
    while (true) {
      int index = s.indexOf(separator, pos);
      String piece = index < 0 ? s.substring(pos) : s.substring(pos, excludeSeparator ? index : index + separator.length());
      if (!(excludeEmpty && (piece.isEmpty() || (!excludeSeparator && piece.equals(separator))))) result.add(piece);
      if (index < 0) break;
      pos = index + separator.length();
    }
    if (excludeEmpty) result.removeIf(String::isEmpty);
    return result;
  }

  public static String decapitalize(String s) {
    return s == null || s.isEmpty() ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
  }

  /** [s] with its first letter in upper case. */
  public static String capitalize(String s) {
    return s == null || s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  /** Each word of [s] capitalized; with [allWords] false only words longer than three letters. */
  public static String capitalizeWords(String s, boolean allWords) {
    StringBuilder result = new StringBuilder();
    for (String word : s.split("(?<=\\s)|(?=\\s)")) {
      result.append(allWords || word.length() > 3 ? capitalize(word) : word);
    }
    return result.toString();
  }

  /** "a.b" of "a.b.C"; "" without a dot. */
  public static String getPackageName(String fqName) {
    int dot = fqName.lastIndexOf('.');
    return dot < 0 ? "" : fqName.substring(0, dot);
  }

  /** "C" of "a.b.C". */
  public static String getShortName(String fqName) {
    return fqName.substring(fqName.lastIndexOf('.') + 1);
  }

  /** [packageName].[shortName], or [shortName] alone in the default package. */
  public static String getQualifiedName(String packageName, String shortName) {
    return isEmpty(packageName) ? shortName : isEmpty(shortName) ? packageName : packageName + "." + shortName;
  }
}
