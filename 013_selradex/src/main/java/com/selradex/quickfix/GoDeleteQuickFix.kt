/*
 * A quick fix that deletes the element of the reported problem and is titled by a bundle key. The
 * shared instances differ only in that key.
 */
package com.selradex.quickfix

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.selradex.i18n.GoBundle

/**
 * Deletes the element a problem is reported on.
 */
class GoDeleteQuickFix(private val nameKey: String) : LocalQuickFix {
  override fun getFamilyName(): String = GoBundle.message(nameKey)

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    // Does nothing when the element is null or no longer valid, for example after another edit has
    // removed it.
    descriptor.psiElement?.takeIf { it.isValid }?.delete()
  }

  object Fixes {
    @JvmField val DELETE_TYPE_FIX = GoDeleteQuickFix("go.fix.delete.type.name")
    @JvmField val DELETE_COMMENT_FIX = GoDeleteQuickFix("go.fix.delete.comment.name")
    @JvmField val DELETE_TYPE_PARAMETERS_FIX = GoDeleteQuickFix("go.fix.delete.type.parameters.name")
  }
}
