// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.resolve.types;

/** Marks a provider whose signatures are completed while other signatures are resolved. */
public interface PhpIntermediateTypeProvider {
}
