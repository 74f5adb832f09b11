// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.resolve.types.generics;

import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Map;

/** Generic instantiations written as "\\Class<\\Arg,...>". */
public final class PhpGenericsBaseExtendedWithGenericTypeProvider {
  /** The first type of the class with parameters, or null when it has none. */
  public static String findGenericInstantiationType(PhpType type, String classFqn) {
    for (String t : type.getTypesWithParametrisedParts()) {
      if (!PhpType.getParametrizedParts(t).isEmpty() && PhpLangUtil.equalsClassNames(PhpType.removeParametrisedType(t), classFqn)) {
        return t;
      }
    }
    return null;
  }

  /** Replaces template names by their mapped types; depth bounds nested substitution. */
  public static PhpType substituteTypesWithMapping(PhpType type, Map<String, String> mapping, int depth) {
    return type.map(t -> mapping.getOrDefault(t, t));
  }
}
