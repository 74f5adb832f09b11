/*
 * Flags keyed struct literal entries whose key resolves to a field that the struct does not
 * declare directly, when the toolchain reports that such keys are unsupported. visitLiteralValue
 * collects the struct's top-level field names and resolves each key. checkPromotedFieldKeysEnabled
 * asks GoSdkUtil about support and chooses the error and its fix.
 */
package com.selradex.highlighting.errors

import com.selradex.highlighting.GoAnnotationHolder
import com.selradex.inspections.core.GoInspectionMessageWithI18n
import com.selradex.psi.GoFieldName
import com.selradex.psi.GoLiteralValue
import com.selradex.psi.GoNamedElement
import com.selradex.psi.GoStructType
import com.selradex.psi.impl.GoPsiImplUtil
import com.selradex.quickfix.GoShowSdkConfigurableFix
import com.selradex.sdk.GoSdkUtil
import com.selradex.sdk.GoSdkVersion
import com.selradex.vgo.mod.quickfix.VgoAddOrUpdateGoVersionFix
import com.intellij.psi.impl.source.resolve.reference.impl.PsiMultiReference

class GoCompositeLiteralSpecChecker(holder: GoAnnotationHolder) : GoSpecCheckerBase(holder) {
  override fun visitLiteralValue(o: GoLiteralValue) {
    // Literals whose unwrapped type is not a struct are left alone.
    val type = GoPsiImplUtil.getUnwrappedTypeOfLiteralValue(o) as? GoStructType ?: return
    val fieldDefinitions = type.fieldDefinitions
    // Names are compared rather than elements, and fields without a name are dropped from the set.
    val topLevelFields = fieldDefinitions.mapNotNullTo(hashSetOf(), GoNamedElement::getName)
    o.elementList
      .mapNotNull { it.key }
      .mapNotNull { it.fieldName }
      .forEach {
        // A key whose reference does not resolve to a named element is skipped; the other keys are
        // still checked.
        val resolvedElem = (it.reference as? PsiMultiReference)?.multiResolve(false)?.firstOrNull()?.element as? GoNamedElement ?: return@forEach
        val resolveName = resolvedElem.name ?: return@forEach
        // A key whose resolved name is absent from the top-level set is the only case that leads
        // to a support check.
        if (resolveName !in topLevelFields) {
          checkPromotedFieldKeysEnabled(it)
        }
      }
  }
  
  private fun checkPromotedFieldKeysEnabled(fieldName: GoFieldName) {
    // Despite its name, this holds the annotation text, which serves as the error message and is
    // also passed to withQuickFix.
    val version = GoInspectionMessageWithI18n.message("go.error.annotator.promoted.field.keys.are.not.supported")
    val featureSupported = GoSdkUtil.featureSupported(fieldName, false) { it.supportsPromotedFieldsInStructLiterals() }
    // NO offers the SDK settings fix, and NEED_VERSION_UPDATE offers raising the go version to
    // GO_1_27. Any other result adds no annotation.
    when (featureSupported) {
      GoSdkUtil.FeatureSupported.NO -> {
        withQuickFix(myHolder.newErrorAnnotation(fieldName, version), GoShowSdkConfigurableFix(), fieldName, version).create()
      }
      GoSdkUtil.FeatureSupported.NEED_VERSION_UPDATE -> {
        myHolder.newErrorAnnotation(fieldName, version).withFix(VgoAddOrUpdateGoVersionFix(GoSdkVersion.GO_1_27)).create()
      }
      else -> return
    }
  }
}
