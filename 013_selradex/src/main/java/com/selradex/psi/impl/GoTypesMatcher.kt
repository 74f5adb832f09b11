/*
 * Decides whether two Go types match, leaving match abstract and keeping the shared comparison in
 * matchTypes. matchTypes normalizes both sides and settles null, unresolved, C, doc-only any and
 * void cases early. It then unwraps aliases and restarts through match, compares unnamed composite
 * literals structurally, or hands named types to matchNamedType. Every nested comparison calls
 * back into match, so a subclass's match decides each level of the recursion. The constructor
 * flags relax strictness, struct tags and channel direction, and state supplies the context
 * element used for resolving.
 */
package com.selradex.psi.impl

import com.selradex.psi.GoArrayOrSliceType
import com.selradex.psi.GoChannelType
import com.selradex.psi.GoFunctionType
import com.selradex.psi.GoInterfaceType
import com.selradex.psi.GoMapType
import com.selradex.psi.GoNamedElement
import com.selradex.psi.GoPointerType
import com.selradex.psi.GoStructType
import com.selradex.psi.GoType
import com.selradex.psi.GoTypeList
import com.selradex.psi.GoTypeSpec
import com.selradex.psi.impl.GoPsiImplUtil.getContextElement
import com.selradex.psi.impl.GoPsiImplUtil.unwrapGoParType
import com.selradex.psi.impl.GoTypeUtil.getDefaultType
import com.selradex.psi.impl.GoTypeUtil.isCType
import com.selradex.psi.impl.GoTypeUtil.isDocOnlyAnyType
import com.selradex.psi.impl.GoTypeUtil.isNamedType
import com.selradex.psi.impl.GoTypeUtil.isNamedUnresolved
import com.selradex.psi.impl.GoTypeUtil.resolveNamedType
import com.selradex.psi.impl.GoTypeUtil.sameInterfaces
import com.selradex.psi.impl.GoTypeUtil.sameNamedTypes
import com.selradex.psi.impl.GoTypeUtil.sameSignatures
import com.selradex.psi.impl.GoTypeUtil.sameStructs
import com.selradex.psi.impl.GoTypeUtil.sameTypeLists
import com.selradex.sdk.GoSdkService
import com.selradex.util.GoUtil
import com.intellij.psi.ResolveState

/**
 * For types `l` and `r` and elements `lResolve` and `rResolve` that represent concrete declarations of those types
 * returns whether the two types match.
 *
 * Type aliases are unwrapped, named types are compared via [matchNamedType], and composite type literals
 * are compared structurally, matching their component types with [match].
 * Unresolved and C types match only when the matcher is not strict.
 */
abstract class GoTypesMatcher constructor(
    protected val strict: Boolean,
    protected val forceIgnoreStructTags: Boolean,
    private val forceIgnoreChanDirection: Boolean,
    protected val state: ResolveState?,
) {
    /**
     * Passed as the comparator to every nested check here, so whatever a subclass does in it
     * applies at every depth of a composite type.
     */
    abstract fun match(
        leftType: GoType?,
        rightType: GoType?
    ): Boolean

    /**
     * Open so subclasses can change how named types compare; by default sameNamedTypes receives
     * both resolved declarations, the flag true and match for any types it compares in turn.
     */
    protected open fun matchNamedType(l: GoType, r: GoType, lResolve: GoNamedElement?, rResolve: GoNamedElement?): Boolean {
        val context = getContextElement(state)
        return sameNamedTypes(l, r, lResolve, rResolve, true, context) { a, b -> match(a, b) }
    }

    protected fun matchTypes(leftType: GoType?, rightType: GoType?): Boolean {
        val context = getContextElement(state)
        // Parentheses are stripped before getDefaultType is applied, so `(T)` is compared as T.
        val left = getDefaultType(unwrapGoParType(leftType))
        val right = getDefaultType(unwrapGoParType(rightType))

        // Null, unresolved named and C types on either side are not compared further.
        if (left == null || right == null || isNamedUnresolved(left, context) || isNamedUnresolved(right, context) || isCType(left, context) || isCType(right, context)) {
            // A non-strict matcher reports these as matching and a strict one as not matching.
            return !strict
        }
        // Checked after the strict test, so a doc-only any type matches anything even when strict.
        if (isDocOnlyAnyType(left, context) || isDocOnlyAnyType(right, context)) return true
        // Void on the left matches only void on the right.
        if (left is GoLightType.LightVoidType) return right is GoLightType.LightVoidType

        val lResolve = resolveNamedType(left, context)
        // The left side is checked for an alias first; the right is resolved only once the left is
        // known not to be one.
        if (lResolve is GoTypeSpec && lResolve.isTypeAlias) {
            // The alias is replaced by its target with substitution from state and the comparison
            // restarts through match, so an alias chain unwraps one step per call.
            return match(left.unwrapAliasWithSubstitution(state), right)
        }

        val rResolve = resolveNamedType(right, context)
        if (rResolve is GoTypeSpec && rResolve.isTypeAlias) {
            return match(left, right.unwrapAliasWithSubstitution(state))
        }

        // Structural comparison happens only when neither side is named; for example, []int
        // against []int needs both to be slices with equal length and matching element types.
        if (!isNamedType(left) && !isNamedType(right)) {
            return when (left) {
                is GoArrayOrSliceType -> right is GoArrayOrSliceType && (left.length == right.length) && match(left.type, right.type)
                is GoStructType -> {
                    // Tags are compared unless ignoring them is forced, and even then if the
                    // module's SDK supports comparing tags in structures.
                    val checkTags = !forceIgnoreStructTags || GoSdkService.getInstance(left.project).getSdk(GoUtil.module(left)).supportsComparingTagsInStructures()
                    right is GoStructType && sameStructs(left, right, checkTags) { a, b -> match(a, b) }
                }
                is GoPointerType -> right is GoPointerType && match(left.type, (right).type)
                is GoFunctionType -> right is GoFunctionType && sameSignatures(left.signature, (right).signature) { a, b -> match(a, b) }

                is GoInterfaceType -> right is GoInterfaceType && sameInterfaces(left, (right), context) { a, b -> match(a, b) }
                is GoMapType -> right is GoMapType && match(left.keyType, (right).keyType) && match(left.valueType, (right).valueType)
                is GoChannelType -> right is GoChannelType &&
                        (forceIgnoreChanDirection || left.direction == (right).direction) &&
                        match(left.type, (right).type)

                is GoTypeList -> right is GoTypeList && sameTypeLists(left.typeList, (right).typeList) { a, b -> match(a, b) }

                else -> return false
            }
        } else {
            // At least one side is named; the resolved declarations from above are passed along
            // and may be null.
            return matchNamedType(left, right, lResolve, rResolve)
        }
    }
}
