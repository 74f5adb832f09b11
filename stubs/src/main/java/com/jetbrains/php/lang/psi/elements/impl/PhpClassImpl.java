// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.*;

/** A class, interface or trait; its members are its children, its supers are found by name in the index. */
public class PhpClassImpl extends PhpNamedElementImpl implements PhpClass {
  public enum Kind {CLASS, ABSTRACT_CLASS, INTERFACE, TRAIT}

  private static final IElementType CLASS = new IElementType("Class");
  private final Kind kind;
  private final String superFqn;
  private final List<String> interfaceFqns;
  private final List<String> traitFqns;

  public PhpClassImpl(String fqn, Kind kind, String superFqn, List<String> interfaceFqns, List<String> traitFqns) {
    super(CLASS, fqn, PhpType.EMPTY);
    this.kind = kind;
    this.superFqn = superFqn;
    this.interfaceFqns = interfaceFqns;
    this.traitFqns = traitFqns;
  }

  @Override
  public PhpType getType() {
    return PhpType.from(getFQN());
  }

  @Override
  public boolean isTrait() {
    return kind == Kind.TRAIT;
  }

  @Override
  public boolean isInterface() {
    return kind == Kind.INTERFACE;
  }

  @Override
  public boolean isAbstract() {
    return kind == Kind.ABSTRACT_CLASS || kind == Kind.INTERFACE;
  }

  @Override
  public Method[] getOwnMethods() {
    return childrenOf(Method.class).toArray(new Method[0]);
  }

  @Override
  public Field[] getOwnFields() {
    return childrenOf(Field.class).toArray(new Field[0]);
  }

  @Override
  public Method getConstructor() {
    return findMethodsByName(this, "__construct", new HashSet<>(), null).getAny();
  }

  private List<PhpClass> byNames(List<String> fqns) {
    List<PhpClass> result = new ArrayList<>();
    if (getProject() == null) return result;
    for (String fqn : fqns) result.addAll(PhpIndex.getInstance(getProject()).getAnyByFQN(fqn));
    return result;
  }

  @Override
  public PhpClass[] getTraits() {
    return byNames(traitFqns).toArray(new PhpClass[0]);
  }

  @Override
  public PhpClass getSuperClass() {
    List<PhpClass> supers = superFqn == null ? List.of() : byNames(List.of(superFqn));
    return supers.isEmpty() ? null : supers.get(0);
  }

  @Override
  public PhpClass[] getImplementedInterfaces() {
    return byNames(interfaceFqns).toArray(new PhpClass[0]);
  }

  /** Template names of the class by the types of an instantiation; the stand-in reads no templates, so none. */
  public static Map<String, String> createGenericMappingFromInstantiation(PhpClass aClass, String instantiation) {
    return Map.of();
  }

  /** The fields of the name in the class, its supers and their traits. */
  public static Collection<Field> findFieldsByName(PhpClass aClass, String name, boolean isConstant, boolean isStatic, Set<PhpClass> visited) {
    List<Field> result = new ArrayList<>();
    PhpClassHierarchyUtils.processSupers(aClass, true, false, c -> {
      for (PhpClass holder : withTraits(c)) {
        for (Field field : holder.getOwnFields()) {
          if (field.getName().equals(name)) result.add(field);
        }
      }
      return true;
    });
    return result;
  }

  /** The methods of the name in the nearest class of the hierarchy (or its traits) that has some. */
  public static PhpOverloadedMethods findMethodsByName(PhpClass aClass, String name, Set<PhpClass> visited, String genericInstantiationType) {
    List<Method> result = new ArrayList<>();
    PhpClassHierarchyUtils.processSupers(aClass, true, true, c -> {
      for (PhpClass holder : withTraits(c)) {
        if (visited.add(holder)) result.addAll(holder.findOwnMethodsByName(name).getMethods());
      }
      return result.isEmpty();
    });
    return new PhpOverloadedMethods(result);
  }

  private static List<PhpClass> withTraits(PhpClass aClass) {
    List<PhpClass> result = new ArrayList<>();
    result.add(aClass);
    result.addAll(Arrays.asList(aClass.getTraits()));
    return result;
  }
}
