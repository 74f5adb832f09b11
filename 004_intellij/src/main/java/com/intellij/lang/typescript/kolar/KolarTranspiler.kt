package com.intellij.lang.typescript.kolar

import com.intellij.javascript.typeEngine.JSServicePoweredTypeEngineUsageContext
import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.ThreeState

/**
 * "Transpiler" means such tool which translates some file format into the `.ts(x)` file format.
 */
interface KolarTranspiler : DumbAware {
    /**
     * Enabled transpilers are the ones consulted for the file; getFileInfo returning non-null
     * makes the file acceptable.
     */
    fun isEnabled(file: VirtualFile): Boolean
    fun isHighlightingCandidate(file: VirtualFile): Boolean
    fun getFileInfo(file: VirtualFile): KolarFileInfo?

    /**
     * Whether this file can be the file where a fragment of TS is injected into.
     */
    fun supportsInjectedFile(file: PsiFile): Boolean = false

    /**
     * Returning true for any enabled transpiler suppresses highlighting of the file.
     */
    fun preventHighlighting(file: PsiFile): Boolean = false

    fun supportsTypeEvaluation(virtualFile: VirtualFile, element: PsiElement): Boolean = false
    /**
     * UNSURE defers to the next enabled transpiler; the first YES or NO wins.
     */
    fun isTypeEvaluationEnabledInUsageContext(usageContext: JSServicePoweredTypeEngineUsageContext): ThreeState = ThreeState.UNSURE

    companion object {
        val EP_NAME: ProjectExtensionPointName<KolarTranspiler> = ProjectExtensionPointName("com.intellij.typescript.kolar.transpiler")
    }
}
