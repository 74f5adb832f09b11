// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl;

import com.intellij.psi.PsiElement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeParamDefinition;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;

import java.util.Set;

/** Questions about Go types, answered from the declarations in the tree. */
public final class GoTypeUtil {
  private static final Set<String> BUILTIN_TYPES = Set.of(
    "bool", "byte", "complex64", "complex128", "error", "float32", "float64", "int", "int8", "int16", "int32", "int64",
    "rune", "string", "uint", "uint8", "uint16", "uint32", "uint64", "uintptr", "any", "comparable");

  /** The name of the builtin type [type] stands for, after following declarations; null for any other type. */
  private static String builtinName(GoType type, PsiElement context) {
    if (type == null) return null;
    GoType underlying = type.getUnderlyingType(context);
    GoTypeReferenceExpression reference = underlying.getTypeReferenceExpression();
    if (reference == null || reference.getQualifier() != null || reference.resolve() != null) return null;
    PsiElement identifier = reference.getIdentifier();
    String name = identifier == null ? null : identifier.getText();
    return BUILTIN_TYPES.contains(name) ? name : null;
  }

  private static boolean isBuiltin(GoType type, PsiElement context, String... names) {
    String name = builtinName(type, context);
    if (name == null) return false;
    for (String n : names) {
      if (n.equals(name)) return true;
    }
    return false;
  }

  public static boolean isBasicType(GoType type, PsiElement context) {
    return builtinName(type, context) != null;
  }

  public static boolean isString(GoType type, PsiElement context) {
    return isBuiltin(type, context, "string");
  }

  public static boolean isBoolean(GoType type, PsiElement context) {
    return isBuiltin(type, context, "bool");
  }

  public static boolean isByteType(GoType type, PsiElement context) {
    return isBuiltin(type, context, "byte", "uint8");
  }

  public static boolean isRuneType(GoType type, PsiElement context) {
    return isBuiltin(type, context, "rune", "int32");
  }

  public static boolean isIntType(GoType type, PsiElement context) {
    return isBuiltin(type, context, "int");
  }

  public static boolean isUintType(GoType type, PsiElement context) {
    return isBuiltin(type, context, "uint");
  }

  public static boolean isInt64(GoType type, PsiElement context) {
    return isBuiltin(type, context, "int64");
  }

  public static boolean isUint64(GoType type, PsiElement context) {
    return isBuiltin(type, context, "uint64");
  }

  public static boolean isFloat32(GoType type, PsiElement context) {
    return isBuiltin(type, context, "float32");
  }

  public static boolean isFloat64(GoType type, PsiElement context) {
    return isBuiltin(type, context, "float64");
  }

  public static boolean isComplex64(GoType type, PsiElement context) {
    return isBuiltin(type, context, "complex64");
  }

  public static boolean isComplex128(GoType type, PsiElement context) {
    return isBuiltin(type, context, "complex128");
  }

  public static boolean isUintptr(GoType type, PsiElement context) {
    return isBuiltin(type, context, "uintptr");
  }

  /** unsafe.Pointer, written with the package name "unsafe". */
  public static boolean isUnsafePointerType(GoType type, PsiElement context) {
    if (type == null) return false;
    GoTypeReferenceExpression reference = type.getUnderlyingType(context).getTypeReferenceExpression();
    if (reference == null || reference.getQualifier() == null || reference.getIdentifier() == null) return false;
    return reference.getQualifier().getText().equals("unsafe") && reference.getIdentifier().getText().equals("Pointer");
  }

  public static boolean isTypeParameter(GoType type, PsiElement context) {
    GoTypeReferenceExpression reference = type == null ? null : type.getTypeReferenceExpression();
    return reference != null && reference.resolve() instanceof GoTypeParamDefinition;
  }

  /** The declaration [type] names; with [underlying], the last one reached through the declarations. */
  public static GoTypeSpec findTypeSpec(GoType type, PsiElement context, boolean underlying) {
    GoTypeSpec found = null;
    GoType current = type;
    for (int depth = 0; current != null && depth < 100; depth++) {
      GoTypeReferenceExpression reference = current.getTypeReferenceExpression();
      if (reference == null || !(reference.resolve() instanceof GoTypeSpec spec)) break;
      found = spec;
      if (!underlying) break;
      current = spec.getSpecType().getType();
    }
    return found;
  }

