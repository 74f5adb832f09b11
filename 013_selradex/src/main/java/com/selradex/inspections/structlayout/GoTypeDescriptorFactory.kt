/*
 * Builds layout descriptors for Go struct fields by resolving each field's type to its underlying
 * type and mapping it to a descriptor. Pointers, slices, maps, channels, funcs and interfaces map
 * to fixed descriptors, arrays and structs recurse into their element or fields, and basic types
 * map to a GoBasicKind. A cycle, a type parameter, a missing field type, an unmatched basic type
 * or a negative array length yields Unresolvable. At the field-list level that becomes null.
 * Results come back as one descriptor per flattened field name, in declaration order.
 */
package com.selradex.inspections.structlayout

import com.selradex.inspections.structlayout.GoTypeDescriptor.Unresolvable
import com.selradex.psi.GoArrayOrSliceType
import com.selradex.psi.GoChannelType
import com.selradex.psi.GoFieldDeclaration
import com.selradex.psi.GoFunctionType
import com.selradex.psi.GoInterfaceType
import com.selradex.psi.GoMapType
import com.selradex.psi.GoPointerType
import com.selradex.psi.GoStructType
import com.selradex.psi.GoType
import com.selradex.psi.impl.GoTypeUtil
import com.selradex.util.GoStdlibUtil
import com.intellij.psi.PsiElement

object GoTypeDescriptorFactory {

  /**
   * Each top-level field starts with an empty visited set, and null is returned as soon as any
   * field cannot be described.
   */
  fun describeStructFields(fields: List<GoFieldDeclaration>, context: PsiElement?): List<GoTypeDescriptor>? =
    flattenPerDeclDescriptors(fields) { describeInner(it, context, mutableSetOf()) }

  private fun describeInner(goType: GoType, context: PsiElement?, visited: MutableSet<GoType>): GoTypeDescriptor {
    // The visited set holds the types on the path from the outer field down to here (each nested
    // field gets its own copy), so only a cycle yields Unresolvable, not a repeat among siblings.
    if (!visited.add(goType)) return Unresolvable
    // A type parameter has no concrete layout, so it is treated as unresolvable.
    if (GoTypeUtil.isTypeParameter(goType, context)) return Unresolvable
    // A named type is replaced by its underlying type here, so a defined struct type and its
    // literal body are described the same way.
    val underlying = goType.getUnderlyingType(context)
    // Both the named type and its underlying type are recorded, so a struct that reaches itself
    // through either form is caught as a cycle.
    if (underlying != goType && !visited.add(underlying)) return Unresolvable
    return when (underlying) {
      is GoStructType -> describeStruct(underlying, context, visited)
      is GoPointerType -> GoTypeDescriptor.Pointer
      is GoArrayOrSliceType -> describeArrayOrSlice(underlying, context, visited)
      is GoMapType -> GoTypeDescriptor.Map
      is GoChannelType -> GoTypeDescriptor.Chan
      is GoFunctionType -> GoTypeDescriptor.Func
      is GoInterfaceType -> GoTypeDescriptor.Interface
      else -> describeBasicOrFallback(underlying, context)
    }
  }

  private fun describeStruct(structType: GoStructType, context: PsiElement?, visited: MutableSet<GoType>): GoTypeDescriptor {
    val fieldDecls = structType.fieldDeclarationList
    if (fieldDecls.isEmpty()) {
      // Only an empty align64 struct gets a minimum alignment of 8; every other empty struct gets
      // 0.
      val minAlign = if (isSyncAtomicAlign64(structType, context)) 8L else 0L
      return GoTypeDescriptor.Struct(emptyList(), minAlign)
    }
    // A null result means some field was unresolvable or untyped, which makes the whole enclosing
    // struct Unresolvable too.
    val fields = flattenPerDeclDescriptors(fieldDecls) { describeInner(it, context, visited.toMutableSet()) }
                   ?: return Unresolvable
    return GoTypeDescriptor.Struct(fields, 0L)
  }

  private fun describeArrayOrSlice(type: GoArrayOrSliceType, context: PsiElement?,
                                   visited: MutableSet<GoType>): GoTypeDescriptor {
    // A slice's element type is never inspected, so a slice of an unresolvable type still gets the
    // fixed Slice descriptor.
    if (!type.isArray) return GoTypeDescriptor.Slice
    val elem = describeChildOrUnresolvable(type.type, context, visited)
    val len = type.length
    // Either a negative length or an unresolvable element makes the array Unresolvable.
    return if (len < 0 || elem is Unresolvable) Unresolvable else GoTypeDescriptor.Array(elem, len)
  }

