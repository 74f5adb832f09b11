package com.selradex.sdk

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * Tells the Go version a file is written for (from go.mod's go line, a //go:build constraint, …).
 */
interface GoTargetSdkVersionProvider {
  fun isApplicable(file: PsiFile): Boolean

  fun getTargetSdkVersion(file: PsiFile): String?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<GoTargetSdkVersionProvider> = ExtensionPointName.create("com.selradex.targetSdkVersionProvider")

    /** The version of the first applicable provider, e.g. "1.21"; null when none applies. */
    @JvmStatic
    fun getTargetGoSdkVersion(element: PsiElement): String? {
      val file = element.containingFile ?: return null
      return EP_NAME.extensionList.firstOrNull { it.isApplicable(file) }?.getTargetSdkVersion(file)
    }
  }
}
