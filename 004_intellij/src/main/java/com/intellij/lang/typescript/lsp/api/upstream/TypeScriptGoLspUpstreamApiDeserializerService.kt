/*
 * Converts JSON objects returned by the typescript-go API into the IDE's tsc-gen Type, Symbol,
 * Signature and Node objects. The public entry points build a TsGoUpstreamCheckerContext from the
 * snapshot and project ids, or receive one, and block cancellably on a suspend conversion.
 * convertType, convertSignature, convertSymbol and convertNode call one another recursively.
 * Anything the JSON refers to only by id is fetched again through apiClient with the same snapshot
 * and project ids. Raw upstream flag bits are translated into TSTypeFlags, TSObjectFlags and
 * TSSymbolFlags, and every created object carries the same checker context.
 */
package com.intellij.lang.typescript.lsp.api.upstream

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.intellij.javascript.types.TSObjectFlags
import com.intellij.javascript.types.TSSymbolFlags
import com.intellij.javascript.types.TSTypeFlags
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.Position
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.Range
import com.intellij.lang.typescript.lsp.TsGoNodeId
import com.intellij.lang.typescript.lsp.TypeScriptGoLspApiService
import com.intellij.lang.typescript.lsp.TypeScriptGoSyntaxKind
import com.intellij.lang.typescript.lsp.isPropertyOrMethod
import com.intellij.lang.typescript.tsc.TypeScriptServiceEvaluationSupportBase
import com.intellij.lang.typescript.tsc.gen.BigIntLiteralTypeImpl
import com.intellij.lang.typescript.tsc.gen.InstantiableTypeImpl
import com.intellij.lang.typescript.tsc.gen.Node
import com.intellij.lang.typescript.tsc.gen.NodeImpl
import com.intellij.lang.typescript.tsc.gen.NodeObjectDataMap
import com.intellij.lang.typescript.tsc.gen.NodeObjectProperty
import com.intellij.lang.typescript.tsc.gen.NumberLiteralTypeImpl
import com.intellij.lang.typescript.tsc.gen.PseudoBigInt
import com.intellij.lang.typescript.tsc.gen.PseudoBigIntProperty
import com.intellij.lang.typescript.tsc.gen.PseudoBigIntPropertyDataMap
import com.intellij.lang.typescript.tsc.gen.Signature
import com.intellij.lang.typescript.tsc.gen.SignatureImpl
import com.intellij.lang.typescript.tsc.gen.SignatureObjectDataMap
import com.intellij.lang.typescript.tsc.gen.SignatureObjectProperty
import com.intellij.lang.typescript.tsc.gen.StringLiteralTypeImpl
import com.intellij.lang.typescript.tsc.gen.Symbol
import com.intellij.lang.typescript.tsc.gen.SymbolImpl
import com.intellij.lang.typescript.tsc.gen.SymbolObjectDataMap
import com.intellij.lang.typescript.tsc.gen.SymbolObjectProperty
import com.intellij.lang.typescript.tsc.gen.TsGoUpstreamCheckerContext
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.lang.typescript.tsc.gen.TypeImpl
import com.intellij.lang.typescript.tsc.gen.TypeObjectProperty
import com.intellij.lang.typescript.tsc.gen.TypeObjectPropertyDataMap
import com.intellij.lang.typescript.tsc.gen.TypeScriptServerTypeCheckerContext
import com.intellij.lang.typescript.tsc.gen.UnionTypeImpl
import kotlinx.coroutines.coroutineScope
import com.intellij.openapi.application.readAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.vfs.LocalFileSystem

/**
 * Deserializes objects returned by the typescript-go API into `tsc-gen` data classes.
 */
