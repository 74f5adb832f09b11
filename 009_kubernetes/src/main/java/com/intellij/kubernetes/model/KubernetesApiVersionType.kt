/*
 * Acts as the YAML scalar type for apiVersion values in Kubernetes files: it derives a resource
 * identity from the apiVersion plus the sibling kind, supplies completion variants, and reports
 * read-only or unknown versions. Basic completion and both checks read the project's
 * KubernetesModel from the KubernetesModelProvider service. Smart completion instead lists
 * apiVersions from custom resource definitions not yet configured. Picking one of those schedules
 * adding its defining file to the project configuration.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.AutoCompletionPolicy
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.KubernetesModelProvider
import com.intellij.kubernetes.addCrdSpecToProjectConfiguration
import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.intentions.MarkAsNonK8sFileModCommandAction
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.UniqueVFilePathBuilder
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.asSafely
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.meta.model.YamlScalarType
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

object KubernetesApiVersionType : YamlScalarType("string"), KubernetesEditabilityValidator, KubernetesUnknownResourceValidator {

  /**
   * A missing or non-scalar kind becomes an empty string, and the result is null whenever
   * ResourceIdentity.create returns UNDEFINED.
   */
  override fun getResourceIdentity(scalarValue: YAMLScalar): ResourceIdentity? {
    val apiVersion = scalarValue.textValue
    // the "kind" key is looked up in the same mapping as the apiVersion key
    val kv = scalarValue.parent as? YAMLKeyValue
    val kind = kv?.parentMapping?.let { it.getKeyValueByKeyIgnoreSpaces("kind") }?.value.asSafely<YAMLScalar>()?.textValue ?: ""
    return ResourceIdentity.create(apiVersion, kind).takeIf { it != ResourceIdentity.UNDEFINED }
  }

  override fun getValueLookups(insertedScalar: YAMLScalar, completionContext: CompletionContext?): List<LookupElement> {
    val project = insertedScalar.getProject()
    return when (completionContext?.completionType) {
      // Smart completion draws on getNotConfiguredCustomResourceDefinitions, whose pairs hold a
      // definition and the file that declares it.
      CompletionType.SMART -> {
        val apiVersionVsFile = getNotConfiguredCustomResourceDefinitions(project)
        val uniqueVFilePathBuilder = UniqueVFilePathBuilder.getInstance()
        // The search scope covers only the candidate files, so each type text is made unique only
        // among those files.
        val searchScope = GlobalSearchScope.filesScope(project, apiVersionVsFile.map { it.second })
        // Deduplication is on (apiVersion, file) pairs: one apiVersion declared in two files gives
        // two variants, each labelled with its own path.
        apiVersionVsFile
          .map { it.first.apiVersion to it.second }
          .distinct()
          .map { apiVersionFilePair ->
            LookupElementBuilder
              .create(apiVersionFilePair, apiVersionFilePair.first)
              .withTypeText(uniqueVFilePathBuilder.getUniqueVirtualFilePath(project, apiVersionFilePair.second, searchScope))
              .withInsertHandler { insertionContext, lookupElement ->
                (lookupElement.`object` as? Pair<*, *>)
                  ?.let { it.second as? VirtualFile }
                  ?.let { kindsFile ->
                    invokeLater {
                      // The lookup object is the pair itself, which lets the handler recover the
                      // file; invokeLater runs the configuration change after the insertion has
                      // finished.
                      addCrdSpecToProjectConfiguration(insertionContext.project, kindsFile)
                    }
                  }
              }
              .withAutoCompletionPolicy(AutoCompletionPolicy.NEVER_AUTOCOMPLETE)
          }
          .toMutableList()
      }
      else ->
        project
          .service<KubernetesModelProvider>()
          .getKubernetesModel()
          .editableFullApiVersions
          .map { apiVersion -> LookupElementBuilder.create(apiVersion) }
          .toMutableList()
    }
  }

  override fun checkReadOnly(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val apiVersion = scalarValue.textValue
    val project = scalarValue.project
    val model = project.service<KubernetesModelProvider>().getKubernetesModel()
    // This is an exact text match, so a value differing only in spacing or case is not reported
    // here.
    if (model.nonEditableFullApiVersions.contains(apiVersion)) {
      holder.registerProblem(
        scalarValue,
        KubernetesBundle.message("NonEditableResourcesInspection.noneditable.apiVersion", apiVersion),
        ProblemHighlightType.GENERIC_ERROR_OR_WARNING
      )
    }
  }

  override fun checkKnown(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val apiVersion = scalarValue.textValue
    val project = scalarValue.project
    val model = project.service<KubernetesModelProvider>().getKubernetesModel()
    // Both editable and non-editable versions count as known.
    if (!model.fullApiVersions.contains(apiVersion)) {
      val apiVersionParsed = ResourceIdentity.createUnknown(apiVersion)
      val apiGroupPrefix = apiVersionParsed.group + "/"
      // For example, with prefix "apps/" the group counts as known if any known version such as
      // "apps/v1" starts with it.
      val groupExists = model.fullApiVersions.any { it.startsWith(apiGroupPrefix) }
      val quickFixes = listOfNotNull(
        FindAndApplyMatchingCrdQuickFix(scalarValue),
        LocalQuickFix.from(MarkAsNonK8sFileModCommandAction())
      )
      holder.registerProblem(
        scalarValue,
        KubernetesBundle.message("KubernetesApiVersionType.validation.unknown.api.version"),
        ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
        takeIf { groupExists && apiVersionParsed.version.isNotEmpty() }?.let { TextRange(apiGroupPrefix.length, scalarValue.textLength) },
        *quickFixes.toTypedArray()
      )
    }
  }
}
