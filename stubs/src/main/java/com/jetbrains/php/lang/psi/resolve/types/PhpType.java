// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpIndexImpl;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;

import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A union of types: fully qualified names ("\\A", "\\int"), plurals ("\\A[]"), parametrised types
 * ("\\Closure<...>") and signatures ("#M#C\\A.foo") that global() resolves.
 */
public class PhpType {
  private static final Set<String> PRIMITIVES = Set.of(
    "\\int", "\\float", "\\string", "\\bool", "\\array", "\\null", "\\void", "\\mixed", "\\object",
    "\\callable", "\\iterable", "\\resource", "\\true", "\\false", "\\never", "\\static", "\\self");
  private static final Set<String> NOT_EXTENDABLE = Set.of(
    "\\int", "\\float", "\\string", "\\bool", "\\array", "\\null", "\\void", "\\true", "\\false", "\\never", "\\resource");

  public static final PhpType EMPTY = new PhpType(true);
  public static final PhpType ARRAY = new PhpType(true, "\\array");
  public static final PhpType MIXED = new PhpType(true, "\\mixed");

  private final Set<String> types = new LinkedHashSet<>();
  private final boolean immutable;

  public PhpType() {
    this(false);
  }

  private PhpType(boolean immutable, String... types) {
    this.types.addAll(Arrays.asList(types));
    this.immutable = immutable;
  }

  private void checkMutable() {
    if (immutable) throw new UnsupportedOperationException("constant type");
  }

  public PhpType add(String type) {
    checkMutable();
    if (type != null && !type.isEmpty()) types.add(type);
    return this;
  }

  public PhpType add(PhpType type) {
    checkMutable();
    if (type != null) types.addAll(type.types);
    return this;
  }

  /** Adds the type of a typed element; other elements add nothing. */
  public PhpType add(PsiElement element) {
    if (element instanceof PhpTypedElement typed) add(typed.getType());
    return this;
  }

  public static PhpType from(String... types) {
    PhpType result = new PhpType();
    for (String type : types) result.add(type);
    return result;
  }

  public static PhpType from(PhpType... types) {
    PhpType result = new PhpType();
    for (PhpType type : types) result.add(type);
    return result;
  }

  public static PhpType from(PsiElement element) {
    return new PhpType().add(element);
  }

  /** The first type unless it is empty. */
  public static PhpType or(PhpType type, PhpType other) {
    return type != null && !type.isEmpty() ? type : other;
  }

  public boolean isEmpty() {
    return types.isEmpty();
  }

  /** The types without their parameters. */
  public Set<String> getTypes() {
    Set<String> result = new LinkedHashSet<>();
    for (String type : types) result.add(removeParametrisedType(type));
    return result;
  }

  public Set<String> getTypesWithParametrisedParts() {
    return Collections.unmodifiableSet(new LinkedHashSet<>(types));
  }

  public boolean hasUnknown() {
    return types.stream().anyMatch(PhpType::isUnresolved);
  }

  public PhpType filterOut(Predicate<String> condition) {
    PhpType result = new PhpType();
    for (String type : types) {
      if (!condition.test(type)) result.add(type);
    }
    return result;
  }

  /** Without the types of the other. */
  public PhpType filter(PhpType other) {
    return filterOut(t -> other.types.contains(removeParametrisedType(t)));
  }

  public PhpType filterPlurals() {
    return filterOut(PhpType::isPluralType);
  }

  public PhpType filterPrimitives() {
    return filterOut(t -> isPrimitiveType(removeParametrisedType(t)));
  }

  public PhpType filterUnknown() {
    return filterOut(PhpType::isUnresolved);
  }

  public PhpType filterMixed() {
    return filterOut("\\mixed"::equals);
  }

  public PhpType map(Function<String, String> mapping) {
    PhpType result = new PhpType();
    for (String type : types) result.add(mapping.apply(type));
    return result;
  }

  /** The element types of the plurals; other types have none. */
  public PhpType elementType() {
    PhpType result = new PhpType();
    for (String type : types) {
      if (isPluralType(type)) result.add(type.substring(0, type.length() - 2));
      else if (type.equals("\\array")) result.add("\\mixed");
    }
    return result;
  }

  public PhpType pluralise() {
    return map(t -> pluralise(t, 1));
  }

  public static String pluralise(String type, int arity) {
    return type + "[]".repeat(Math.max(arity, 0));
  }

  /** The type with every signature resolved, through the index and the providers that made them. */
  public PhpType global(Project project) {
    return global(project, 0);
  }

