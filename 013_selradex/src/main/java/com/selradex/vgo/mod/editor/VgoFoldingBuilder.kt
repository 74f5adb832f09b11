/*
 * Builds fold regions for go.mod files by walking every element under the file. For each of the
 * eight listed parenthesized directive kinds, it folds the span from the opening to the closing
 * parenthesis. All descriptors gather in one list through foldDirective, and each region shows the
 * same placeholder. It is DumbAware, so it may run while indexes are being built, and it reads
 * only the PSI tree.
 */
package com.selradex.vgo.mod.editor

import com.selradex.vgo.mod.psi.VgoExcludeDirective
import com.selradex.vgo.mod.psi.VgoFile
import com.selradex.vgo.mod.psi.VgoGoDebugDirective
import com.selradex.vgo.mod.psi.VgoIgnoreDirective
import com.selradex.vgo.mod.psi.VgoReplaceDirective
import com.selradex.vgo.mod.psi.VgoRequireDirective
import com.selradex.vgo.mod.psi.VgoRetractDirective
import com.selradex.vgo.mod.psi.VgoToolDirective
import com.selradex.vgo.mod.psi.VgoUseDirective
import com.intellij.lang.ASTNode
import com.intellij.lang.folding.FoldingBuilderEx
import com.intellij.lang.folding.FoldingDescriptor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.DumbAware
import com.intellij.psi.PsiElement
import com.intellij.psi.search.PsiElementProcessor
import com.intellij.psi.util.PsiTreeUtil

/**
 * Provides folding blocks for parenthesized directives in go.mod files.
 * Regions are not collapsed by default.
 */
class VgoFoldingBuilder : FoldingBuilderEx(), DumbAware {
    override fun buildFoldRegions(root: PsiElement, document: Document, quick: Boolean): Array<FoldingDescriptor> {
        // Any root that is not a go.mod PSI file gets no regions at all.
        if (root !is VgoFile) return emptyArray()
        val result = mutableListOf<FoldingDescriptor>()
        // The processor is called for the root and each element below it, so directives are found
        // wherever they sit in the tree.
        PsiTreeUtil.processElements(root, object : PsiElementProcessor<PsiElement> {
            override fun execute(element: PsiElement): Boolean {
                when (element) {
                    is VgoRequireDirective -> foldDirective(element, element.lparen, element.rparen, result)
                    is VgoReplaceDirective -> foldDirective(element, element.lparen, element.rparen, result)
                    is VgoExcludeDirective -> foldDirective(element, element.lparen, element.rparen, result)
                    is VgoRetractDirective -> foldDirective(element, element.lparen, element.rparen, result)
                    is VgoUseDirective -> foldDirective(element, element.lparen, element.rparen, result)
                    is VgoGoDebugDirective -> foldDirective(element, element.lparen, element.rparen, result)
                    is VgoToolDirective -> foldDirective(element, element.lparen, element.rparen, result)
                    is VgoIgnoreDirective -> foldDirective(element, element.lparen, element.rparen, result)
                }
                // Returning true keeps the walk going; returning false would end it after the
                // first element visited.
                return true
            }
        })
        return result.toTypedArray()
    }

    private fun foldDirective(
        directive: PsiElement,
        lparen: PsiElement?,
        rparen: PsiElement?,
        result: MutableList<FoldingDescriptor>,
    ) {
        // A directive written on one line, such as a single require with no parentheses, gets no
        // region, and neither does a block still missing its closing parenthesis.
        if (lparen == null || rparen == null) return
        // For example, lparen at offset 8 and rparen at offset 40 give the range 8..41, which
        // covers both parentheses and everything between them.
        val range = lparen.textRange.union(rparen.textRange)
        // The descriptor belongs to the whole directive's node, but its range covers only the
        // parenthesized part, so the keyword before the opening parenthesis stays visible when
        // folded.
        result.add(FoldingDescriptor(directive.node, range, /*group=*/ null, getPlaceholderText(directive.node)))
    }

    /**
     * The node is ignored, so every region reads the same whatever its directive kind.
     */
    override fun getPlaceholderText(node: ASTNode): String = "(...)"

    override fun isCollapsedByDefault(node: ASTNode): Boolean = false
}
