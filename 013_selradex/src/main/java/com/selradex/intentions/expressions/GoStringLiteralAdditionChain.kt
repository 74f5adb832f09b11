/*
 * Finds the outermost chain of Go additions around a caret or selection and flattens it into an
 * ordered operand list, recording the plus tokens and the parenthesis pairs by operand index. From
 * that list it finds runs of adjacent string literals that can be merged into one literal. create
 * builds the chain once, and targetAt or targetInRange then yields a MergeTarget whose offsets
 * feed buildReplacement or buildRootReplacement. commentTexts lists the comments the replaced text
 * would swallow, which moveCommentsBeforeAnchor can re-insert above the statement or declaration
 * found by commentAnchor.
 */
package com.selradex.intentions.expressions

import com.selradex.documentation.GoDocumentationProvider
import com.selradex.psi.GoAddExpr
import com.selradex.psi.GoExpression
import com.selradex.psi.GoParenthesesExpr
import com.selradex.psi.GoStatement
import com.selradex.psi.GoStringLiteral
import com.selradex.psi.GoTopLevelDeclaration
import com.selradex.psi.impl.GoElementFactory
import com.selradex.utils.GoStringUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiParserFacade
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parents

/**
 * For a complete chain, pluses[i] lies between operands[i] and operands[i+1], and each ParenPair
 * names the first and last operand index its parentheses enclose.
 */
