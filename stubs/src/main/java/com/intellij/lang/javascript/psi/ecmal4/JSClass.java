// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecmal4;

/** A class or interface. */
public interface JSClass extends JSQualifiedNamedElement, JSAttributeListOwner {
  boolean isInterface();

  /** The extends list, or null. */
  JSReferenceList getExtendsList();

  /** The implements list, or null. */
  JSReferenceList getImplementsList();

  /** The function of that name, or null. */
  com.intellij.lang.javascript.psi.JSFunction findFunctionByName(String name);

  /** The constructor, or null. */
  com.intellij.lang.javascript.psi.JSFunction getConstructor();
}
