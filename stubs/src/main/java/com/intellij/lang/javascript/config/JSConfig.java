// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.config;

import com.intellij.openapi.vfs.VirtualFile;

/** A config file (tsconfig.json, jsconfig.json) and the files it includes. */
public interface JSConfig {
  VirtualFile getConfigFile();

  JSFileInclude getInclude();
}
