package com.intellij.kubernetes.model

import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.psi.PsiFile
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.psi.YAMLScalar

/** The kinds of patch a kustomization holds inline. */
enum class InlinePatchType { JSON6902, STRATEGIC_MERGE }

/** A meta type of a kustomization value holding an inline patch. */
interface KustomizeInlinePatchMixin {
  /** The kind of the patch the host holds. */
  fun getInlinePatchType(host: YAMLScalar): InlinePatchType

  companion object {
    /**
     * The kind of patch of a file injected into a kustomization value, from the meta type of its
     * host; null for a file that is not such an injection.
     */
    fun getInlinePatchTypeByInjectedPsi(file: PsiFile?): InlinePatchType? {
      val host = file?.let { InjectedLanguageManager.getInstance(it.project).getInjectionHost(it) } as? YAMLScalar ?: return null
      val provider: YamlMetaTypeProvider =
        host.project.getService(com.intellij.kubernetes.KubernetesModelProvider::class.java).getKubernetesModel().metaTypeProvider
      return (provider.getMetaTypeProxy(host)?.metaType as? KustomizeInlinePatchMixin)?.getInlinePatchType(host)
    }
  }
}