  private fun describeBasicOrFallback(underlying: GoType, context: PsiElement?): GoTypeDescriptor {
    // The when below takes the first matching check, so byte maps to Uint8 and rune to Int32
    // rather than to a later, broader kind.
    if (GoTypeUtil.isUnsafePointerType(underlying, context)) return GoTypeDescriptor.Basic(GoBasicKind.UnsafePointer)
    if (GoTypeUtil.isString(underlying, context)) return GoTypeDescriptor.Basic(GoBasicKind.String)
    val kind = when {
      GoTypeUtil.isBoolean(underlying, context) -> GoBasicKind.Bool
      GoTypeUtil.isByteType(underlying, context) -> GoBasicKind.Uint8
      GoTypeUtil.isRuneType(underlying, context) -> GoBasicKind.Int32
      GoTypeUtil.isInt64(underlying, context) -> GoBasicKind.Int64
      GoTypeUtil.isUint64(underlying, context) -> GoBasicKind.Uint64
      GoTypeUtil.isFloat32(underlying, context) -> GoBasicKind.Float32
      GoTypeUtil.isFloat64(underlying, context) -> GoBasicKind.Float64
      GoTypeUtil.isComplex64(underlying, context) -> GoBasicKind.Complex64
      GoTypeUtil.isComplex128(underlying, context) -> GoBasicKind.Complex128
      GoTypeUtil.isUintptr(underlying, context) -> GoBasicKind.Uintptr
      // For remaining basic types, the exact texts int8, int16, uint16 and uint32 are tried before
      // the isIntType and isUintType checks; any basic type matching none of them falls through to
      // Unresolvable.
      GoTypeUtil.isBasicType(underlying, context) -> when {
        underlying.textMatches("int8") -> GoBasicKind.Int8
        underlying.textMatches("int16") -> GoBasicKind.Int16
        underlying.textMatches("uint16") -> GoBasicKind.Uint16
        underlying.textMatches("uint32") -> GoBasicKind.Uint32
        GoTypeUtil.isIntType(underlying, context) -> GoBasicKind.Int
        GoTypeUtil.isUintType(underlying, context) -> GoBasicKind.Uint
        else -> null
      }
      else -> null
    }
    return if (kind != null) GoTypeDescriptor.Basic(kind) else Unresolvable
  }

  // Declared field type, or the type of an embedded field.
  private fun fieldTypeOf(fieldDecl: GoFieldDeclaration): GoType? =
    fieldDecl.type ?: fieldDecl.anonymousFieldDefinition?.type

  private fun describeChildOrUnresolvable(type: GoType?, context: PsiElement?, visited: MutableSet<GoType>): GoTypeDescriptor =
    if (type == null) Unresolvable else describeInner(type, context, visited)

  private fun flattenPerDeclDescriptors(declarations: List<GoFieldDeclaration>,
                                        describer: (GoType) -> GoTypeDescriptor): List<GoTypeDescriptor>? {
    // Descriptors are computed once per declaration, so in `a, b int32` one descriptor is shared
    // by both names.
    val perDecl = arrayOfNulls<GoTypeDescriptor>(declarations.size)
    for ((declIndex, decl) in declarations.withIndex()) {
      // A declaration with neither a declared nor an embedded type aborts the whole list with
      // null.
      val type = fieldTypeOf(decl) ?: return null
      val descriptor = describer(type)
      if (descriptor is Unresolvable) return null
      perDecl[declIndex] = descriptor
    }

    // The !! cannot fail, because every declaration index was filled or the function already
    // returned null.
    return flattenStructFields(declarations).map { flat -> perDecl[flat.declarationIndex]!! }
  }

  // An empty align64 struct from sync/atomic or internal/runtime/atomic forces 8-byte alignment.
  private fun isSyncAtomicAlign64(type: GoType, context: PsiElement?): Boolean =
    GoStdlibUtil.isStdLibType(type, context, "sync/atomic", "align64", false) ||
    GoStdlibUtil.isStdLibType(type, context, "internal/runtime/atomic", "align64", false)
}