  /** A type of cgo's pseudo package "C". */
  public static boolean isCType(GoType type, PsiElement context) {
    GoTypeReferenceExpression reference = type == null ? null : type.getTypeReferenceExpression();
    return reference != null && reference.getQualifier() != null && reference.getQualifier().getText().equals("C");
  }

  /**
   * Whether two types are identical: named types when they name the same declaration or builtin, others when
   * they are written alike (the stand-in compares type literals by text).
   */
  /** Whether [left] and [right] are the same type; false when either is unknown. */
  public static boolean equalTypes(GoType left, GoType right, PsiElement context, boolean strict) {
    return left != null && right != null && identical(left, right, strict, context);
  }

  public static boolean identical(GoType left, GoType right, boolean strict, PsiElement context) {
    if (left == null || right == null) return !strict;
    GoTypeReferenceExpression l = left.getTypeReferenceExpression();
    GoTypeReferenceExpression r = right.getTypeReferenceExpression();
    if (l != null || r != null) {
      if (l == null || r == null) return false;
      PsiElement lResolve = l.resolve();
      PsiElement rResolve = r.resolve();
      if (lResolve != null || rResolve != null) return lResolve == rResolve;
      return l.getText().equals(r.getText());
    }
    return left.getText().replaceAll("\\s+", "").equals(right.getText().replaceAll("\\s+", ""));
  }

  /** The methods declared in [type]'s file for the type it names. */
  public static java.util.List<GoElementWithSubst<? extends com.selradex.psi.GoNamedSignatureOwner>> findImplementedMethodsWithSubstitutionSource(
    GoType type, PsiElement context) {
    java.util.List<GoElementWithSubst<? extends com.selradex.psi.GoNamedSignatureOwner>> result = new java.util.ArrayList<>();
    GoTypeSpec spec = findTypeSpec(type, context, false);
    if (spec == null) return result;
    for (com.selradex.psi.GoMethodDeclaration method :
      com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(spec.getContainingFile(), com.selradex.psi.GoMethodDeclaration.class)) {
      com.selradex.psi.GoReceiver receiver = method.getReceiver();
      GoType receiverType = receiver == null ? null : receiver.getType();
      if (receiverType instanceof com.selradex.psi.GoPointerType pointer) receiverType = pointer.getType();
      if (receiverType != null && findTypeSpec(receiverType, context, false) == spec) result.add(new GoElementWithSubst<>(method, null));
    }
    return result;
  }

  /** The type named [typeName] in the package [importPath]: the spec type of its declaration; null when there is none. */
  public static GoType findType(com.intellij.openapi.project.Project project, String importPath, String typeName) {
    GoType[] found = new GoType[1];
    com.selradex.sdk.GoPackageUtil.processFilesInPackage(importPath, project, file -> {
      for (GoTypeSpec spec : com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(file, GoTypeSpec.class)) {
        if (typeName.equals(spec.getName()) && spec.getSpecType() != null) {
          found[0] = spec.getSpecType();
          return false;
        }
      }
      return true;
    });
    return found[0];
  }

  /** Whether the spec declares an interface type. */
  public static boolean isInterface(GoTypeSpec spec) {
    com.selradex.psi.GoSpecType specType = spec == null ? null : spec.getSpecType();
    return specType != null && specType.getType() instanceof com.selradex.psi.GoInterfaceType;
  }

  /** The type under pointers and parentheses: *(T) gives T. */
  public static GoType unwrapPointerAndParTypes(GoType type) {
    GoType current = type;
    while (current instanceof com.selradex.psi.GoPointerType || current instanceof com.selradex.psi.GoParType) {
      GoType inner = com.intellij.psi.util.PsiTreeUtil.getChildOfType(current, GoType.class);
      if (inner == null) break;
      current = inner;
    }
    return current;
  }

