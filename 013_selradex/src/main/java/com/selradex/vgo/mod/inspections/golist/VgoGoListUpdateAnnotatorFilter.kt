/*
 * Keeps the go list update annotator away from files it does not support and from projects where
 * running Go tooling is not allowed, while every other annotator passes unprohibited.
 */
package com.selradex.vgo.mod.inspections.golist

import com.selradex.util.GoProjectTrustUtil
import com.intellij.lang.ExternalAnnotatorsFilter
import com.intellij.lang.annotation.ExternalAnnotator
import com.intellij.psi.PsiFile

class VgoGoListUpdateAnnotatorFilter : ExternalAnnotatorsFilter {
    override fun isProhibited(annotator: ExternalAnnotator<*, *>, file: PsiFile): Boolean {
        if (annotator !is VgoGoListUpdateAnnotator) return false
        return !annotator.isFileSupported(file) || !GoProjectTrustUtil.isGoToolingExecutionAllowed(file.project)
    }
}
