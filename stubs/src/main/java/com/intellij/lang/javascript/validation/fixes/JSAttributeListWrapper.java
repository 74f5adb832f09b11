// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;

import java.util.EnumMap;
import java.util.Map;

/** Modifier changes collected for a declaration and written back by [applyTo]; the stand-in framework cannot rewrite the PSI. */
public class JSAttributeListWrapper {
  private final JSAttributeListOwner owner;
  private final Map<JSAttributeList.ModifierType, Boolean> modifiers = new EnumMap<>(JSAttributeList.ModifierType.class);
  private boolean removeAccessModifier;

  public JSAttributeListWrapper(JSAttributeListOwner owner) {
    this.owner = owner;
  }

  public void removeAccessModifier() {
    removeAccessModifier = true;
  }

  public void overrideModifier(JSAttributeList.ModifierType type, boolean value) {
    modifiers.put(type, value);
  }

  public void applyTo(JSAttributeListOwner target) {
    if (removeAccessModifier || !modifiers.isEmpty()) {
      throw new UnsupportedOperationException("the stand-in JavaScript framework has no parser to rewrite modifiers");
    }
  }
}
