/*
 * Decides whether two Go types could turn out identical once type parameters are instantiated,
 * judging type parameters by the intersection of their constraint type sets. In matchNamedType,
 * two non-parameter named types are compared directly. A left parameter against a non-parameter
 * right type must satisfy the parameter's constraint. Every other case needs intersecting type
 * sets and identical signatures for shared interface methods. Each intersection is stored back
 * into retainedTypeSet for the parameters involved, so later comparisons by the same instance see
 * the narrowed sets. Struct tags are always ignored, and channel direction is not.
 */
package com.selradex.psi.impl.generics

import com.selradex.psi.GoInterfaceType
import com.selradex.psi.GoMethodSpec
import com.selradex.psi.GoNamedElement
import com.selradex.psi.GoType
import com.selradex.psi.GoTypeParameter
import com.selradex.psi.impl.GoPsiImplUtil
import com.selradex.psi.impl.GoTypeUtil
import com.selradex.psi.impl.GoTypesMatcher
import com.intellij.openapi.util.RecursionManager
import com.intellij.psi.ResolveState
import com.intellij.psi.util.PsiTreeUtil

internal class GoPossiblyIdenticalTypesMatcher(
    strict: Boolean,
    state: ResolveState?
) : GoTypesMatcher(strict, forceIgnoreStructTags = true, forceIgnoreChanDirection = false, state) {

    /**
     * Narrowed type set per type parameter, shared by every comparison this instance makes, so
     * results can depend on the order of earlier calls.
     */
    private val retainedTypeSet = mutableMapOf<GoTypeParameter, GoTypeSet>()

    override fun match(leftType: GoType?, rightType: GoType?): Boolean = matchTypes(leftType, rightType)

    override fun matchNamedType(l: GoType, r: GoType, lResolve: GoNamedElement?, rResolve: GoNamedElement?): Boolean {
        val context = GoPsiImplUtil.getContextElement(state)
        val lTypeParam = GoTypeUtil.getTypeParameter(l, context)
        val rTypeParam = GoTypeUtil.getTypeParameter(r, context)

        if (lTypeParam == null && rTypeParam == null) {
            return GoTypeUtil.sameNamedTypes(l, r, lResolve, rResolve, strict, context) { left, right -> match(left, right) }
        }

        return when {
            // When only the right side is a parameter, control goes to compatibleWith with a null
            // lTypeParam.
            lTypeParam != null && rTypeParam == null -> implementsConstraint(l, r, lTypeParam)
            else -> compatibleWith(l, r, lTypeParam, rTypeParam)
        }
    }

    /*
     Type parameters are compatible if they are identical, or if their type sets
     intersect and the methods they share have identical signatures.
    */
    private fun compatibleWith(l: GoType, r: GoType, lTypeParam: GoTypeParameter?, rTypeParam: GoTypeParameter?): Boolean {
        // Both parameters being null cannot reach here, because matchNamedType returns earlier in
        // that case.
        if (lTypeParam === rTypeParam) {
            return true
        }
        if (!typeSetsCompatible(l, r)) {
            return false
        }
        return !hasMethodsWithDifferentSignature(l, r)
    }

    /*
     A type can be used in place of a type parameter if the type sets intersect
     and the type implements the underlying type of the parameter's constraint.
    */
    private fun implementsConstraint(l: GoType, r: GoType, lTypeParam: GoTypeParameter): Boolean {
        if (!typeSetsCompatible(l, r)) {
            return false
        }

        val context = GoPsiImplUtil.getContextElement(state)
        // A parameter without a constraint type is treated as not satisfiable.
        val interfaceType: GoType = (lTypeParam.constraintType ?: return false).getUnderlyingType(context)
        return GoTypeUtil.isImplementsInterface(interfaceType, r, strict, false, context)
    }

    private fun hasMethodsWithDifferentSignature(l: GoType, r: GoType): Boolean {
        val context = GoPsiImplUtil.getContextElement(state)
        // If either side's underlying type is not an interface, there are no methods to compare,
        // so this counts as no conflict.
        val lInterface = l.getUnderlyingType(context) as? GoInterfaceType ?: return false
        val rInterface = r.getUnderlyingType(context) as? GoInterfaceType ?: return false
        val lMethodsMap = getMethodsMap(GoPsiImplUtil.getAllMethods(lInterface, context))
        val rMethodsMap = getMethodsMap(GoPsiImplUtil.getAllMethods(rInterface, context))
        for ((name, lMethod) in lMethodsMap) {
            val rMethod = rMethodsMap[name] ?: continue
            if (lMethod.isEmpty() || rMethod.isEmpty()) continue
            // Only the first spec of each name is compared. The guard is keyed on the (l, r) pair,
            // so a re-entrant comparison of the same pair yields null, which is then treated as
            // matching.
            val result = RecursionManager.doPreventingRecursion(l to r, true) {
                GoTypeUtil.sameSignatures(lMethod.first().signature, rMethod.first().signature) { left, right -> match(left, right) }
            }
            val sameSignature = result ?: true
            if (!sameSignature) return true
        }
        return false
    }

    /**
     * Unnamed specs are dropped, and specs sharing a name end up in one list.
     */
    private fun getMethodsMap(methods: List<GoMethodSpec>): Map<String, List<GoMethodSpec>> = methods
        .asSequence()
        .filter { it.name != null }
        .groupBy { it.name!! }

    private fun typeSetsCompatible(l: GoType, r: GoType): Boolean {
        val lTypeSet = getTypeSet(l) ?: return false
        val rTypeSet = getTypeSet(r) ?: return false
        val intersection = intersectTypeSets(lTypeSet, rTypeSet)
        // The intersection is stored even when it is empty, so a failed check still narrows both
        // parameters.
        updateTypeSet(l, intersection)
        updateTypeSet(r, intersection)
        return intersection !is GoTypeSet.Empty
    }

    private fun intersectTypeSets(lTypeSet: GoTypeSet, rTypeSet: GoTypeSet): GoTypeSet {
        return when {
            // Empty is checked before All, so an Empty set always wins. All is neutral, e.g. All
            // with Terms{int} gives Terms{int}.
            lTypeSet is GoTypeSet.Empty || rTypeSet is GoTypeSet.Empty -> GoTypeSet.Empty
            lTypeSet is GoTypeSet.All -> rTypeSet
            rTypeSet is GoTypeSet.All -> lTypeSet
            lTypeSet is GoTypeSet.Comparable -> retainComparable(rTypeSet)
            rTypeSet is GoTypeSet.Comparable -> retainComparable(lTypeSet)
            else -> {
                val lTerms = lTypeSet as GoTypeSet.Terms
                val rTerms = rTypeSet as GoTypeSet.Terms
                val result = mutableListOf<GoAbstractConstraintTerm>()
                for (lTerm in lTerms.terms) {
                    for (rTerm in rTerms.terms) {
                        val lTermType = lTerm.type ?: continue
                        val rTermType = rTerm.type ?: continue

                        // A tilde on one term makes the other term compare by its underlying type.
                        // Example: lTerm MyInt (underlying int) and rTerm ~int give lType int and
                        // rType int, which match.
                        val lType = if (rTerm.hasTilde()) lTermType.getUnderlyingType(state) else lTermType
                        val rType = if (lTerm.hasTilde()) rTermType.getUnderlyingType(state) else rTermType
                        // A fresh non-strict matcher keeps term comparisons out of this instance's
                        // retained sets.
                        val matcher = GoPossiblyIdenticalTypesMatcher(strict = false, state)
                        val sameTypes = matcher.match(lType, rType)
                        if (sameTypes) {
                            // The narrower term is kept. In the MyInt / ~int example, lTerm MyInt
                            // is added; with ~int on the left and MyInt on the right, MyInt is
                            // added.
                            result.add(if (lTerm.hasTilde() && !rTerm.hasTilde()) rTerm else lTerm)
                        }
                    }
                }
                GoTypeSet.Terms.of(result)
            }
        }
    }

    private fun retainComparable(typeSet: GoTypeSet): GoTypeSet = when (typeSet) {
        is GoTypeSet.Empty -> GoTypeSet.Empty
        is GoTypeSet.Comparable -> GoTypeSet.Comparable
        is GoTypeSet.All -> GoTypeSet.Comparable
        is GoTypeSet.Terms -> GoTypeSet.Terms.of(retainComparable(typeSet.terms, state, strict))
    }

    private fun getTypeSet(type: GoType): GoTypeSet? {
        val typeParam = getTypeParameter(type)
        if (typeParam != null) {
            // A narrowed set takes precedence over the one computed from the constraint. A
            // computed set is not stored here, only by updateTypeSet.
            return retainedTypeSet.getOrElse(typeParam) {
                computeTypeSet(typeParam.getUnderlyingType(state), state)
            }
        }
        // A non-parameter type becomes a one-term set. When no term can be built, the null makes
        // typeSetsCompatible return false.
        val term = GoAbstractConstraintTerm.of(type, state) ?: return null
        return GoTypeSet.Terms.of(listOf(term))
    }

    private fun updateTypeSet(type: GoType, typeSet: GoTypeSet) {
        val typeParameter = getTypeParameter(type) ?: return
        retainedTypeSet[typeParameter] = typeSet
    }

    // Type parameters of a method receiver are mapped to the type parameters of the receiver type
    private fun getTypeParameter(type: GoType): GoTypeParameter? {
        val context = GoPsiImplUtil.getContextElement(state)
        val typeParameter = GoTypeUtil.getTypeParameter(type, context) ?: return null
        // A parameter with no enclosing GoType is returned unchanged.
        val parentType = PsiTreeUtil.getStubOrPsiParentOfType(typeParameter, GoType::class.java) ?: return typeParameter
        return GoPsiImplUtil.getReceiverTypeParam(parentType, state, null)?.typeParameter ?: typeParameter
    }
}
