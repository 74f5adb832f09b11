/*
 * Works out which values a switch statement's cases can take, from the type of its switch
 * expression, and which values its existing case clauses already cover. findTypeForCases expands
 * the switch expression's type. The getAllCaseVariants overloads flatten literal, enum,
 * enum-literal and union types into JSEnumValue entries. getExistingVariants first rewrites each
 * case expression's type toward a matching enum constant or enum literal of the switch type, and
 * then enumerates it the same way. getExistingValues reduces those clause values to a set of raw
 * values.
 */
package com.intellij.lang.javascript.intentions

import com.intellij.javascript.typeEngine.doubleValue
import com.intellij.javascript.typeEngine.enumAndFieldNames
import com.intellij.javascript.types.TSLiteralType
import com.intellij.javascript.types.TSNumberLiteralType
import com.intellij.javascript.types.TSType
import com.intellij.javascript.types.TSUnionType
import com.intellij.lang.javascript.psi.JSCaseClause
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSField
import com.intellij.lang.javascript.psi.JSFieldVariable
import com.intellij.lang.javascript.psi.JSSwitchStatement
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.javascript.psi.types.JSBigIntLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSBooleanLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSLiteralType
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSPrimitiveLiteralType
import com.intellij.lang.javascript.psi.types.JSResolvableType
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory
import com.intellij.lang.javascript.psi.types.JSUnionType
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptEnumLiteralType

object JSSwitchBranchesProcessor {
  @JvmStatic
  fun findTypeForCases(statement: JSSwitchStatement?): JSType? {
    // A null statement or a missing switch expression gives null, which getAllCaseVariants turns
    // into an empty list.
    return statement?.switchExpression?.let { expandTypeForSwitch(it) }
  }

  @JvmStatic
  fun expandTypeForSwitch(expression: JSExpression?): JSType? {
    var type: JSType? = TypeScriptTypeRelations.expandAndOptimizeExpressionTypeRecursive(expression)
    // An incomplete substitution is finished before getValuableType picks the type used for the
    // cases.
    if (type is JSTypeWithIncompleteSubstitution) {
      type = type.substituteCompletely()
    }

    return JSTypeUtils.getValuableType(type, expression)
  }

  @JvmStatic
  fun getAllCaseVariants(statement: JSSwitchStatement?): List<JSEnumValue> {
    // widen is false here, so plain literal types are always listed, even when they allow
    // widening.
    return getAllCaseVariants(findTypeForCases(statement), false)
  }

  @JvmStatic
  fun getAllCaseVariants(type: TSType): List<JSEnumValue> {
    if (type is TSLiteralType) {
      // Number literals take their value through doubleValue and other literals take value as it
      // is. A null value ends with an empty list.
      val value = (if (type is TSNumberLiteralType) type.doubleValue else type.value) ?: return emptyList()

      // Enum and field names are joined with a dot. This is null when the literal is not an enum
      // member.
      val qualifiedName = type.enumAndFieldNames?.let { "${it.first}.${it.second}" }
      val valueAsString = value.toString() // just real value as string
      return listOf(JSEnumValue(value, qualifiedName, valueAsString))
    }
    else if (type is TSUnionType) {
      val result = mutableListOf<JSEnumValue>()
      for (componentType in type.types) {
        val values = getAllCaseVariants(componentType)
        // TODO improve error handling – better propagate errors
        if (values.isEmpty()) {
          return emptyList()
        }
        result.addAll(values)
      }
      return result
    }
    return emptyList()
  }