  /** Whether [type] is written as a type name (T, pkg.T) rather than a type literal. */
  public static boolean isNamedType(GoType type) {
    return type != null && type.getTypeReferenceExpression() != null;
  }

  /** Whether [type] (under pointers) is the type [name] of the package [importPath]. */
  public static boolean isKnownType(GoType type, PsiElement context, String importPath, String name, boolean underlying) {
    GoTypeSpec spec = findTypeSpec(unwrapPointerAndParTypes(type), context, underlying);
    return spec != null && name.equals(spec.getName()) && importPath.equals(spec.getContainingFile().getImportPath(false));
  }

  /** The interface type declared as [name] within [scope]; null when there is none. */
  public static com.selradex.psi.GoInterfaceType findInterface(com.intellij.openapi.project.Project project,
                                                               com.intellij.psi.search.GlobalSearchScope scope, String name) {
    for (GoTypeSpec spec : com.selradex.stubs.index.GoTypesIndex.find(name, project, scope, null)) {
      if (spec.getSpecType() != null && spec.getSpecType().getType() instanceof com.selradex.psi.GoInterfaceType iface) return iface;
    }
    return null;
  }

  /**
   * Whether the named [type] has every method [iface] declares (embedded interfaces are not followed): methods declared
   * in the package of the type's declaration, on the type or, with [withPointerReceivers], on a pointer to it.
   */
  public static boolean isImplementsInterface(com.selradex.psi.GoInterfaceType iface, GoType type, boolean withPointerReceivers,
                                              PsiElement context) {
    GoTypeSpec spec = findTypeSpec(unwrapPointerAndParTypes(type), context, false);
    if (spec == null) return false;
    java.util.Set<String> methods = new java.util.HashSet<>();
    GoPackage pkg = GoPackage.of(spec.getContainingFile());
    pkg.processFiles(file -> {
      for (com.selradex.psi.GoMethodDeclaration method : com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(file, com.selradex.psi.GoMethodDeclaration.class)) {
        GoType receiver = method.getReceiverType();
        if (receiver == null || !withPointerReceivers && receiver instanceof com.selradex.psi.GoPointerType) continue;
        GoTypeReferenceExpression reference = unwrapPointerAndParTypes(receiver).getTypeReferenceExpression();
        if (reference != null && spec.getName().equals(reference.getText())) methods.add(method.getName());
      }
      return true;
    });
    for (com.selradex.psi.GoMethodSpec method : com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(iface, com.selradex.psi.GoMethodSpec.class)) {
      if (!methods.contains(method.getName())) return false;
    }
    return true;
  }

  public static GoTypeSpec findTypeSpec(GoType type, PsiElement context) {
    return findTypeSpec(type, context, false);
  }

  /** The type an untyped constant's type defaults to; the stand-in has no untyped types to default, so [type] itself. */
  public static GoType getDefaultType(GoType type) {
    return type;
  }

  /** The any of the builtin documentation file; the stand-in reads no such file. */
  public static boolean isDocOnlyAnyType(GoType type, PsiElement context) {
    return false;
  }

  /** A named type that names no declaration in reach and no builtin type. */
  public static boolean isNamedUnresolved(GoType type, PsiElement context) {
    GoTypeReferenceExpression reference = type == null ? null : type.getTypeReferenceExpression();
    if (reference == null || reference.getQualifier() != null || reference.resolve() != null) return false;
    PsiElement identifier = reference.getIdentifier();
    return identifier == null || !BUILTIN_TYPES.contains(identifier.getText());
  }

  public static com.selradex.psi.GoNamedElement resolveNamedType(GoType type, PsiElement context) {
    GoTypeReferenceExpression reference = type == null ? null : type.getTypeReferenceExpression();
    return reference != null && reference.resolve() instanceof com.selradex.psi.GoNamedElement named ? named : null;
  }

