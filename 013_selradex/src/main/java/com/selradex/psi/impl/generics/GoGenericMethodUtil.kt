/*
 * Reports whether a declaration is a method declaration whose signature declares type parameters;
 * null and any other declaration give false.
 */
package com.selradex.psi.impl.generics

import com.selradex.psi.GoMethodDeclaration
import com.selradex.psi.GoSignatureOwner

object GoGenericMethodUtil {

    @JvmStatic
    fun isGenericMethod(declaration: GoSignatureOwner?): Boolean {
        if (declaration is GoMethodDeclaration) {
            // A missing signature also gives false.
            return declaration.signature?.typeParameters != null
        }
        return false
    }
}
