/*
 * Checks top-level type declarations. A type named init is always an error, and type aliases are
 * checked against the module's SDK. Generic aliases are also checked for version support and for
 * the aliastypeparams experiment. genericTypeAliasesExperimentEnabled is computed once, when the
 * checker is built, from the module's target system. visitTypeDeclaration then runs the checks for
 * each spec.
 */
package com.selradex.highlighting.errors

import com.selradex.highlighting.GoAnnotationHolder
import com.selradex.inspections.core.GoInspectionMessageWithI18n
import com.selradex.project.GoModuleSettings
import com.selradex.psi.GoFile
import com.selradex.psi.GoTypeDeclaration
import com.selradex.psi.GoTypeSpec
import com.selradex.quickfix.GoEnableGoExperimentQuickFix
import com.selradex.quickfix.GoShowSdkConfigurableFix
import com.selradex.sdk.GoSdkService
import com.selradex.sdk.GoSdkUtil
import com.selradex.sdk.GoSdkVersion
import com.selradex.util.GoUtil
import com.selradex.vgo.mod.quickfix.VgoAddOrUpdateGoVersionFix

class GoTypeAliasesSpecChecker(private val holder: GoAnnotationHolder) : GoSpecCheckerBase(holder) {
  /**
   * This is false when the file has no module or the settings have no target system. Only
   * checkGenericTypeAlias reads it.
   */
  val genericTypeAliasesExperimentEnabled: Boolean = run {
    val module = GoUtil.module(holder.file)
    val settings = module?.let { GoModuleSettings.getInstance(it) }
    settings?.targetSystem?.supportsExperiment("aliastypeparams") ?: false
  }

  override fun visitTypeDeclaration(o: GoTypeDeclaration) {
    super.visitTypeDeclaration(o)
    // Declarations whose parent is not the file itself are skipped.
    if (o.parent !is GoFile) return
    val module = GoUtil.module(holder.file)
    for (tp in o.typeSpecList) {
      checkNameForInit(tp)
      // Without a module both alias checks are skipped, but the init check above still runs.
      if (module != null && tp.isTypeAlias) {
        checkTypeAliases(module, tp)
        if (tp.specType.typeParameters != null) checkGenericTypeAlias(tp)
      }
    }
  }

  private fun checkNameForInit(spec: GoTypeSpec) {
    if (spec.name == "init") myHolder.newErrorAnnotation(spec, GoInspectionMessageWithI18n.message("go.error.annotator.cannot.declare.init.must.be.a.function")).create()
  }

  private fun checkTypeAliases(module: com.intellij.openapi.module.Module, spec: GoTypeSpec) {
    val sdk = GoSdkService.getInstance(module.project).getSdk(module)
    if (!sdk.supportsTypeAliases()) {
      // The error is placed on the aliased type, not on the whole spec.
      myHolder.newErrorAnnotation(spec.specType, GoInspectionMessageWithI18n.message("go.error.annotator.type.aliases.are.available.since.go.1.9")).create()
    }
  }

  private fun checkGenericTypeAlias(spec: GoTypeSpec) {
    // NO and NEED_VERSION_UPDATE report the same message. They differ only in the fix: the SDK
    // settings, or raising the go version to GO_1_23.
    when (GoSdkUtil.featureSupported(spec, false) { it.supportsGenericTypeAliases() }) {
      GoSdkUtil.FeatureSupported.NO -> {
        val version = GoInspectionMessageWithI18n.message("go.error.annotator.needs.update.for.generic.type.aliases")
        withQuickFix(myHolder.newErrorAnnotation(spec, version), GoShowSdkConfigurableFix(), spec, version).create()
      }
      GoSdkUtil.FeatureSupported.NEED_VERSION_UPDATE -> {
        val version = GoInspectionMessageWithI18n.message("go.error.annotator.needs.update.for.generic.type.aliases")
        withQuickFix(myHolder.newErrorAnnotation(spec, version), VgoAddOrUpdateGoVersionFix(GoSdkVersion.GO_1_23), spec, version)
          .create()
      }
      else -> {
        // This branch is reached only when the version permits generic aliases. If the experiment
        // is already enabled, nothing is reported. Otherwise, an error offering to enable
        // aliastypeparams appears only when the SDK answers YES to needing it.
        if (genericTypeAliasesExperimentEnabled) return
        when(GoSdkUtil.featureSupported(spec, false) { it.requiresExperimentForGenericTypeAliases() }) {
          GoSdkUtil.FeatureSupported.YES -> {
            val version = GoInspectionMessageWithI18n.message("go.error.annotator.needs.experiment.for.generic.type.aliases")
            val annotation = myHolder.newErrorAnnotation(spec, version)
            withQuickFix(annotation, GoEnableGoExperimentQuickFix("aliastypeparams"), spec, version).create()
          }
          else -> {}
        }
      }
    }
  }
}
