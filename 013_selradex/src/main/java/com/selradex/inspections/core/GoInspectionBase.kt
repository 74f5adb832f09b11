/*
 * Funnels both visitor entry points of LocalInspectionTool into one abstract method that gets a
 * GoProblemsHolder and the session. Files that are not Go files, and files the subclass turns off,
 * get the empty visitor, so subclass visitors only ever see Go files. Both overrides are final, so
 * subclasses cannot skip this filtering.
 */
package com.selradex.inspections.core

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import com.selradex.psi.GoFile

/**
 * Base of the Go inspections: they visit Go files only and report through a [GoProblemsHolder].
 */
abstract class GoInspectionBase : LocalInspectionTool() {
  /**
   * Without a session, one covering the whole file, from offset 0 to its length, is made so the
   * same checks below apply.
   */
  final override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor =
    buildVisitor(holder, isOnTheFly, LocalInspectionToolSession(holder.file, 0, holder.file.textLength))

  final override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession): PsiElementVisitor {
    val file = session.file as? GoFile ?: return PsiElementVisitor.EMPTY_VISITOR
    // Checked once per file, before any visitor is built.
    if (!isEnabledOnFile(file)) return PsiElementVisitor.EMPTY_VISITOR
    return buildVisitor(GoProblemsHolder(holder), session)
  }

  /** Whether the inspection looks at [file] at all. */
  protected open fun isEnabledOnFile(file: GoFile): Boolean = true

  protected abstract fun buildVisitor(holder: GoProblemsHolder, session: LocalInspectionToolSession): PsiElementVisitor

  /**
   * Builds a message for a GoBundle key; its text is looked up only when read.
   */
  protected fun message(key: String, vararg params: Any?): GoInspectionMessageWithI18n =
    GoInspectionMessageWithI18n.message(key, *params)
}
