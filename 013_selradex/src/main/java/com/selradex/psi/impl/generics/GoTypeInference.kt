package com.selradex.psi.impl.generics

import com.selradex.psi.GoCallExpr
import com.selradex.psi.GoIndexOrSliceExpr
import com.selradex.psi.GoSignature
import com.selradex.psi.GoType
import com.selradex.psi.GoTypeParamDefinition
import com.selradex.psi.impl.GoPsiImplUtil
import com.selradex.psi.impl.GoTypeUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState

/** The type arguments inferred for type parameters; [ok] when every type parameter got one without a conflict. */
data class GoTypeInferenceResult(val substitution: Map<GoTypeParamDefinition, GoTypeArgument>, val ok: Boolean) {
  /** Keeps only the bindings of [typeParameters]. */
  fun filterSubstitution(typeParameters: List<GoTypeParamDefinition>): GoTypeInferenceResult =
    GoTypeInferenceResult(substitution.filterKeys { it in typeParameters }, ok)
}

/**
 * Collects what type inference works on: the type parameters, the explicit type arguments, and the parameter types
 * to unify with the argument types at the same positions.
 */
class GoTypeInferenceSpecificationBuilder private constructor(private val context: PsiElement) {
  private val typeParameters = mutableListOf<GoTypeParamDefinition>()
  private val typeArguments = mutableListOf<GoTypeArgument>()
  private val parameters = mutableListOf<GoType?>()
  private val argumentTypes = mutableListOf<GoType?>()
  private val argumentSources = mutableListOf<(ResolveState?) -> List<GoType?>>()

  fun addTypeParameters(list: List<GoTypeParamDefinition>) = apply { typeParameters += list }
  fun addTypeArguments(list: List<GoTypeArgument>) = apply { typeArguments += list }
  fun addParameters(type: GoType?) = apply { parameters += type }
  fun addParameters(list: List<GoType?>) = apply { parameters += list }
  fun addArgumentTypes(type: GoType?) = apply { argumentTypes += type }
  fun addArgumentTypes(list: List<GoType?>) = apply { argumentTypes += list }

  fun build(state: ResolveState?): GoTypeInferenceSpecification {
    val arguments = argumentTypes + argumentSources.flatMap { it(state) }
    return GoTypeInferenceSpecification(typeParameters.toList(), typeArguments.toList(), parameters.toList(), arguments, state)
  }

  companion object {
    fun fromScratch(context: PsiElement) = GoTypeInferenceSpecificationBuilder(context)

    /** The signature's type parameters, the explicit type arguments of `f[int](…)`, and the call's argument types. */
    fun fromCall(call: GoCallExpr, signature: GoSignature) = fromSignature(call, signature).apply {
      addTypeArguments(getExplicitTypeArgumentElements(call))
      addParameters(parameterTypes(signature))
      val arguments = call.argumentList?.expressionList.orEmpty()
      argumentSources += { state -> arguments.map { it.getGoType(state) } }
    }

    /** The signature's type parameters with the type arguments of `f[int]`. */
    fun fromIndexExpr(indexExpr: GoIndexOrSliceExpr, signature: GoSignature) = fromSignature(indexExpr, signature).apply {
      addTypeArguments(getTypeArguments(indexExpr))
    }

    private fun fromSignature(context: PsiElement, signature: GoSignature) =
      GoTypeInferenceSpecificationBuilder(context).addTypeParameters(GoPsiImplUtil.getTypeParamDefinitions(signature.typeParameters))

    /** One type per parameter name: `a, b int` gives int twice. */
    private fun parameterTypes(signature: GoSignature): List<GoType?> =
      signature.parameters?.parameterDeclarationList.orEmpty().flatMap { decl ->
        List(decl.paramDefinitionList.size.coerceAtLeast(1)) { decl.type }
      }
  }
}

class GoTypeInferenceSpecification internal constructor(
  private val typeParameters: List<GoTypeParamDefinition>,
  private val typeArguments: List<GoTypeArgument>,
  private val parameters: List<GoType?>,
  private val argumentTypes: List<GoType?>,
  private val state: ResolveState?,
) {
  /** Null when more type arguments are given than there are type parameters. */
  fun infer(): GoTypeInferenceResult? {
    if (typeArguments.size > typeParameters.size) return null
    val explicit = typeParameters.zip(typeArguments).toMap()
    return runFunctionCallTypeInference(typeParameters, explicit, parameters, argumentTypes, state, isReverseTypeInferenceEnabled())
  }
}

/** Inferring a generic function value's type arguments from the type it is assigned to (Go 1.21); off with -Dgo.reverse.type.inference=false. */
fun isReverseTypeInferenceEnabled(): Boolean = System.getProperty("go.reverse.type.inference") != "false"

/**
 * Unifies each parameter type with the argument type at its position, binding the [typeParameters] they name;
 * [seeded] bindings (explicit type arguments) are kept. A generic function passed as an argument is left to reverse
 * inference when [reverseInference] is on and fails the inference otherwise.
 */
fun runFunctionCallTypeInference(
  typeParameters: List<GoTypeParamDefinition>,
  seeded: Map<GoTypeParamDefinition, GoTypeArgument>,
  parameters: List<GoType?>,
  argumentTypes: List<GoType?>,
  state: ResolveState?,
  reverseInference: Boolean,
): GoTypeInferenceResult {
  val bindings = seeded.toMutableMap()
  val context = GoPsiImplUtil.getContextElement(state)

  fun unify(parameter: GoType?, argument: GoType?): Boolean {
    if (parameter == null || argument == null) return true
    val resolved = parameter.typeReferenceExpression?.resolve()
    if (resolved is GoTypeParamDefinition && resolved in typeParameters) {
      val bound = bindings[resolved]?.type ?: run { bindings[resolved] = GoTypeArgument.Type(argument); return true }
      return GoTypeUtil.identical(bound, argument, false, context)
    }
    // Composite types unify component by component: the element types, then the type arguments of a named type.
    val parameterChildren = parameter.children.filterIsInstance<GoType>()
    val argumentChildren = argument.children.filterIsInstance<GoType>()
    if (parameterChildren.size == argumentChildren.size && parameterChildren.isNotEmpty()) {
      return parameterChildren.zip(argumentChildren).all { (p, a) -> unify(p, a) }
    }
    val parameterArgs = parameter.typeArguments?.types.orEmpty()
    val argumentArgs = argument.typeArguments?.types.orEmpty()
    if (parameterArgs.size == argumentArgs.size) return parameterArgs.zip(argumentArgs).all { (p, a) -> unify(p, a) }
    return true
  }

  var ok = true
  for ((parameter, argument) in parameters.zip(argumentTypes)) {
    if (argument != null && argument.isGenericFunctionType()) {
      if (!reverseInference) ok = false
      continue
    }
    if (!unify(parameter, argument)) ok = false
  }
  return GoTypeInferenceResult(bindings, ok && typeParameters.all { it in bindings })
}
