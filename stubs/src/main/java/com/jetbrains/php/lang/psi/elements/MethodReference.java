// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

public interface MethodReference extends FunctionReference, MemberReference {
}
