// Stand-in for the Node.js interpreter and package infrastructure: only the members this project calls.
package com.intellij.javascript.nodejs.packages;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;

/** Follows a symlinked package directory to the real one. */
public final class NodePackageLinkResolver {
  public static VirtualFile resolve(VirtualFile packageDir) {
    try {
      VirtualFile real = LocalFileSystem.getInstance().findFileByNioFile(packageDir.toNioPath().toRealPath());
      return real != null ? real : packageDir;
    }
    catch (IOException | UnsupportedOperationException e) {
      return packageDir;
    }
  }
}
