// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.resolve.types.PhpMetaTypeMappingsTable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The type mappings of the project's meta files, by the signature of the function they map. No meta file is
 * parsed here: the indexer gives the tables through {@link #putTable}.
 */
@Service(Service.Level.PROJECT)
public final class PhpMetaTypeInferenceMappingIndex {
  private final Map<String, PhpMetaTypeMappingsTable> tables = new ConcurrentHashMap<>();

  public static void putTable(Project project, String signature, PhpMetaTypeMappingsTable table) {
    project.getService(PhpMetaTypeInferenceMappingIndex.class).tables.put(signature, table);
  }

  public static Map<String, PhpMetaTypeMappingsTable> getMap(Project project) {
    return new HashMap<>(project.getService(PhpMetaTypeInferenceMappingIndex.class).tables);
  }
}
