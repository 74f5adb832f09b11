// Stand-in for the ActionScript/Flex language framework: only the members this project calls.
package com.intellij.lang.javascript.flex;

import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.ecmal4.XmlBackedJSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;

/** A class declared by an MXML file. */
public abstract class XmlBackedJSClassImpl implements XmlBackedJSClass {
  /** Whether the file's class lists its interfaces in an implements attribute: only MXML files do, and those are no JS files. */
  public static boolean isImplementsAttribute(JSFile file) {
    return false;
  }

  public abstract void addToImplementsList(String refText);

  public abstract void removeFromImplementsList(String refText);

  /** The first script tag, or null. */
  public abstract PsiElement findFirstScriptTag();

  public abstract PsiElement createOrGetFirstScriptTag();

  public abstract boolean processInjectedFiles(Processor<? super PsiFile> processor);
}
