// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

/** Where an element's description is shown. */
public abstract class ElementDescriptionLocation {
}
