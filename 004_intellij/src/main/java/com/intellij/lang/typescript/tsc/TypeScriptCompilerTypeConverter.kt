package com.intellij.lang.typescript.tsc

import com.intellij.javascript.types.TSTypeFlags
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.typescript.tsc.gen.LiteralTypeImpl
import com.intellij.lang.typescript.tsc.gen.ObjectType
import com.intellij.lang.typescript.tsc.gen.StringLiteralTypeImpl
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.lang.typescript.tsc.gen.UnionTypeImpl
import com.intellij.lang.typescript.tsc.refreshable.TscRefreshableType
import com.intellij.lang.typescript.tsc.types.TscNamedType
import com.intellij.lang.typescript.tsc.types.TscObjectType
import com.intellij.lang.typescript.tsc.types.has
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/** Converts compiler types to IDE types by what they are written as. */
@Service(Service.Level.PROJECT)
class TypeScriptCompilerTypeConverter(private val project: Project) {
  fun convertTypeArguments(types: List<Type>): List<JSType> = types.map(::convert)

  /**
   * An object type as a delegate that compares through the service; a literal as its value, a union as its
   * members, a named type by its symbol, anything else by its flags.
   */
  fun convert(type: Type): JSType =
    if (type is ObjectType && type.flags has TSTypeFlags.`object`) TscObjectType(TscRefreshableType(type), project, JSTypeSource.EMPTY)
    else convertToNamedType(type)

  /** The type written as its name or value, without the service. */
  fun convertToNamedType(type: Type): JSType = TscNamedType(textOf(type), JSTypeSource.EMPTY)

  private fun textOf(type: Type): String = when (type) {
    is StringLiteralTypeImpl -> "\"${type.value}\""
    is LiteralTypeImpl -> type.value.toString()
    is UnionTypeImpl -> type.types.joinToString(" | ", transform = ::textOf)
    else -> type.symbol?.escapedName ?: PRIMITIVES.entries.firstOrNull { type.flags.toLong() and it.key != 0L }?.value ?: "unknown"
  }

  private companion object {
    val PRIMITIVES = linkedMapOf(
      com.intellij.javascript.types.TSTypeFlags.any to "any", com.intellij.javascript.types.TSTypeFlags.unknown to "unknown",
      com.intellij.javascript.types.TSTypeFlags.string to "string", com.intellij.javascript.types.TSTypeFlags.number to "number",
      com.intellij.javascript.types.TSTypeFlags.boolean to "boolean", com.intellij.javascript.types.TSTypeFlags.bigInt to "bigint",
      com.intellij.javascript.types.TSTypeFlags.void to "void", com.intellij.javascript.types.TSTypeFlags.undefined to "undefined",
      com.intellij.javascript.types.TSTypeFlags.`null` to "null", com.intellij.javascript.types.TSTypeFlags.never to "never",
    )
  }
}
