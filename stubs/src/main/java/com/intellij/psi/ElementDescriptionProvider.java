// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

/** Describes elements for a location: their type, name, or the node text of a usage view. */
public interface ElementDescriptionProvider {
  String getElementDescription(PsiElement element, ElementDescriptionLocation location);
}
