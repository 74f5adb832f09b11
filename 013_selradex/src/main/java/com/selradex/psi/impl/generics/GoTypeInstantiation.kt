/*
 * Builds substitutions from Go type parameters to type arguments and wraps generic types, type
 * specs and signatures in instantiated forms. Explicit arguments are paired with parameter
 * definitions by position. Otherwise GoTypeInferenceSpecificationBuilder infers them from a call,
 * an index expression or a pair of types, and the result goes to GoInstantiatedTypeFactory or
 * GoInstantiatedSignature. For method declarations, a substitution derived from the receiver is
 * merged with one for the method's own type parameters. Reverse inference finds the context a
 * generic function value is used in and keeps only that function's own type parameters. No state
 * is kept between calls; a ResolveState is passed through to every resolve and inference step.
 */
package com.selradex.psi.impl.generics

import com.selradex.psi.GoArgumentList
import com.selradex.psi.GoAssignmentStatement
import com.selradex.psi.GoCallExpr
import com.selradex.psi.GoExpression
import com.selradex.psi.GoFunctionDeclaration
import com.selradex.psi.GoFunctionType
import com.selradex.psi.GoIndexOrSliceExpr
import com.selradex.psi.GoInterfaceType
import com.selradex.psi.GoKey
import com.selradex.psi.GoMethodDeclaration
import com.selradex.psi.GoMethodSpec
import com.selradex.psi.GoNamedElement
import com.selradex.psi.GoNamedSignatureOwner
import com.selradex.psi.GoPointerType
import com.selradex.psi.GoQualifierOwner
import com.selradex.psi.GoReferenceExpression
import com.selradex.psi.GoResolvable
import com.selradex.psi.GoReturnStatement
import com.selradex.psi.GoSendStatement
import com.selradex.psi.GoSignature
import com.selradex.psi.GoSignatureOwner
import com.selradex.psi.GoSpecType
import com.selradex.psi.GoType
import com.selradex.psi.GoTypeParamDefinition
import com.selradex.psi.GoTypeReferenceExpression
import com.selradex.psi.GoTypeSpec
import com.selradex.psi.GoValue
import com.selradex.psi.GoVarSpec
import com.selradex.psi.impl.GoLightType
import com.selradex.psi.impl.GoPsiImplUtil
import com.selradex.psi.impl.GoPsiUtil
import com.selradex.psi.impl.GoTypeUtil
import com.selradex.psi.impl.unwrapAliasWithSubstitutionAndDeref
import com.selradex.psi.impl.generics.instantiated.GoInstantiatedElement
import com.selradex.psi.impl.generics.instantiated.GoInstantiatedMethodSpec
import com.selradex.psi.impl.generics.instantiated.GoInstantiatedNamedElement
import com.selradex.psi.impl.generics.instantiated.GoInstantiatedSignature
import com.selradex.psi.impl.generics.instantiated.GoInstantiatedType
import com.selradex.psi.impl.generics.instantiated.GoInstantiatedTypeFactory
import com.selradex.sdk.GoSdkUtil
import com.selradex.sdk.GoSdkVersion
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.intellij.psi.util.PsiTreeUtil

/**
 * An element that is already instantiated always counts as generic. A method declaration counts if
 * either its receiver's type spec or its own signature declares type parameters. Any other kind of
 * element gives false.
 */
fun hasTypeParameters(declaration: GoNamedElement): Boolean {
    if (declaration is GoInstantiatedNamedElement) return true
    if (declaration is GoTypeSpec) return declaration.specType.typeParameters != null
    if (declaration is GoFunctionDeclaration) return declaration.signature?.typeParameters != null
    if (declaration is GoMethodDeclaration) {
        // A method with no type parameters of its own is still generic when its receiver type is,
        // e.g. `func (l List[T]) Len() int`.
        val hasMethodSubstitution = (declaration.resolveTypeSpec()?.specType?.typeParameters != null)
        return hasMethodSubstitution || (declaration.signature?.typeParameters != null)
    }
    // An interface method spec has no parameter list of its own here, so the nearest enclosing
    // spec type decides, e.g. any method inside `type I[T any] interface{...}`.
    if (declaration is GoMethodSpec) return PsiTreeUtil.getStubOrPsiParentOfType(declaration, GoSpecType::class.java)?.typeParameters != null

    return false
}

/**
 * Instantiates the type of an index expression such as `List[int]` or `Map[string]`. The case is
 * chosen by what the indexed expression resolves to. When inference fails or nothing matches, the
 * incoming type is returned unchanged, never null.
 */
