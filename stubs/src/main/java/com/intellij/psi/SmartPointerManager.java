// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

@Service(Service.Level.PROJECT)
public final class SmartPointerManager {
  public static SmartPointerManager getInstance(Project project) {
    return project.getService(SmartPointerManager.class);
  }

  public static <E extends PsiElement> SmartPsiElementPointer<E> createPointer(E element) {
    return () -> element.isValid() ? element : null;
  }

  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(E element) {
    // The pointer holds the element itself; unlike the platform's pointers, it never finds the
    // element again once the file is reparsed.
    return () -> element.isValid() ? element : null;
  }
}
