/*
 * Finds the type parameters of a function type, reading its own signature first and otherwise the
 * signature owner of a light function type, either directly or as the generic of an instantiated
 * type.
 */
@file:JvmName("GoGenericMethodUtilKt")

package com.selradex.psi.impl.generics

import com.selradex.psi.GoFunctionType
import com.selradex.psi.GoTypeParameters
import com.selradex.psi.impl.GoLightType
import com.selradex.psi.impl.generics.instantiated.GoInstantiatedType

val GoFunctionType.signatureTypeParameters: GoTypeParameters?
    get() {
        signature?.typeParameters?.let { return it }

        // Any other function type without type parameters of its own yields null.
        return when (this) {
            is GoLightType.LightFunctionType -> signatureOwner
            is GoInstantiatedType -> (generic as? GoLightType.LightFunctionType)?.signatureOwner
            else -> null
        }?.signature?.typeParameters
    }