  /**
   * @param type Type of the switch expression for which all cases should be generated
   * @return If result is missing or incomplete we expect error highlighting
   */
  @JvmStatic
  fun getAllCaseVariants(type: JSType?, widen: Boolean): List<JSEnumValue> {
    if (type is TypeScriptEnumLiteralType) {
      // The enum's qualified name and the field name are joined with a dot, and this becomes the
      // JSEnumValue's enumFieldName.
      val enumFieldName = type.enumQualifiedName + "." + type.enumFieldName
      return listOf(JSEnumValue(type.getLiteral(), enumFieldName, type.valueAsString))
    }
    else if (type is JSStringLiteralTypeImpl
             || type is JSNumberLiteralTypeImpl
             || type is JSBooleanLiteralTypeImpl
             || type is JSBigIntLiteralTypeImpl) {
      val primType = type as JSPrimitiveLiteralType
      // With widen set and a widening literal, the value is treated as not enumerable.
      if (widen && primType.allowWidening()) {
        return emptyList()
      }
      return listOf(JSEnumValue(primType.getLiteral(), null, primType.valueAsString))
    }
    else if (type is JSResolvableType) {
      val result = mutableListOf<JSEnumValue>()
      val resolved = type.resolveType()
      // resolved can be TypeScriptEnumLiteral and TypeScriptEnum
      if (resolved.isEnumLiteral) {
        val literal = resolved.getDeclarationOfType(TypeScriptEnumField::class.java)
        val enum = literal?.owner
        if (literal != null && enum != null) {
          addValueFromField(literal, enum, result)
        }
      }
      else if (resolved.isEnum) {
        val enum = resolved.getDeclarationOfType(TypeScriptEnum::class.java)
        if (enum != null) {
          for (field in enum.fields) {
            addValueFromField(field, enum, result)
          }
        }
      }
      // This is empty when the resolved type is neither an enum nor an enum literal.
      return result
    }
    else if (type is JSUnionType) {
      val result = mutableListOf<JSEnumValue>()
      for (componentType in type.types) {
        val values = getAllCaseVariants(componentType, widen)
        // TODO improve error handling – better propagate errors
        if (values.isEmpty()) {
          return emptyList()
        }
        result.addAll(values)
      }
      return result
    }
    return emptyList()
  }

  private fun addValueFromField(literal: JSField, enum: TypeScriptEnum, result: MutableList<JSEnumValue>) {
    val value = getEnumValue(enum, literal as JSFieldVariable)
    if (value != null) {
      result.add(value)
    }
  }

  /**
   * @return <code>null</code> means we have no idea about real value
   * Real enum value is returned which can have any relation to the field value (e.g. `enum A { B = ~5 }`)
   */
  private fun getEnumValue(enum: TypeScriptEnum, field: JSFieldVariable): JSEnumValue? {
    // A value is produced only when the created type is a TypeScriptEnumLiteralType. valueAsString
    // is left null, so asPropertyName falls back to the field's qualified name.
    return when (val type = createEnumLiteralType(enum, field)) {
      is TypeScriptEnumLiteralType -> {
        JSEnumValue(type.getLiteral(), field.getQualifiedName(), null)
      }
      else -> null
    }
  }

  @JvmStatic
  fun getExistingVariants(statement: JSSwitchStatement?): List<JSCaseClauseValue> {
    if (statement == null) return emptyList()

    val typeForCases = findTypeForCases(statement)
    // flatMap pairs every variant with the clause it came from. A clause that yields no variants
    // adds nothing.
    return statement.caseClauses.flatMap { clause -> getExistingVariants(clause, typeForCases).map { JSCaseClauseValue(clause, it) } }
  }

  /**
   * This method converts the type of the case expression to enum type or enum literal type if possible
   */
  @JvmStatic
  fun getExistingVariants(clause: JSCaseClause, typeForCases: JSType?): List<JSEnumValue> {
    val expression = clause.caseExpression
    // The case type is mapped onto an enum type from the switch type when one matches, so a case
    // written as a raw literal lines up with enum variants.
    val replaceByEnum = replaceByEnumConstantOrLiteralIfNeeded(JSResolveUtil.getExpressionJSType(expression), expression, typeForCases)
    return if (replaceByEnum != null)
      getAllCaseVariants(replaceByEnum, false)
    else
      emptyList()
  }

  @JvmStatic
  fun getExistingValues(existingVariants: List<JSCaseClauseValue>): Set<Any?> {
    // Collecting into a set merges clauses that cover the same value.
    return existingVariants.mapTo(mutableSetOf()) { it.value.value }
  }

  data class JSCaseClauseValue(val clause: JSCaseClause, val value: JSEnumValue)

  /**
   * `value` is the real value of the enum element.
   */
  data class JSEnumValue(val value: Any, val enumFieldName: String?, val valueAsString: String?) {
    fun asPropertyName(quote: Char): String {
      // The order of preference is enum field name, then valueAsString, then the raw value. For
      // value "a", quote ' and both names null, the result is 'a'.
      return enumFieldName ?: (valueAsString ?: if (value is String) "$quote$value$quote" else value.toString())
    }
  }

