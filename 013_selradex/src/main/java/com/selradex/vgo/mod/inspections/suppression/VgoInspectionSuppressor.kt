/*
 * Decides whether an inspection is suppressed at a go.mod element. It looks for a suppression
 * comment just before the element or before one of its enclosing module specs, require, exclude or
 * replace directives, or replacements. isSuppressedFor walks up the parents, and each candidate
 * checks its nearest preceding non-whitespace sibling. The comment text is matched against
 * Go-style, then standard, inline suppression patterns to pull out the tool ids.
 */
package com.selradex.vgo.mod.inspections.suppression

import com.selradex.inspections.suppression.GoInspectionSuppressor
import com.selradex.vgo.mod.psi.VgoExcludeDirective
import com.selradex.vgo.mod.psi.VgoModuleSpec
import com.selradex.vgo.mod.psi.VgoReplaceDirective
import com.selradex.vgo.mod.psi.VgoReplacement
import com.selradex.vgo.mod.psi.VgoRequireDirective
import com.intellij.codeInspection.InspectionSuppressor
import com.intellij.codeInspection.SuppressQuickFix
import com.intellij.codeInspection.SuppressionUtil
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.parents
import com.intellij.psi.util.siblings

/**
 * See [com.selradex.inspections.suppression.GoInspectionSuppressor].
 */
class VgoInspectionSuppressor : InspectionSuppressor {
    /**
     * No suppress quick fixes are offered, so such comments have to be written by hand.
     */
    override fun getSuppressActions(element: PsiElement?, toolId: String): Array<SuppressQuickFix> = emptyArray()

    override fun isSuppressedFor(element: PsiElement, toolId: String): Boolean {
        return element
            .parents(/*withSelf=*/true)
            .filter { it is VgoModuleSpec || it is VgoRequireDirective || it is VgoExcludeDirective || it is VgoReplaceDirective || it is VgoReplacement }
            .any { it.hasSuppressComment(toolId) }
    }

    private fun PsiElement.hasSuppressComment(toolId: String): Boolean {
        // siblings(false, false) walks backwards and leaves out the element itself; only the first
        // non-whitespace sibling counts, so a comment with other code in between does not apply.
        val comment = this.siblings(false, false).firstOrNull { it !is PsiWhiteSpace } as? PsiComment
        return comment?.isSuppressCommentForTool(toolId) == true
    }

    private fun PsiComment.isSuppressCommentForTool(toolId: String): Boolean {
        val toolsString = this.getToolIdsOrNull() ?: return false
        return SuppressionUtil.isInspectionToolIdMentioned(toolsString, toolId)
    }

    private fun PsiComment.getToolIdsOrNull(): String? {
        val text = this.text
        // The first pattern whose first capture group matches wins, so the Go-style form is tried
        // before the standard one. A comment matching neither gives null and suppresses nothing.
        return sequenceOf(GoInspectionSuppressor.GO_SUPPRESS_IN_LINE_COMMENT_PATTERN, SuppressionUtil.SUPPRESS_IN_LINE_COMMENT_PATTERN)
            .mapNotNull { pattern -> pattern.toRegex().find(text)?.groupValues?.getOrNull(1) }
            .firstOrNull()
    }
}
