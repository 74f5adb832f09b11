/*
 * Raises error annotations on generic Go syntax when the configured SDK or module Go version
 * cannot support it, then checks that syntax for structural mistakes. Each visitor first calls
 * checkTypeParametersEnabled. That call reports the problem and returns false, so the later checks
 * run only when generics are available. Type parameter lists on methods also go through
 * checkGenericMethodsEnabled. The structural checks flag type parameters on function literals,
 * empty lists on function declarations and declarations with no constraint.
 * reportGenericMethodsNotSupported attaches each fix by its runtime type.
 */
package com.selradex.highlighting.errors

import com.selradex.highlighting.GoAnnotationHolder
import com.selradex.i18n.GoBundle
import com.selradex.inspections.core.GoInspectionMessageWithI18n
import com.selradex.psi.GoConstraintElem
import com.selradex.psi.GoFunctionDeclaration
import com.selradex.psi.GoFunctionLit
import com.selradex.psi.GoIndexOrSliceExpr
import com.selradex.psi.GoMethodDeclaration
import com.selradex.psi.GoSignature
import com.selradex.psi.GoTypeArguments
import com.selradex.psi.GoTypeParameterDeclaration
import com.selradex.psi.GoTypeParameters
import com.selradex.psi.impl.GoPsiUtil
import com.selradex.quickfix.GoDeleteQuickFix
import com.selradex.quickfix.GoDeleteRangeQuickFix
import com.selradex.quickfix.GoShowSdkConfigurableFix
import com.selradex.sdk.GoSdkUtil
import com.selradex.sdk.GoSdkVersion
import com.selradex.vgo.mod.quickfix.VgoAddOrUpdateGoVersionFix
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.lang.annotation.AnnotationBuilder
import com.intellij.psi.PsiElement

/**
 * Reports type parameters, type arguments and generic methods that the configured Go SDK does not support.
 */
class GoTypeParametersSpecChecker(holder: GoAnnotationHolder) : GoSpecCheckerBase(holder) {

  override fun visitTypeArguments(o: GoTypeArguments) {
    if (!checkTypeParametersEnabled(o)) return
  }

  override fun visitConstraintElem(o: GoConstraintElem) {
    // A constraint directly inside a type parameter declaration is skipped, because
    // visitTypeParameters already checks the enclosing list; only constraints elsewhere are
    // checked here.
    if (o.parent !is GoTypeParameterDeclaration) {
      checkTypeParametersEnabled(o)
    }
  }

  override fun visitTypeParameters(o: GoTypeParameters) {
    if (!checkTypeParametersEnabled(o)) return
    // A type parameter list sits inside a signature, so the grandparent tells whether it belongs
    // to a method, a function literal or a function declaration.
    val parent = (o.parent as? GoSignature)?.parent
    if (parent is GoMethodDeclaration) {
      // For methods, reporting stops here only if generic methods are unsupported; otherwise
      // control falls through to the missing-constraint loop.
      if (!checkGenericMethodsEnabled(o)) return
    }
    else if (parent is GoFunctionLit) {
      val message = GoInspectionMessageWithI18n.message("go.error.annotator.func.literal.cannot.have.type.parameters")
      myHolder.newErrorAnnotation(o, message)
        .withQuickFix(GoDeleteQuickFix.Fixes.DELETE_TYPE_PARAMETERS_FIX, o, message)
        .create()
      // Returning skips the missing-constraint loop, since the whole list is already offered for
      // deletion.
      return
    }
    else if (parent is GoFunctionDeclaration) {
      // An empty list on a function declaration is reported here; the loop below then has nothing
      // to check.
      if (o.typeParameterDeclarationList.isEmpty()) {
        val message = GoInspectionMessageWithI18n.message("go.error.annotator.list.of.type.parameters.must.not.be.empty")
        myHolder
          .newErrorAnnotation(o, message)
          .withQuickFix(GoDeleteQuickFix.Fixes.DELETE_TYPE_PARAMETERS_FIX, o, message)
          .create()
      }
    }
    for (typeParamDecl in o.typeParameterDeclarationList) {
      // Each declaration without a constraint gets its own error, with no quick fix attached.
      if (typeParamDecl.constraintElem == null) {
        val message = GoInspectionMessageWithI18n.message("go.error.annotator.type.constraint.is.missing")
        myHolder.newErrorAnnotation(typeParamDecl, message).create()
      }
    }
  }

