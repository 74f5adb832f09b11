// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PhpLangUtil {
  /** Class names compare ignoring case and a leading backslash. */
  public static boolean equalsClassNames(CharSequence a, CharSequence b) {
    return a != null && b != null && toFQN(a.toString()).equalsIgnoreCase(toFQN(b.toString()));
  }

  public static boolean equalsMethodNames(CharSequence a, CharSequence b) {
    return equalsIgnoreCase(a, b);
  }

  /** Parameter names are case-sensitive. */
  public static boolean equalsParameterNames(CharSequence a, CharSequence b) {
    return a != null && b != null && a.toString().equals(b.toString());
  }

  public static boolean equalsIgnoreCase(CharSequence a, CharSequence b) {
    return a != null && b != null && a.toString().equalsIgnoreCase(b.toString());
  }

  public static String toFQN(String name) {
    return name.startsWith("\\") ? name : "\\" + name;
  }

  public static boolean isFqn(String name) {
    return name != null && name.startsWith("\\") && name.length() > 1;
  }

  public static boolean isThisReference(PsiElement element) {
    return element instanceof Variable variable && "this".equals(variable.getName());
  }

  public static boolean isParentReference(PsiElement element) {
    return element instanceof ClassReference reference && "parent".equalsIgnoreCase(reference.getName());
  }

  public static boolean isSelfReference(ClassReference reference) {
    return "self".equalsIgnoreCase(reference.getName());
  }

  /** True for a receiver bound late: static:: or a variable. */
  public static boolean canBeResolvedInSubclasses(PsiElement classReference) {
    return classReference instanceof Variable ||
           classReference instanceof ClassReference reference && "static".equalsIgnoreCase(reference.getName());
  }

  /** The root class of all objects. */
  public static boolean isObject(PhpClass aClass) {
    return equalsClassNames(aClass.getFQN(), "\\object");
  }

  /** The classes of the name declared in the file of the context. */
  public static Collection<PhpClass> getLocalClasses(PsiElement context, String fqn) {
    List<PhpClass> result = new ArrayList<>();
    PsiFile file = context.getContainingFile();
    if (file instanceof PhpFile phpFile) {
      for (PhpNamedElement element : phpFile.getTopLevelDefs().values()) {
        if (element instanceof PhpClass aClass && equalsClassNames(aClass.getFQN(), fqn)) result.add(aClass);
      }
    }
    return result;
  }
}
