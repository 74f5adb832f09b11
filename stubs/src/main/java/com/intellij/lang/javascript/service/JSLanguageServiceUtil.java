// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.service;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class JSLanguageServiceUtil {
  /** Documents hold "\n"; a file saved with "\r\n" gets its separators back before the service sees the text. */
  public static CharSequence convertLineSeparatorsToFileOriginal(Project project, CharSequence text, VirtualFile file) {
    try {
      if (file != null && !file.isDirectory() && new String(file.contentsToByteArray(), StandardCharsets.UTF_8).contains("\r\n")) {
        return text.toString().replace("\r\n", "\n").replace("\n", "\r\n");
      }
    }
    catch (IOException | UnsupportedOperationException ignored) {
      // a file that cannot be read keeps the document's separators
    }
    return text;
  }
}
