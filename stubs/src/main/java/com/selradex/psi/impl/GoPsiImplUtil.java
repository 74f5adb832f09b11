// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl;

import com.selradex.psi.GoParameters;
import com.selradex.psi.GoSignatureOwner;

/** Helpers of the Go PSI implementation. */
public final class GoPsiImplUtil {
  /** The number of parameters of a function; -1 without a signature. */
  public static int getArity(GoSignatureOwner owner) {
    if (owner.getSignature() == null) return -1;
    GoParameters parameters = owner.getSignature().getParameters();
    return parameters == null ? 0 : parameters.getDefinitionList().size();
  }

  private static final com.intellij.openapi.util.Key<com.intellij.psi.PsiElement> CONTEXT = com.intellij.openapi.util.Key.create("go.resolve.context");

  /** A resolve state that carries [context], the element types are seen from. */
  public static com.intellij.psi.ResolveState createContextOnElement(com.intellij.psi.PsiElement context) {
    return context == null ? com.intellij.psi.ResolveState.initial() : com.intellij.psi.ResolveState.initial().put(CONTEXT, context);
  }

  /** The element of [createContextOnElement]; null for another state. */
  public static com.intellij.psi.PsiElement getContextElement(com.intellij.psi.ResolveState state) {
    return state == null ? null : state.get(CONTEXT);
  }

  /**
   * The underlying type a composite literal value builds: the literal's type, or for a nested value with an elided
   * type the element (or map value) type of the enclosing literal; pointers are dereferenced.
   */
  public static com.selradex.psi.GoType getUnwrappedTypeOfLiteralValue(com.selradex.psi.GoLiteralValue value) {
    com.selradex.psi.GoType type = null;
    com.intellij.psi.PsiElement parent = value.getParent();
    if (parent instanceof com.selradex.psi.GoCompositeLit lit) {
      type = lit.getGoType(null);
    }
    else if (parent instanceof com.selradex.psi.GoValue && parent.getParent() instanceof com.selradex.psi.GoElement element &&
             element.getParent() instanceof com.selradex.psi.GoLiteralValue outer) {
      com.selradex.psi.GoType outerType = getUnwrappedTypeOfLiteralValue(outer);
      if (outerType instanceof com.selradex.psi.GoArrayOrSliceType array) type = array.getType();
      else if (outerType instanceof com.selradex.psi.GoMapType map && !map.getTypeList().isEmpty()) {
        type = map.getTypeList().get(map.getTypeList().size() - 1);
      }
    }
    if (type == null) return null;
    com.selradex.psi.GoType underlying = type.getUnderlyingType(value);
    if (underlying instanceof com.selradex.psi.GoPointerType pointer && pointer.getType() != null) {
      underlying = pointer.getType().getUnderlyingType(value);
    }
    return underlying;
  }