fun getInstantiatedType(indexOrSliceExpr: GoIndexOrSliceExpr, type: GoType, state: ResolveState?): GoType {
    val indexedExpression = indexOrSliceExpr.expression
    val declaration =  (indexedExpression as? GoResolvable)?.resolve()

    if (declaration is GoTypeSpec) {
        // The index yields at most one type-argument element. With none, the list is empty rather
        // than holding a null.
        val typeArguments = listOfNotNull(GoPsiUtil.getTypeArgument(indexOrSliceExpr))
        return GoPsiImplUtil.createTypeFromReference(indexedExpression, typeArguments) ?: type
    }

    if (declaration is GoFunctionDeclaration && type is GoFunctionType) {
        return declaration.signature?.let {
            // A null result and a result that is not ok are handled the same way: the generic
            // function type is kept.
            val inferenceResult = GoTypeInferenceSpecificationBuilder.fromIndexExpr(indexOrSliceExpr, it)
                    .build(state).infer()
            if (inferenceResult?.ok == true) {
                GoInstantiatedTypeFactory.create(type, inferenceResult.substitution, indexOrSliceExpr)
            } else {
                type
            }
        } ?: type
    }

    if (declaration is GoMethodDeclaration && GoGenericMethodUtil.isGenericMethod(declaration) && type is GoFunctionType) {
        return declaration.signature?.let {
            val inferenceResult = GoTypeInferenceSpecificationBuilder.fromIndexExpr(indexOrSliceExpr, it)
                .build(state).infer()
            if (inferenceResult?.ok == true) {
                // A method value's type may already be instantiated with the receiver's arguments.
                // In that case it is unwrapped back to its generic type so that substitutions are
                // not nested.
                val genericType = (type as? GoInstantiatedType)?.generic ?: type
                val existingSubstitution = (type as? GoInstantiatedType)?.substitution?.params.orEmpty()
                // Map `+` keeps the right-hand value on a key clash, so the newly inferred method
                // parameters override any earlier entry for the same definition.
                val mergedSubstitution = existingSubstitution + inferenceResult.substitution
                GoInstantiatedTypeFactory.create(genericType, mergedSubstitution, indexOrSliceExpr)
            } else {
                type
            }
        } ?: type
    }

    return type
}

/**
 * The type arguments are read from `type`, looking through one pointer, e.g. `*List[int]` gives
 * [int].
 */
fun getInstantiatedUnderlyingType(underlyingType: GoType, type: GoType): GoType = getInstantiatedUnderlyingType(underlyingType, type.getTypeArgumentList(), type)

fun getInstantiatedUnderlyingType(underlyingType: GoType, typeArgumentList: List<GoType>, context: PsiElement): GoType {
    // An underlying type that is not nested in a spec type has no type parameters to bind, so it
    // is returned as it is.
    val specType = PsiTreeUtil.getStubOrPsiParentOfType(underlyingType, GoSpecType::class.java) ?: return underlyingType
    val substitution = getSubstitution(specType, typeArgumentList)
    return GoInstantiatedTypeFactory.create(underlyingType, substitution, context)
}

@JvmOverloads
fun getInstantiatedSpecType(specType: GoSpecType, typeArgumentSource: GoType, context: PsiElement = specType): GoType =
        getInstantiatedSpecType(specType, typeArgumentSource.getTypeArgumentList(), context)

@JvmOverloads
fun getInstantiatedSpecType(specType: GoSpecType, typeArgumentList: List<GoType>, context: PsiElement = specType): GoType =
        GoInstantiatedTypeFactory.create(specType, getSubstitution(specType, typeArgumentList), context)

/**
 * Pairs parameters with arguments by position, and `zip` drops the surplus on either side. For
 * example, parameters [K, V] with arguments [string] give {K -> string} and leave V unmapped. A
 * spec without type parameters gives an empty map.
 */
fun getSubstitution(specType: GoSpecType, typeArgumentList: List<GoType>): Map<GoTypeParamDefinition, GoTypeArgument> {
    val typeParameters = specType.typeParameters ?: return emptyMap()
    val typeParamDefinitions = GoPsiImplUtil.getTypeParamDefinitions(typeParameters) ?: return emptyMap()

    val typeArguments = typeArgumentList.map { GoTypeArgument.Type(it) }

    return typeParamDefinitions.zip(typeArguments).toMap()
}

private fun GoType.getTypeArgumentList(): List<GoType> {
    // If a pointer type has no element type, the pointer itself is inspected. It has no type
    // arguments, so the list comes out empty.
    val unwrapped = if (this is GoPointerType) this.type ?: this else this
    return unwrapped.typeArguments?.types ?: emptyList()
}

/**
 * Instantiates the signature that a call resolves to. Returns null when no substitution can be
 * produced, so callers can fall back to the generic signature.
 */
