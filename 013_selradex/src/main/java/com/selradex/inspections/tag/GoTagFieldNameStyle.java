package com.selradex.inspections.tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A way of spelling a Go field name in a struct tag value, e.g. UserID as user_id, userId or user-id. */
public enum GoTagFieldNameStyle {
  SNAKE_CASE(words -> String.join("_", lower(words))),
  CAMEL_CASE(words -> {
    List<String> lower = lower(words);
    StringBuilder sb = new StringBuilder(lower.isEmpty() ? "" : lower.get(0));
    for (int i = 1; i < lower.size(); i++) sb.append(capitalize(lower.get(i)));
    return sb.toString();
  }),
  PASCAL_CASE(words -> {
    StringBuilder sb = new StringBuilder();
    for (String word : lower(words)) sb.append(capitalize(word));
    return sb.toString();
  }),
  KEBAB_CASE(words -> String.join("-", lower(words))),
  SCREAMING_SNAKE_CASE(words -> String.join("_", lower(words)).toUpperCase(Locale.ROOT)),
  AS_IS(words -> String.join("", words));

  private static volatile GoTagFieldNameStyle ourLastUsedStyle = SNAKE_CASE;
  private final Function<List<String>, String> myJoiner;

  GoTagFieldNameStyle(Function<List<String>, String> joiner) {
    myJoiner = joiner;
  }

  /** The field name spelled in this style. */
  @NotNull
  public String apply(@NotNull String fieldName) {
    return this == AS_IS ? fieldName : myJoiner.apply(splitWords(fieldName));
  }

  @NotNull
  public static List<GoTagFieldNameStyle> getStyles() {
    return List.of(values());
  }

  @NotNull
  public static GoTagFieldNameStyle getLastUsedStyle() {
    return ourLastUsedStyle;
  }

  public static void setLastUsedStyle(@Nullable GoTagFieldNameStyle style) {
    if (style != null) ourLastUsedStyle = style;
  }

  /**
   * The one style that spells [name] as it is, or null when none or several do (a single lower-case word like "id"
   * reads the same in snake, camel and kebab case, so it tells nothing).
   */
  @Nullable
  public static GoTagFieldNameStyle guessStyle(@NotNull String name) {
    GoTagFieldNameStyle found = null;
    for (GoTagFieldNameStyle style : values()) {
      if (style == AS_IS || !style.apply(name).equals(name)) continue;
      if (found != null) return null;
      found = style;
    }
    return found;
  }

  /** The words of a name: split at '_', '-' and case changes, keeping acronyms together (HTTPServerID: HTTP, Server, ID). */
  @NotNull
  static List<String> splitWords(@NotNull String name) {
    List<String> words = new ArrayList<>();
    int start = 0;
    for (int i = 0; i <= name.length(); i++) {
      boolean boundary = i == name.length() || name.charAt(i) == '_' || name.charAt(i) == '-';
      boolean caseChange = !boundary && i > start && Character.isUpperCase(name.charAt(i)) &&
                           (Character.isLowerCase(name.charAt(i - 1)) || Character.isDigit(name.charAt(i - 1)) ||
                            i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1)) && Character.isUpperCase(name.charAt(i - 1)));
      if (boundary || caseChange) {
        if (i > start) words.add(name.substring(start, i));
        start = boundary ? i + 1 : i;
      }
    }
    return words;
  }

  private static List<String> lower(List<String> words) {
    List<String> result = new ArrayList<>(words.size());
    for (String word : words) result.add(word.toLowerCase(Locale.ROOT));
    return result;
  }

  private static String capitalize(String word) {
    return word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1);
  }
}
