// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.modcommand;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

/** An action that changes the PSI around one element: a given one, or the element of a class at the caret. */
public abstract class PsiUpdateModCommandAction<E extends PsiElement> implements ModCommandAction {
  private final E fixedElement;
  private final Class<E> elementClass;

  @SuppressWarnings("unchecked")
  protected PsiUpdateModCommandAction(E element) {
    fixedElement = element;
    elementClass = (Class<E>)element.getClass();
  }

  protected PsiUpdateModCommandAction(Class<E> elementClass) {
    fixedElement = null;
    this.elementClass = elementClass;
  }

  protected abstract void invoke(ActionContext context, E element, ModPsiUpdater updater);

  protected boolean isElementApplicable(E element, ActionContext context) {
    return true;
  }

  protected Presentation getPresentation(ActionContext context, E element) {
    return Presentation.of(getFamilyName());
  }

  /** The element the action is for in [context]; null when there is none it applies to. */
  private E findElement(ActionContext context) {
    if (fixedElement != null) return fixedElement.isValid() && isElementApplicable(fixedElement, context) ? fixedElement : null;
    PsiElement at = context.element() != null ? context.element() : context.file().findElementAt(context.offset());
    E element = PsiTreeUtil.getParentOfType(at, elementClass, false);
    return element != null && isElementApplicable(element, context) ? element : null;
  }

  /** How the action shows in [context]; null when it does not apply there. */
  public Presentation getPresentation(ActionContext context) {
    E element = findElement(context);
    return element == null ? null : getPresentation(context, element);
  }

  /** What the action does in [context]; an error when it does not apply there. */
  public ModCommand perform(ActionContext context) {
    E element = findElement(context);
    if (element == null) return ModCommand.error("the action does not apply here");
    return () -> {
      invoke(context, element, new ModPsiUpdater() {});
      return null;
    };
  }
}