internal fun getInstantiatedSignature(call: GoCallExpr,
                                      declaration: GoSignatureOwner,
                                      declarationTypeSubstitution: GoSubstitution,
                                      state: ResolveState?): GoSignature? {
    val signature = declaration.signature ?: return null

    if (declaration is GoFunctionDeclaration) {
        // For plain functions, type arguments come only from inference over the call's arguments
        // and any explicit `[...]` list. A failed inference gives null, not a partial signature.
        val inferenceResult = GoTypeInferenceSpecificationBuilder.fromCall(call, signature)
                .build(state).infer()

        return if (inferenceResult?.ok == true) {
            GoInstantiatedSignature.create(declaration, inferenceResult.substitution, call)
        } else {
            null
        }
    }

    if (declaration is GoMethodDeclaration) {
        // The receiver is stripped of pointer and parentheses, e.g. `(*Pair[A, B])` becomes
        // `Pair[A, B]`, so it can be matched against the qualifier's type.
        val receiverDeclarationType = GoTypeUtil.unwrapPointerAndParTypes(declaration.receiverType ?: return null) ?: return null
        // With explicit method type arguments, as in `p.M[int](x)`, the call expression is an
        // index expression, so the qualifier is read from the expression being indexed.
        val expressionQualifier = (((call.expression as? GoIndexOrSliceExpr)?.expression
                ?: call.expression) as? GoQualifierOwner)?.expressionQualifier ?: return null

        val type = GoTypeUtil.unwrapPointerAndParTypes(expressionQualifier.getGoType(state) ?: return null) ?: return null
        return instantiateMethodDeclaration(receiverDeclarationType, type, declaration, state, call, declarationTypeSubstitution)
    }

    if (declaration is GoMethodSpec) {
        val type = (call.expression as? GoQualifierOwner)?.expressionQualifier?.getGoUnderlyingType(state)
        val methodSpecOwner = PsiTreeUtil.getStubOrPsiParentOfType(declaration, GoInterfaceType::class.java)
        // The spec is called through a type other than its declaring interface, such as an
        // interface that embeds it. The methods implemented by that type are scanned for one whose
        // generic form is this spec, and its substitution source is used.
        if (methodSpecOwner != null && methodSpecOwner != GoPsiImplUtil.unwrapInstantiation(type)) {
            GoTypeUtil.findImplementedMethodsWithSubstitutionSource(type, GoPsiImplUtil.getContextElement(state)).forEach {
                val method = it.element as GoNamedSignatureOwner
                val unwrappedMethod = if (method is GoInstantiatedMethodSpec) method.generic else method

                val isImplementedBy = unwrappedMethod == declaration
                // Returns on the first match. A missing substitution source gives an empty
                // substitution, not null.
                if (isImplementedBy) return GoInstantiatedSignature.create(declaration, it.substitutionSource?.toInstantiated()?.substitution?.params.orEmpty(), call)
            }
        }

        // Reached when the qualifier is the declaring interface itself or no implementing method
        // matched. Only an instantiated qualifier type supplies arguments; otherwise the result is
        // null.
        return (type as? GoInstantiatedType)?.let { GoInstantiatedSignature.create(declaration, it.substitution.params, call) }
    }

    return null
}

/**
 * Same as the call-based variant, but for a known qualifier type. Method-own type parameters are
 * not inferred here, because the instantiation context is a type rather than a call or index
 * expression.
 */
fun getInstantiatedSignature(qualifierType: GoType, declaration: GoSignatureOwner, state: ResolveState?): GoSignature? {
    if (declaration is GoMethodDeclaration) {
        val receiverDeclarationType = GoTypeUtil.unwrapPointerAndParTypes(declaration.receiverType ?: return null) ?: return null
        val typeWithoutAlias = GoTypeUtil.unwrapPointerAndParTypes(qualifierType)!!
        // Aliases are unwrapped only to compute the receiver substitution. The aliased form is
        // still passed on for inference against the receiver. With no state, a context is built on
        // the type itself.
        val type = typeWithoutAlias.unwrapAliasWithSubstitutionAndDeref(state ?: GoPsiImplUtil.createContextOnElement(typeWithoutAlias))
                ?: typeWithoutAlias

        val substitution = getSubstitutionForMethodDeclaration(receiverDeclarationType, type, state)
        return instantiateMethodDeclaration(receiverDeclarationType, typeWithoutAlias, declaration, state, qualifierType, substitution)
    }

    if (declaration is GoMethodSpec) {
        val type = qualifierType.getUnderlyingType(state)

        return (type as? GoInstantiatedType)?.let { GoInstantiatedSignature.create(declaration, it.substitution.params, qualifierType) }
    }

    return null
}