internal class GoStringLiteralAdditionChain private constructor(
    val root: GoAddExpr,
    private val operands: List<GoExpression>,
    private val pluses: List<PsiElement>,
    private val parenPairs: List<ParenPair>,
) {
    /**
     * Result of a merge query: the literals to join in order, the parentheses to re-emit before
     * and after the merged literal, and the absolute document offsets of the text to replace.
     */
    data class MergeTarget(
        val literals: List<GoStringLiteral>,
        val prefix: String,
        val suffix: String,
        val replaceStart: Int,
        val replaceEnd: Int,
    )

    /**
     * Parentheses wrapping operands firstOperandIndex..lastOperandIndex of the flattened list;
     * rparen may be null when the closing token is absent.
     */
    private data class ParenPair(
        val lparen: PsiElement,
        val rparen: PsiElement?,
        val firstOperandIndex: Int,
        val lastOperandIndex: Int,
    ) {
        /**
         * Re-bases the indices when right-hand operands are appended after left ones; a pair 0..1
         * shifted by 3 becomes 3..4.
         */
        fun shift(offset: Int): ParenPair =
            copy(
                firstOperandIndex = firstOperandIndex + offset,
                lastOperandIndex = lastOperandIndex + offset,
            )
    }

    private data class FlattenedExpression(
        val operands: List<GoExpression>,
        val pluses: List<PsiElement>,
        val parenPairs: List<ParenPair>,
    )

    companion object {
        /**
         * Returns null when no addition chain is found around element; the tree is flattened once
         * here and later queries use those lists.
         */
        fun create(element: PsiElement): GoStringLiteralAdditionChain? {
            val root = topmostAdditionChain(element) ?: return null
            val flattened = flatten(root)
            return GoStringLiteralAdditionChain(root, flattened.operands, flattened.pluses, flattened.parenPairs)
        }

        /**
         * The result is a raw backtick literal only when every input was raw and the joined text
         * has no backtick or carriage return; otherwise it is an escaped double-quoted literal, so
         * raw `a` plus interpreted "b" gives "ab".
         */
        fun buildMergedLiteral(literals: List<GoStringLiteral>): String {
            val value = literals.joinToString("") { it.decodedText }
            return if (shouldUseRawLiteral(literals, value)) {
                "`$value`"
            } else {
                "\"${GoStringUtil.escapeString(value)}\""
            }
        }

        /**
         * The nearest strictly enclosing statement, falling back to the top-level declaration, is
         * where merged-away comments are moved.
         */
        fun commentAnchor(element: PsiElement): PsiElement? =
            PsiTreeUtil.getParentOfType(element, GoStatement::class.java, true)
                ?: PsiTreeUtil.getParentOfType(element, GoTopLevelDeclaration::class.java, true)

        /**
         * Starts from element itself if it is parenthesized, then climbs so that for ((x)) the
         * outer pair is returned; null when no parentheses enclose element.
         */
        fun parenthesizedReformatScope(element: PsiElement): GoParenthesesExpr? {
            var scope = PsiTreeUtil.getParentOfType(element, GoParenthesesExpr::class.java, false)
            while (scope?.parent is GoParenthesesExpr) {
                scope = scope.parent as GoParenthesesExpr
            }
            return scope
        }

        fun moveCommentsBeforeAnchor(project: Project, anchor: PsiElement, commentTexts: List<String>): PsiElement {
            val indent = lineIndent(anchor)
            // Starting at the first of the anchor's upper comments, if any, puts new comments
            // above them rather than between them and the anchor.
            var movedAnchor = GoDocumentationProvider.getUpperComments(anchor).firstOrNull() ?: anchor
            // Without a parent node nothing can be inserted, so the untouched anchor is returned.
            val parent = movedAnchor.node.treeParent?.psi ?: return anchor
            val factory = PsiParserFacade.getInstance(project)

            // Each comment goes before the previous insertion, so reverse iteration keeps the
            // original order: [A, B] yields A, B, then the anchor, each comment followed by a
            // newline and the anchor's indentation.
            commentTexts.asReversed().forEach { commentText ->
                movedAnchor = parent.addBefore(GoElementFactory.createComment(project, commentText), movedAnchor)
                parent.addAfter(factory.createWhiteSpaceFromText("\n$indent"), movedAnchor)
            }

            return parent
        }

        /**
         * Climbs from the anchor through additions and parentheses only, stops at the first
         * addition lacking a plus token and keeps the highest one. For a + (b + "c") with the
         * caret in "c", the outer addition is returned.
         */
        private fun topmostAdditionChain(element: PsiElement): GoAddExpr? {
            val anchor = anchorExpression(element) ?: return null
            return anchor.parents(true)
                .takeWhile { it === anchor || it is GoAddExpr || it is GoParenthesesExpr }
                .filterIsInstance<GoAddExpr>()
                .takeWhile { it.plus != null }
                .lastOrNull()
                ?: anchor as? GoAddExpr
        }

        /**
         * A plus token, or whitespace beside one, resolves to its addition; otherwise the string
         * literal containing element, else the enclosing addition.
         */
        private fun anchorExpression(element: PsiElement): PsiElement? {
            plusExpression(element)?.let { return it }

            if (element is PsiWhiteSpace) {
                plusExpression(PsiTreeUtil.prevVisibleLeaf(element))?.let { return it }
                plusExpression(PsiTreeUtil.nextVisibleLeaf(element))?.let { return it }
            }

            return PsiTreeUtil.getParentOfType(element, GoStringLiteral::class.java, true)
                ?: PsiTreeUtil.getParentOfType(element, GoAddExpr::class.java, true)
        }

        /**
         * Only the plus token of its parent addition counts; any other child yields null.
         */
        private fun plusExpression(element: PsiElement?): GoAddExpr? {
            val addExpr = element?.parent as? GoAddExpr ?: return null
            return addExpr.takeIf { it.plus == element }
        }

        // Flattens nested additions into a flat operand list, keeping the plus tokens between
        // operands and the parentheses that wrapped operand ranges.
        private fun flatten(expression: GoExpression?): FlattenedExpression {
            if (expression == null) return FlattenedExpression(emptyList(), emptyList(), emptyList())

            return when (expression) {
                is GoParenthesesExpr -> {
                    val inner = flatten(expression.expression)
                    // Empty parentheses record no pair, since there is no operand range to attach
                    // it to.
                    if (inner.operands.isEmpty()) {
                        inner
                    } else {
                        // Inner pairs come first, so nested parentheses are listed innermost
                        // first.
                        inner.copy(
                            parenPairs = inner.parenPairs +
                                ParenPair(expression.lparen, expression.rparen, 0, inner.operands.lastIndex),
                        )
                    }
                }
                is GoAddExpr -> {
                    val left = flatten(expression.left)
                    val right = flatten(expression.right)
                    val offset = left.operands.size
                    // This plus is kept only when both sides contributed operands, so plus indices
                    // stay aligned with the gaps between operands. E.g. (a + "x") + "y" gives
                    // operands [a, "x", "y"], two pluses and one pair 0..1.
                    val expressionPluses = expression.plus?.let { plus ->
                        if (left.operands.isNotEmpty() && right.operands.isNotEmpty()) left.pluses + plus + right.pluses
                        else left.pluses + right.pluses
                    } ?: (left.pluses + right.pluses)

                    FlattenedExpression(
                        operands = left.operands + right.operands,
                        pluses = expressionPluses,
                        parenPairs = left.parenPairs + right.parenPairs.map { it.shift(offset) },
                    )
                }
                else -> FlattenedExpression(listOf(expression), emptyList(), emptyList())
            }
        }

        /**
         * Raw literals cannot contain a backtick, and Go drops carriage returns from raw literals,
         * so either one forces the escaped form.
         */
        private fun shouldUseRawLiteral(literals: List<GoStringLiteral>, mergedText: String): Boolean =
            literals.all { it.rawString != null } && '`' !in mergedText && '\r' !in mergedText

        /**
         * Indentation is the text after the last newline in the whitespace just before element; it
         * is empty if there is no such whitespace or no newline.
         */
        private fun lineIndent(element: PsiElement): String {
            val whiteSpace = element.prevSibling as? PsiWhiteSpace ?: return ""
            return whiteSpace.text.orEmpty().substringAfterLast('\n', "")
        }
    }

    fun commentAnchor(): PsiElement? = commentAnchor(root)

    fun buildReplacement(target: MergeTarget): String =
        target.prefix + buildMergedLiteral(target.literals) + target.suffix

    /**
     * Converts absolute offsets to root-relative ones: with the root at 100 and a target of
     * 104..112, characters 4..12 of the root text are replaced.
     */
    fun buildRootReplacement(target: MergeTarget): String =
        root.text.replaceRange(
            startIndex = target.replaceStart - root.textRange.startOffset,
            endIndex = target.replaceEnd - root.textRange.startOffset,
            replacement = buildReplacement(target),
        ).toString()

    /**
     * Comments lying wholly inside the replaced range would vanish with it, so they are returned
     * in source order for re-insertion.
     */
    fun commentTexts(target: MergeTarget): List<String> =
        PsiTreeUtil.collectElementsOfType(root, PsiComment::class.java)
            .filter { comment ->
                comment.textRange.startOffset >= target.replaceStart &&
                    comment.textRange.endOffset <= target.replaceEnd
            }
            .sortedBy { it.textOffset }
            .map { it.text }

    /**
     * A caret on a literal expands from that literal; otherwise a caret on a separator between two
     * literals expands from that pair. Null when the literal has no literal neighbour.
     */
    fun targetAt(offset: Int): MergeTarget? {
        operands.indexOfFirst { it is GoStringLiteral && it.textRange.containsOffset(offset) }
            .takeIf { it >= 0 }
            ?.let { return expandRun(it, it) }

        val joinableIndex = pluses.indices.firstOrNull { plusIndex ->
            isJoinablePlus(plusIndex) && separatorContainsOffset(plusIndex, offset)
        } ?: return null

        return expandRun(joinableIndex, joinableIndex + 1)
    }

    /**
     * Unlike targetAt, this does not grow past the selection; it merges only the consecutive
     * joinable separators overlapping start..end.
     */
    fun targetInRange(start: Int, end: Int): MergeTarget? {
        val firstPlusIndex = pluses.indices.firstOrNull { plusIndex ->
            isJoinablePlus(plusIndex) && separatorIntersectsRange(plusIndex, start, end)
        } ?: return null

        var lastPlusIndex = firstPlusIndex
        while (lastPlusIndex + 1 < pluses.size &&
            isJoinablePlus(lastPlusIndex + 1) &&
            separatorIntersectsRange(lastPlusIndex + 1, start, end)
        ) {
            lastPlusIndex++
        }

        return createMergeTarget(firstPlusIndex, lastPlusIndex + 1)
    }

    private fun isJoinablePlus(index: Int): Boolean =
        operands.getOrNull(index) is GoStringLiteral &&
            operands.getOrNull(index + 1) is GoStringLiteral

    /**
     * Grows the run outwards while neighbours are literals. For [a, "x", "y", "z", b] starting at
     * 2..2, first drops to 1 and last rises to 3; a lone literal leaves first == last and gives
     * null.
     */
    private fun expandRun(firstOperandIndex: Int, lastOperandIndex: Int): MergeTarget? {
        var first = firstOperandIndex
        while (first > 0 && isJoinablePlus(first - 1)) {
            first--
        }

        var last = lastOperandIndex
        while (last < operands.lastIndex && isJoinablePlus(last)) {
            last++
        }

        if (first == last) return null
        return createMergeTarget(first, last)
    }

    private fun createMergeTarget(firstOperandIndex: Int, lastOperandIndex: Int): MergeTarget {
        // Callers pass only runs checked with isJoinablePlus, so each cast operand is a literal.
        val literals = operands.subList(firstOperandIndex, lastOperandIndex + 1).map { it as GoStringLiteral }
        val mergeRange = firstOperandIndex..lastOperandIndex
        var replaceStart = operands[firstOperandIndex].textRange.startOffset
        var replaceEnd = operands[lastOperandIndex].textRange.endOffset
        var prefixParens = 0
        var suffixParens = 0

        // Parentheses that only partly overlap the merged run are re-emitted around the merged literal.
        parenPairs.asSequence()
            .filter { it.firstOperandIndex in mergeRange || it.lastOperandIndex in mergeRange }
            .forEach { pair ->
                val containsStart = pair.firstOperandIndex in mergeRange
                val containsEnd = pair.lastOperandIndex in mergeRange

                // A pair opening inside the run loses its lparen to the replacement, and one "("
                // is re-emitted when it closes outside. Pairs wholly inside the run vanish, and
                // pairs wholly around it were filtered out and stay.
                if (containsStart) {
                    if (!containsEnd) prefixParens++
                    replaceStart = minOf(replaceStart, pair.lparen.textRange.startOffset)
                }

                // The closing side works the same way, but only when the rparen exists. Merging
                // "x" and "y" in (a + "x") + "y" turns "x") + "y" into "xy"), giving (a + "xy").
                pair.rparen
                    ?.takeIf { containsEnd }
                    ?.let {
                        if (!containsStart) suffixParens++
                        replaceEnd = maxOf(replaceEnd, it.textRange.endOffset)
                    }
            }

        return MergeTarget(literals, "(".repeat(prefixParens), ")".repeat(suffixParens), replaceStart, replaceEnd)
    }

    /**
     * Both ends are inclusive, so a caret right before the next operand still counts.
     */
    private fun separatorContainsOffset(plusIndex: Int, offset: Int): Boolean {
        val range = separatorRange(plusIndex)
        return offset in range.first..range.last
    }

    private fun separatorIntersectsRange(plusIndex: Int, start: Int, end: Int): Boolean {
        val range = separatorRange(plusIndex)
        return range.first <= end && start <= range.last
    }

    // From the plus sign up to the start of the following operand.
    private fun separatorRange(plusIndex: Int): IntRange =
        pluses[plusIndex].textRange.startOffset..operands[plusIndex + 1].textRange.startOffset
}