  /**
   * Named types are the same when they name the same declaration (or the same builtin or qualified name) and their
   * type arguments match pairwise.
   */
  public static boolean sameNamedTypes(GoType l, GoType r, com.selradex.psi.GoNamedElement lResolve, com.selradex.psi.GoNamedElement rResolve,
                                       boolean strict, PsiElement context, java.util.function.BiPredicate<GoType, GoType> matcher) {
    GoTypeReferenceExpression lRef = l.getTypeReferenceExpression();
    GoTypeReferenceExpression rRef = r.getTypeReferenceExpression();
    if (lRef == null || rRef == null) return false;
    if (lResolve != null || rResolve != null) {
      if (lResolve == null || !lResolve.isEquivalentTo(rResolve)) return false;
    }
    else if (!lRef.getText().equals(rRef.getText())) return false;
    java.util.List<GoType> lArgs = l.getTypeArguments() == null ? java.util.List.of() : l.getTypeArguments().getTypes();
    java.util.List<GoType> rArgs = r.getTypeArguments() == null ? java.util.List.of() : r.getTypeArguments().getTypes();
    return sameTypeLists(lArgs, rArgs, matcher);
  }

  public static boolean sameTypeLists(java.util.List<? extends GoType> l, java.util.List<? extends GoType> r,
                                      java.util.function.BiPredicate<GoType, GoType> matcher) {
    if (l.size() != r.size()) return false;
    for (int i = 0; i < l.size(); i++) {
      if (!matcher.test(l.get(i), r.get(i))) return false;
    }
    return true;
  }

  /** Fields alike in order: the same names, types matching, and with [checkTags] the same tags. */
  public static boolean sameStructs(com.selradex.psi.GoStructType l, com.selradex.psi.GoStructType r, boolean checkTags,
                                    java.util.function.BiPredicate<GoType, GoType> matcher) {
    java.util.List<com.selradex.psi.GoFieldDeclaration> lFields = l.getFieldDeclarationList();
    java.util.List<com.selradex.psi.GoFieldDeclaration> rFields = r.getFieldDeclarationList();
    if (lFields.size() != rFields.size()) return false;
    for (int i = 0; i < lFields.size(); i++) {
      com.selradex.psi.GoFieldDeclaration lf = lFields.get(i), rf = rFields.get(i);
      if (!names(lf.getFieldDefinitionList()).equals(names(rf.getFieldDefinitionList()))) return false;
      GoType lType = lf.getType() != null ? lf.getType() : lf.getAnonymousFieldDefinition() == null ? null : lf.getAnonymousFieldDefinition().getType();
      GoType rType = rf.getType() != null ? rf.getType() : rf.getAnonymousFieldDefinition() == null ? null : rf.getAnonymousFieldDefinition().getType();
      if (!matcher.test(lType, rType)) return false;
      if (checkTags && !java.util.Objects.equals(text(lf.getTag()), text(rf.getTag()))) return false;
    }
    return true;
  }

  private static java.util.List<String> names(java.util.List<? extends com.selradex.psi.GoNamedElement> elements) {
    return elements.stream().map(com.selradex.psi.GoNamedElement::getName).toList();
  }

  private static String text(PsiElement element) {
    return element == null ? null : element.getText();
  }

  private static java.util.List<GoType> parameterTypes(com.selradex.psi.GoParameters parameters) {
    java.util.List<GoType> result = new java.util.ArrayList<>();
    if (parameters == null) return result;
    for (com.selradex.psi.GoParameterDeclaration declaration : parameters.getParameterDeclarationList()) {
      for (int i = 0; i < Math.max(1, declaration.getParamDefinitionList().size()); i++) result.add(declaration.getType());
    }
    return result;
  }

  /** The same parameter and result types in order. */
  public static boolean sameSignatures(com.selradex.psi.GoSignature l, com.selradex.psi.GoSignature r,
                                       java.util.function.BiPredicate<GoType, GoType> matcher) {
    if (l == null || r == null) return l == r;
    if (!sameTypeLists(parameterTypes(l.getParameters()), parameterTypes(r.getParameters()), matcher)) return false;
    com.selradex.psi.GoResult lResult = l.getResult(), rResult = r.getResult();
    java.util.List<GoType> lResults = lResult == null ? java.util.List.of() : lResult.getParameters() != null ? parameterTypes(lResult.getParameters()) : java.util.Collections.singletonList(lResult.getType());
    java.util.List<GoType> rResults = rResult == null ? java.util.List.of() : rResult.getParameters() != null ? parameterTypes(rResult.getParameters()) : java.util.Collections.singletonList(rResult.getType());
    return sameTypeLists(lResults, rResults, matcher);
  }

