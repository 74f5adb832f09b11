// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.javascript.types;

import java.util.List;

public interface TSUnionType extends TSType {
  List<TSType> getTypes();
}
