// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

public interface Method extends Function, PhpClassMember {
}