fun getSubstitutionForMethodDeclaration(
    receiver: GoType,
    qualifier: GoType,
    state: ResolveState?,
): GoSubstitution {
    // Maps the receiver's type parameters to the type arguments the qualifier was instantiated with.
    if (qualifier !is GoInstantiatedType) return GoSubstitution.EMPTY
    val qualifierType = qualifier.generic as? GoSpecType ?: return GoSubstitution.EMPTY
    val receiverType = (receiver.typeReferenceExpression?.resolve(state) as? GoTypeSpec)?.specType ?: return GoSubstitution.EMPTY

    // Only a receiver whose resolved spec type is the very same generic spec as the qualifier's
    // generic spec gets a substitution.
    if (receiverType != qualifier.generic) return GoSubstitution.EMPTY

    val qualifierTypeParams = qualifierType.typeParameters?.let { GoPsiImplUtil.getTypeParamDefinitions(it) } ?: return GoSubstitution.EMPTY
    val receiverTypeParams = getReceiverTypeParamDefinitions(receiver)
    // Arguments are collected in the qualifier spec's declaration order. Parameters without a
    // bound argument are skipped, which makes the size check below fail and return an empty
    // substitution.
    val qualifierTypeArgs = qualifierTypeParams.mapNotNull{ qualifier.substitution.params[it] }
    if (receiverTypeParams.size != qualifierTypeArgs.size) return GoSubstitution.EMPTY

    val substitutionMap = receiverTypeParams.zip(qualifierTypeArgs).toMap()
    // Only the parameter map is filled; the second map is always empty here.
    return GoSubstitution(substitutionMap, emptyMap())
}

private fun getReceiverTypeParamDefinitions(receiverType: GoType): List<GoTypeParamDefinition> {
    // The receiver type params need to be extracted from the non-instantiated receiver type.
    // E.g., with receiver type `Pair[A, B]` and qualifier type `Pair[int, string]`, we need to use
    // the A and B type params from `Pair[A, B]`, but the `int` and `string` types from `Pair[int, string]`,
    // so that we can create the substitution {A -> int, B -> string}.

    return receiverType.typeArguments?.types
        ?.mapNotNull { GoPsiUtil.getReceiverTypeParamDefinition(it) }
        ?: emptyList()
}

/**
 * Merges three sources of substitution: the one passed in, one inferred by matching the receiver
 * declaration against the qualifier's type, and one for the method's own type parameters.
 */
private fun instantiateMethodDeclaration(receiverDeclarationType: GoType,
                                         type: GoType,
                                         declaration: GoSignatureOwner,
                                         state: ResolveState?,
                                         instantiationContext: PsiElement,
                                         typeSubstitution: GoSubstitution): GoSignature? {

    val receiverTypeParams = getReceiverTypeParamDefinitions(receiverDeclarationType)
    // Only arguments written on the qualifier type itself are used, e.g. [int, string] from
    // `Pair[int, string]`.
    val qualifierTypeArgs = type.typeArguments?.types.orEmpty().map { GoTypeArgument.Type(it) }

    val context = GoPsiImplUtil.getContextElement(state)
    val qualifierSpec = GoTypeUtil.findTypeSpec(type, context)
    val receiverSpec = GoTypeUtil.findTypeSpec(receiverDeclarationType, context)

    // Receiver inference runs only when both types resolve to an equivalent type spec. The
    // receiver declaration acts as the parameter and the qualifier type as the argument, so
    // unifying `Pair[A, B]` with `Pair[int, string]` yields {A -> int, B -> string}.
    val inferredSubstitution =
        if (qualifierSpec != null && qualifierSpec.isEquivalentTo(receiverSpec)) {
            GoTypeInferenceSpecificationBuilder.fromScratch(instantiationContext)
                .addTypeParameters(receiverTypeParams)
                .addTypeArguments(qualifierTypeArgs)
                .addParameters(receiverDeclarationType)
                .addArgumentTypes(type)
                .build(state)
                .infer()
                ?.takeIf(GoTypeInferenceResult::ok)
                ?.substitution
        } else {
            null
        }

    val methodInferredSubstitution = inferMethodOwnTypeParamsSubstitution(declaration, instantiationContext, state)

    // Null signals that nothing at all could be bound. An empty instantiated signature is never
    // created.
    if (inferredSubstitution == null && methodInferredSubstitution == null && typeSubstitution.params.isEmpty()) {
        return null
    }

    // Later maps win on clashes, so the precedence is: method-own parameters, then inferred
    // receiver parameters, then the substitution passed in.
    val finalSubstitution = (typeSubstitution.params + inferredSubstitution.orEmpty()) + methodInferredSubstitution.orEmpty()
    return GoInstantiatedSignature.create(declaration, finalSubstitution, instantiationContext)
}

/**
 * Infers the substitution for a method's own (method-level) type parameters
 * from the instantiation context (call expression arguments or index expression type arguments).
 */
