package com.selradex.inspections

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.selradex.psi.GoArrayOrSliceType
import com.selradex.psi.GoCompositeLit
import com.selradex.psi.GoElement
import com.selradex.psi.GoLiteralValue
import com.selradex.psi.GoMapType
import com.selradex.psi.GoNamedElement
import com.selradex.psi.GoPointerType
import com.selradex.psi.GoStructType
import com.selradex.psi.GoType
import com.selradex.psi.GoTypeSpec
import com.selradex.psi.GoValue

/**
 * Helpers shared by the Go inspections.
 */
object GoInspectionUtil {
  /**
   * The struct type a composite literal value builds: the literal's own type, or for a nested value with its type
   * elided (`[]T{{1, 2}}`) the element, map value or field type of the enclosing literal.
   */
  /**
   * Whether searching the references of [element] is cheap enough to do while editing: an unexported name is
   * used only in its package; an exported one is searched only when its name is long enough to be rare.
   */
  @JvmStatic
  fun isCheapEnoughToSearch(element: GoNamedElement): Boolean {
    val name = element.name ?: return false
    return !element.isPublic || name.length >= MIN_CHEAP_NAME_LENGTH
  }

  private const val MIN_CHEAP_NAME_LENGTH = 4

  @JvmStatic
  fun findStructTypeForLiteralValue(value: GoLiteralValue): GoStructType? =
    literalType(value, 0)?.let { underlying(it, value) } as? GoStructType

  private fun underlying(type: GoType, context: PsiElement): GoType {
    val u = type.getUnderlyingType(context)
    return if (u is GoPointerType) u.type?.getUnderlyingType(context) ?: u else u
  }

  private fun literalType(value: GoLiteralValue, depth: Int): GoType? {
    if (depth > 50) return null
    when (val parent = value.parent) {
      is GoCompositeLit -> {
        PsiTreeUtil.getChildOfType(parent, GoType::class.java)?.let { return it }
        val spec = parent.typeReferenceExpression?.resolve() as? GoTypeSpec ?: return null
        return spec.specType.type
      }
      is GoValue -> {
        val element = parent.parent as? GoElement ?: return null
        val outer = element.parent as? GoLiteralValue ?: return null
        val outerType = literalType(outer, depth + 1)?.let { underlying(it, value) } ?: return null
        return when (outerType) {
          is GoArrayOrSliceType -> outerType.type
          is GoMapType -> outerType.typeList.lastOrNull()
          is GoStructType -> fieldType(outerType, outer, element)
          else -> null
        }
      }
      else -> return null
    }
  }

  /** The type of the field an element of a struct literal sets: by its key, else by its position. */
  private fun fieldType(struct: GoStructType, literal: GoLiteralValue, element: GoElement): GoType? {
    val key = element.key?.text?.trim()
    var position = 0
    val index = literal.elementList.indexOf(element)
    for (declaration in struct.fieldDeclarationList) {
      val names = declaration.fieldDefinitionList.map { it.name }.ifEmpty { listOf(declaration.anonymousFieldDefinition?.name) }
      val type = declaration.type ?: declaration.anonymousFieldDefinition?.type
      for (name in names) {
        if (if (key != null) key == name else position == index) return type
        position++
      }
    }
    return null
  }
}
