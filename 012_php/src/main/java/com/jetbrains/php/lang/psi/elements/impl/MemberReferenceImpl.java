/*
 * Resolves and types a PHP member access, meaning a field or method reached through a receiver
 * expression, and leaves the signature key to subclasses. Local resolution reads the receiver's
 * locally known types and looks classes up only among the containing file's top-level definitions.
 * Hierarchy resolution instead uses the project index, generic instantiations, trait usages and
 * the enclosing class. Receiver chains are bounded by a per-expression depth that is computed once
 * and cached. getSignatureParts builds deferred type signatures from the receiver type plus the
 * member name, and lookInSubclasses widens a resolve to subclasses, trait users and interface
 * implementers.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.StubBuildCachedValuesManager;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IdempotenceChecker;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpIndexImpl;
import com.jetbrains.php.completion.PhpCompletionContributor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpExcludeTypeTP;
import com.jetbrains.php.lang.psi.resolve.types.PhpOptionalCompletionTP;
import com.jetbrains.php.lang.psi.resolve.types.PhpParameterBasedTypeProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.resolve.types.generics.PhpGenericsBaseExtendedWithGenericTypeProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

public abstract class MemberReferenceImpl extends PhpBaseMemberReference implements MemberReference {
  private static final String STD_CLASS = "\\stdClass";
  private static final String PARAMETER_BASED_TYPE_PREFIX = "#\u03c0";
  /**
   * Cache entry for the static resolveLocal, computed during stub building when possible, with the
   * reference element itself as its only dependency.
   */
  private static final StubBuildCachedValuesManager.StubBuildCachedValueProvider<Collection<? extends PhpNamedElement>, PhpBaseMemberReference> RESOLVE_LOCAL_PROVIDER =
    new StubBuildCachedValuesManager.StubBuildCachedValueProvider<>("php.MemberReference.resolveLocal", given -> CachedValueProvider.Result
      .create(resolveLocal(given), given));
  /**
   * Default receiver-type provider used by resolveGlobal; resolveInHierarchy compares against this
   * exact instance to decide whether caching is allowed. The cast assumes every receiver
   * expression is a PhpTypedElement.
   */
  static final Function<PhpExpression, PhpType> CLASS_REFERENCE_TYPE_PROVIDER = element -> ((PhpTypedElement)element).getGlobalType();

  protected MemberReferenceImpl(ASTNode astNode) {
    super(astNode);
  }

  @Override
  public @NotNull PhpModifier.State getReferenceType() {
    final PhpExpression ref = getClassReference();
    if (ref != null) {
      if (!(ref instanceof Variable) && !(ref instanceof FieldReference) && "parent".equals(ref.getName())) {
        return PhpModifier.State.PARENT;
      }

      // Any other receiver followed by :: is static access, as in Foo::bar or $cls::bar. A missing
      // receiver or an arrow falls through to DYNAMIC.
      final PsiElement nextSibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(ref, true);
      if (PhpPsiUtil.isOfType(nextSibling, PhpTokenTypes.SCOPE_RESOLUTION)) {
        return PhpModifier.State.STATIC;
      }
    }
    return PhpModifier.State.DYNAMIC;
  }

  @Override
  public boolean hasNullSafeDereference() {
    MemberReference current = this;
    while (current instanceof MemberReferenceImpl memberReference) {
      if (memberReference.isNullSafeDereference()) return true;

      final PhpExpression reference = current.getClassReference();
      if (reference instanceof MemberReference nextMemberReference) {
        current = nextMemberReference;
      }
      else {
        return false;
      }
    }

    // Reached only when a link is a MemberReference from another implementation; that link answers
    // for the rest of the chain itself.
    return current.hasNullSafeDereference();
  }

  /**
   * Checks only this link: true when the first non-whitespace token after the receiver is the
   * question mark of ?->.
   */
  public boolean isNullSafeDereference() {
    final PhpExpression classReference = getClassReference();
    return PhpPsiUtil.isOfType(PhpPsiUtil.getNextSiblingIgnoreWhitespace(classReference, true), PhpTokenTypes.opQUEST);
  }

  @Override
  public @NotNull Collection<? extends PhpNamedElement> resolveLocal() {
    return StubBuildCachedValuesManager.getCachedValueStubBuildOptimized(this, RESOLVE_LOCAL_PROVIDER);
  }

  @Override
  public @NotNull PhpType resolveLocalType() {
    return getType(resolveLocal());
  }

  /**
   * Builds the type from resolved members in two passes. The first pass replaces $this and static
   * on class members with their containing class. The second pass handles any static still left,
   * which can only come from elements that are not class members.
   */
  protected @NotNull PhpType getType(final Collection<? extends PhpNamedElement> resolve) {
    PhpType resultType = new PhpType();
    for (PhpNamedElement element : resolve) {
      PhpType type = getResolvedElementType(element);

      Collection<String> types = type.getTypesWithParametrisedParts();
      for (String s : types) {
        if (("$this".equals(s) || "static".equals(s)) && element instanceof PhpClassMember) {
          resultType.add(((PhpClassMember)element).getContainingClass());
        }
        else {
          resultType.add(s);
        }
      }
    }

    final PhpExpression classReference = getClassReference();
    PhpType outType = new PhpType();
    for (String name : resultType.getTypesWithParametrisedParts()) {
      // On the first remaining static, the receiver class's local type is added and the method
      // returns at once; types after it in iteration order are not added.
      if (name.equals("static") && classReference instanceof ClassReference) {
        //expression either is instance of ClassReference or $test::trest(); - $test is variable
        return outType.add(((ClassReference)classReference).resolveLocalType());
      }
      outType.add(name);
    }

    return outType;
  }

  /**
   * For methods, substitutes generic parameters. When the receiver's type carries an instantiation
   * of the method's class, the class's template names are mapped to the instantiation's arguments
   * and replaced inside the declared type. Fields, and methods without such an instantiation, keep
   * their plain type.
   */
  protected @NotNull PhpType getResolvedElementType(PhpNamedElement resolvedElement) {
    PhpType baseType = resolvedElement.getType();
    if (resolvedElement instanceof Method method) {
      PhpClass containingClass = method.getContainingClass();
      PhpExpression classReference = this.getClassReference();
      if (containingClass != null && classReference != null) {
        // Receivers that are references use resolveLocalType, so this path does not need a global
        // type inference.
        PhpType classReferenceType = classReference instanceof PhpReference ? ((PhpReference)classReference).resolveLocalType()
                                                                            : classReference.getType();
        String instantiation = PhpGenericsBaseExtendedWithGenericTypeProvider
          .findGenericInstantiationType(classReferenceType, containingClass.getFQN());
        if (instantiation != null) {
          Map<String, String> mapping = PhpClassImpl.createGenericMappingFromInstantiation(containingClass, instantiation);
          return PhpGenericsBaseExtendedWithGenericTypeProvider.substituteTypesWithMapping(baseType, mapping, 0);
        }
      }
    }
    return baseType;
  }

  /**
   * Stub-safe resolve: classes are looked up only among the file's own top-level definitions,
   * never through the index. Receivers that are not PhpReference yield an empty set.
   */
  static @NotNull Collection<? extends PhpNamedElement> resolveLocal(final @NotNull PhpBaseMemberReference reference) {
    Set<PhpNamedElement> result = new HashSet<>();

    final PhpExpression classReference = reference.getClassReference();
    if (classReference instanceof PhpReference) {
      // Stops runaway recursion on very long chains such as $a->b->c->... before resolving
      // anything.
      if (chainIsTooDeep(classReference)) {
        return Collections.emptySet();
      }

      if (PhpLangUtil.isThisReference(classReference)) {
        // A null result means there is no enclosing class or it is a trait, so $this falls through
        // to the general path below.
        Set<? extends PhpNamedElement> c = resolveThisReference(reference);
        if (c != null) {
          result.addAll(c);
          return result;
        }
      }

      final Collection<? extends PhpNamedElement> phpNamedElements;
      if (classReference instanceof Variable) {
        // A variable is treated as its own named element, so its type supplies the candidate
        // classes.
        phpNamedElements = Collections.singleton((PhpNamedElement)classReference);
      }
      else {
        phpNamedElements = ((PhpReference)classReference).resolveLocal();
      }

      for (PhpNamedElement element : phpNamedElements) {
        final PhpType type = element.getType();

        final Collection<String> types = type.getTypes();

        final PsiFile file = reference.getContainingFile();
        // Candidate classes come from the file's definition map, so a reference outside a PhpFile
        // contributes nothing.
        if (!(file instanceof PhpFile)) continue;

        final MultiMap<String, PhpNamedElement> defs = ((PhpFile)file).getTopLevelDefs();

        for (String fqn : types) {
          // Anonymous classes have synthetic names and are never in the definition map, so they
          // are located from the reference's position instead.
          Collection<PhpNamedElement> aClasses = fqn.startsWith("__anonymous@")
                                                 ? Collections.singleton(PhpCompletionContributor.findAnonymousClass(reference, fqn))
                                                 : defs.get(fqn);

          for (PhpNamedElement aClass : aClasses) {
            // Traits are skipped because members are resolved only against classes that can be
            // instantiated.
            if (aClass instanceof PhpClass && !((PhpClass)aClass).isTrait()) {
              Set<? extends PhpNamedElement> elements = reference.resolveMember((PhpClass)aClass, true);
              result.addAll(elements);
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * Returns null rather than an empty set so callers can tell no usable $this class apart from a
   * class lacking the member.
   */
  public static @Nullable Set<? extends PhpNamedElement> resolveThisReference(@NotNull PhpBaseMemberReference reference) {
    PhpClass aClass = PhpPsiUtil.getParentOfClass(reference, true, PhpClass.class);
    return aClass != null && !aClass.isTrait() ? reference.resolveMember(aClass, true) : null;
  }

  @Override
  public @NotNull Collection<? extends PhpNamedElement> resolveGlobal(boolean incompleteCode) {
    return resolveGlobal(CLASS_REFERENCE_TYPE_PROVIDER);
  }

  public static Collection<? extends PhpNamedElement> resolveInHierarchy(@NotNull MemberReference memberReference) {
    return resolveInHierarchy((PhpBaseMemberReference)memberReference, CLASS_REFERENCE_TYPE_PROVIDER);
  }

  /**
   * Only the default provider is cached, keyed on the element and invalidated by any PSI change. A
   * custom provider could produce different results for the same element, so it is always
   * recomputed.
   */
  public static Collection<? extends PhpNamedElement> resolveInHierarchy(@NotNull PhpBaseMemberReference memberReference,
                                                                         Function<PhpExpression, PhpType> classReferenceTypeProvider) {
    if (classReferenceTypeProvider != CLASS_REFERENCE_TYPE_PROVIDER) {
      return resolveInHierarchyInner(memberReference, classReferenceTypeProvider);
    }
    else {
      return CachedValuesManager.getCachedValue(memberReference, () -> CachedValueProvider.Result
        .createSingleDependency(resolveInHierarchyInner(memberReference, classReferenceTypeProvider), PsiModificationTracker.MODIFICATION_COUNT));
    }
  }

  private static Collection<? extends PhpNamedElement> resolveInHierarchyInner(@NotNull PhpBaseMemberReference memberReference,
                                                                               Function<PhpExpression, PhpType> classReferenceTypeProvider) {
    final PhpExpression classReference = memberReference.getClassReference();
    // A missing receiver gives an empty type set, so the loop in the inner overload resolves
    // nothing before the extended resolve step.
    PhpType classReferenceType = classReference != null ? classReferenceTypeProvider.apply(classReference).filterPlurals().filter(PhpType.ARRAY) : PhpType.EMPTY;
    Collection<String> classReferenceTypes = classReference != null
                                             ? classReferenceType.getTypesWithParametrisedParts()
                                             : Collections.emptySet();

    // Tracing is built only when idempotence logging is on, to avoid the cost of formatting text
    // on every resolve.
    if (classReference != null && IdempotenceChecker.isLoggingEnabled()) {
      IdempotenceChecker
        .logTrace(String.format("Resolve member reference: %s\nClass reference: %s\n Class type: %s", memberReference.getText(),
                                classReference.getText(), classReferenceTypes));
    }

    return resolveInHierarchyInner(memberReference, classReferenceTypes, classReferenceType);
  }

  /**
   * Per receiver FQN, tries the enclosing class, then class-string generics, then classes from the
   * index or file; each branch that handles an FQN ends that FQN's turn with continue.
   */
  private static Collection<? extends PhpNamedElement> resolveInHierarchyInner(PhpBaseMemberReference memberReference,
                                                                               Collection<String> classReferenceTypes,
                                                                               PhpType classReferenceType) {
    Project project = memberReference.getProject();
    Set<PhpNamedElement> result = new HashSet<>();
    final PhpClass aClass = PhpPsiUtil.getParentOfClass(memberReference, true, PhpClass.class);

    for (final String fqn : classReferenceTypes) {
      final String genericInstantiationType = PhpGenericsBaseExtendedWithGenericTypeProvider.findGenericInstantiationType(
        classReferenceType,
        fqn);
      // A receiver typed as the enclosing class resolves there directly, using the instantiation
      // found for that FQN.
      if (aClass != null && PhpLangUtil.equalsClassNames(aClass.getFQN(), fqn)) {
        result.addAll(memberReference.resolveMemberWithGenerics(aClass, false, genericInstantiationType));
        // For a trait, members may only exist in the classes that use it. isEmpty checks
        // everything collected so far, not only this FQN.
        if (result.isEmpty() && aClass.isTrait()) {
          AtomicInteger count = new AtomicInteger(0);
          PhpIndex.getInstance(project).processNestedTraitUsages(aClass, null, nestedClass -> {
            Set<? extends PhpNamedElement> elements = memberReference.resolveMemberWithGenerics(nestedClass, false, genericInstantiationType);
            result.addAll(elements);
            // stop after enough results or processed trait usages
            return result.size() < 100 && count.incrementAndGet() < 1000;
          });
        }
        continue;
      }

      // For a class-string receiver, the first parametrised part of its instantiation names the
      // class. Only the first class the index returns for that name is searched.
      if (fqn.startsWith("\\class-string") && genericInstantiationType != null) {
        final List<String> parts = PhpType.getParametrizedParts(genericInstantiationType);
        if (!parts.isEmpty()) {
          String className = parts.get(0);
          Collection<PhpClass> classes = PhpIndex.getInstance(memberReference.getProject()).getAnyByFQN(className);
          if (!classes.isEmpty()) {
            result.addAll(memberReference.resolveMemberWithGenerics(classes.iterator().next(), false, genericInstantiationType));
          }
        }
        continue;
      }

      final Collection<PhpClass> classes = findClasses(memberReference, fqn);
      // When the file's own enclosing class is among the candidates, it alone is used and other
      // same-named classes are ignored.
      if (aClass != null && classes.contains(aClass)) {
        result.addAll(memberReference.resolveMemberWithGenerics(aClass, false, genericInstantiationType));
        continue;
      }

      for (final PhpClass phpClass : classes) {
        // Returning true means private members of the context class replaced the lookup in
        // phpClass, so phpClass itself is skipped.
        if (tryToAddMembersFromContextClass(memberReference, result, aClass, phpClass)) continue;
        result.addAll(memberReference.resolveMemberWithGenerics(phpClass, false, genericInstantiationType));
      }
    }

    // All candidates gathered over every FQN go through one final extended resolve step together.
    return PhpReferenceImpl.extendedResolve2(memberReference, result);
  }

  private static boolean tryToAddMembersFromContextClass(PhpBaseMemberReference memberReference,
                                                         Set<PhpNamedElement> result,
                                                         PhpClass aClass,
                                                         PhpClass phpClass) {
    // when the context class extends phpClass and its resolved members are all private, those are used instead
    if (aClass != null && PhpClassHierarchyUtils.isSuperClass(aClass, phpClass, false)) {
      // Requires a non-empty set whose members are all private class members. An empty set, or any
      // public, protected or non-member element, returns false so the caller resolves in phpClass
      // as usual.
      Set<? extends PhpNamedElement> elementsFromContextClass = memberReference.resolveMember(aClass, true);
      if (!elementsFromContextClass.isEmpty() &&
          ContainerUtil.all(elementsFromContextClass, e -> e instanceof PhpClassMember && ((PhpClassMember)e).getModifier().isPrivate())) {
        result.addAll(elementsFromContextClass);
        return true;
      }
    }
    return false;
  }

  public static Stream<? extends PhpNamedElement> lookInSubclasses(Project project,
                                                                   @NotNull MemberReference memberReference,
                                                                   @NotNull String classFqn) {
    return lookInSubclasses(project, (PhpBaseMemberReference)memberReference, classFqn);
  }

  /**
   * Empty for a static call on a class reference that cannot resolve in subclasses, for stdClass,
   * and for implementations other than MemberReferenceImpl.
   */
  static Stream<? extends PhpNamedElement> lookInSubclasses(Project project, @NotNull PhpBaseMemberReference memberReference,
                                                            @NotNull String classFqn) {
    PhpExpression classReference = memberReference.getClassReference();
    if (memberReference.isStatic() && classReference instanceof ClassReference && !PhpLangUtil.canBeResolvedInSubclasses(classReference)) {
      return Stream.empty();
    }

    if (!(memberReference instanceof MemberReferenceImpl) || PhpLangUtil.equalsClassNames(STD_CLASS, classFqn)) {
      return Stream.empty();
    }

    PhpIndex index = PhpIndex.getInstance(project);
    PhpType classReferenceType = classReference != null ? classReference.getGlobalType() : PhpType.EMPTY;
    // ContainerUtil.and is true for an empty collection, so a receiver with no types, or types
    // unknown to the index, counts as plain classes.
    boolean classReferenceResolveOnlyToClasses = ContainerUtil.and(classReferenceType.getTypes(),
                                                                   fqn -> isPlainClass(index, fqn));
    Collection<PhpClass> classesByFQN = index.getAnyByFQN(classFqn);
    boolean allInterfaces = !classesByFQN.isEmpty() && ContainerUtil.all(classesByFQN, PhpClass::isInterface);

    // When every receiver type is a plain class, subclasses of those receiver types are searched;
    // otherwise subclasses of classFqn are searched.
    StreamEx<PhpClass> subclasses =
      classReferenceResolveOnlyToClasses ? subclasses(index, classReferenceType.getTypes())
                                         : subclasses(index, Collections.singleton(classFqn));

    // if it's resolved to an interface, then it should be resolved to all its
    // implementers and their super-classes
    if (allInterfaces) subclasses = withSuperClasses(subclasses);

    // The same class can arrive through several routes, such as a subclass and a trait user, so
    // classes and then members are deduplicated.
    return subclasses.distinct().flatMap(subclass -> memberReference.resolveMember(subclass, true).stream()).distinct();
  }

  /**
   * Collects each class's superclasses together with the traits of each one. The processor returns
   * false for a class already in the set, which ends that walk because its supers were already
   * gathered.
   */
  private static StreamEx<PhpClass> withSuperClasses(Stream<PhpClass> subclasses) {
    Collection<PhpClass> res = new HashSet<>();
    subclasses.forEach(subclass -> PhpClassHierarchyUtils.processSuperClasses(subclass, true, true, superClass -> {
      if (res.add(superClass)) {
        PhpClassHierarchyUtils.processSuperTraits(superClass, res::add);
        return true;
      }
      else {
        return false;
      }
    }));
    return StreamEx.of(res);
  }

  // returns subclasses of the given fqns, skipping stdClass
  private static StreamEx<PhpClass> subclasses(PhpIndex index, final @NotNull Set<@NlsSafe String> fqns) {
    // stdClass is dropped, so a receiver typed only as stdClass yields no subclasses.
    return StreamEx.of(fqns).filter(t -> !PhpLangUtil.equalsClassNames(STD_CLASS, t)).flatMap(fqn -> subClasses(index, fqn));
  }

  private static Stream<PhpClass> subClasses(PhpIndex index, String fqn) {
    // Subclasses from the index are concatenated lazily with users of any trait sharing this FQN.
    Stream<PhpClass> subclasses = index.getAllSubclasses(fqn).stream();
    // classes using a trait with this fqn are counted as its subclasses
    Collection<PhpClass> traits = index.getTraitsByFQN(fqn);
    if (!traits.isEmpty()) {
      return Stream.concat(subclasses, traits.stream().flatMap(trait -> index.getTraitUsages(trait).stream()));
    }
    return subclasses;
  }

  private static boolean isPlainClass(PhpIndex index, String fqn) {
    // True also when the index knows no class for the FQN, because the check is vacuous on an
    // empty collection.
    return ContainerUtil.and(index.getAnyByFQN(fqn), c -> !c.isInterface() && !c.isTrait());
  }

  /**
   * Merges classes declared in the file for this FQN with those from the index or from the
   * anonymous-class lookup.
   */
  private static @Unmodifiable @NotNull Collection<PhpClass> findClasses(@NotNull PhpBaseMemberReference reference, @NotNull String fqn) {
    Collection<PhpClass> aClasses;
    if (fqn.startsWith("__anonymous@")) {
      // The text after the __anonymous@ prefix must be a decimal file offset, or Integer.parseInt
      // throws. The PhpClass found at that offset is used, and none found gives an empty list.
      PhpClass phpClass = PsiTreeUtil.findElementOfClassAtOffset(reference.getContainingFile(),
                                                                 Integer.parseInt(fqn.substring("__anonymous@".length())), PhpClass.class, true);
      aClasses = phpClass != null ? Collections.singletonList(phpClass) : ContainerUtil.emptyList();
    }
    else {
      aClasses = PhpIndex.getInstance(reference.getProject()).getAnyByFQN(fqn);
    }

    return ContainerUtil.union(PhpLangUtil.getLocalClasses(reference, fqn), aClasses);
  }

  public static int getDepth(PhpExpression reference) {
    // A null expression has depth 0; other results are cached on the expression, computed during
    // stub building when possible.
    return reference == null ? 0 : StubBuildCachedValuesManager.getCachedValueStubBuildOptimized(reference, DEPTH_PROVIDER);
  }

  private static final StubBuildCachedValuesManager.StubBuildCachedValueProvider<Integer, PhpExpression> DEPTH_PROVIDER =
    new StubBuildCachedValuesManager.StubBuildCachedValueProvider<>("php.MemberReference.depth",
                                                                    given -> CachedValueProvider.Result.create(doGetDepth(given),
                                                                                                               given));

  /**
   * Counts consecutive member references down the receiver chain. For $a->b->c called on $a->b,
   * the loop counts $a->b, stops at the variable $a, and returns 1.
   */
  private static int doGetDepth(PhpExpression reference) {
    int d = 0;

    while (reference instanceof MemberReference) {
      // Counting stops once it passes 101, so the result never exceeds 102, which is enough for
      // the threshold of 100 in chainIsTooDeep.
      if (++d > 101) break;
      reference = ((MemberReference)reference).getClassReference();
    }

    return d;
  }

  @Override
  public @NotNull Collection<String> getSignatureParts() {
    PhpExpression e = getClassReference();

    // Inside a method, parent::name produces one signature: the containing class's class-signed
    // FQN joined to the name, signed with this key and wrapped as PARENT. Other receivers are
    // ignored on this path.
    if (e instanceof ClassReference && PhpLangUtil.isParentReference(e)) {
      com.jetbrains.php.lang.psi.elements.Function method =
        PhpPsiUtil.getParentOfClass(e, com.jetbrains.php.lang.psi.elements.Function.class);
      PhpClass containingClass = method instanceof Method ? ((Method)method).getContainingClass() : null;
      if (containingClass != null) {
        String rs = PhpTypeSignatureKey.CLASS.sign(containingClass.getFQN());
        return Collections.singletonList(PhpTypeSignatureKey.PARENT.sign(getTypeSignatureKey().sign(rs + '.' + getName())));
      }
    }

    Collection<String> result = new ArrayList<>();

    if (e != null) {
      Set<String> types = compactReceiverTypes(e, e.getType().getTypesWithParametrisedParts());

      for (String rs : types) {
        // Receiver types too complex for the index depth limit, and primitives that cannot have
        // members, produce no signature.
        if (PhpParameterBasedTypeProvider.estimateComplexity(rs) > PhpIndexImpl.getMaxDepth()) continue;
        if (PhpType.isNotExtendablePrimitiveType(rs)) {
          continue;
        }

        if (rs.startsWith("\\class-string")) {
          // Each class named inside class-string is signed unsigned-first, joining the plain name
          // and the member name without a class key.
          for (String part : PhpType.getParametrizedParts(rs)) {
            //use short variant as dynamic string class identifier is a special case
            result.add(getTypeSignatureKey().sign(part + '.' + getName()));
          }
        }
        else {
          // Signature keys are two-character prefixes, as extractClassReference shows, so a length
          // above 2 means there is a body after the key.
          rs = PhpTypeSignatureKey.CLASS.signIfUnsigned(rs);
          if (rs.length() > 2) {
            // A fluent call's type is already this member's signature, so it is reused instead of
            // wrapping it again.
            result.add(isFluentMethodCall(rs) ? rs : getTypeSignatureKey().sign(rs + '.' + getName()));
          }
        }
      }

      // For $cls::name, every FQN inferred for the variable adds an optional-completion signature
      // alongside the type-based ones.
      if (e instanceof Variable && mayHaveDynamicClassFQN(this)) {
        Variable classVariable = (Variable)e;
        Collection<String> inferredFCQs = ClassReferenceImpl.inferDynamicClassReferenceFQNs(classVariable);

        for (String dynamicClassFQN : inferredFCQs) {
          result.add(PhpOptionalCompletionTP.TYPE_KEY.sign(getTypeSignatureKey().sign(dynamicClassFQN + '.' + getName())));
        }
      }
    }

    return result;
  }

  /**
   * Applies only to variable receivers. When at least one type names a class directly, types that
   * only proxy a property's origin are dropped; insertion order is kept throughout.
   */
  private static @NotNull Set<String> compactReceiverTypes(@NotNull PhpExpression reference, @NotNull Collection<String> types) {
    Set<String> result = new LinkedHashSet<>(types);
    if (!(reference instanceof Variable)) return result;

    Set<String> propertyOriginProxyTypes = new HashSet<>();
    boolean hasDirectClassReceiverType = false;
    for (String type : result) {
      // Template carriers are sanitised for classification, but the original strings are what get
      // collected and removed.
      String normalized = PhpExcludeTypeTP.sanitizeTemplateCarrier(type);
      boolean propertyOriginProxyType = isPropertyOriginProxyType(normalized);
      if (propertyOriginProxyType) {
        propertyOriginProxyTypes.add(type);
        continue;
      }

      if (isDirectClassReceiverType(normalized)) {
        hasDirectClassReceiverType = true;
      }
    }

    if (!hasDirectClassReceiverType) return result;

    // with a direct class receiver type present, property-origin proxy types are dropped
    result.removeAll(propertyOriginProxyTypes);
    return result.isEmpty() ? new LinkedHashSet<>(types) : result;
  }

  /**
   * A proxy type is either field-signed itself or a parameter-based type whose first extracted
   * signature is field-signed.
   */
  private static boolean isPropertyOriginProxyType(@NotNull String type) {
    if (PhpTypeSignatureKey.FIELD.isSigned(type)) return true;
    if (!type.startsWith(PARAMETER_BASED_TYPE_PREFIX)) return false;

    String subject = ContainerUtil.getFirstItem(PhpParameterBasedTypeProvider.extractSignatures(type, 2));
    return subject != null && PhpTypeSignatureKey.FIELD.isSigned(subject);
  }

  /**
   * Unsigned types are concrete class names, and class, self and parent signatures also point
   * straight at a class.
   */
  private static boolean isDirectClassReceiverType(@NotNull String type) {
    return !PhpType.isSignedType(type) ||
           PhpTypeSignatureKey.CLASS.isSigned(type) ||
           PhpTypeSignatureKey.SELF_CLASS.isSigned(type) ||
           PhpTypeSignatureKey.PARENT.isSigned(type);
  }

  /**
   * True when rs is this member's signature over a receiver that is a call to the same-named
   * method, as in $q->add()->add(), and that method declares it returns self or its own class.
   */
  private boolean isFluentMethodCall(String rs) {
    if (!isSignedByCurrentMemberReference(rs)) return false;

    String withoutName = extractClassReference(rs);

    if (PhpTypeSignatureKey.METHOD.isSigned(withoutName) && isSignedByCurrentMemberReference(withoutName)) {
      String innerClassSignature = extractClassReference(withoutName);
      // Drops the two-character class key to get the FQN used in the file's definition map.
      String innerClassFqn = innerClassSignature.length() > 2 ?
                             innerClassSignature.substring(2) :
                             innerClassSignature;

      PsiFile file = getContainingFile();
      if (file instanceof PhpFile phpFile) {
        // The first class in the file that owns a method with this name decides the answer;
        // classes from other files are not consulted.
        for (var def : phpFile.getTopLevelDefs().get(innerClassFqn)) {
          if (def instanceof PhpClass phpClass) {
            Method method = phpClass.findOwnMethodByName(this.getName());
            if (method != null) {
              //can't use getType, as we need only declared types
              PhpReturnType returnType = (PhpReturnType)method.getTypeDeclaration();
              if (returnType != null) {
                PhpType declared = returnType.getType();
                if (!declared.isEmpty()) {
                  // Only declared types count. A self signature or the class's own FQN, with
                  // parameters removed, marks the method as fluent.
                  return ContainerUtil.exists(declared.getTypes(), declaredType ->
                    PhpTypeSignatureKey.SELF_CLASS.isSigned(declaredType) ||
                    PhpLangUtil.equalsClassNames(PhpType.removeParametrisedType(declaredType), phpClass.getFQN()));
                }
              }
              // no declared return type
              return false;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Strips the two-character key and everything from the last dot. Callers first check that the
   * string ends with the member name.
   */
  private static @NotNull String extractClassReference(String rs) {
    return rs.substring(2, rs.lastIndexOf('.'));
  }

  /**
   * Requires both this subclass's signature key and a text after the last dot equal to this
   * member's name.
   */
  private boolean isSignedByCurrentMemberReference(String rs) {
    return getTypeSignatureKey().isSigned(rs) && rs.substring(rs.lastIndexOf('.') + 1).equals(this.getName());
  }

  /**
   * Each subclass supplies the key used to sign receiver.member signatures.
   */
  protected abstract PhpTypeSignatureKey getTypeSignatureKey();

  /**
   * True for static access through a variable other than $this, such as $cls::create().
   */
  public static boolean mayHaveDynamicClassFQN(@NotNull PhpBaseMemberReference memberReference) {
    PhpExpression classReference = memberReference.getClassReference();
    return classReference instanceof Variable && !PhpLangUtil.isThisReference(classReference) &&
           memberReference.isStatic();
  }

  /**
   * Uses the cached depth, so the check is cheap on repeated calls and stops at chains of 100 or
   * more links.
   */
  public static boolean chainIsTooDeep(PhpExpression classReference) {
    return getDepth(classReference) >= 100;
  }
}