private fun inferMethodOwnTypeParamsSubstitution(
    declaration: GoSignatureOwner,
    instantiationContext: PsiElement,
    state: ResolveState?
): Map<GoTypeParamDefinition, GoTypeArgument>? {
    // Returns null unless GoGenericMethodUtil.isGenericMethod accepts the declaration. This keeps
    // plain methods from running inference over their call arguments.
    if (!GoGenericMethodUtil.isGenericMethod(declaration)) return null
    val signature = declaration.signature ?: return null

    // Only call and index expressions carry type information for the method's own parameters. Any
    // other context, such as a type passed as the context, gives null.
    return when (instantiationContext) {
        is GoCallExpr ->
            GoTypeInferenceSpecificationBuilder.fromCall(instantiationContext, signature)
                .build(state).infer()?.takeIf { it.ok }?.substitution

        is GoIndexOrSliceExpr ->
            GoTypeInferenceSpecificationBuilder.fromIndexExpr(instantiationContext, signature)
                .build(state).infer()?.takeIf { it.ok }?.substitution

        else -> null
    }
}

/**
 * Finds the constraint of the type-spec parameter bound to `typeParameter` in the receiver, e.g.
 * for receiver `P[A]` of `type P[T Stringer]`, `A` gives `Stringer`. With an instantiated method,
 * that constraint is itself instantiated. Returns null when no receiver argument matches or the
 * parameter has no constraint.
 */
internal fun getConstraintTypeForMethodReceiverTypeParameter(
        receiverType: GoType,
        state: ResolveState?,
        typeParameter: PsiElement,
        methodSignature: GoInstantiatedElement<*>?,
): GoType? {
    val typeParams = getExplicitParamSubstitution(receiverType, state)
    for ((typeTypeParam, receiverTypeArg) in typeParams) {
        // Matching is by the PSI element written in the receiver, not by type equality.
        if (receiverTypeArg.originalElement == typeParameter) {
            val constraintType = typeTypeParam.typeParameter.constraintType
            return when {
                constraintType == null -> null
                methodSignature != null -> {
                    // Constraints can have method type parameters inside. Let's substitute them.

                    // let's imagine we have:
                    // type P[T Q[T, W] Q[int, W2], W, W2] struct {}
                    // func (p *P[int, string, string]) foo[W3 Q[int, W3], W4]
                    //
                    // `getExplicitParamSubstitution` call here will give us {T -> int, W -> string, W2 -> string}
                    // the next step is to find W3 -> string substitution from the method type parameters

                    val typeSubstitution = makeTypeSubstitutionFromInstantiatedMethod(typeParams, methodSignature)
                    GoInstantiatedTypeFactory.create(constraintType, typeSubstitution, methodSignature.instantiationContext)
                }
                else -> constraintType
            }
        }
    }

    return null
}

/**
 * Maps each type-spec parameter to the argument that the instantiated method bound to the matching
 * receiver parameter. For example, with `type P[T any]`, receiver `P[A]` and a method substitution
 * {A -> int}, the result is {T -> int}. Receiver arguments that are not receiver type parameters,
 * or that are unbound, are dropped.
 */
private fun makeTypeSubstitutionFromInstantiatedMethod(typeParams: Map<GoTypeParamDefinition, GoTypeArgument>,
                                                       methodSignature: GoInstantiatedElement<*>?): Map<GoTypeParamDefinition, GoTypeArgument> {
    if (methodSignature == null) return emptyMap()

    return typeParams.mapNotNull { (typeTypeParam, receiverTypeArg) ->
        val methodTypeParam = GoPsiUtil.getReceiverTypeParamDefinition(receiverTypeArg.type)
        val methodTypeArg = methodTypeParam?.let {
            methodSignature.substitution.params[methodTypeParam]
        }
        if (methodTypeArg != null) typeTypeParam to methodTypeArg else null
    }.toMap()
}

/**
 * Entry point for callers that have a PSI context but no ResolveState; a state is built on that
 * context.
 */
fun getExplicitParamSubstitutionMap(type: GoType, context: PsiElement?): Map<GoTypeParamDefinition, GoTypeArgument> =
    GoPsiImplUtil.withContextOnElement(context) { getExplicitParamSubstitution(type, it) }

/**
 * Prefers the type arguments written on the type, e.g. `*Pair[int, string]` gives {K -> int, V ->
 * string} for `type Pair[K, V any]`. The substitution of an instantiated type is used only when
 * there is no type reference.
 */
private fun getExplicitParamSubstitution(type: GoType, state: ResolveState?): Map<GoTypeParamDefinition, GoTypeArgument> {
    val unwrapped = GoTypeUtil.unwrapPointerAndParTypes(type)
    val typeRefExpr = unwrapped.typeReferenceExpression
    if (typeRefExpr != null) {
        val typeArguments = unwrapped.typeArguments?.types
                ?.map { GoTypeArgument.Type(it) }
                .orEmpty()
        // When the reference does not resolve to a generic type spec, the result is an empty map.
        // The instantiated-type fallback below is not tried in that case.
        val typeParams = (typeRefExpr.resolve(state) as? GoTypeSpec)
                ?.specType?.typeParameters
                ?.let { GoPsiImplUtil.getTypeParamDefinitions(it) }
                ?: return emptyMap()
        return typeParams.zip(typeArguments).toMap()
    }

    if (type is GoInstantiatedType) {
        return type.substitution.params
    }

    return emptyMap()
}

