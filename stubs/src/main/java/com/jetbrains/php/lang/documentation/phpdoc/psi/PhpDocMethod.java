// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.jetbrains.php.lang.psi.elements.Method;

/** A method declared by an @method doc tag. */
public interface PhpDocMethod extends Method {
}
