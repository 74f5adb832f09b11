// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.*;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The declarations of the project's PHP files. No PHP is parsed here: the files whose trees are built in code
 * are added with {@link #addFile}.
 */
@Service(Service.Level.PROJECT)
public class PhpIndex {
  private final Project project;
  private final List<PhpFile> files = new CopyOnWriteArrayList<>();

  public PhpIndex(Project project) {
    this.project = project;
  }

  public static PhpIndex getInstance(Project project) {
    return project.getService(PhpIndex.class);
  }

  public void addFile(PhpFile file) {
    files.add(file);
  }

  /**
   * Every lookup here scans the files added so far and works at any time, whereas the platform's
   * index reads file-based indexes, which cannot be queried while the IDE is still indexing.
   */
  private List<PhpNamedElement> topLevel(String fqn) {
    List<PhpNamedElement> result = new ArrayList<>();
    for (PhpFile file : files) {
      for (PhpNamedElement element : file.getTopLevelDefs().values()) {
        if (PhpLangUtil.equalsClassNames(element.getFQN(), fqn)) result.add(element);
      }
    }
    return result;
  }

  private List<PhpClass> allClasses() {
    List<PhpClass> result = new ArrayList<>();
    for (PhpFile file : files) {
      for (PhpNamedElement element : file.getTopLevelDefs().values()) {
        if (element instanceof PhpClass aClass) result.add(aClass);
      }
    }
    return result;
  }

  /** Classes, interfaces and traits of the name. */
  public Collection<PhpClass> getAnyByFQN(String fqn) {
    return topLevel(fqn).stream().filter(PhpClass.class::isInstance).map(PhpClass.class::cast).toList();
  }

  public Collection<PhpClass> getInterfacesByFQN(String fqn) {
    return getAnyByFQN(fqn).stream().filter(PhpClass::isInterface).toList();
  }

  public Collection<PhpClass> getTraitsByFQN(String fqn) {
    return getAnyByFQN(fqn).stream().filter(PhpClass::isTrait).toList();
  }

  public Collection<Function> getFunctionsByFQN(String fqn) {
    return topLevel(fqn).stream().filter(e -> e instanceof Function && !(e instanceof Method)).map(Function.class::cast).toList();
  }

  public Collection<Constant> getConstantsByFQN(String fqn) {
    return topLevel(fqn).stream().filter(Constant.class::isInstance).map(Constant.class::cast).toList();
  }

  /** The classes that extend or implement the named class, directly or not. */
  public Collection<PhpClass> getAllSubclasses(String fqn) {
    Set<PhpClass> result = new LinkedHashSet<>();
    for (PhpClass aClass : allClasses()) {
      if (!PhpLangUtil.equalsClassNames(aClass.getFQN(), fqn) && PhpType.findSuper(fqn, aClass.getFQN(), this)) result.add(aClass);
    }
    return result;
  }

  /** The classes that use the trait. */
  public Collection<PhpClass> getTraitUsages(PhpClass trait) {
    return allClasses().stream().filter(c -> Arrays.asList(c.getTraits()).contains(trait)).toList();
  }

  /** The classes using the trait, and those using traits that use it; the processor returns false to stop. */
  public void processNestedTraitUsages(PhpClass trait, Set<PhpClass> visited, Processor<? super PhpClass> processor) {
    Set<PhpClass> seen = visited != null ? visited : new HashSet<>();
    for (PhpClass user : getTraitUsages(trait)) {
      if (!seen.add(user)) continue;
      if (!processor.process(user)) return;
      if (user.isTrait()) processNestedTraitUsages(user, seen, processor);
    }
  }

  public Collection<? extends PhpNamedElement> getBySignature(String signature) {
    return getBySignature(signature, new HashSet<>(), 0);
  }

  /**
   * The elements a signature names: classes (#C), functions (#F), constants (#D), methods (#M), fields (#P) and
   * class constants (#K) of the receiver's classes; other keys go to the type provider of the key, which gets
   * the signature after its key.
   */
  public Collection<? extends PhpNamedElement> getBySignature(String signature, Set<String> visited, int depth) {
    Set<PhpNamedElement> result = new LinkedHashSet<>();
    if (depth > PhpIndexImpl.getMaxDepth()) return result;
    for (String s : signature.split("\\|")) {
      if (s.length() < 2 || s.charAt(0) != '#') continue;
      char key = s.charAt(1);
      String rest = s.substring(2);
      if (PhpTypeSignatureKey.CLASS.is(key)) result.addAll(getAnyByFQN(rest));
      else if (PhpTypeSignatureKey.FUNCTION.is(key)) result.addAll(getFunctionsByFQN(rest));
      else if (PhpTypeSignatureKey.CONSTANT.is(key)) result.addAll(getConstantsByFQN(rest));
      else if (PhpTypeSignatureKey.METHOD.is(key) || PhpTypeSignatureKey.FIELD.is(key) || PhpTypeSignatureKey.CLASS_CONSTANT.is(key)) {
        int dot = rest.lastIndexOf('.');
        if (dot < 0) continue;
        String name = rest.substring(dot + 1);
        for (PhpClass aClass : receiverClasses(rest.substring(0, dot), visited, depth)) {
          result.addAll(members(aClass, key, name));
        }
      }
      else {
        for (PhpTypeProvider4 provider : PhpTypeProvider4.EP_NAME.getExtensionList()) {
          if (provider.getKey() == key) result.addAll(provider.getBySignature(rest, visited, depth, project));
        }
      }
    }
    return result;
  }

  private Collection<PhpClass> receiverClasses(String receiver, Set<String> visited, int depth) {
    if (!receiver.startsWith("#")) return getAnyByFQN(receiver);
    if (PhpTypeSignatureKey.CLASS.isSigned(receiver)) return getAnyByFQN(receiver.substring(2));
    Set<PhpClass> result = new LinkedHashSet<>();
    for (PhpNamedElement element : getBySignature(receiver, visited, depth + 1)) {
      for (String type : element.getType().global(project).getTypes()) result.addAll(getAnyByFQN(type));
    }
    return result;
  }

  private static List<PhpNamedElement> members(PhpClass aClass, char key, String name) {
    List<PhpNamedElement> result = new ArrayList<>();
    PhpClassHierarchyUtils.processSupers(aClass, true, true, c -> {
      if (PhpTypeSignatureKey.METHOD.is(key)) result.addAll(c.findOwnMethodsByName(name).getMethods());
      else {
        for (Field field : c.getOwnFields()) {
          if (field.getName().equals(name) && field.isConstant() == PhpTypeSignatureKey.CLASS_CONSTANT.is(key)) result.add(field);
        }
      }
      return result.isEmpty();
    });
    return result;
  }
}