/**
 * A type-list argument such as `[int, string]` expands into one entry per type. A non-type
 * expression becomes a single Expression argument. Anything else gives an empty list.
 */
internal fun getTypeArguments(calledExpression: GoIndexOrSliceExpr): List<GoTypeArgument> =
        when (val typeArgumentElement = GoPsiUtil.getTypeArgument(calledExpression)) {
            is GoType -> GoTypeUtil.getListOfTypesFromTypeList(typeArgumentElement).map { GoTypeArgument.Type(it) }
            is GoExpression -> listOf(GoTypeArgument.Expression(typeArgumentElement))
            else -> emptyList()
        }

/**
 * A call without explicit `[...]` type arguments gives an empty list.
 */
fun getExplicitTypeArgumentElements(call: GoCallExpr): List<GoTypeArgument> =
        (call.expression as? GoIndexOrSliceExpr)?.let { getTypeArguments(it) }.orEmpty()

/**
 * Walks the element's subtree and binds each type reference that resolves to a substituted
 * parameter to its argument. Resolution uses no state here. An empty substitution skips the walk.
 */
fun applySubstitution(element: PsiElement, substitution: Map<GoTypeParamDefinition, GoTypeArgument>): Map<GoTypeReferenceExpression, GoTypeArgument> =
        if (substitution.isEmpty()) {
            emptyMap()
        } else {
            traverseSafe(element)
                    .filterIsInstance<GoTypeReferenceExpression>()
                    .mapNotNull { typeReferenceExpression -> substitution[typeReferenceExpression.resolve()]?.let { typeReferenceExpression to it } }
                    .toMap()
        }

/**
 * Reverse inference: binds a generic function value's type parameters from where the value is used
 * rather than from its own arguments. Returns null when the value is not a function, when
 * inference fails, or when nothing is left to infer.
 */
fun inferTypeArguments(
        genFun: GoExpression,
        context: GoReverseTypeInferenceContext,
        resolveState: ResolveState?,
): GoTypeInferenceResult? {
    val genFunType = (genFun.getGoType(resolveState) as? GoFunctionType) ?: return null

    if (genFunType is GoInstantiatedType) {
        val typeParams = genFunType.signatureTypeParameters
                ?.let { GoPsiImplUtil.getTypeParamDefinitions(it) }
                .orEmpty()

        // A value that already has every own parameter bound needs no inference. A function with
        // an empty parameter list does not take this shortcut.
        if (typeParams.isNotEmpty() && typeParams.all { typeParameter -> typeParameter in genFunType.substitution.params }) {
            // all type arguments are already known
            return null
        }
    }

    val result =
        when (context) {
            is GoReverseTypeInferenceContext.CallExpr -> {
                // The generic function is an argument or callee of this enclosing call, so
                // inference runs over that call's whole signature. Its result can also contain the
                // outer call's parameters, which the final filter removes.
                val callExpr = context.expr
                GoPsiImplUtil.getSignature(callExpr)?.let { signature ->
                    GoTypeInferenceSpecificationBuilder.fromCall(callExpr, signature)
                        .build(resolveState)
                        .infer()
                }
            }

            is GoReverseTypeInferenceContext.AssignmentStmt,
            is GoReverseTypeInferenceContext.ReturnStmt,
            is GoReverseTypeInferenceContext.TargetType
            -> {
                // The generic function type is treated as the parameter and the expected type as
                // the argument. For example, unifying `func(T) T` with `func(int) int` in `var f
                // func(int) int = Identity` binds T -> int.
                val rhsType = genFunType
                val lhsType =
                    when (context) {
                        is GoReverseTypeInferenceContext.AssignmentStmt -> context.lhs.getGoType(resolveState)
                        is GoReverseTypeInferenceContext.ReturnStmt -> context.type
                        is GoReverseTypeInferenceContext.TargetType -> context.type
                        is GoReverseTypeInferenceContext.CallExpr -> null
                    }

                // Method expressions like `T.M` take the receiver as an extra first parameter, so
                // they need the dedicated matching below.
                val method = methodExpressionMethodOrNull(genFun, rhsType)
                if (method != null && lhsType is GoFunctionType) {
                    genFun.inferMethodExpressionAssignment(method, rhsType, lhsType, resolveState)
                } else {
                    val typeParams = GoPsiImplUtil.getTypeParamDefinitions(rhsType.signatureTypeParameters)
                    val typeArgs = (genFun as? GoIndexOrSliceExpr)?.let { getTypeArguments(it) }.orEmpty()
                    GoTypeInferenceSpecificationBuilder.fromScratch(genFunType)
                        .addTypeParameters(typeParams)
                        .addTypeArguments(typeArgs)
                        .addParameters(listOf(rhsType))
                        .addArgumentTypes(listOf(lhsType))
                        .build(resolveState)
                        .infer()
                }
            }
        } ?: return null

    // Keep only the substitution for the function's own type parameters.
    val ownTypeParameters = genFunType.signatureTypeParameters ?: return null
    // Keeps only the function's own type parameters. A function type without a type parameter list
    // returns null before this point.
    val ownTypeParamDefinitions = GoPsiImplUtil.getTypeParamDefinitions(ownTypeParameters)
    return result.filterSubstitution(ownTypeParamDefinitions)
}

