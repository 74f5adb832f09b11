@file:JvmName("GoTemplateTypeHintUtils")

package com.selradex.template.integration

import com.selradex.template.GoTemplateTokenSets
import com.selradex.template.psi.GoTemplateEmptyStatement
import com.selradex.template.psi.GoTemplateStatementList
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.getChildrenSequence
import com.intellij.psi.util.elementType
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
fun parseTypeHintFromCommentText(commentText: String): GoTemplateDotTypeHint? {
  val comment = GoTemplateUtil.trimTypeHintCommentPrefix(commentText) ?: return null
  val normalizedText = StringUtil.trim(StringUtil.trimEnd(comment, "*/"))
  return GoTemplateUtil.parseTypeHint(normalizedText)
}

@ApiStatus.Internal
fun getDotTypeHint(element: PsiElement?): GoTemplateDotTypeHint? =
  (element as? GoTemplateStatementList)?.findTypeHint()

private fun GoTemplateStatementList.findTypeHint(): GoTemplateDotTypeHint? {
  // Only direct empty-statement children are searched, and any comments after the first one that
  // parses are ignored.
  return PsiTreeUtil.getChildrenOfTypeAsList(this, GoTemplateEmptyStatement::class.java)
           .asSequence()
           .flatMap { it.getChildrenSequence() }
           .filter { it.elementType == GoTemplateTokenSets.COMMENT }
           .firstNotNullOfOrNull { parseTypeHintFromCommentText(it.text) } ?: return null
}