internal class TypeScriptGoLspUpstreamApiDeserializerService(private val apiClient: TypeScriptGoUpstreamApiClientImpl) :
  TypeScriptGoLspApiService.TypeScriptGoLspApiDeserializerService
{

  // Holds the JSON key names read by the deserializers and the upstream API's raw flag bits. The
  // raw bits are tested against the incoming "flags" and "objectFlags" ints and translated one by
  // one into the IDE's flag enums rather than copied across.
  companion object {
    // region property names of the serialized objects
    const val snapshotIdName = "_snapshotId"
    const val projectIdName = "_projectId"

    /**
     * These three arrays are read only by deserializeObjectProperties; a missing key, or a value
     * that is not an array, gives an empty list.
     */
    const val propertiesName = "_properties"
    const val callSignaturesName = "_callSignatures"
    const val constructSignaturesName = "_constructSignatures"
    // endregion

    // region only needed for typescript-go upstream api deserializers
    const val TypeFlagsNone: Int = 0
    const val TypeFlagsAny: Int = 1 shl 0
    const val TypeFlagsUnknown: Int = 1 shl 1
    const val TypeFlagsUndefined: Int = 1 shl 2
    const val TypeFlagsNull: Int = 1 shl 3
    const val TypeFlagsVoid: Int = 1 shl 4
    const val TypeFlagsString: Int = 1 shl 5
    const val TypeFlagsNumber: Int = 1 shl 6
    const val TypeFlagsBigInt: Int = 1 shl 7
    const val TypeFlagsBoolean: Int = 1 shl 8
    const val TypeFlagsESSymbol: Int = 1 shl 9
    const val TypeFlagsStringLiteral: Int = 1 shl 10
    const val TypeFlagsNumberLiteral: Int = 1 shl 11
    const val TypeFlagsBigIntLiteral: Int = 1 shl 12
    const val TypeFlagsBooleanLiteral: Int = 1 shl 13
    const val TypeFlagsUniqueESSymbol: Int = 1 shl 14
    const val TypeFlagsEnumLiteral: Int = 1 shl 15
    const val TypeFlagsEnum: Int = 1 shl 16
    const val TypeFlagsNonPrimitive: Int = 1 shl 17
    const val TypeFlagsNever: Int = 1 shl 18
    const val TypeFlagsTypeParameter: Int = 1 shl 19
    const val TypeFlagsObject: Int = 1 shl 20
    const val TypeFlagsIndex: Int = 1 shl 21
    const val TypeFlagsTemplateLiteral: Int = 1 shl 22
    const val TypeFlagsStringMapping: Int = 1 shl 23
    const val TypeFlagsSubstitution: Int = 1 shl 24
    const val TypeFlagsIndexedAccess: Int = 1 shl 25
    const val TypeFlagsConditional: Int = 1 shl 26
    const val TypeFlagsUnion: Int = 1 shl 27
    const val TypeFlagsIntersection: Int = 1 shl 28
    const val TypeFlagsReserved1: Int = 1 shl 29
    const val TypeFlagsReserved2: Int = 1 shl 30
    /**
     * 1 shl 31 lands in the sign bit, so this Int constant is negative, equal to Int.MIN_VALUE,
     * but it still works as a single-bit mask.
     */
    const val TypeFlagsReserved3: Int = 1 shl 31

  // Object type flags
    const val ObjectFlagsNone: Int = 0
    /**
     * convertType translates only Class, Reference and Tuple from this group; any other object
     * flag is dropped.
     */
    const val ObjectFlagsClass: Int = 1 shl 0 // Class
    const val ObjectFlagsInterface: Int = 1 shl 1 // Interface
    const val ObjectFlagsReference: Int = 1 shl 2 // Generic type reference
    const val ObjectFlagsTuple: Int = 1 shl 3 // Synthesized generic tuple type
    const val ObjectFlagsAnonymous: Int = 1 shl 4 // Anonymous
    const val ObjectFlagsMapped: Int = 1 shl 5 // Mapped
    const val ObjectFlagsInstantiated: Int = 1 shl 6 // Instantiated anonymous or mapped type
    const val ObjectFlagsObjectLiteral: Int = 1 shl 7 // Originates in an object literal
    const val ObjectFlagsEvolvingArray: Int = 1 shl 8 // Evolving array type
    const val ObjectFlagsObjectLiteralPatternWithComputedProperties: Int =
      1 shl 9 // Object literal pattern with computed properties
    const val ObjectFlagsReverseMapped: Int = 1 shl 10 // Object contains a property from a reverse-mapped type
    const val ObjectFlagsJsxAttributes: Int = 1 shl 11 // Jsx attributes type
    const val ObjectFlagsJSLiteral: Int = 1 shl 12 // Object type declared in JS - disables errors on read/write of nonexisting members
    const val ObjectFlagsFreshLiteral: Int = 1 shl 13 // Fresh object literal
    const val ObjectFlagsArrayLiteral: Int = 1 shl 14 // Originates in an array literal
    const val ObjectFlagsPrimitiveUnion: Int = 1 shl 15 // Union of only primitive types
    const val ObjectFlagsContainsWideningType: Int = 1 shl 16 // Type is or contains undefined or null widening type
    const val ObjectFlagsContainsObjectOrArrayLiteral: Int = 1 shl 17 // Type is or contains object literal type
    const val ObjectFlagsNonInferrableType: Int = 1 shl 18 // Type is or contains anyFunctionType or silentNeverType
    const val ObjectFlagsCouldContainTypeVariablesComputed: Int = 1 shl 19 // CouldContainTypeVariables flag has been computed
    const val ObjectFlagsCouldContainTypeVariables: Int = 1 shl 20 // Type could contain a type variable
    const val ObjectFlagsMembersResolved: Int = 1 shl 21 // Members have been resolved

  // Symbol flags
    const val SymbolFlagsNone: Int = 0
    /**
     * convertSymbol uses only the Transient bit from this group.
     */
    const val SymbolFlagsFunctionScopedVariable: Int = 1 shl 0 // Variable (var) or parameter
    const val SymbolFlagsBlockScopedVariable: Int = 1 shl 1 // A block-scoped variable (let or const)
    const val SymbolFlagsProperty: Int = 1 shl 2 // Property or enum member
    const val SymbolFlagsEnumMember: Int = 1 shl 3 // Enum member
    const val SymbolFlagsFunction: Int = 1 shl 4 // Function
    const val SymbolFlagsClass: Int = 1 shl 5 // Class
    const val SymbolFlagsInterface: Int = 1 shl 6 // Interface
    const val SymbolFlagsConstEnum: Int = 1 shl 7 // Const enum
    const val SymbolFlagsRegularEnum: Int = 1 shl 8 // Enum
    const val SymbolFlagsValueModule: Int = 1 shl 9 // Instantiated module
    const val SymbolFlagsNamespaceModule: Int = 1 shl 10 // Uninstantiated module
    const val SymbolFlagsTypeLiteral: Int = 1 shl 11 // Type Literal or mapped type
    const val SymbolFlagsObjectLiteral: Int = 1 shl 12 // Object Literal
    const val SymbolFlagsMethod: Int = 1 shl 13 // Method
    const val SymbolFlagsConstructor: Int = 1 shl 14 // Constructor
    const val SymbolFlagsGetAccessor: Int = 1 shl 15 // Get accessor
    const val SymbolFlagsSetAccessor: Int = 1 shl 16 // Set accessor
    const val SymbolFlagsSignature: Int = 1 shl 17 // Call, construct, or index signature
    const val SymbolFlagsTypeParameter: Int = 1 shl 18 // Type parameter
    const val SymbolFlagsTypeAlias: Int = 1 shl 19 // Type alias
    const val SymbolFlagsExportValue: Int = 1 shl 20 // Exported value marker
    const val SymbolFlagsAlias: Int = 1 shl 21 // An alias for another symbol
    const val SymbolFlagsPrototype: Int = 1 shl 22 // Prototype property (no source representation)
    const val SymbolFlagsExportStar: Int = 1 shl 23 // Export * declaration
    const val SymbolFlagsOptional: Int = 1 shl 24 // Optional property
    const val SymbolFlagsTransient: Int = 1 shl 25 // Transient symbol (created during type check)
    const val SymbolFlagsAssignment: Int =
      1 shl 26 // Assignment treated as declaration (eg `this.prop = 1`)
    const val SymbolFlagsModuleExports: Int = 1 shl 27 // Symbol for CommonJS `module` of `module.exports`
    const val SymbolFlagsConstEnumOnlyModule: Int =
      1 shl 28 // Not merged with a non-const enum
    const val SymbolFlagsReplaceableByMethod: Int = 1 shl 29 // Can be replaced by method signature
    const val SymbolFlagsGlobalLookup: Int =
      1 shl 30 // Flag to signal a `SymbolFlags.Alias` should do a global lookup
    // endregion
  }

  // Both ids are required: Gson's get returns null for a missing key, and calling asString on that
  // null throws. runBlockingCancellable blocks the caller while the suspend conversion and its API
  // round trips run, and ends with cancellation if the caller is cancelled.
  override fun deserializeType(typeObj: JsonObject, typeEvalSupport: TypeScriptServiceEvaluationSupportBase): Type? {
    val snapshotId = typeObj[snapshotIdName].asString
    val projectId = typeObj[projectIdName].asString
    val checkerContext = TsGoUpstreamCheckerContext(snapshotId, projectId, typeEvalSupport)
    return runBlockingCancellable {
      convertType(typeObj, checkerContext)
    }
  }

  // Returns null when "flags" is absent or when none of the handled type bits are set; "id" must
  // be present.
  private suspend fun convertType(typeObj: JsonObject, checkerContext: TsGoUpstreamCheckerContext): Type? {
    val typeId = typeObj["id"].asString
    val flagsElement = typeObj["flags"] ?: return null
    val flags = flagsElement.asInt

    // The embedded "symbol" value only signals that a symbol exists. The symbol itself is fetched
    // again by type id so that convertSymbol receives the API's full symbol JSON.
    val symbol = if (typeObj["symbol"] != null) {
      apiClient.getSymbolOfType(checkerContext.snapshotId, checkerContext.projectId, typeId)?.let { symbolJsonData ->
        convertSymbol(symbolJsonData, checkerContext)
      }
    } else {
      null
    }

    // enum literal types carry the name of their parent symbol
    val parentSymbolName = if (symbol != null && (flags and TypeFlagsEnumLiteral) != 0) {
      // idStr is always set by convertSymbol from the symbol's "id", so the non-null assertion
      // holds for symbols built here.
      val parentJsonData = apiClient.getParentOfSymbol(checkerContext.snapshotId, checkerContext.projectId, symbol.idStr!!)
      parentJsonData?.get("name")?.asString
    } else {
      null
    }

    val propertiesMap = TypeObjectPropertyDataMap().also { dataMap ->
      val propertiesCount = 4 + (if (symbol != null) 1 else 0) + if (parentSymbolName != null) 1 else 0

      dataMap.update(propertiesCount) {
        // flags and objectFlags start at 0, and the branch chosen below overwrites flags with the
        // translated value. In those later calls the count passed to update follows the number of
        // new keys added, so rewriting flags alone passes 0.
        this[TypeObjectProperty.flags] = 0
        this[TypeObjectProperty.ideTypeCheckerContext] = checkerContext
        this[TypeObjectProperty.idStr] = typeId
        this[TypeObjectProperty.objectFlags] = 0
        if (symbol != null)
          this[TypeObjectProperty.symbol] = symbol
        if (parentSymbolName != null)
          this[TypeObjectProperty.nameType] = parentSymbolName
      }
    }

    // Branches are tested in this order, so the first matching bit wins. An enum string literal
    // carries both StringLiteral (1 shl 10) and EnumLiteral (1 shl 15) and reaches the
    // string-literal branch, which ORs enumLiteral back in. A type that has both the Boolean and
    // Union bits becomes a plain boolean here, because Boolean is tested before Union.
    return when {
      (flags and TypeFlagsAny) != 0 -> {
        propertiesMap.update(0) {
          this[TypeObjectProperty.flags] = TSTypeFlags.any.toInt()
        }
        TypeImpl(propertiesMap)
      }
      (flags and TypeFlagsUnknown) != 0 -> {
        propertiesMap.update(0) {
          this[TypeObjectProperty.flags] = TSTypeFlags.unknown.toInt()
        }
        TypeImpl(propertiesMap)
      }
      (flags and TypeFlagsUndefined) != 0 -> {
        propertiesMap.update(0) {
          this[TypeObjectProperty.flags] = TSTypeFlags.undefined.toInt()
        }
        TypeImpl(propertiesMap)
      }
      (flags and TypeFlagsNull) != 0 -> {
        propertiesMap.update(0) {
          this[TypeObjectProperty.flags] = TSTypeFlags.`null`.toInt()
        }
        TypeImpl(propertiesMap)
      }
      (flags and TypeFlagsVoid) != 0 -> {
        propertiesMap.update(0) {
          this[TypeObjectProperty.flags] = TSTypeFlags.void.toInt()
        }
        TypeImpl(propertiesMap)
      }
      (flags and TypeFlagsString) != 0 -> {
        propertiesMap.update(0) {
          this[TypeObjectProperty.flags] = TSTypeFlags.string.toInt()
        }
        TypeImpl(propertiesMap)
      }
      (flags and TypeFlagsNumber) != 0 -> {
        propertiesMap.update(0) {
          this[TypeObjectProperty.flags] = TSTypeFlags.number.toInt()
        }
        TypeImpl(propertiesMap)
      }
      (flags and TypeFlagsBigInt) != 0 -> {
        propertiesMap.update(0) {
          this[TypeObjectProperty.flags] = TSTypeFlags.bigInt.toInt()
        }
        TypeImpl(propertiesMap)
      }
      (flags and TypeFlagsBoolean) != 0 -> {
        propertiesMap.update(0) {
          this[TypeObjectProperty.flags] =
            TSTypeFlags.boolean.toInt()
        }
        TypeImpl(propertiesMap)
      }
      (flags and TypeFlagsESSymbol) != 0 -> {
        propertiesMap.update(0) {
          this[TypeObjectProperty.flags] = TSTypeFlags.eSSymbol.toInt()
        }
        TypeImpl(propertiesMap)
      }
      (flags and TypeFlagsStringLiteral) != 0 -> {
        propertiesMap.update(1) {
          this[TypeObjectProperty.flags] =
            TSTypeFlags.stringLiteral.toInt() or (if ((flags and TypeFlagsEnumLiteral) != 0) TSTypeFlags.enumLiteral.toInt() else 0)
          // A literal without a "value" key gets an empty string as its value.
          this[TypeObjectProperty.value] = typeObj["value"]?.asString ?: ""
        }
        StringLiteralTypeImpl(propertiesMap)
      }
      (flags and TypeFlagsNumberLiteral) != 0 -> {
        // can be int or float
        val numberJsonVal = typeObj["value"]
        propertiesMap.update(1) {
          this[TypeObjectProperty.flags] = TSTypeFlags.numberLiteral.toInt() or (if ((flags and TypeFlagsEnumLiteral) != 0) TSTypeFlags.enumLiteral.toInt() else 0)
          // Keeps an Int when the JSON number is integral, and otherwise a Double. For 3, asInt
          // gives 3 and 3.0 equals 3.0, so Int 3 is stored. For 1.5, asInt truncates to 1 and 1.0
          // differs from 1.5, so Double 1.5 is stored.
          val numberVal: Any = numberJsonVal.asInt.let {
            if (it.toDouble() == numberJsonVal.asDouble) {
              it
            } else {
              numberJsonVal.asDouble
            }
          }
          this[TypeObjectProperty.value] = numberVal
        }
        NumberLiteralTypeImpl(propertiesMap)
      }
      (flags and TypeFlagsBigIntLiteral) != 0 -> {
        val bigIntMap = PseudoBigIntPropertyDataMap().also { bigIntDataMap ->
          bigIntDataMap.update(2){
            // The value is taken as the decimal string from "value", which must be present.
            this[PseudoBigIntProperty.base10Value] = typeObj["value"].asString
            this[PseudoBigIntProperty.negative] = false
          }
        }
        propertiesMap.update(1) {
          this[TypeObjectProperty.flags] =
            TSTypeFlags.bigIntLiteral.toInt()
          this[TypeObjectProperty.value] = PseudoBigInt(bigIntMap)
        }
        BigIntLiteralTypeImpl(propertiesMap)
      }
      (flags and TypeFlagsBooleanLiteral) != 0 -> {
        propertiesMap.update(1) {
          this[TypeObjectProperty.flags] =
            TSTypeFlags.booleanLiteral.toInt() or (if ((flags and TypeFlagsEnumLiteral) != 0) TSTypeFlags.enumLiteral.toInt() else 0)
          // Boolean literals require "value"; its absence throws.
          this[TypeObjectProperty.value] = typeObj["value"].asBoolean
        }
        TypeImpl(propertiesMap)
      }
      (flags and TypeFlagsEnum) != 0 -> {
        propertiesMap.update(0) {
          this[TypeObjectProperty.flags] = TSTypeFlags.enum.toInt()
        }
        TypeImpl(propertiesMap)
      }
      (flags and TypeFlagsNever) != 0 -> {
        propertiesMap.update(0) {
          this[TypeObjectProperty.flags] = TSTypeFlags.never.toInt()
        }
        TypeImpl(propertiesMap)
      }
      (flags and TypeFlagsTypeParameter) != 0 -> {
        // The constraint is requested separately and converted recursively. When there is none, or
        // it converts to null, the constraint key is left unset and the count is 0.
        val constraintType = apiClient.getConstraintOfType(checkerContext.snapshotId, checkerContext.projectId, typeId)?.let { typeJson ->
          convertType(typeJson, checkerContext)
        }
        propertiesMap.update(if (constraintType != null) 1 else 0) {
          this[TypeObjectProperty.flags] =
            TSTypeFlags.typeParameter.toInt()
          if (constraintType != null) {
            this[TypeObjectProperty.constraint] = constraintType
          }
        }
        InstantiableTypeImpl(propertiesMap)
      }
      (flags and TypeFlagsObject) != 0 -> {
        // "objectFlags" is required for object types.
        val objectFlags = typeObj["objectFlags"].asInt

        // Type arguments are requested only for reference types. Any argument that converts to
        // null is dropped by mapNotNull, so the list can be shorter than the type's real argument
        // count.
        val resolvedTypeArguments = if ((objectFlags and ObjectFlagsReference) != 0) {
          // reference
          apiClient.getTypeArguments(checkerContext.snapshotId, checkerContext.projectId, typeId)?.mapNotNull { element ->
            convertType(element.asJsonObject, checkerContext)
          }
        } else {
          null
        }

        propertiesMap.update((if (resolvedTypeArguments != null) 1 else 0)) {
          this[TypeObjectProperty.flags] =
            TSTypeFlags.`object`.toInt()
          // Builds the IDE's object flags bit by bit. For example, raw 5 (Class | Reference)
          // becomes TSObjectFlags.class or TSObjectFlags.reference, and raw 16 (Anonymous) becomes
          // 0.
          this[TypeObjectProperty.objectFlags] = run {
            var mappedObjFlags = 0
            if ((objectFlags and ObjectFlagsClass) != 0) {
              mappedObjFlags = mappedObjFlags or TSObjectFlags.`class`.toInt()
            }
            if ((objectFlags and ObjectFlagsReference) != 0) {
              mappedObjFlags = mappedObjFlags or TSObjectFlags.reference.toInt()
            }
            if ((objectFlags and ObjectFlagsTuple) != 0) {
              mappedObjFlags = mappedObjFlags or TSObjectFlags.tuple.toInt()
            }
            mappedObjFlags
          }
          if (resolvedTypeArguments != null) {
            this[TypeObjectProperty.resolvedTypeArguments] = resolvedTypeArguments
          }
        }
        TypeImpl(propertiesMap)
      }
      (flags and TypeFlagsUnion) != 0 -> {
        // union
        val types = apiClient.getTypesOfType(checkerContext.snapshotId, checkerContext.projectId, typeId)?.mapNotNull { element ->
          convertType(element.asJsonObject, checkerContext)
        } ?: mutableListOf()
        propertiesMap.update(2) {
          this[TypeObjectProperty.flags] =
            TSTypeFlags.union.toInt()
          this[TypeObjectProperty.types] = types
        }
        UnionTypeImpl(propertiesMap)
      }
      else -> null
    }
  }

  // Builds a signature from three separate sources: its declaration node from the handle in
  // "declaration", its parameter symbols from the API, and its return type from the API. "id" is
  // required.
  private suspend fun convertSignature(signatureObj: JsonObject, checkerContext: TsGoUpstreamCheckerContext): Signature {
    val declarationId = signatureObj["declaration"]?.asString
    val declaration = declarationId?.let { convertNode(declarationId, checkerContext) }

    val signatureId = signatureObj["id"].asString
    // The signature lists its parameters by id only, so the parameter symbols are asked for.
    val parameters = apiClient.getParametersOfSignature(checkerContext.snapshotId, checkerContext.projectId, signatureId)?.mapNotNull { element ->
      convertSymbol(element.asJsonObject, checkerContext)
    } ?: mutableListOf()

    val returnType = apiClient.getReturnTypeOfSignature(checkerContext.snapshotId, checkerContext.projectId, signatureId)?.let { typeJson ->
      convertType(typeJson, checkerContext)
    }

    val properties = SignatureObjectDataMap().apply {
      // The count covers flags, declaration, parameters and resolvedReturnType, even when the
      // optional declaration or return type is skipped.
      update(4) {
        this[SignatureObjectProperty.flags] = 0

        if (declaration != null) {
          this[SignatureObjectProperty.declaration] = declaration
        }
        this[SignatureObjectProperty.parameters] = parameters
        if (returnType != null) {
          this[SignatureObjectProperty.resolvedReturnType] = returnType
        }
      }
    }

    return SignatureImpl(properties)
  }

  // Builds an anonymous object type from member lists rather than from a type id. Each of the
  // three arrays is optional, but the snapshot and project ids are required.
  override fun deserializeObjectProperties(propertiesObj: JsonObject, typeEvalSupport: TypeScriptServiceEvaluationSupportBase): Type {
    val propertiesJsonArr = propertiesObj[propertiesName] as? JsonArray
    val callSignaturesJsonArr = propertiesObj[callSignaturesName] as? JsonArray
    val constructSignaturesJsonArr = propertiesObj[constructSignaturesName] as? JsonArray

    val snapshotId = propertiesObj[snapshotIdName].asString
    val projectId = propertiesObj[projectIdName].asString
    val checkerContext = TsGoUpstreamCheckerContext(snapshotId, projectId, typeEvalSupport)
    return runBlockingCancellable {
      deserializeObjectPropertiesBody(
        propertiesJsonArr,
        callSignaturesJsonArr,
        constructSignaturesJsonArr,
        checkerContext,
      )
    }
  }

  // The context must be a TsGoUpstreamCheckerContext; any other TypeScriptServerTypeCheckerContext
  // fails the cast with ClassCastException.
  override fun deserializeSymbol(symbolObj: JsonObject, checkerContext: TypeScriptServerTypeCheckerContext): Symbol {
    val symbolJsonData = symbolObj
    return runBlockingCancellable { convertSymbol(symbolJsonData, checkerContext as TsGoUpstreamCheckerContext) }
  }

  // The conversions run one after another, properties first, on the caller's coroutine.
  // convertSymbol and convertSignature never return null, so mapNotNull keeps every element here.
  // indexInfos is always set to an empty list.
  private suspend fun deserializeObjectPropertiesBody(
    propertiesArr: JsonArray?,
    callSignaturesArr: JsonArray?,
    constructSignaturesArr: JsonArray?,
    checkerContext: TsGoUpstreamCheckerContext,
  ): TypeImpl = coroutineScope {
    val properties = propertiesArr?.mapNotNull { convertSymbol(it.asJsonObject, checkerContext) } ?: mutableListOf()
    val callSignatures = callSignaturesArr?.mapNotNull { convertSignature(it.asJsonObject, checkerContext) } ?: mutableListOf()
    val constructSignatures = constructSignaturesArr?.mapNotNull { convertSignature(it.asJsonObject, checkerContext) } ?: mutableListOf()
    val map = TypeObjectPropertyDataMap()
    map.update(5) {
      set(TypeObjectProperty.flags, TSTypeFlags.`object`.toInt())
      set(TypeObjectProperty.properties, properties)
      set(TypeObjectProperty.callSignatures, callSignatures)
      set(TypeObjectProperty.constructSignatures, constructSignatures)
      set(TypeObjectProperty.indexInfos, mutableListOf<Any>())
    }
    TypeImpl(map)
  }

  // "flags", "name" and "id" are required, while "declarations" is optional. Declarations whose
  // nodes cannot be resolved are dropped, so the list may be shorter than the JSON array.
  private suspend fun convertSymbol(symbolJsonData: JsonObject, checkerContext: TsGoUpstreamCheckerContext): Symbol {
    val jsFlags = symbolJsonData["flags"].asInt
    val declarations = symbolJsonData["declarations"]?.asJsonArray?.mapNotNull {
      convertNode(it.asString, checkerContext)
    } ?: mutableListOf()

    val tsGoSymbolFlagsMask = SymbolFlagsTransient // at least seems to be tainted by tsgo
    val symbolProperties = SymbolObjectDataMap().apply {
      update(5) {
        this[SymbolObjectProperty.escapedName] = symbolJsonData["name"].asString
        // All other raw bits are discarded, so a symbol's flags here are either
        // TSSymbolFlags.transient or 0.
        this[SymbolObjectProperty.flags] = if ((jsFlags and tsGoSymbolFlagsMask) != 0) {
          TSSymbolFlags.transient.toInt()
        } else {
          0
        }
        this[SymbolObjectProperty.ideTypeCheckerContext] = checkerContext
        this[SymbolObjectProperty.idStr] = symbolJsonData["id"].asString
        this[SymbolObjectProperty.declarations] = declarations
      }
    }
    return SymbolImpl(symbolProperties)
  }

  // Returns null when the source file or node cannot be fetched, or when the path has no local
  // file or document. The parent node built here carries only the file name and the checker
  // context.
  private suspend fun convertNode(nodeIdStr: String, checkerContext: TsGoUpstreamCheckerContext): Node? {
    // The handle gives the node's index in its file's AST; the node there gives its offsets and kind.
    val (index, path) = TsGoNodeId.parse(nodeIdStr)
    val nodeId = apiClient.getSourceFile(checkerContext.snapshotId, checkerContext.projectId, path)?.getNode(index)?.id ?: return null

    val nodeObject = NodeObjectDataMap().also { objectDataMap ->
      objectDataMap.update(2) {
        this[NodeObjectProperty.fileName] = nodeId.path
        this[NodeObjectProperty.ideTypeCheckerContext] = checkerContext
      }
    }
    // The node's path is looked up in the local file system, so it must be an absolute local path
    // that the VFS knows about.
    val file = LocalFileSystem.getInstance().findFileByPath(nodeId.path) ?: return null
    // Getting the document goes through FileDocumentManager, which is wrapped in a read action.
    val document = readAction { file.let { FileDocumentManager.getInstance().getDocument(it) } } ?: return null
    // Turns the character offsets into zero-based line and column positions. For example, if pos
    // is 25 and its line starts at offset 20, the start is line N, column 5; the end is computed
    // the same way from end.
    val startLine = document.getLineNumber(nodeId.pos)
    val startOffset = nodeId.pos - document.getLineStartOffset(startLine)

    val endLine = document.getLineNumber(nodeId.end)
    val endOffset = nodeId.end - document.getLineStartOffset(endLine)

    // a property or method is computed if one of its children is a computed property name
    val isComputed = if (isPropertyOrMethod(nodeId.kind)) {
      // The source file is fetched again to locate the node in its tree. forEachChild stops at the
      // first child whose lambda returns non-null, so it returns true on the first
      // ComputedPropertyName. If no such child is found, or any step returns null, isComputed ends
      // as false.
      apiClient.getSourceFile(checkerContext.snapshotId, checkerContext.projectId, nodeId.path)?.let { sourceFile ->
        sourceFile.findDescendant(sourceFile.toNode(), nodeId)?.let { foundNode ->
          sourceFile.forEachChild(foundNode) { childNode ->
            if (childNode.id.kind == TypeScriptGoSyntaxKind.ComputedPropertyName.kind) {
              return@forEachChild true
            }
            null // continue iteration
          }
        }
      } ?: false
    } else {
      false
    }

    val nodeData = NodeObjectDataMap().apply {
      // Three fixed keys, plus computedProperty only when it is true, so a false value is never
      // stored.
      update(3 + if (isComputed) 1 else 0) {
        this[NodeObjectProperty.ideTypeCheckerContext] = checkerContext
        this[NodeObjectProperty.range] =
          Range(Position(startLine, startOffset), Position(endLine, endOffset))
        this[NodeObjectProperty.parent] = NodeImpl(nodeObject)

        if (isComputed) {
          this[NodeObjectProperty.computedProperty] = true
        }
      }
    }

    return NodeImpl(nodeData)
  }
}