/**
 * Creates a [GoReverseTypeInferenceContext] for the given [expr]. The [GoReverseTypeInferenceContext.lhs] of the context (i.e., left-hand-side expression) may be
 * generic, but all other expressions ([GoReverseTypeInferenceContext.CallExpr.expr], for example) may not.
 */
fun getReverseTypeInferenceContext(expr: GoExpression): GoReverseTypeInferenceContext? {
    // Step up from a generic function reference to its instantiation. For example, `#funcName#` -> `#funcName#[int, float64]`.
    val refinedExpr = skipParens(skipOneIndexExpr(skipParens(expr)))

    // The parent of the refined expression decides the kind of context. Any parent not listed
    // gives null.
    when (val containingExpr = refinedExpr.parent) {
        is GoVarSpec -> {
            // Picks the variable defined at the same position as the expression, e.g. `b` for `g`
            // in `var a, b = x, g`.
            val lhs = GoPsiUtil.getCorrespondingLeftExpr(refinedExpr, containingExpr.expressionList, containingExpr.varDefinitionList) ?: return null
            return GoReverseTypeInferenceContext.AssignmentStmt(lhs)
        }

        is GoAssignmentStatement -> {
            val lhs = GoPsiUtil.getCorrespondingLeftExpr(refinedExpr, containingExpr.expressionList, containingExpr.leftHandExprList.expressionList) ?: return null
            return GoReverseTypeInferenceContext.AssignmentStmt(lhs)
        }

        is GoArgumentList -> {
            val call = containingExpr.parent as? GoCallExpr ?: return null
            // A conversion `F(g)` is treated like a typed target, using F as the expected type,
            // not like a call.
            if (GoPsiUtil.getTypeIfConversion(call) != null) {
                return refinedExpr.getTargetTypeReverseTypeInferenceContext()
            }
            return GoReverseTypeInferenceContext.CallExpr(call)
        }

        is GoCallExpr -> return GoReverseTypeInferenceContext.CallExpr(containingExpr)

        is GoReturnStatement -> {
            val signatureOwner = PsiTreeUtil.getParentOfType(containingExpr, GoSignatureOwner::class.java) ?: return null
            val resultTypes = GoTypeUtil.getListOfTypesFromTypeList(signatureOwner.resultType)
            val returnExprs = containingExpr.expressionList
            // A count mismatch, such as returning a multi-valued call, gives null because the
            // expressions cannot be matched to result types by position.
            if (resultTypes.size != returnExprs.size) return null

            val resultType = GoPsiUtil.getCorrespondingRightExpr(refinedExpr, returnExprs, resultTypes) as? GoType ?: return null

            return GoReverseTypeInferenceContext.ReturnStmt(resultType)
        }

        is GoValue, is GoKey, is GoSendStatement -> {
            // Composite-literal values and keys and channel sends have no declared left-hand side,
            // so the expected type at that position is used instead.
            return refinedExpr.getTargetTypeReverseTypeInferenceContext()
        }

        else -> return null
    }
}

private fun GoExpression.getTargetTypeReverseTypeInferenceContext(): GoReverseTypeInferenceContext.TargetType? {
    // Only SDK versions that report full support for inference in all assignment contexts get a
    // target-type context. An unknown answer also gives null.
    if (GoSdkUtil.featureSupported(
            this,
            true,
            GoSdkVersion::supportsTypeInferenceInAllAssignmentContexts
        ) != GoSdkUtil.FeatureSupported.YES
    ) {
        return null
    }

    val targetType = GoTypeUtil.getExpectedTypes(this, this).firstType ?: return null
    // The expected type must reduce to a function type, e.g. through a named func type; otherwise
    // there is nothing to unify with.
    val funType = GoTypeUtil.getCoreType(targetType, this) as? GoFunctionType ?: return null
    return GoReverseTypeInferenceContext.TargetType(funType)
}