  override fun visitIndexOrSliceExpr(o: GoIndexOrSliceExpr) {
    // Only index expressions that GoPsiUtil resolves to a type argument are checked; ordinary
    // indexing returns early.
    val typeArgument = GoPsiUtil.getTypeArgument(o) ?: return
    checkTypeParametersEnabled(typeArgument)
  }

  /**
   * @return `false` in case when type parameters are not supported to stop further checks
   */
  private fun checkTypeParametersEnabled(element: PsiElement): Boolean {
    val supported = GoSdkUtil.featureSupported(element, false, GoSdkVersion::supportsGenerics)
    // Results other than NO and NEED_VERSION_UPDATE fall through to true and count as supported.
    if (supported == GoSdkUtil.FeatureSupported.NO) {
      // Version is known, but generics are not supported
      val message = GoInspectionMessageWithI18n.message("go.error.annotator.type.parameters.are.not.supported")
      myHolder.newErrorAnnotation(element, message)
        .withQuickFix(GoShowSdkConfigurableFix(), element, message)
        .create()
      // Both failing branches return false so that callers skip their structural checks after one
      // report.
      return false
    }
    else if (supported == GoSdkUtil.FeatureSupported.NEED_VERSION_UPDATE) {
      // Offer to update the Go version to 1.18
      myHolder
        .newErrorAnnotation(element, GoInspectionMessageWithI18n.message("go.error.annotator.type.parameters.are.not.supported"))
        .withFix(VgoAddOrUpdateGoVersionFix(GoSdkVersion.GO_1_18))
        .create()
      return false
    }
    return true
  }

  /**
   * @return `false` in case when generic methods are not supported to stop further checks
   */
  private fun checkGenericMethodsEnabled(element: PsiElement): Boolean {
    val supported = GoSdkUtil.featureSupported(element, false, GoSdkVersion::supportsGenericMethods)
    // NO offers deleting the list and opening the SDK settings; NEED_VERSION_UPDATE puts the
    // module version fix first and then offers the same two fixes.
    when (supported) {
      GoSdkUtil.FeatureSupported.NO ->
        reportGenericMethodsNotSupported(
          element,
          goDeleteRangeQuickFix(element),
          GoShowSdkConfigurableFix()
        )
      GoSdkUtil.FeatureSupported.NEED_VERSION_UPDATE ->
        reportGenericMethodsNotSupported(
          element,
          vgoAddOrUpdateGoVersionFix(),
          goDeleteRangeQuickFix(element),
          GoShowSdkConfigurableFix()
        )
      else -> return true
    }
    // Reached only after one of the two failing branches has reported.
    return false
  }

  /**
   * The fixes are typed Any so that IntentionAction and LocalQuickFix values can be mixed; they
   * are attached in the order passed.
   */
  private fun reportGenericMethodsNotSupported(element: PsiElement, vararg fixes: Any) {
    val message = GoInspectionMessageWithI18n.message("go.error.annotator.generic.methods.are.not.supported")
    var accumulator: AnnotationBuilder = myHolder
      .newErrorAnnotation(element, message)
    for (fix in fixes) {
      // Any other type throws through error(), so callers must pass only these two kinds.
      accumulator = when (fix) {
        is IntentionAction -> accumulator.withFix(fix)
        is LocalQuickFix -> accumulator.withQuickFix(fix, element, message)
        else -> error("Unsupported fix type: ${fix::class.qualifiedName}")
      }
    }
    // The annotation is created only once, after every fix has been chained onto the builder.
    accumulator.create()
  }

  private fun goDeleteRangeQuickFix(element: PsiElement): GoDeleteRangeQuickFix {
    // The same element is passed as both start and end, so the range covers exactly the type
    // parameter list.
    return GoDeleteRangeQuickFix(
      element,
      element,
      GoBundle.message("go.fix.delete.type.parameters.name")
    )
  }

  /**
   * Builds the version fix that checkGenericMethodsEnabled offers when a module version update is
   * needed.
   */
  private fun vgoAddOrUpdateGoVersionFix(): VgoAddOrUpdateGoVersionFix = VgoAddOrUpdateGoVersionFix(GoSdkVersion.GO_1_27)
}
