// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php;

import com.intellij.util.Processor;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.HashSet;
import java.util.Set;

public final class PhpClassHierarchyUtils {
  public interface HierarchyMethodProcessor {
    boolean process(Method superMethod, PhpClass subClass, PhpClass baseClass);
  }

  /**
   * Walks the class (unless not [includeSelf]), its super classes and, when [withInterfaces], its interfaces,
   * each once; the processor returns false to stop.
   */
  public static boolean processSupers(PhpClass aClass, boolean includeSelf, boolean withInterfaces, Processor<? super PhpClass> processor) {
    return walk(aClass, includeSelf, withInterfaces, processor, new HashSet<>());
  }

  private static boolean walk(PhpClass aClass, boolean self, boolean withInterfaces, Processor<? super PhpClass> processor, Set<PhpClass> seen) {
    if (aClass == null || !seen.add(aClass)) return true;
    if (self && !processor.process(aClass)) return false;
    if (!walk(aClass.getSuperClass(), true, withInterfaces, processor, seen)) return false;
    if (withInterfaces) {
      for (PhpClass anInterface : aClass.getImplementedInterfaces()) {
        if (!walk(anInterface, true, true, processor, seen)) return false;
      }
    }
    return true;
  }

  /** The super classes (not interfaces) of the class. */
  public static void processSuperClasses(PhpClass aClass, boolean includeSelf, boolean withInterfaces, Processor<? super PhpClass> processor) {
    processSupers(aClass, includeSelf, withInterfaces, processor);
  }

  public static void processSuperTraits(PhpClass aClass, Processor<? super PhpClass> processor) {
    for (PhpClass trait : aClass.getTraits()) {
      if (!processor.process(trait)) return;
    }
  }

  /** True when superClass is a strict super class of subClass, or with [withInterfaces] also an interface of it. */
  public static boolean isSuperClass(PhpClass subClass, PhpClass superClass, boolean withInterfaces) {
    boolean[] found = {false};
    processSupers(subClass, false, withInterfaces, c -> {
      found[0] = c == superClass;
      return !found[0];
    });
    return found[0];
  }

  /** The methods of the same name in the supers of the method's class, nearest first. */
  public static void processSuperMethods(Method method, HierarchyMethodProcessor processor) {
    PhpClass aClass = method.getContainingClass();
    if (aClass == null) return;
    processSupers(aClass, false, true, superClass -> {
      Method superMethod = superClass.findOwnMethodByName(method.getName());
      return superMethod == null || processor.process(superMethod, aClass, superClass);
    });
  }
}
