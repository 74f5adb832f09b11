/*
 * Resolves PHP method-call references in the PSI tree, computes their types, and works out which
 * method declaration a call points to. Global resolution goes through multiResolve and
 * resolveGlobalDescriptors. The per-class lookup happens in resolveMember and
 * resolveMemberWithGenerics, which pick among overloaded methods by checking argument signatures
 * and fall back to parent property-hook resolution. resolve then turns several results into one:
 * it keeps a unique result, or finds the base method when any result came from a subclass. Trait
 * use rules and calls on parent property hooks are handled as special cases in resolution, in type
 * inference and in isReferenceTo. getGlobalType drops declared supertypes when template-inference
 * signatures are mixed into the raw type.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.model.psi.PsiExternalReferenceHost;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPropertyHook;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.resolve.PhpMemberResolveResult;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.resolve.types.generics.PhpGenericsExtendedTypeProvider;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MethodReferenceImpl extends MemberReferenceImpl implements MethodReference, PsiExternalReferenceHost {

  /**
   * A name node is either an identifier or any keyword token, so a method whose name matches a PHP
   * keyword is still found by getNameNode.
   */
  static final TokenSet NN = TokenSet.orSet(PhpTokenTypes.tsKEYWORDS, TokenSet.create(PhpTokenTypes.IDENTIFIER));

  private static final String EMPTY_CLASS_FQN = "";

  /**
   * Signatures that start with this prefix come from the generics-extended type provider, and
   * hasTemplateInferenceSignatureMix looks for them.
   */
  private static final String GENERIC_TEMPLATE_SIGNATURE_PREFIX = "#" + PhpGenericsExtendedTypeProvider.KEY.getKey();

  public MethodReferenceImpl(ASTNode node) {
    super(node);
  }

  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpMethodReference(this);
  }

  @Override
  public ParameterList getParameterList() {
    return PhpPsiUtil.getChildByCondition(this, ParameterList.INSTANCEOF);
  }

  @Override
  @Nullable
  public ASTNode getNameNode() {
    // Returns null when no identifier or keyword child exists, as in incomplete code.
    return getNode().findChildByType(NN);
  }

  @Override
  public PsiElement @NotNull [] getParameters() {
    ParameterList list = getParameterList();
    // With no parameter list, callers get an empty array instead of null, so iterating over the
    // arguments is always allowed.
    PsiElement[] elements = list != null ? list.getParameters() : PsiElement.EMPTY_ARRAY;
    return elements;
  }

  @Override
  @Nullable
  public PhpExpression getClassReference() {
    PhpExpression reference = super.getClassReference();
    if (reference != null) {
      return reference;
    }
    // The search stops at a Statement, so only a rule that directly encloses this reference
    // counts. A name inside a trait adaptation then takes its trait from the use list, but only
    // when that list declares exactly one trait; with several traits the owner is ambiguous and
    // null is returned.
    PhpTraitUseRule rule = PhpPsiUtil.getParentByCondition(this, PhpTraitUseRule.INSTANCEOF, Statement.INSTANCEOF);
    if (rule != null) {
      PhpUse[] declarations = ((PhpUseList)rule.getParent()).getDeclarations();
      if (declarations.length == 1) {
        return declarations[0].getTargetReference();
      }
    }
    return null;
  }

  @Override
  @NotNull
  public Collection<? extends PhpNamedElement> resolveLocal() {
    final Collection<? extends PhpNamedElement> result = super.resolveLocal();
    if (!result.isEmpty()) {
      return result;
    }
    // Trait use rule resolution is tried only when ordinary local resolution found nothing, and it
    // searches only the traits' own methods.
    return resolveTraitUseRule(true);
  }

  @Override
  @NotNull
  public PhpType resolveLocalType() {
    Collection<? extends PhpNamedElement> targets = resolveLocal();
    // Targets are split by FunctionReferenceImpl's recursion helpers. The type taken from the
    // recursive split is then merged with getType over the non-recursive targets only.
    Collection<PhpNamedElement> targetsWithNonRecursiveCalls = FunctionReferenceImpl.getNonRecursiveTargets(this, targets);
    PhpType res = FunctionReferenceImpl.getTypeFromRecursiveTargets(targets, targetsWithNonRecursiveCalls);
    PhpType type = res.add(getType(targetsWithNonRecursiveCalls));
    return type;
  }

  @NotNull
  @Override
  public PhpType getGlobalType() {
    PhpType rawType = getType();
    PhpType type = rawType.global(getProject());
    // Filtering applies only when the raw type mixes both signature kinds; every other type is
    // returned globalised and unchanged.
    if (!hasTemplateInferenceSignatureMix(rawType)) {
      return type;
    }
    Set<String> declaredReturnSupertypes = getExtraneousDeclaredReturnSupertypes(type);
    // Example: the resolved method declares return type \Base and template inference yields
    // \Child. The global type \Base|\Child then becomes \Child.
    PhpType filteredType = declaredReturnSupertypes.isEmpty() ? type : type.filterOut(declaredReturnSupertypes::contains);
    return filteredType;
  }

  // For calls on a parent property hook, the field's qualifier type is added to the expression type
  static final Function<PhpExpression, PhpType> METHOD_REFERENCE_TYPE_PROVIDER = it -> {
    PhpType globalType = it.getGlobalType();
    var fieldReference = getFieldReferencedFromPropertyHookCall(it);
    if (fieldReference == null) {
      return globalType;
    }

    var parent = fieldReference.getClassReference();
    if (parent == null) {
      return globalType;
    }
    PhpType parentGlobalType = parent.getGlobalType();
    return PhpType.from(globalType, parentGlobalType);
  };

  @Override
  protected ResolveResult[] multiResolve(PhpReference expression, boolean incompleteCode) {
    if (expression instanceof PhpBaseMemberReference) {
      // Member references resolve with the hook-aware type provider above instead of the inherited
      // behaviour.
      return ((PhpBaseMemberReference)expression).resolveGlobalDescriptors(METHOD_REFERENCE_TYPE_PROVIDER)
        .toArray(EMPTY_RESOLVE_RESULTS);
    }
    return super.multiResolve(expression, incompleteCode);
  }

  @NotNull
  private Set<String> getExtraneousDeclaredReturnSupertypes(@NotNull PhpType type) {
    Set<String> concreteTypes = type.getTypes().stream().filter(PhpLangUtil::isFqn).collect(Collectors.toCollection(LinkedHashSet::new));
    // With fewer than two FQNs, no type in the set can be a strict supertype of another, so
    // nothing is removed.
    if (concreteTypes.size() < 2) {
      Set<String> emptySet = Collections.emptySet();
      return emptySet;
    }
    Set<String> declaredReturnTypes = getResolvedLocallyDeclaredReturnFqns();
    if (declaredReturnTypes.isEmpty()) {
      Set<String> emptySet = Collections.emptySet();
      return emptySet;
    }
    return getCompactableDeclaredReturnFqns(declaredReturnTypes, concreteTypes);
  }

  @NotNull
  private Set<String> getCompactableDeclaredReturnFqns(Set<String> declaredReturnTypes, Set<String> concreteTypes) {
    Set<String> removable = new LinkedHashSet<>();
    for (String declaredReturnType : declaredReturnTypes) {
      PhpType declaredType = PhpType.from(declaredReturnType);

      // A declared return type is removable as soon as one other concrete FQN in the type converts
      // to it.
      boolean declaredTypeIsStrictSupertype =
        ContainerUtil.exists(concreteTypes, concreteType -> isStrictSupertype(declaredReturnType, concreteType, declaredType));

      if (declaredTypeIsStrictSupertype) {
        removable.add(declaredReturnType);
      }
    }
    return removable;
  }

  private boolean isStrictSupertype(String declaredReturnType, String concreteType, PhpType declaredType) {
    // The class-name equality check stops a declared type from counting as its own supertype.
    // Without it, every declared type present in the set would be removed, because a type is
    // always convertible from itself.
    return !PhpLangUtil.equalsClassNames(declaredReturnType, concreteType) &&
           declaredType.isConvertibleFrom(getProject(), PhpType.from(concreteType));
  }

  @NotNull
  private LinkedHashSet<String> getResolvedLocallyDeclaredReturnFqns() {
    // Only Method targets contribute. Each declared type is globalised first, and entries that are
    // not FQNs, such as primitives and unresolved signatures, are dropped.
    var set = resolveLocal()
      .stream()
      .filter(Method.class::isInstance)
      .map(Method.class::cast)
      .flatMap(method -> method.getDeclaredType().global(getProject()).getTypes().stream())
      .filter(PhpLangUtil::isFqn)
      .collect(Collectors.toCollection(LinkedHashSet::new));
    return set;
  }

  private static boolean hasTemplateInferenceSignatureMix(@NotNull PhpType rawType) {
    Collection<String> rawTypes = rawType.getTypesWithParametrisedParts();

    // Both signature kinds must be present; a type that has only one of them is left alone.
    return ContainerUtil.exists(rawTypes, type -> type.startsWith("#π"))
           && ContainerUtil.exists(rawTypes, type -> type.startsWith(GENERIC_TEMPLATE_SIGNATURE_PREFIX));
  }

  @Override
  @NotNull
  protected Collection<PhpMemberResolveResult> resolveGlobalDescriptors(Function<PhpExpression, PhpType> classReferenceTypeProvider) {
    // A name inside a trait use rule with no explicit class qualifier (`foo as bar` rather than
    // `A::foo insteadof B`) resolves against every trait of the enclosing class, not through the
    // qualifier's type.
    if (getParent() instanceof PhpTraitUseRule && !(getFirstPsiChild() instanceof ClassReference)) {
      List<PhpMemberResolveResult> list =
        ContainerUtil.map(resolveTraitUseRule(false), element -> new PhpMemberResolveResult(element, false));
      return list;
    }

    Collection<PhpMemberResolveResult> collection = super.resolveGlobalDescriptors(classReferenceTypeProvider);
    return collection;
  }

  @Nullable
  public static FieldReference getFieldReferencedFromPropertyHookCall(@Nullable PhpExpression reference) {
    var fieldReference = ObjectUtils.<FieldReference>tryCast(reference, FieldReference.class);
    // Returns the field reference only when all of these hold: the expression is a FieldReference;
    // the project's language level supports property hooks; its parent is a method reference; its
    // qualifier is a class reference named `parent`; and a property hook encloses it before any
    // class does. In every other case it returns null.
    if (fieldReference == null || !PhpLanguageFeature.PROPERTY_HOOKS.isSupported(reference.getProject())) {
      return null;
    }

    MethodReference methodReference = ObjectUtils.tryCast(reference.getParent(), MethodReference.class);
    if (methodReference == null) {
      return null;
    }

    ClassReference parentReference = ObjectUtils.tryCast(fieldReference.getClassReference(), ClassReference.class);

    if (parentReference == null || !"parent".equals(parentReference.getName())) {
      return null;
    }

    PhpPropertyHook hook = PhpPsiUtil.getParentByCondition(reference, PhpPropertyHook.INSTANCEOF, PhpClass.INSTANCEOF);
    if (hook == null) {
      return null;
    }

    return fieldReference;
  }

  @NotNull
  private static Set<PhpNamedElement> tryToResolveParentPropertyHookCall(@NotNull PhpClass klass,
                                                                        @NotNull MethodReference reference,
                                                                        boolean localOnly) {
    var phpClass = ObjectUtils.<PhpClassImpl>tryCast(klass, PhpClassImpl.class);
    if (phpClass == null) {
      Set<PhpNamedElement> emptySet = Collections.emptySet();
      return emptySet;
    }

    // The method's qualifier must be a parent field reference inside a hook, as checked by
    // getFieldReferencedFromPropertyHookCall; otherwise the result is empty.
    var fieldReference = getFieldReferencedFromPropertyHookCall(reference.getClassReference());
    if (fieldReference == null) {
      Set<PhpNamedElement> emptySet = Collections.emptySet();
      return emptySet;
    }

    String fieldName = fieldReference.getName();
    if (fieldName == null) {
      Set<PhpNamedElement> emptySet = Collections.emptySet();
      return emptySet;
    }

    String hookName = reference.getName();
    if (hookName == null) {
      Set<PhpNamedElement> emptySet = Collections.emptySet();
      return emptySet;
    }

    // The called name is compared case-insensitively with the debug names of the get and set
    // keyword tokens. Any other name ends resolution with an empty set.
    PhpPropertyHook.PhpPropertyHookType hookType =
      hookName.equalsIgnoreCase(PhpTokenTypes.kwGET.getDebugName())
      ? PhpPropertyHook.PhpPropertyHookType.GET
      : hookName.equalsIgnoreCase(PhpTokenTypes.kwSET.getDebugName())
        ? PhpPropertyHook.PhpPropertyHookType.SET
        : null;

    if (hookType == null) {
      Set<PhpNamedElement> emptySet = Collections.emptySet();
      return emptySet;
    }

    PhpPropertyHook hook = PhpPsiUtil.getParentByCondition(reference, PhpPropertyHook.INSTANCEOF, PhpClass.INSTANCEOF);
    if (hook == null) {
      Set<PhpNamedElement> emptySet = Collections.emptySet();
      return emptySet;
    }

    // Local resolution goes through FieldReferenceImpl.resolveFields. Otherwise fields are looked
    // up by name through the class hierarchy helper.
    Collection<Field> superFields =
      (localOnly ? FieldReferenceImpl.resolveFields(reference, phpClass, false, fieldName)
                 : PhpClassImpl.findFieldsByName(phpClass, fieldName, false, false, null));

    // Only hooks whose kind matches the called name are kept; for example, `get()` never resolves
    // to a set hook.
    Set<PhpNamedElement> propertyHooks = superFields.stream()
      .filter(it -> it != null)
      .flatMap(superField -> superField.getPropertyHooksList().stream())
      .filter(hookProperty -> hookProperty.getHookType() == hookType)
      .collect(Collectors.toSet());

    // When fields exist but none has a hook of the requested kind, the fields themselves are
    // returned, so the call still resolves to the property.
    if (propertyHooks.isEmpty()) {
      Set<PhpNamedElement> mappedFields = ContainerUtil.<Field, PhpNamedElement>map2Set(superFields, field -> field);
      return mappedFields;
    }

    return propertyHooks;
  }


  @Override
  protected boolean resolveInSubclasses(Set<PhpNamedElement> result) {
    return resolveInSubclasses(result, getClassReference());
  }

  static boolean resolveInSubclasses(Set<PhpNamedElement> result, PhpExpression classReference) {
    // Because && binds tighter than ||, there are three alternatives. Subclasses are searched when
    // nothing resolved. They are also searched when the qualifier is not self or parent and every
    // result is a method of an abstract class. Finally, they are searched when the qualifier
    // allows subclass resolution and every result is a trait method.
    return result.isEmpty() ||
           !isSelfOrParentReference(classReference) &&
           ContainerUtil.all(result, element -> isAbstractMemberReference(element)) ||
           PhpLangUtil.canBeResolvedInSubclasses(classReference) &&
           ContainerUtil.all(result, element -> isInsideTrait(element));
  }

  private static boolean isInsideTrait(PhpNamedElement element) {
    if (element instanceof Method) {
      final PhpClass containingClass = ((Method)element).getContainingClass();
      return containingClass != null && containingClass.isTrait();
    }
    return false;
  }

  public static boolean isSelfOrParentReference(@Nullable PhpExpression classReference) {
    return classReference instanceof ClassReference &&
           (PhpLangUtil.isSelfReference(((ClassReference)classReference)) || PhpLangUtil.isParentReference(classReference));
  }

  private static boolean isAbstractMemberReference(PhpNamedElement element) {
    if (element instanceof Method) {
      final PhpClass containingClass = ((PhpClassMember)element).getContainingClass();
      return containingClass != null && containingClass.isAbstract();
    }
    return false;
  }

  @Override
  @Nullable
  public PsiElement resolve() {
    return resolve(this);
  }

  @Nullable
  static PsiElement resolve(@NotNull PhpReference reference) {
    ResolveResult[] elements = reference.multiResolve(false);

    // When any result was found in a subclass, the base method is chosen. Otherwise only a unique
    // result is returned, and several results give null.
    if (ContainerUtil.exists(elements, e -> e instanceof PhpMemberResolveResult && ((PhpMemberResolveResult)e).isFromSubclass())) {
      return findBaseMethodInHierarchy(elements, reference);
    }

    return elements.length == 1 ? elements[0].getElement() : null;
  }

  private static PsiElement findBaseMethodInHierarchy(ResolveResult[] elements, PhpReference methodReference) {
    if (elements.length == 0) {
      return null;
    }

    if (elements.length == 1) {
      return elements[0].getElement();
    }

    // Grouping uses a case-insensitive map because PHP class names are case-insensitive. Members
    // with no containing class fall under the sentinel key.
    Map<String, List<PsiElement>> membersByClass =
      StreamEx.of(elements)
        .map(ResolveResult::getElement)
        .groupingBy(MethodReferenceImpl::getContainingClassFQN, CollectionFactory::createCaseInsensitiveStringMap, Collectors.toList());
    if (membersByClass.containsKey(EMPTY_CLASS_FQN)) {
      return null; // Members without a containing class are not handled
    }

    PhpClass containingClass = PhpPsiUtil.getParentOfClass(methodReference, PhpClass.class);
    // A call made inside a class that owns a candidate prefers that class's member. getOnlyItem
    // gives null if that class contributes more than one candidate.
    if (containingClass != null && membersByClass.containsKey(containingClass.getFQN())) {
      return ContainerUtil.getOnlyItem(membersByClass.get(containingClass.getFQN()));
    }

    List<String> classes = new ArrayList<>(membersByClass.keySet());
    if (classes.isEmpty()) {
      return null;
    }

    Comparator<String> comparator = createComparator(methodReference.getProject());
    // Example: with candidates in \A, in \B extends \A and in \C extends \A, \A is the minimum and
    // is above both others, so it is chosen. If the candidates are \A and an unrelated \D, the
    // comparison gives 0, the check fails and null is returned.
    String baseClassFQN = classes.stream().min(comparator).orElse(null);
    if (!ContainerUtil.and(classes, (fqn) -> fqn.equals(baseClassFQN) || comparator.compare(baseClassFQN, fqn) < 0)) {
      return null;
    }
    return ContainerUtil.getOnlyItem(membersByClass.get(baseClassFQN));
  }

  @NotNull
  private static Comparator<String> createComparator(@NotNull Project project) {
    PhpIndex index = PhpIndex.getInstance(project);
    // The comparator is negative when findSuper holds for (o1, o2) but not the reverse, positive
    // for the opposite case, and zero for unrelated pairs or when both directions hold. It is not
    // a total order, which is why the minimum is checked again afterwards.
    Comparator<String> comparator = (o1, o2) -> {
      boolean isSuper = PhpType.findSuper(o1, o2, index);
      boolean isReverseSuper = PhpType.findSuper(o2, o1, index);
      if (isSuper && !isReverseSuper) {
        return -1;
      }
      if (isReverseSuper && !isSuper) {
        return +1;
      }
      return 0;
    };
    return comparator;
  }

  @NotNull
  private static String getContainingClassFQN(PsiElement c) {
    if (c instanceof PhpClassMember) {
      PhpClass containingClass = ((PhpClassMember)c).getContainingClass();
      return containingClass != null ? containingClass.getFQN() : EMPTY_CLASS_FQN;
    }
    return EMPTY_CLASS_FQN;
  }

  @NotNull
  private Collection<? extends PhpNamedElement> resolveTraitUseRule(boolean localOnly) {
    // Only a reference whose direct parent is a trait use rule resolves here; any other reference
    // gets an empty list.
    if (!(getParent() instanceof PhpTraitUseRule)) {
      List<PhpNamedElement> list = Collections.emptyList();
      return list;
    }

    // A LinkedHashSet removes methods reached through more than one trait and keeps the order in
    // which the traits are declared.
    Collection<PhpNamedElement> res = new LinkedHashSet<>();

    PhpClass containingClass = PhpPsiUtil.getParentOfClass(this, true, PhpClass.class);
    if (containingClass != null) {
      for (PhpClass trait : containingClass.getTraits()) {
        res.addAll(resolveMember(trait, localOnly));
      }
    }
    return res;
  }

  @Override
  @NotNull
  public Set<PhpNamedElement> resolveMember(@NotNull PhpClass klass, boolean localOnly) {
    Set<PhpNamedElement> set = resolveMemberWithGenerics(klass, localOnly, null);
    return set;
  }

  @Override
  @NotNull
  public Set<PhpNamedElement> resolveMemberWithGenerics(@NotNull PhpClass klass,
                                                        boolean localOnly,
                                                        @Nullable String genericInstantiationType) {
    if (localOnly) {
      // Local lookup returns all of the class's own methods with this name, with no overload
      // selection and no property-hook fallback.
      PhpClass.PhpOverloadedMethods methods = klass.findOwnMethodsByName(getName());
      return new HashSet<>(methods.getMethods());
    }

    PhpClass.PhpOverloadedMethods methods = PhpClassImpl.findMethodsByName(klass, getName(), new HashSet<>(), genericInstantiationType);
    // Overload selection applies only when some method was found and its containing class is not
    // the root object class. Otherwise the lookup falls through to parent property-hook
    // resolution, which yields an empty set unless this is a parent hook call.
    if (!methods.isEmpty()) {
      PhpClass containingClass = methods.getAny().getContainingClass();
      if (containingClass != null && !PhpLangUtil.isObject(containingClass)) {
        Set<PhpNamedElement> set = chooseOverloadedMethods(this, methods);
        return set;
      }
    }

    return tryToResolveParentPropertyHookCall(klass, this, localOnly);
  }

  public static Set<PhpNamedElement> chooseOverloadedMethods(ParameterListOwner reference, PhpClass.PhpOverloadedMethods overloadedMethods) {
    // Candidates are grouped by containing class, so an overload is chosen separately within each
    // class and the choices are unioned.
    return StreamEx.of(overloadedMethods.getMethods())
      .groupingBy(PhpClassMember::getContainingClass)
      .values()
      .stream()
      .flatMap(m -> chooseOverloadedMethods(reference, m).stream())
      .collect(Collectors.toSet());
  }

  @NotNull
  private static Set<PhpNamedElement> chooseOverloadedMethods(ParameterListOwner reference, Collection<Method> methods) {
    // A single candidate is kept as is. Otherwise the first candidate whose signature matches
    // wins, and if none matches, all candidates stay because the call is ambiguous.
    if (methods.size() == 1) {
      return new HashSet<>(methods);
    }

    Method methodWithMatchingSignatures = ContainerUtil.find(methods, m -> signatureMatches(reference, m));

    return methodWithMatchingSignatures != null
           ? Collections.singleton(methodWithMatchingSignatures)
           : new HashSet<>(methods);
  }

  private static boolean signatureMatches(ParameterListOwner call, Method method) {
    // Methods declared in doc comments are rejected when their static-ness differs from that of
    // the call.
    if (method instanceof PhpDocMethod && call instanceof MethodReference && ((MethodReference)call).isStatic() != method.isStatic()) {
      return false;
    }

    // Check arguments count
    HashMap<PsiElement, ProblemDescriptor> problems = new HashMap<>();
    PsiElement[] arguments = call.getParameters();
    Parameter[] parameters = method.getParameters();
    // More arguments than parameters fails the match unless the last parameter is variadic. For
    // example, three arguments against `(a, ...rest)` passes this check.
    if (arguments.length > parameters.length) {
      if (!(parameters.length > 0 && parameters[parameters.length - 1].isVariadic())) {
        return false;
      }
    }
    // Any missing-parameter problem recorded into the map rejects the method before the types are
    // checked.
    PhpParamsInspection.checkMissingParameter(call, Arrays.asList(arguments), Arrays.asList(parameters), problems, true, true);
    if (!problems.isEmpty()) {
      return false;
    }

    // Argument types are computed through a cached type function, and any type mismatch recorded
    // into the same map rejects the method.
    PhpParamsInspection.checkParametersTypes(PhpParamsInspection.createCachedTypeFunc(arguments),
                                             call, Arrays.asList(arguments), Arrays.asList(parameters), problems, true);
    if (!problems.isEmpty()) {
      return false;
    }

    // Even when every check passes, an argument whose global type is empty or contains unknown
    // parts rejects the match, so such a call keeps all of its overloads.
    return !ContainerUtil.exists(arguments, MethodReferenceImpl::isTypeAmbiguous);
  }

  private static boolean isTypeAmbiguous(PsiElement argument) {
    final PhpType t = new PhpType().add(argument).global(argument.getProject());
    return t.isEmpty() || t.hasUnknown();
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // A trait use rule counts as referenced when any resolved target equals the method of that
    // rule.
    if (element instanceof PhpTraitUseRule) {
      return isReferenceToTraitUseRule(this, (PhpTraitUseRule)element);
    }
    return super.isReferenceTo(element);
  }

  static boolean isReferenceToTraitUseRule(PhpReference reference, PhpTraitUseRule element) {
    final Method method = element.getMethod();
    return method != null &&
           Arrays.stream(reference.multiResolve(false)).map(ResolveResult::getElement).anyMatch(method::equals);
  }

  @Override
  protected PhpTypeSignatureKey getTypeSignatureKey() {
    // Selects the method kind of type signature for this reference.
    return PhpTypeSignatureKey.METHOD;
  }
}
