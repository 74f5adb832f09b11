// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Service(Service.Level.PROJECT)
public final class PhpCaches {
  /** Variable types inferred without the back edges of loops. */
  public final Map<Variable, PhpType> TYPE_WITHOUT_BACKEDGES_CACHE = new ConcurrentHashMap<>();

  public static PhpCaches getInstance(Project project) {
    return project.getService(PhpCaches.class);
  }
}
