/*
 * Offers an intention that joins adjacent string literals in a Go + chain at the caret into one
 * literal. The applicability check and the edit both rebuild the chain from the element and pick
 * the merge target at the caret offset. The edit replaces the chain root with a freshly parsed
 * expression, moves any comments from the joined part before an anchor, and reformats the touched
 * ranges.
 */
package com.selradex.intentions.expressions

import com.selradex.formatter.GoFormatterUtil
import com.selradex.i18n.GoBundle
import com.selradex.psi.impl.GoElementFactory
import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModPsiUpdater
import com.intellij.modcommand.Presentation
import com.intellij.modcommand.PsiUpdateModCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

class GoJoinConcatenatedStringLiteralsIntention : PsiUpdateModCommandAction<PsiElement>(PsiElement::class.java) {
  override fun getFamilyName() = GoBundle.message("go.intention.join.concatenated.string.literals.name")

  override fun getPresentation(context: ActionContext, element: PsiElement) = Presentation.of(familyName)

  override fun isElementApplicable(element: PsiElement, context: ActionContext): Boolean {
    val chain = GoStringLiteralAdditionChain.create(element)
    // Offered only when the element belongs to a literal chain and the caret sits on a joinable
    // spot in it.
    return chain?.targetAt(context.offset()) != null
  }

  override fun invoke(context: ActionContext, element: PsiElement, updater: ModPsiUpdater) {
    val chain = GoStringLiteralAdditionChain.create(element) ?: return
    val mergeTarget = chain.targetAt(context.offset()) ?: return
    joinConcatenatedStringLiterals(chain, mergeTarget, context.project)
  }

  private fun joinConcatenatedStringLiterals(chain: GoStringLiteralAdditionChain, mergeTarget: GoStringLiteralAdditionChain.MergeTarget, project: Project): PsiElement {
    val root = chain.root
    val commentAnchor = chain.commentAnchor()
    val comments = chain.commentTexts(mergeTarget)
    // Anchor, comments and replacement text are read before the root is replaced, while the
    // chain's elements are still in the tree.
    val replacement = chain.buildRootReplacement(mergeTarget)

    val newRoot = root.replace(GoElementFactory.createExpression(project, replacement))

    val oldChainScope = GoStringLiteralAdditionChain.parenthesizedReformatScope(newRoot)
    if (commentAnchor != null && comments.isNotEmpty()) {
      val commentScope = GoStringLiteralAdditionChain.moveCommentsBeforeAnchor(project, commentAnchor, comments)
      GoFormatterUtil.reformat(newRoot.containingFile, listOf(commentScope, oldChainScope ?: newRoot))
    }
    else {
      GoFormatterUtil.reformat(oldChainScope ?: newRoot)
    }
    return newRoot
  }
}