  private PhpType global(Project project, int depth) {
    PhpType result = new PhpType();
    for (String type : types) {
      if (!isSignedType(type)) {
        result.add(type);
      }
      else if (depth <= PhpIndexImpl.getMaxDepth()) {
        result.add(completeSignature(project, type, depth));
      }
    }
    return result;
  }

  private static PhpType completeSignature(Project project, String signature, int depth) {
    if (PhpTypeSignatureKey.CLASS.isSigned(signature)) return from(signature.substring(2));
    for (PhpTypeProvider4 provider : PhpTypeProvider4.EP_NAME.getExtensionList()) {
      if (provider.getKey() == signature.charAt(1)) {
        PhpType completed = provider.complete(project, signature, depth + 1);
        return completed == null ? EMPTY : completed.global(project, depth + 1);
      }
    }
    PhpType result = new PhpType();
    for (PhpNamedElement element : PhpIndex.getInstance(project).getBySignature(signature, new HashSet<>(), depth + 1)) {
      result.add(element instanceof PhpClass aClass ? from(aClass.getFQN()) : element.getType().global(project, depth + 1));
    }
    return result;
  }

  public static PhpType global(Project project, String signature) {
    return from(signature).global(project);
  }

  /** True when some type of the other is one of these or a subclass of one. */
  public boolean isConvertibleFrom(Project project, PhpType other) {
    PhpIndex index = PhpIndex.getInstance(project);
    for (String sub : other.getTypes()) {
      for (String sup : getTypes()) {
        if (PhpLangUtil.equalsClassNames(sup, sub) || findSuper(sup, sub, index)) return true;
      }
    }
    return false;
  }

  /** True when a class named sub has a class or interface named sup among its supers. */
  public static boolean findSuper(String sup, String sub, PhpIndex index) {
    for (PhpClass aClass : index.getAnyByFQN(sub)) {
      boolean[] found = {false};
      PhpClassHierarchyUtils.processSupers(aClass, false, true, superClass -> {
        found[0] = PhpLangUtil.equalsClassNames(superClass.getFQN(), sup);
        return !found[0];
      });
      if (found[0]) return true;
    }
    return false;
  }

  public static boolean intersects(PhpType a, PhpType b) {
    return a.getTypes().stream().anyMatch(b.getTypes()::contains);
  }

  public static String createParametrizedType(String base, String... parameters) {
    return base + "<" + String.join(",", parameters) + ">";
  }

  /** The parameters of "\\A<\\B,\\C>": ["\\B", "\\C"]; none for a plain type. */
  public static List<String> getParametrizedParts(String type) {
    int start = type.indexOf('<');
    if (start < 0 || !type.endsWith(">")) return List.of();
    List<String> parts = new ArrayList<>();
    int depth = 0;
    int partStart = start + 1;
    for (int i = start + 1; i < type.length() - 1; i++) {
      char c = type.charAt(i);
      if (c == '<') depth++;
      else if (c == '>') depth--;
      else if (c == ',' && depth == 0) {
        parts.add(type.substring(partStart, i));
        partStart = i + 1;
      }
    }
    parts.add(type.substring(partStart, type.length() - 1));
    return parts;
  }

  public static String removeParametrisedType(String type) {
    int start = type.indexOf('<');
    return start > 0 && type.endsWith(">") ? type.substring(0, start) : type;
  }

  public static boolean isSignedType(String type) {
    return type != null && type.length() > 1 && type.charAt(0) == '#';
  }

  public static boolean isUnresolved(String type) {
    return isSignedType(type) || "?".equals(type);
  }

  public static boolean isPluralType(String type) {
    return type.endsWith("[]");
  }

  public static boolean isPrimitiveType(String type) {
    return PRIMITIVES.contains(type.toLowerCase(Locale.ROOT));
  }

  public static boolean isNotExtendablePrimitiveType(String type) {
    return NOT_EXTENDABLE.contains(removeParametrisedType(type).toLowerCase(Locale.ROOT));
  }

  /** A member signature whose receiver is a primitive class, such as "#M#C\\int.foo". */
  public static boolean isPrimitiveClassAccess(String signature) {
    int dot = signature.lastIndexOf('.');
    if (dot < 4 || signature.charAt(0) != '#' || !PhpTypeSignatureKey.CLASS.isSigned(signature.substring(2))) return false;
    return isNotExtendablePrimitiveType(signature.substring(4, dot));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PhpType other && types.equals(other.types);
  }

  @Override
  public int hashCode() {
    return types.hashCode();
  }

  public String toStringResolved() {
    return toString();
  }

  @Override
  public String toString() {
    return String.join("|", types);
  }
}
