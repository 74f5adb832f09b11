// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface PhpClass extends PhpNamedElement {
  Condition<PsiElement> INSTANCEOF = e -> e instanceof PhpClass;

  boolean isTrait();

  boolean isInterface();

  boolean isAbstract();

  /** The methods declared in the class itself. */
  Method[] getOwnMethods();

  PhpClass[] getTraits();

  /** The class it extends; null when none. */
  PhpClass getSuperClass();

  PhpClass[] getImplementedInterfaces();

  /** The fields and class constants declared in the class itself. */
  Field[] getOwnFields();

  /** The `__construct` of the class, its traits or the nearest super class that has one; null when none. */
  Method getConstructor();

  default Method findOwnMethodByName(CharSequence name) {
    List<Method> methods = findOwnMethodsByName(name).getMethods();
    return methods.isEmpty() ? null : methods.get(0);
  }

  /** Method names compare ignoring case. */
  default PhpOverloadedMethods findOwnMethodsByName(CharSequence name) {
    List<Method> result = new ArrayList<>();
    for (Method method : getOwnMethods()) {
      if (name != null && method.getName().equalsIgnoreCase(name.toString())) result.add(method);
    }
    return new PhpOverloadedMethods(result);
  }

  /** The methods of one name. */
  final class PhpOverloadedMethods {
    private final List<Method> methods;

    public PhpOverloadedMethods(Collection<Method> methods) {
      this.methods = List.copyOf(methods);
    }

    public List<Method> getMethods() {
      return methods;
    }

    public boolean isEmpty() {
      return methods.isEmpty();
    }

    public Method getAny() {
      return methods.isEmpty() ? null : methods.get(0);
    }
  }
}
