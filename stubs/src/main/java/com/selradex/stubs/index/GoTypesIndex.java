// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.stubs.index;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.selradex.psi.GoTypeSpec;

import java.util.ArrayList;
import java.util.Collection;

/** The stub index of type specs by type name; whoever builds Go trees in code puts their specs into it. */
public final class GoTypesIndex {
  public static final StubIndexKey<String, GoTypeSpec> KEY = StubIndexKey.createIndexKey("go.type.name");

  private GoTypesIndex() {
  }

  /** The type specs named [name] within [scope]; [idFilter] is not used by the stand-in. */
  public static Collection<GoTypeSpec> find(String name, Project project, GlobalSearchScope scope, Object idFilter) {
    Collection<GoTypeSpec> result = new ArrayList<>();
    StubIndex.getInstance().processElements(KEY, name, project, scope, GoTypeSpec.class, result::add);
    return result;
  }
}
