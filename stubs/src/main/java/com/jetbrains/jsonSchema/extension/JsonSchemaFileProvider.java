// Stand-in for the JSON schema framework: only the members this project calls.
package com.jetbrains.jsonSchema.extension;

import com.intellij.openapi.vfs.VirtualFile;

/** A JSON schema and the files it applies to. */
public interface JsonSchemaFileProvider {
  boolean isAvailable(VirtualFile file);

  String getName();

  VirtualFile getSchemaFile();

  SchemaType getSchemaType();
}
