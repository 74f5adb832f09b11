/*
 * Gathers, per project, the source mapper factory with the script, map and linked-code-map
 * registries, plus the checks that decide whether a file is handled by a transpiler, may be
 * highlighted, hosts injected code, or permits type evaluation.
 */
package com.intellij.lang.typescript.kolar

import com.intellij.javascript.typeEngine.JSServicePoweredTypeEngineUsageContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.ThreeState

interface KolarTranspilerService {
    val project: Project
    /**
     * The family of interfaces for bidirectionally mapping original document <--> typescript source code.
     */
    val mapperFactory: KolarMapperFactory<KolarCodeInformation>
    val scripts: KolarScripts
    val maps: KolarMaps
    val linkedCodeMaps: KolarLinkedCodeMaps

    fun isHighlightingCandidate(file: VirtualFile): Boolean
    fun isAcceptable(file: VirtualFile): Boolean
    fun supportsInjectedFile(file: PsiFile): Boolean
    fun isAcceptableForHighlighting(file: PsiFile): Boolean
    fun supportsTypeEvaluation(virtualFile: VirtualFile, element: PsiElement): Boolean
    fun isTypeEvaluationEnabledInUsageContext(usageContext: JSServicePoweredTypeEngineUsageContext): ThreeState
}