  /** The package name an import path suggests: its last element with characters that are no identifier's made '_'. */
  public static String sanitizePackageName(String importPath) {
    if (importPath == null) return null;
    String last = importPath.substring(importPath.lastIndexOf('/') + 1);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < last.length(); i++) {
      char c = last.charAt(i);
      sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
    }
    return sb.toString();
  }

  /** Whether [element] is declared in the SDK's builtin package. */
  public static boolean builtin(com.intellij.psi.PsiElement element) {
    com.intellij.psi.PsiFile file = element == null ? null : element.getContainingFile();
    return file instanceof com.selradex.psi.GoFile goFile && goFile.isInSdk() && "builtin".equals(goFile.getImportPath(false));
  }

  /** The type parameters declared in [parameters]; empty for null. */
  public static java.util.List<com.selradex.psi.GoTypeParamDefinition> getTypeParamDefinitions(com.selradex.psi.GoTypeParameters parameters) {
    java.util.List<com.selradex.psi.GoTypeParamDefinition> result = new java.util.ArrayList<>();
    if (parameters == null) return result;
    for (com.selradex.psi.GoTypeParameterDeclaration declaration : parameters.getTypeParameterDeclarationList()) {
      result.addAll(declaration.getTypeParamDefinitionList());
    }
    return result;
  }

  /** The generic type [expression] names with [typeArguments]; null when it names no type. */
  public static com.selradex.psi.GoType createTypeFromReference(com.selradex.psi.GoExpression expression,
                                                               java.util.List<? extends com.intellij.psi.PsiElement> typeArguments) {
    if (!(expression instanceof com.selradex.psi.GoResolvable resolvable) || !(resolvable.resolve() instanceof com.selradex.psi.GoTypeSpec)) return null;
    return new GoLightType.LightNamedType(expression, typeArguments);
  }

  /** An instantiated type is a light type made of its generic type: that generic type; else [type] itself. */
  public static com.selradex.psi.GoType unwrapInstantiation(com.selradex.psi.GoType type) {
    if (type instanceof GoLightType light && light.getRealChildren().length == 1 && light.getRealChildren()[0] instanceof com.selradex.psi.GoType generic) {
      return generic;
    }
    return type;
  }

  /** The signature of the function a call calls; null when the called expression names no function. */
  public static com.selradex.psi.GoSignature getSignature(com.selradex.psi.GoCallExpr call) {
    com.intellij.psi.PsiElement called = GoPsiUtil.skipParens(call.getExpression());
    if (called instanceof com.selradex.psi.GoIndexOrSliceExpr index) called = index.getExpression();
    if (called instanceof com.selradex.psi.GoResolvable resolvable && resolvable.resolve() instanceof GoSignatureOwner owner) {
      return owner.getSignature();
    }
    return null;
  }

  /** Runs [action] with the resolve state of [createContextOnElement]. */
  public static <T> T withContextOnElement(com.intellij.psi.PsiElement context, java.util.function.Function<com.intellij.psi.ResolveState, T> action) {
    return action.apply(createContextOnElement(context));
  }

  /** [type] without the parentheses around it. */
  public static com.selradex.psi.GoType unwrapGoParType(com.selradex.psi.GoType type) {
    while (type instanceof com.selradex.psi.GoParType par && par.getType() != null) type = par.getType();
    return type;
  }

  /** The methods an interface declares (embedded interfaces are not followed). */
  public static java.util.List<com.selradex.psi.GoMethodSpec> getAllMethods(com.selradex.psi.GoInterfaceType type, com.intellij.psi.PsiElement context) {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(type, com.selradex.psi.GoMethodSpec.class);
  }

  /**
   * For [type] written as a type argument of a method receiver, func (l *List[E]), the type parameter of the
   * receiver's type declaration at the same position (T of type List[T any]); null elsewhere.
   */
  public static com.selradex.psi.GoTypeParamDefinition getReceiverTypeParam(com.selradex.psi.GoType type, com.intellij.psi.ResolveState state,
                                                                          com.intellij.psi.PsiElement context) {
    if (!(type.getParent() instanceof com.selradex.psi.GoTypeArguments arguments)) return null;
    if (com.intellij.psi.util.PsiTreeUtil.getParentOfType(arguments, com.selradex.psi.GoReceiver.class) == null) return null;
    if (!(arguments.getParent() instanceof com.selradex.psi.GoType generic)) return null;
    com.selradex.psi.GoTypeSpec spec = GoTypeUtil.findTypeSpec(generic, context, false);
    if (spec == null || spec.getSpecType() == null) return null;
    java.util.List<com.selradex.psi.GoTypeParamDefinition> definitions = getTypeParamDefinitions(spec.getSpecType().getTypeParameters());
    int index = arguments.getTypes().indexOf(type);
    return index < 0 || index >= definitions.size() ? null : definitions.get(index);
  }

  /** Whether [element] is the type name of a method receiver: T in func (t *T). */
  public static boolean isReceiverTypeReferenceExpression(com.intellij.psi.PsiElement element) {
    if (!(element instanceof com.selradex.psi.GoTypeReferenceExpression) || !(element.getParent() instanceof com.selradex.psi.GoType)) return false;
    com.intellij.psi.PsiElement e = element.getParent();
    while (e.getParent() instanceof com.selradex.psi.GoPointerType || e.getParent() instanceof com.selradex.psi.GoParType) e = e.getParent();
    return e.getParent() instanceof com.selradex.psi.GoReceiver;
  }

  /** The type arguments written after [type]'s name: int of List[int]; empty for null or none. */
  public static java.util.List<com.selradex.psi.GoType> getTypeArguments(com.selradex.psi.GoType type) {
    com.selradex.psi.GoTypeArguments arguments = type == null ? null : type.getTypeArguments();
    return arguments == null ? java.util.List.of() : arguments.getTypes();
  }

  /** Feeds [elements] to [processor] until it returns false; false then. */
  public static boolean processNamedElements(GoScopeProcessor processor, com.intellij.psi.ResolveState state,
                                             java.util.Collection<? extends com.selradex.psi.GoNamedElement> elements) {
    for (com.selradex.psi.GoNamedElement element : elements) {
      if (!processor.execute(element, state)) return false;
    }
    return true;
  }
}
