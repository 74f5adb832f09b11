/*
 * Reports Go type specs whose struct layout wastes at least the configured number of bytes, as a
 * weak warning on the type's name. buildVisitor resolves target sizes once per session file and
 * captures the threshold, then hands each struct type spec to GoStructLayoutAnalyzer. In batch
 * runs, structs built with positional literals get their own message and no fix; in every other
 * case GoUpdateStructLayoutQuickFix is offered.
 */
package com.selradex.inspections.structlayout

import com.selradex.inspections.core.GoInspectionBase
import com.selradex.inspections.core.GoProblemsHolder
import com.selradex.psi.GoStructType
import com.selradex.psi.GoTypeSpec
import com.selradex.psi.GoVisitor
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.options.OptPane
import com.intellij.psi.PsiElementVisitor

class GoStructLayoutInspection : GoInspectionBase() {

    /**
     * Exposed as a plain field so the options pane can bind it by the name "threshold"; the pane
     * limits it to 0 through 1024.
     */
    @JvmField
    var threshold = DEFAULT_THRESHOLD

    override fun getOptionsPane(): OptPane = OptPane.pane(
        OptPane.number(
            "threshold",
            message("go.inspection.struct.layout.threshold.label").toString(),
            0, 1024
        )
    )

    override fun buildVisitor(holder: GoProblemsHolder, session: LocalInspectionToolSession): PsiElementVisitor {
        val sizes = GoSizesForTarget.forContext(session.file)
        // The value is read once, so every type spec checked by this visitor uses the same
        // threshold.
        val currentThreshold = threshold
        return object : GoVisitor() {
            override fun visitTypeSpec(o: GoTypeSpec) {
                super.visitTypeSpec(o)
                // Type specs whose underlying type is not a struct literal type are skipped.
                val structType = o.specType.type as? GoStructType ?: return
                val result = GoStructLayoutAnalyzer.analyze(structType, sizes, o) ?: return
                // Example: with threshold 4, a struct wasting 3 bytes is not reported, while one
                // wasting 8 is.
                if (!result.canOptimize || result.wastedBytes < currentThreshold) return
                val structName = o.name ?: return
                // The positional-literal usage check runs only in batch mode; on-the-fly
                // highlighting always uses the plain message with the fix.
                if (!holder.isOnTheFly) {
                    if (GoStructLayoutLiteralUsages.isConstructedByPositionalLiteral(o)) {
                        report(
                            holder,
                            o,
                            structName,
                            result,
                            "go.inspection.struct.layout.suboptimal.positional"
                        )
                    } else {
                        report(
                            holder,
                            o,
                            structName,
                            result,
                            "go.inspection.struct.layout.suboptimal",
                            GoUpdateStructLayoutQuickFix(structName)
                        )
                    }
                    // Ends the batch path so the on-the-fly report below is not registered a
                    // second time.
                    return
                }

                report(
                    holder,
                    o,
                    structName,
                    result,
                    "go.inspection.struct.layout.suboptimal",
                    GoUpdateStructLayoutQuickFix(structName)
                )
            }
        }
    }

    private fun report(
        holder: GoProblemsHolder,
        typeSpec: GoTypeSpec,
        structName: String,
        result: GoStructLayoutAnalyzer.AnalysisResult,
        messageKey: String,
        vararg fixes: LocalQuickFix,
    ) {
        // The message receives the struct name, the wasted bytes and the percentage truncated to
        // an integer, so 33.3 becomes 33.
        holder.registerProblem(
            typeSpec.identifier,
            message(
                messageKey,
                structName,
                result.wastedBytes,
                result.wastedPercent.toInt()
            ),
            ProblemHighlightType.WEAK_WARNING,
            *fixes
        )
    }

    companion object {
        const val SHORT_NAME = "GoStructLayout"
        /**
         * Default threshold in bytes, used until the user changes the option.
         */
        const val DEFAULT_THRESHOLD = 4
    }
}
