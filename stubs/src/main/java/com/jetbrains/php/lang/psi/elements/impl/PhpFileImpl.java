// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.*;

/** A PHP file whose tree is built in code. */
public class PhpFileImpl extends PsiFileImpl implements PhpFile, PhpScopeHolder {
  public PhpFileImpl(Project project, VirtualFile virtualFile, String name) {
    super(project, virtualFile, name);
  }

  @Override
  public Language getLanguage() {
    // Always Language.ANY in this stub, whereas a real PHP file reports the PHP language.
    return Language.ANY;
  }

  @Override
  public FileType getFileType() {
    // Null in this stub; a real PHP file gives the PHP file type.
    return null;
  }

  /** The classes, functions and constants outside classes and functions. */
  @Override
  public MultiMap<String, PhpNamedElement> getTopLevelDefs() {
    MultiMap<String, PhpNamedElement> result = new MultiMap<>();
    collect(this, result);
    return result;
  }

  private static void collect(PsiElement element, MultiMap<String, PhpNamedElement> result) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PhpClass || child instanceof Function && !(child instanceof Method) || child instanceof Constant) {
        result.putValue(((PhpNamedElement)child).getFQN(), (PhpNamedElement)child);
      }
      else if (!(child instanceof Function)) {
        collect(child, result);
      }
    }
  }
}