/**
 * Recognizes a method expression such as `T.M` or `T.M[int]` that refers to a generic method. It
 * follows the instantiated light function type back to the method that declares it. Returns null
 * for anything else.
 */
private fun methodExpressionMethodOrNull(
    genFun: GoExpression,
    rhsType: GoFunctionType,
): GoMethodDeclaration? {
    val signatureOwner =
        (rhsType as? GoInstantiatedType)?.generic
            ?.let { it as? GoLightType.LightFunctionType }
            ?.signatureOwner
            ?: return null

    val method =
        signatureOwner as? GoMethodDeclaration
            ?: return null

    if (!GoGenericMethodUtil.isGenericMethod(method)) return null

    val referenceExpr =
        if (genFun is GoIndexOrSliceExpr) {
            genFun.expression as? GoReferenceExpression
        } else {
            genFun as? GoReferenceExpression
        } ?: return null

    // The raw qualifier is preferred and the expression qualifier is a fallback. Only a qualifier
    // that GoPsiUtil treats as a method-expression qualifier is accepted.
    val qualifier =
        referenceExpr.rawQualifier
            ?: referenceExpr.expressionQualifier
            ?: return null

    if (!GoPsiUtil.isMethodExpressionQualifier(qualifier)) return null

    return method
}

/**
 * Infers a method expression assigned to a function type. The target's first parameter is the
 * receiver, so the remaining parameters and results are unified with the method's own signature.
 * The receiver substitution is seeded and kept in the result.
 */
private fun GoExpression.inferMethodExpressionAssignment(
    method: GoMethodDeclaration,
    rhsType: GoFunctionType,
    lhsType: GoFunctionType,
    resolveState: ResolveState?,
): GoTypeInferenceResult? {
    val originalSignature = method.signature ?: return null
    val ownTypeParams = GoPsiImplUtil.getTypeParamDefinitions(originalSignature.typeParameters) ?: return null
    if (ownTypeParams.isEmpty()) return null

    val receiverSubst = (rhsType as? GoInstantiatedType)?.substitution?.params.orEmpty()
    val lhsParams = lhsType.signature?.parameters?.parameterDeclarationList?.flatMap { decl ->
        val effectiveType = decl.type
        // Grouped parameters expand to one entry per name, e.g. `a, b int` gives [int, int]. An
        // unnamed parameter still counts once because of `coerceAtLeast(1)`.
        generateSequence { effectiveType }.take(decl.paramDefinitionList.size.coerceAtLeast(1)).toList()
    }.orEmpty()
    val originalParams = originalSignature.parameters.parameterDeclarationList.flatMap { decl ->
        val effectiveType = decl.type
        generateSequence { effectiveType }.take(decl.paramDefinitionList.size.coerceAtLeast(1)).toList()
    }
    // The target must have exactly one more parameter than the method, e.g. `func(T, int)` for
    // `func (T) M(int)`.
    if (lhsParams.size != originalParams.size + 1) return null

    val originalResult = originalSignature.resultType
    val lhsResult = lhsType.signature?.resultType
    val explicitTypeArgs = (this as? GoIndexOrSliceExpr)?.let { getTypeArguments(it) }.orEmpty()
    // Explicit type arguments are paired with the method's own parameters by position; surplus on
    // either side is dropped.
    val explicitSubst = ownTypeParams.zip(explicitTypeArgs).toMap()
    // Receiver parameters are listed as type parameters but come pre-bound, so inference only has
    // to fill the method's own parameters.
    val combinedTypeParameters = ownTypeParams + receiverSubst.keys
    val seededSubstitution = receiverSubst + explicitSubst

    val result = runFunctionCallTypeInference(
        combinedTypeParameters,
        seededSubstitution,
        buildList {
            addAll(originalParams)
            // Results are compared only when the target declares a result type, which keeps the
            // two lists the same length.
            if (lhsResult != null) {
                add(originalResult)
            }
        },
        buildList {
            // The receiver slot is dropped so that positions line up with the method's own
            // parameters.
            addAll(lhsParams.drop(1))
            if (lhsResult != null) {
                add(lhsResult)
            }
        },
        resolveState,
        isReverseTypeInferenceEnabled(),
    )

    if (!result.ok) return null

    // Receiver bindings are added back, and inferred entries override them on a key clash.
    return GoTypeInferenceResult(receiverSubst + result.substitution, true)
}

private fun skipParens(expr: GoExpression): GoExpression = GoPsiUtil.skipParens(expr) as GoExpression

// Returns the enclosing index expression if there is one, e.g. `g` -> `g[int]` in `g[int](nil)`.
private fun skipOneIndexExpr(expr: GoExpression): GoExpression {
    // Only one level is stepped up. Parentheses around the index expression are removed by the
    // outer skipParens call.
    val p = expr.parent
    return when {
        p is GoIndexOrSliceExpr -> p
        else -> expr
    }
}
