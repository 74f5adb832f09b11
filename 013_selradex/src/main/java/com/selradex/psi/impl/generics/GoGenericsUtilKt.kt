/*
 * Generic-related helpers over PSI: a level-by-level traversal of element trees, the methods
 * shared by every term of an interface's type set, and checks for whether a function type or a
 * signature owner declares type parameters.
 */
@file:JvmName("GoGenericsUtilKt")

package com.selradex.psi.impl.generics

import com.selradex.inspections.core.GoUniqueIdentifier
import com.selradex.psi.GoCompositeElement
import com.selradex.psi.GoFunctionType
import com.selradex.psi.GoInterfaceType
import com.selradex.psi.GoNamedSignatureOwner
import com.selradex.psi.GoSignatureOwner
import com.selradex.psi.GoType
import com.selradex.psi.impl.GoElementWithSubst
import com.selradex.psi.impl.GoLightType
import com.selradex.psi.impl.GoPsiImplUtil
import com.selradex.psi.impl.GoTypeUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

/**
 * Lazily traverses the tree level by level, using the real children of light types
 * and the stub children of other elements.
 */
fun traverseSafe(root: PsiElement): Sequence<PsiElement> {
    return generateSequence(sequenceOf(root)) {
        val res = it.flatMap<PsiElement, PsiElement> { element ->
            if (element is GoLightType) {
                return@flatMap element.realChildren.asIterable()
            } else {
                return@flatMap PsiTreeUtil.getStubChildrenOfTypeAsList(element, GoCompositeElement::class.java)
                    .asIterable()
            }
        }
        // An empty level becomes null, which ends generateSequence, so the traversal stops after
        // the deepest level with children.
        res.takeIf { it.any() }
    }.flatten()
}

/**
 * Returns the methods found on every term of the interface's type set, matched by
 * GoUniqueIdentifier; a type set that is not Terms, or has no terms, gives an empty list.
 */
fun calcAllMethodsOfTypeSet(o: GoInterfaceType, context: PsiElement?): List<GoElementWithSubst<out GoNamedSignatureOwner>> {
    val typeSet = o.computeTypeSet(GoPsiImplUtil.createContextOnElement(context))
    if (typeSet !is GoTypeSet.Terms) {
        return emptyList()
    }

    // The first term seeds the map and later terms only shrink it, so for terms A with methods {M,
    // N} and B with {N}, only N remains, keeping A's element and substitution.
    val commonElements = mutableMapOf<GoUniqueIdentifier?, GoElementWithSubst<out GoNamedSignatureOwner>>()
    var isFirst = true

    for (term in typeSet.terms) {
        val methods = GoTypeUtil.findImplementedMethodsWithSubstitutionSource(term.type, context)
        // If two methods of one term share an identifier, associateBy keeps the last.
        val elements = methods.associateBy {
            GoUniqueIdentifier.of(it.element, context, true)
        }

        if (isFirst) {
            // Null identifiers are dropped only here; later terms can only remove keys, so none
            // come back.
            commonElements.putAll(elements.filterKeys { it != null })
            isFirst = false
        } else {
            commonElements.keys.retainAll(elements.keys)
        }
    }

    return commonElements.values.toList()
}

fun GoType.isGenericFunctionType(): Boolean {
    if (this is GoFunctionType) {
        // signatureTypeParameters also consults light and instantiated owners, not only the type's
        // own signature.
        return signatureTypeParameters != null
    }
    return false
}

fun GoSignatureOwner.isGeneric(): Boolean {
    // Unlike isGenericFunctionType, only the owner's own signature is checked.
    return signature?.typeParameters != null
}
