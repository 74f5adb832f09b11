// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.ecmascript6.resolve;

public final class JSFileReferencesUtil {
  private JSFileReferencesUtil() {
  }

  /** The longest of [extensionsWithDot] that [name] ends with, or null. */
  public static CharSequence findExtension(String name, String[] extensionsWithDot) {
    String found = null;
    for (String extension : extensionsWithDot) {
      if (name.endsWith(extension) && (found == null || extension.length() > found.length())) found = extension;
    }
    return found;
  }
}
