/*
 * Formats receiver types for invalid-receiver inspection messages and maps each receiver error
 * category to its localized text. ReceiverTypeCheckError pairs a category with the flattened
 * receiver type and the offending type.
 */
package com.selradex.psi.impl

import com.selradex.i18n.GoBundle
import com.selradex.psi.GoFile
import com.selradex.psi.GoType
import com.selradex.psi.presentation.GoContextAwarePresentationFunction
import com.selradex.psi.presentation.GoPsiPresentationBuilder
import com.intellij.psi.PsiElement

object GoReceiverUtil {
  data class ReceiverTypeCheckError(
    val errorCategory: ReceiverTypeErrorCategory,
    val flattenedReceiverType: GoType,
    val errorType: GoType
  )

  @JvmStatic
  fun getReceiverTypeText(type: GoType?, context: PsiElement): String = GoPsiPresentationBuilder.create()
    .withoutStructureAndInterfaceContent()
    .withPresentationFunction(
      GoContextAwarePresentationFunction(context.containingFile as GoFile))
    .build(type)

  @JvmStatic
  fun getErrorTypeCategoryText(errorTypeCategory: ReceiverTypeErrorCategory): String = when (errorTypeCategory) {
    ReceiverTypeErrorCategory.POINTER_TYPE -> GoBundle.message("go.inspection.problem.invalid.receiver.pointer.type")
    ReceiverTypeErrorCategory.NONLOCAL_TYPE -> GoBundle.message("go.inspection.problem.invalid.receiver.nonlocal.type")
    ReceiverTypeErrorCategory.UNNAMED_TYPE -> GoBundle.message("go.inspection.problem.invalid.receiver.unnamed.type")
    ReceiverTypeErrorCategory.INTERFACE_TYPE -> GoBundle.message("go.inspection.problem.invalid.receiver.interface.type")
  }

  enum class ReceiverTypeErrorCategory {
    POINTER_TYPE,
    NONLOCAL_TYPE,
    UNNAMED_TYPE,
    INTERFACE_TYPE
  }
}
