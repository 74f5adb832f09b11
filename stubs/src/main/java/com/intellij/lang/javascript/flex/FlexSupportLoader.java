// Stand-in for the ActionScript/Flex language framework: only the members this project calls.
package com.intellij.lang.javascript.flex;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;

/** The ActionScript dialect and Flex file kinds. */
public final class FlexSupportLoader {
  public static final Language ECMA_SCRIPT_L4 = new Language("ECMA Script Level 4") {};

  private FlexSupportLoader() {
  }

  /** Whether [file] is an MXML or FXG file, by its extension. */
  public static boolean isMxmlOrFxgFile(VirtualFile file) {
    String extension = file.getExtension();
    return "mxml".equalsIgnoreCase(extension) || "fxg".equalsIgnoreCase(extension);
  }
}
