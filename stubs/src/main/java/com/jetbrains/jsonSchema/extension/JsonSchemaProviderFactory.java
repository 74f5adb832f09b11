// Stand-in for the JSON schema framework: only the members this project calls.
package com.jetbrains.jsonSchema.extension;

import com.intellij.openapi.project.Project;

import java.util.List;

/** Gives the schema providers of a project (extension point JavaScript.JsonSchema.ProviderFactory). */
public interface JsonSchemaProviderFactory {
  List<JsonSchemaFileProvider> getProviders(Project project);
}
