// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.fileTypes;

public class FileTypeManager extends FileTypeRegistry {
  private static final FileTypeManager INSTANCE = new FileTypeManager();

  public static FileTypeManager getInstance() {
    return INSTANCE;
  }
}