  /**
   * We suppose that [context] parameter is valid switch or case expression
   * Here we transform JS types created from TypeScript resolve into enum constants or enum literal
   * or normal types are returned if there are no enum matches for the given context
   */
  private fun replaceByEnumConstantOrLiteralIfNeeded(type: JSType?, context: JSExpression?, typeForCases: JSType?): JSType? {
    // Without a context expression the type is returned unchanged.
    if (context == null) return type
    if (type is JSLiteralType) {
      // A literal case type is matched against an enum in the switch type whose constant value
      // equals it.
      val literalMatch = findMatch(type, typeForCases, ::findMatchForLiteral)
      if (literalMatch != null) return literalMatch
    }
    else if (type is JSTypeImpl) {
      val resolved = type.resolveType()
      if (resolved.isEnumLiteral) {
        // An enum-literal case type is matched against a literal in the switch type.
        val enumMatch = findMatch(type, typeForCases, ::findMatchForEnum)
        if (enumMatch != null) return enumMatch
      }
    }
    return type
  }

  /**
   * Also check union because we splitted union type into separate set of cases
   */
  private fun findMatch(type: JSType, typeForCases: JSType?, matchFinder: (JSType, JSType?) -> JSType?): JSType? {
    // A direct match against the whole switch type is tried first, then each union member in
    // order. The first hit wins.
    val singleMatch = matchFinder.invoke(type, typeForCases)
    if (singleMatch != null) return singleMatch

    if (typeForCases is JSUnionType) {
      for (jsType in typeForCases.types) {
        val singleMatch = matchFinder.invoke(type, jsType)
        if (singleMatch != null) return singleMatch

      }
    }
    return null
  }

  /**
   * The case is a literal and the candidate is enum-like. This returns the enum type or the enum
   * literal that the literal equals.
   */
  private fun findMatchForLiteral(type: JSType, jsType: JSType?) = if (jsType is JSTypeImpl && type is JSLiteralType) type.findMatchingEnumType(jsType) else null

  /**
   * The roles are reversed: the case is an enum type and the candidate is a literal. On a match
   * the switch's own literal type is returned.
   */
  private fun findMatchForEnum(type: JSType, jsType: JSType?) = if (type is JSTypeImpl && jsType is JSLiteralType) jsType.findMatchingEnumType(type)?.let { jsType } else null

  private fun JSLiteralType.findMatchingEnumType(enumOrEnumLiteral: JSTypeImpl): JSType? {
    val resolved = enumOrEnumLiteral.resolveType()
    val value = resolved.enumConstValue
    // If the whole resolved type carries a constant equal to this literal, the type itself is the
    // match.
    if (matchesConstantValue(this, value)) return enumOrEnumLiteral
    if (resolved.isEnumWithLiteralValues) {
      val enums = resolved.getDeclarationsOfType(TypeScriptEnum::class.java)
      // Zero or several enum declarations behind one type give no match.
      if (enums.size != 1) {
        // do not support several TypeScriptEnum declarations for one type
        return null
      }
      val decl = enums.iterator().next()
      // The first field whose constant equals the literal wins. For example, literal 2 against
      // enum { A = 1, B = 2 } yields an enum literal type for B.
      for (field in decl.fields) {
        if (field is TypeScriptEnumField) {
          if (matchesConstantValue(this, field.constantValue)) return createEnumLiteralType(decl, field as JSFieldVariable)
        }
      }
    }
    return null
  }

  /**
   * Only string and number literals can match. Numbers are compared as doubles against
   * numericValue, so 1 matches a constant of 1.0.
   */
  private fun matchesConstantValue(literal: JSLiteralType, constantValue: EnumConstantValue) = literal is JSStringLiteralTypeImpl && literal.literal == constantValue.stringValue ||
                                                                                               literal is JSNumberLiteralTypeImpl && literal.literal.toDouble() == constantValue.numericValue

  /**
   * The enum literal type built here takes its type source from the field.
   */
  private fun createEnumLiteralType(enum: TypeScriptEnum, field: JSFieldVariable): JSType = JSNamedTypeFactory.createEnumLiteralType(enum.qualifiedName
                                                                                                                                     ?: "", field, JSTypeSourceFactory.createTypeSource(field, true))
}
