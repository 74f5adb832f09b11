/*
 * Merges Go string literals joined by `+` into one literal when a literal of that addition chain
 * sits at the line break being joined. `tryJoinLines` probes a few offsets around the break and
 * builds a chain from each element it finds there. The first chain with a merge target inside the
 * joined range is rewritten in the document. After the rewrite, comments that sat inside the
 * merged part are moved before their anchor and the touched code is reformatted. The method
 * returns the caret offset after the merged text, or -1 when nothing applied.
 */
package com.selradex.codeInsight.editorActions

import com.selradex.formatter.GoFormatterUtil
import com.selradex.intentions.expressions.GoStringLiteralAdditionChain
import com.selradex.psi.GoFile
import com.intellij.codeInsight.editorActions.JoinLinesHandlerDelegate
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.RangeMarker
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * "Join Lines" handler that merges adjacent concatenated Go string literals into a single literal.
 **/
class GoJoinConcatenatedStringLiteralsJoinLinesHandler : JoinLinesHandlerDelegate {
  /**
   * Returning -1 tells the platform this delegate did not handle the join, so other handlers can
   * try.
   */
  override fun tryJoinLines(document: Document, file: PsiFile, start: Int, end: Int): Int {
    if (file !is GoFile) {
      return -1
    }

    // The first candidate that yields a merge target wins, and the remaining candidates are not
    // tried.
    for (elem in candidateElements(file, start, end)) {
      tryJoinAt(elem, file, start, end)?.let { return it }
    }
    return -1
  }

  /**
   * Elements at the offsets around the joined line break (start, end and their neighbours)
   * where a string literal of the concatenation chain may be found.
   */
  private fun candidateElements(file: PsiFile, start: Int, end: Int): List<PsiElement> {
    // The linked set drops duplicate offsets but keeps probe order. For start=10 and end=11 the
    // offsets 10,10,11,11,12 become 10,11,12. Offsets outside the file are filtered out.
    return linkedSetOf(end - 1, start, start + 1, end, end + 1)
        .filter { it >= 0 && it < file.textLength }
        .mapNotNull { file.findElementAt(it) }
  }

  private fun tryJoinAt(element: PsiElement, file: GoFile, start: Int, end: Int): Int? {
    val chain = GoStringLiteralAdditionChain.create(element) ?: return null
    // No target means this chain does not span the joined break.
    val mergeTarget = chain.targetInRange(start, end) ?: return null
    return joinConcatenatedStringLiterals(chain, mergeTarget, file)
  }

  private fun joinConcatenatedStringLiterals(chain: GoStringLiteralAdditionChain, mergeTarget: GoStringLiteralAdditionChain.MergeTarget, file: GoFile): Int? {
    val document = file.viewProvider.document ?: return null
    val mergedText = chain.buildReplacement(mergeTarget)
    val replacementStart = mergeTarget.replaceStart
    val replacementEnd = mergeTarget.replaceEnd
    // Comment texts and the anchor offset are read before the edit, because the replacement
    // invalidates the old PSI.
    val commentTexts = chain.commentTexts(mergeTarget)
    val commentAnchor = chain.commentAnchor()
    val commentAnchorOffset = commentAnchor?.textRange?.startOffset

    document.replaceString(replacementStart, replacementEnd, mergedText)
    // The commit is required so that the `findElementAt` calls below see the merged text.
    PsiDocumentManager.getInstance(file.project).commitDocument(document)

    // The marker tracks the end of the merged text while reformatting shifts offsets.
    val caretMarker = document.createRangeMarker(replacementStart + mergedText.length, replacementStart + mergedText.length)
    try {
      // The `minOf` keeps the lookup on a valid offset when the replacement ends at the end of the
      // file.
      val addition = file.findElementAt(minOf(replacementStart, file.textLength - 1))
          ?.let(GoStringLiteralAdditionChain::parenthesizedReformatScope)
      if (commentTexts.isNotEmpty() && commentAnchorOffset != null) {
        file.findElementAt(minOf(commentAnchorOffset, file.textLength - 1))
            ?.let(GoStringLiteralAdditionChain::commentAnchor)
            ?.let {
              val commentScope = GoStringLiteralAdditionChain.moveCommentsBeforeAnchor(file.project, it, commentTexts)
              GoFormatterUtil.reformat(file, listOfNotNull(commentScope, addition))
            }
      }
      else {
        GoFormatterUtil.reformat(addition)
      }
      // If reformatting invalidated the marker, the unshifted end of the merged text is used
      // instead.
      return caretMarker.offsetOr(replacementStart + mergedText.length)
    }
    finally {
      caretMarker.dispose()
    }
  }

  private fun RangeMarker.offsetOr(fallback: Int) = if (isValid) startOffset else fallback
}