  /** The same methods by name with matching signatures, and the same embedded types. */
  public static boolean sameInterfaces(com.selradex.psi.GoInterfaceType l, com.selradex.psi.GoInterfaceType r, PsiElement context,
                                       java.util.function.BiPredicate<GoType, GoType> matcher) {
    java.util.Map<String, com.selradex.psi.GoMethodSpec> lMethods = methods(l), rMethods = methods(r);
    if (!lMethods.keySet().equals(rMethods.keySet())) return false;
    for (java.util.Map.Entry<String, com.selradex.psi.GoMethodSpec> e : lMethods.entrySet()) {
      if (!sameSignatures(e.getValue().getSignature(), rMethods.get(e.getKey()).getSignature(), matcher)) return false;
    }
    return names(l.getBaseTypesReferences().stream().map(ref -> ref.resolve() instanceof com.selradex.psi.GoNamedElement n ? n : null)
                   .filter(java.util.Objects::nonNull).toList())
      .equals(names(r.getBaseTypesReferences().stream().map(ref -> ref.resolve() instanceof com.selradex.psi.GoNamedElement n ? n : null)
                      .filter(java.util.Objects::nonNull).toList()));
  }

  private static java.util.Map<String, com.selradex.psi.GoMethodSpec> methods(com.selradex.psi.GoInterfaceType type) {
    java.util.Map<String, com.selradex.psi.GoMethodSpec> result = new java.util.TreeMap<>();
    for (com.selradex.psi.GoMethodSpec spec : com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(type, com.selradex.psi.GoMethodSpec.class)) {
      if (spec.getName() != null) result.put(spec.getName(), spec);
    }
    return result;
  }


  /** The types of a type list (int, error), or [type] alone; empty for null. */
  public static java.util.List<GoType> getListOfTypesFromTypeList(GoType type) {
    if (type == null) return java.util.List.of();
    if (type instanceof com.selradex.psi.GoTypeList list) return list.getTypeList();
    return java.util.List.of(type);
  }

  /** The types an expression is expected to have where it stands. */
  public record ExpectedTypes(java.util.List<GoType> types) {
    public GoType getFirstType() {
      return types.isEmpty() ? null : types.get(0);
    }
  }

  /** The stand-in has no type engine to tell where an expression's type is expected from: none. */
  public static ExpectedTypes getExpectedTypes(PsiElement expression, PsiElement context) {
    return new ExpectedTypes(java.util.List.of());
  }

  /** The core type: the underlying type (the stand-in does not narrow type parameters' type sets). */
  public static GoType getCoreType(GoType type, PsiElement context) {
    return type == null ? null : type.getUnderlyingType(context);
  }

  /** The type parameter [type] names; null for another type. */
  public static com.selradex.psi.GoTypeParameter getTypeParameter(GoType type, PsiElement context) {
    if (type instanceof com.selradex.psi.GoTypeParameter parameter) return parameter;
    GoTypeReferenceExpression reference = type == null ? null : type.getTypeReferenceExpression();
    return reference != null && reference.resolve() instanceof GoTypeParamDefinition definition ? definition.getTypeParameter() : null;
  }

  /** Whether [type] has the methods of [interfaceType]; a type that is not an interface is implemented by none. */
  public static boolean isImplementsInterface(GoType interfaceType, GoType type, boolean strict, boolean withPointerReceivers, PsiElement context) {
    GoType underlying = interfaceType == null ? null : interfaceType.getUnderlyingType(context);
    if (!(underlying instanceof com.selradex.psi.GoInterfaceType iface)) return false;
    if (com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(iface, com.selradex.psi.GoMethodSpec.class).isEmpty()) return true;
    return isImplementsInterface(iface, type, withPointerReceivers, context);
  }
}
