package com.selradex.highlighting.errors

import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.psi.PsiElement
import com.selradex.highlighting.GoAnnotationHolder
import com.selradex.psi.GoFile

/**
 * Runs the checkers of the Go specification's rules on each element of a Go file.
 */
class GoSpecCheckersAnnotator : Annotator {
  override fun annotate(element: PsiElement, holder: AnnotationHolder) {
    val file = element.containingFile as? GoFile ?: return
    val goHolder = GoAnnotationHolder(holder, file)
    element.accept(GoBuildDirectiveSpecChecker(goHolder))
    element.accept(GoTypeAliasesSpecChecker(goHolder))
    element.accept(GoTypeParametersSpecChecker(goHolder))
    element.accept(GoCompositeLiteralSpecChecker(goHolder))
  }
}
