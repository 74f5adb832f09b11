// Stand-in for the Go plug-in's go.mod PSI: only the members this project calls.
package com.selradex.vgo.mod.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/** A go.mod (or go.work) file. */
interface VgoFile : PsiFile

/** A directive that takes one entry or a parenthesized block of entries. */
interface VgoBlockDirective : PsiElement {
  /** The `(` opening the block; null for the one-line form. */
  val lparen: PsiElement? get() = children.firstOrNull { it.firstChild == null && it.text == "(" }

  /** The `)` closing the block; null for the one-line form or an unclosed block. */
  val rparen: PsiElement? get() = children.lastOrNull { it.firstChild == null && it.text == ")" }
}

interface VgoRequireDirective : VgoBlockDirective
interface VgoReplaceDirective : VgoBlockDirective
interface VgoExcludeDirective : VgoBlockDirective
interface VgoRetractDirective : VgoBlockDirective
interface VgoUseDirective : VgoBlockDirective
interface VgoGoDebugDirective : VgoBlockDirective
interface VgoToolDirective : VgoBlockDirective
interface VgoIgnoreDirective : VgoBlockDirective

/** A module path with an optional version, as a require, exclude or replace entry names it. */
interface VgoModuleSpec : PsiElement

/** The right-hand side of a replace entry: the module or directory that stands in. */
interface VgoReplacement : PsiElement
