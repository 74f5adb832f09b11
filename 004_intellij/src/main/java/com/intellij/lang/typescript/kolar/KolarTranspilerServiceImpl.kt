/*
 * Implements the transpiler service by asking the project's registered transpiler extensions,
 * narrowed to those enabled for a file, and combining their answers. It owns the script registry,
 * which the maps and linked-code maps are built on, plus two concurrent weak maps: one from
 * virtual code back to its source script, one from a real file to the light TypeScript file for
 * its generated code. virtualFileFor hands out that light file with a document kept in sync with
 * the code's snapshot text.
 */
package com.intellij.lang.typescript.kolar

import com.intellij.javascript.typeEngine.JSServicePoweredTypeEngineUsageContext
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider
import com.intellij.lang.typescript.kolar.sourceMap.KolarSourceMapperWithOptimizedBinarySearchStorage
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.impl.FileDocumentManagerBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.ThreeState
import com.intellij.util.containers.ContainerUtil

internal class KolarTranspilerServiceImpl(override val project: Project) : KolarTranspilerService {

    /**
     * The factory builds an optimized binary-search mapper and casts it to the expected type
     * parameter; the cast is unchecked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override val mapperFactory: KolarMapperFactory<KolarCodeInformation> =
        KolarMapperFactory { KolarSourceMapperWithOptimizedBinarySearchStorage(it) as KolarMapper<KolarCodeInformation> }
    /**
     * Weak keys let an entry go once its virtual code is no longer referenced elsewhere.
     */
    internal val virtualCodeToSourceScriptMap = ContainerUtil.createConcurrentWeakMap<KolarVirtualCode, KolarSourceScript>()

    /**
     * Keyed by the real file; each value is the light file created for it, reused on later calls.
     */
    internal val virtualFileToVirtualCodeFileMap = ContainerUtil.createConcurrentWeakMap<VirtualFile, VirtualFile>()

    /**
     * Initialization order matters: the maps below take this registry, so it must be assigned
     * first.
     */
    override val scripts: KolarScripts = KolarScriptsImpl(this)
    override val maps: KolarMaps = KolarMapsImpl(scripts)
    override val linkedCodeMaps: KolarLinkedCodeMaps = KolarLinkedCodeMapsImpl(scripts)

    /**
     * Only transpilers that report themselves enabled for the file take part in the checks that
     * use this.
     */
    fun getTranspilers(file: VirtualFile): List<KolarTranspiler> = KolarTranspiler.EP_NAME.getExtensions(project).filter { it.isEnabled(file) }

    /**
     * Unlike the other checks, this asks every registered transpiler, enabled for the file or not.
     */
    override fun isHighlightingCandidate(file: VirtualFile): Boolean {
        return KolarTranspiler.EP_NAME.getExtensions(project).any { it.isHighlightingCandidate(file) }
    }

    override fun isAcceptable(file: VirtualFile): Boolean {
        return getTranspilers(file).any { it.getFileInfo(file) != null }
    }

    override fun supportsInjectedFile(file: PsiFile): Boolean {
        // An injected fragment is resolved to its top-level host file, whose transpilers then
        // decide; no host or no backing file means false.
        val topLevelFile = InjectedLanguageManager.getInstance(project).getTopLevelFile(file) ?: return false
        val virtualFile = topLevelFile.virtualFile ?: return false

        return getTranspilers(virtualFile).any { it.supportsInjectedFile(file) }
    }

    override fun supportsTypeEvaluation(virtualFile: VirtualFile, element: PsiElement): Boolean {
        return getTranspilers(virtualFile).any { it.supportsTypeEvaluation(virtualFile, element) }
    }

    /**
     * Any missing step in finding the file being evaluated yields UNSURE.
     */
    override fun isTypeEvaluationEnabledInUsageContext(usageContext: JSServicePoweredTypeEngineUsageContext): ThreeState {
        val originalFile =
            JSTypeEvaluationLocationProvider.getTypeEvaluationLocation()?.containingFile?.originalFile ?: return ThreeState.UNSURE
        val virtualFile = originalFile.virtualFile ?: return ThreeState.UNSURE

        // The first transpiler giving a definite answer decides
        return getTranspilers(virtualFile).fold(ThreeState.UNSURE) { prev, transpiler ->
            if (prev == ThreeState.UNSURE) {
                transpiler.isTypeEvaluationEnabledInUsageContext(usageContext)
            } else {
                prev
            }
        }
    }

    override fun isAcceptableForHighlighting(file: PsiFile): Boolean {
        val virtualFile = file.virtualFile
        // Any single enabled transpiler can veto highlighting; with none enabled the file is
        // acceptable.
        return getTranspilers(virtualFile).none { it.preventHighlighting(file) }
    }

    /**
     * Returns the reused light file for the code's real file, with a document holding exactly the
     * snapshot text.
     */
    fun virtualFileFor(code: KolarVirtualCode): Pair<VirtualFile, Document> {
        val fsVirtualFile = code.fsVirtualFile

        val virtualFile = virtualFileToVirtualCodeFileMap.computeIfAbsent(fsVirtualFile, ::createLightVirtualFileWithParent)

        var document = virtualFile.getUserData(FileDocumentManagerBase.HARD_REF_TO_DOCUMENT_KEY)
        // The cached document is replaced whenever it is absent or its text differs from the
        // snapshot, so a stale document never pairs with newer code.
        if (document == null || !document.charsSequence.contentEquals(code.snapshot.charSeq)) {
            document = EditorFactory.getInstance().createDocument(code.snapshot.charSeq)
            FileDocumentManagerBase.registerDocument(document, virtualFile)
        }
        return virtualFile to document
    }
}
