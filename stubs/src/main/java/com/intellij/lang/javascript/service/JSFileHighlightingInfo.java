// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.service;

import com.intellij.openapi.vfs.VirtualFile;

/** The file to highlight and the update it is highlighted after. */
public class JSFileHighlightingInfo {
  private final VirtualFile file;
  private final JSLanguageServiceUpdateContext context;

  public JSFileHighlightingInfo(VirtualFile file, JSLanguageServiceUpdateContext context) {
    this.file = file;
    this.context = context;
  }

  public VirtualFile getFile() {
    return file;
  }

  public JSLanguageServiceUpdateContext getContext() {
    return context;
  }
}
