package com.selradex.go

import com.intellij.psi.util.PsiTreeUtil
import com.selradex.psi.GoFunctionOrMethodDeclaration
import com.selradex.psi.GoInterfaceType
import com.selradex.psi.GoMethodDeclaration
import com.selradex.psi.GoMethodSpec
import com.selradex.psi.GoSignature
import com.selradex.psi.impl.GoPackage

/**
 * Navigates from a method to the interface methods it implements.
 */
class GoGotoSuperHandler {
  class GoSuperMarkerProvider {
    companion object {
      /**
       * Whether an interface of the method's package declares a method of the same name and signature, which the
       * method then implements.
       */
      @JvmStatic
      fun hasSuperMethod(declaration: GoFunctionOrMethodDeclaration?): Boolean {
        val method = declaration as? GoMethodDeclaration ?: return false
        val name = method.name ?: return false
        val signature = signatureText(method.signature)
        val pkg = GoPackage.of(method.containingFile) ?: return false
        return !pkg.processFiles { file ->
          PsiTreeUtil.findChildrenOfType(file, GoInterfaceType::class.java).none { type ->
            PsiTreeUtil.getChildrenOfTypeAsList(type, GoMethodSpec::class.java).any {
              it.name == name && signatureText(it.signature) == signature
            }
          }
        }
      }

      /** The parameter and result types of a signature, without names and spaces. */
      private fun signatureText(signature: GoSignature?): String {
        if (signature == null) return ""
        val parameters = signature.parameters?.parameterDeclarationList.orEmpty().flatMap { declaration ->
          List(declaration.paramDefinitionList.size.coerceAtLeast(1)) { declaration.type?.text.orEmpty() }
        }
        val result = signature.result
        val results = result?.parameters?.parameterDeclarationList?.flatMap { declaration -> List(declaration.paramDefinitionList.size.coerceAtLeast(1)) { declaration.type?.text.orEmpty() } } ?: listOfNotNull(result?.type?.text)
        return (parameters.joinToString(",") + "->" + results.joinToString(",")).replace(Regex("\\s+"), "")
      }
    }
  }
}
