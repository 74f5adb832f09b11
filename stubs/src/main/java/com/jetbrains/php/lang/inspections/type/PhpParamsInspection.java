// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** Checks call arguments against the parameters of the called function. */
public final class PhpParamsInspection {
  /** The parameter that takes the argument at the index: a trailing variadic takes the rest. */
  public static Parameter getMappedParam(List<? extends PsiElement> arguments, List<Parameter> parameters, int index) {
    if (index < 0 || index >= arguments.size() && index >= parameters.size()) return null;
    if (index < parameters.size()) return parameters.get(index);
    Parameter last = parameters.isEmpty() ? null : parameters.get(parameters.size() - 1);
    return last != null && last.isVariadic() ? last : null;
  }

  /** Reports the call when it passes fewer arguments than there are parameters without defaults. */
  public static void checkMissingParameter(PsiElement call, List<? extends PsiElement> arguments, List<Parameter> parameters,
                                           Map<PsiElement, ProblemDescriptor> problems, boolean onTheFly, boolean isSilent) {
    long required = parameters.stream().filter(p -> !p.isVariadic() && !p.isOptional()).count();
    if (arguments.size() < required) {
      problems.put(call, new ProblemDescriptor(call, "Parameter missing", ProblemHighlightType.GENERIC_ERROR_OR_WARNING, null, List.of()));
    }
  }

  /** Reports each argument whose known type is not one the parameter declares. */
  public static void checkParametersTypes(Function<PsiElement, PhpType> typeFunction, PsiElement call,
                                          List<? extends PsiElement> arguments, List<Parameter> parameters,
                                          Map<PsiElement, ProblemDescriptor> problems, boolean isSilent) {
    for (int i = 0; i < arguments.size(); i++) {
      Parameter parameter = getMappedParam(arguments, parameters, i);
      if (parameter == null) continue;
      PhpType declared = parameter.getType().global(call.getProject());
      PhpType actual = typeFunction.apply(arguments.get(i));
      if (declared.isEmpty() || actual.isEmpty() || actual.hasUnknown() || declared.getTypes().contains("\\mixed")) continue;
      if (!declared.isConvertibleFrom(call.getProject(), actual)) {
        problems.put(arguments.get(i), new ProblemDescriptor(arguments.get(i), "Expected parameter of type " + declared,
                                                             ProblemHighlightType.GENERIC_ERROR_OR_WARNING, null, List.of()));
      }
    }
  }

  /** The global type of each argument, computed once. */
  public static Function<PsiElement, PhpType> createCachedTypeFunc(PsiElement[] arguments) {
    Map<PsiElement, PhpType> cache = new HashMap<>();
    return argument -> cache.computeIfAbsent(argument, a -> a instanceof PhpTypedElement typed ? typed.getGlobalType() : PhpType.EMPTY);
  }
}
