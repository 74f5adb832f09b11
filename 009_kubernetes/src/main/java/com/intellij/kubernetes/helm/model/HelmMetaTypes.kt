package com.intellij.kubernetes.helm.model

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.psi.YAMLScalar

/** A string field holding a web URL: its value links to that address. */
open class WebLinkMetaClass(val definition: Definition) : YamlStringType("helm:" + definition.name) {
  /** One reference over the whole value when it is an http(s) URL. */
  open fun getReferencesFromValue(valueScalar: YAMLScalar): Array<PsiReference> {
    val text = getEffectiveText(valueScalar)
    if (!text.startsWith("http://") && !text.startsWith("https://")) return PsiReference.EMPTY_ARRAY
    val start = valueScalar.text.indexOf(text).coerceAtLeast(0)
    return arrayOf(WebReference(valueScalar, TextRange(start, start + text.length), text))
  }

  /** A reference to a web address; it resolves to nothing in the project. */
  class WebReference(element: PsiElement, range: TextRange, val url: String) : PsiReferenceBase<PsiElement>(element, range, true) {
    override fun resolve(): PsiElement? = null
  }
}

/** Inserts a completed value as the value of [key]: the text of [getInsertString] replaces the lookup string. */
abstract class SimpleKeyValueInsertHandler(val key: String) : InsertHandler<LookupElement> {
  abstract fun getInsertString(item: LookupElement): String

  override fun handleInsert(context: InsertionContext, item: LookupElement) {
    val text = getInsertString(item)
    if (text == item.lookupString) return
    val document = context.file.virtualFile?.let { FileDocumentManager.getInstance().getDocument(it) } ?: return
    document.replaceString(context.startOffset, context.startOffset + item.lookupString.length, text)
  }
}
