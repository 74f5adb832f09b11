// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.service;

import com.intellij.openapi.vfs.VirtualFile;

/** The file an update of a language service is done for. */
public class JSLanguageServiceUpdateContext {
  private final VirtualFile file;

  public JSLanguageServiceUpdateContext(VirtualFile file) {
    this.file = file;
  }

  public VirtualFile getFile() {
    return file;
  }
}
