// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecmal4;

/** An ActionScript namespace declaration. */
public interface JSNamespaceDeclaration extends JSQualifiedNamedElement {
}
