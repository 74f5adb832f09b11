/*
 * Completes inline Helmfile values inside a release entry and logs a usage event whenever an
 * insert handler is created. It finds the release around the caret, looks it up by name in the
 * file's cached model, and loads its values only when the flow is collected.
 */
package com.intellij.kubernetes.helmfile.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.helmfile.HelmfileManager
import com.intellij.kubernetes.helmfile.model.HelmValuesModel
import com.intellij.openapi.components.service
import com.intellij.psi.PsiElement
import com.intellij.psi.util.findTopmostParentOfType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequenceItem

internal class HelmfileInlineValuesCompletionProvider 
  : HelmfileCompletionProvider() {

  override fun createInsertHandler(psi: PsiElement): InsertHandler<LookupElement> {
    KubernetesUsageTriggerCollector.HELMFILE_VALUES_COMPLETION_INLINE_FEATURE_ID.log()
    return super.createInsertHandler(psi)
  }

  override fun getValuesModels(element: PsiElement): Flow<HelmValuesModel> {
    val project = element.project
    val mgr = project.service<HelmfileManager>()
    // Completion runs on a copy of the file, so the original file is used to reach the real
    // VirtualFile; if there is none, no values are offered.
    val virtualFile = element.containingFile.originalFile.virtualFile ?: return emptyFlow()
    val item = element.findTopmostParentOfType<YAMLSequenceItem>()
    // The topmost sequence item is treated as the release entry. Its last child must be a mapping
    // with a name key, otherwise releaseName is null and the flow is empty.
    val releaseMapping = item?.children?.last() as? YAMLMapping
    val releaseName = releaseMapping
      ?.getKeyValueByKey("name")
      ?.valueText
    val helmfileModel = mgr.getHelmfileModel(virtualFile) ?: return emptyFlow()
    val releaseModel = releaseName?.let { name -> helmfileModel.releases[name] } ?: return emptyFlow()
    return flow {
      val valuesModel = releaseModel.getValuesModel(project)
      emit(valuesModel)
    }
  }
}
