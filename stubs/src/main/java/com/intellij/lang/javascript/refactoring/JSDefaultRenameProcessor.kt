// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.refactoring

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.refactoring.listeners.RefactoringElementListener
import com.intellij.usageView.UsageInfo

/** Renames a named JavaScript element: each usage's reference first, then the element itself. */
open class JSDefaultRenameProcessor {
  open fun canProcessElement(element: PsiElement): Boolean = element is PsiNamedElement

  open fun renameElement(element: PsiElement, newName: String, usages: Array<out UsageInfo>, listener: RefactoringElementListener?) {
    for (usage in usages) {
      usage.reference?.handleElementRename(newName)
    }
    (element as PsiNamedElement).setName(newName)
    listener?.elementRenamed(element)
  }
}

/** Names JavaScript accepts as identifiers. */
object BasicJavascriptNamesValidator {
  private val RESERVED = setOf(
    "break", "case", "catch", "class", "const", "continue", "debugger", "default", "delete", "do", "else", "enum", "export",
    "extends", "false", "finally", "for", "function", "if", "import", "in", "instanceof", "new", "null", "return", "super",
    "switch", "this", "throw", "true", "try", "typeof", "var", "void", "while", "with",
  )

  @JvmStatic
  fun isIdentifierName(name: String): Boolean =
    name.isNotEmpty() && name !in RESERVED
    && (Character.isJavaIdentifierStart(name[0])) && name.all { Character.isJavaIdentifierPart(it) }
}
