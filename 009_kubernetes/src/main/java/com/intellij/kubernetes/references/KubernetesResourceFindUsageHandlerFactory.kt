/*
 * Connects Kubernetes resources to the IDE's find-usages feature for any PSI element that yields
 * resource info. The handler uses the project's KubernetesResolver for three lookups: other
 * objects with the same kind and name, YAML key-values that refer to the resource, and references
 * to highlight. Text-occurrence search is turned off.
 */
package com.intellij.kubernetes.references

import com.intellij.find.findUsages.FindUsagesHandler
import com.intellij.find.findUsages.FindUsagesHandlerFactory
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.kubernetes.KubernetesResolver
import com.intellij.kubernetes.findK8sResourceObjectName
import com.intellij.kubernetes.getValueK8sMetaTypeProxy
import com.intellij.kubernetes.getK8sMetaTypeProxy
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.model.KubernetesResourceNameType
import com.intellij.kubernetes.model.KubernetesResourceReferenceType
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.components.service
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.SearchScope
import com.intellij.usageView.UsageInfo
import com.intellij.util.Processor
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

class KubernetesResourceFindUsageHandlerFactory : FindUsagesHandlerFactory() {

  override fun canFindUsages(element: PsiElement): Boolean = element.getK8sResourceInfo() != null

  override fun createFindUsagesHandler(element: PsiElement, forHighlightUsages: Boolean): FindUsagesHandler? {
    // The resource info is read once here and shared by every method of the handler below.
    val resourceInfo = element.getK8sResourceInfo() ?: return null
    
    @Suppress("UnstableApiUsage")
    return object : FindUsagesHandler(element) {

      val resolver: KubernetesResolver = project.service()

      /**
       * Objects with the same name and kind are looked up for the chart found from the element.
       * Their name values become secondary targets, and the element itself is dropped so it is not
       * listed twice.
       */
      override fun getSecondaryElements(): Array<PsiElement> {
        return resolver
          .findKubernetesResourceObjects(Chart.getChartByTemplateElement(element), resourceInfo.name, resourceInfo.kind)
          .mapNotNull { k8sKeyValue -> k8sKeyValue.findK8sResourceObjectName() }
          .mapNotNull { kv -> kv.value }
          .filter { psiElement -> psiElement != element }
          .toTypedArray()
      }

      override fun processElementUsages(element: PsiElement, processor: Processor<in UsageInfo>, options: FindUsagesOptions): Boolean {
        // Only the primary element is searched; for any other element this returns true, so the
        // search goes on without reporting anything.
        if (element != psiElement) return true
        val info = resourceInfo
        // The resolver reads PSI, so the loop runs inside a read action. A false from the
        // processor stops the loop and is returned to the caller.
        return runReadActionBlocking {
          for (k8sKeyValue: YAMLKeyValue in resolver.findKubernetesObjectReferrers(options.searchScope, element, info.name, info.kind)) {
            val valueElem = k8sKeyValue.value as? YAMLScalar ?: continue
            val usageInfo: UsageInfo = UsageInfo(valueElem)
            if (!processor.process(usageInfo)) return@runReadActionBlocking false
          }
          true
        }
      }

      override fun findReferencesToHighlight(target: PsiElement, searchScope: SearchScope): MutableCollection<PsiReference> {
        val referencesFromReferrers: List<PsiReference> = resolver
          .findKubernetesObjectReferrers(searchScope, target, resourceInfo.name, resourceInfo.kind)
          .flatMap { keyValue -> 
            val type: KubernetesResourceReferenceType? = keyValue.getValueK8sMetaTypeProxy()?.metaType as? KubernetesResourceReferenceType
            // References come from each referrer's own reference meta type; a key without that
            // type adds none.
            type?.getReferencesFromValue(keyValue.value as YAMLScalar)?.asList() ?: listOf()
          }

        // The target's own name value adds references only when its file is in the search scope
        // and the target is a scalar with a name meta type.
        val referenceFromNameElement: Array<PsiReference>? = when {
          target.containingFile?.let { searchScope.contains(it.virtualFile) } != true -> null
          target !is YAMLScalar -> null
          else -> {
            val type: KubernetesResourceNameType? = target.getK8sMetaTypeProxy()?.metaType as? KubernetesResourceNameType
            type?.getReferencesFromValue(target)
          }
        }

        // union drops references that appear in both lists.
        return referencesFromReferrers.union(referenceFromNameElement?.asList() ?: listOf()).toMutableList()
      }
      
      override fun isSearchForTextOccurrencesAvailable(psiElement: PsiElement, isSingleFile: Boolean): Boolean = false
    }
  }
}
