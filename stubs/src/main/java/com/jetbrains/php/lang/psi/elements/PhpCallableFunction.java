// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

import java.util.Collection;

/** A first-class callable such as foo(...). */
public interface PhpCallableFunction extends PhpExpression {
  Collection<String> getSignatureParts();
}
