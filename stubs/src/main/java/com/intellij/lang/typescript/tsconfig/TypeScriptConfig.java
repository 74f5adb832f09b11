// Stand-in for the TypeScript service framework (tsserver, tsconfig): only the members this project calls.
package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.vfs.VirtualFile;

/** A tsconfig.json file. */
public interface TypeScriptConfig {
  VirtualFile getConfigFile();
}
