/*
 * Runs the go list update annotator as a batch inspection over whole files rather than in the
 * editor. checkFile builds the annotator in batch mode, keyed by this inspection's short name. It
 * then asks every registered ExternalAnnotatorsFilter whether the file is prohibited for that
 * annotator. Only when no filter objects is the file passed to the platform's external-annotator
 * visitor, whose problems are returned.
 */
package com.selradex.vgo.mod.inspections.golist

import com.intellij.codeInspection.ExternalAnnotatorInspectionVisitor
import com.intellij.codeInspection.GlobalInspectionContext
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ex.ExternalAnnotatorBatchInspection
import com.intellij.lang.ExternalAnnotatorsFilter
import com.intellij.psi.PsiFile
import org.jetbrains.annotations.ApiStatus

@ApiStatus.ScheduledForRemoval
@Deprecated("""
  The `go list -m -u` takes long to perform.
  Being enabled by default, these checks significantly increase the time for batch executions, 
  (e.g. `Code | Inspect Code...`, `Code | Analyze Code | Run Inspection by Name...`, or pre-commit checks),
  and harm the perceived performance [GO-16297](https://tracker.example/issue/GO-16297).
  
  Until the performance is acceptable, disable these checks in batch mode.
""")
interface VgoGoListUpdateAnnotatorBatchInspection : ExternalAnnotatorBatchInspection {
    override fun checkFile(file: PsiFile, context: GlobalInspectionContext, manager: InspectionManager): Array<ProblemDescriptor> {
        val annotator = VgoGoListUpdateAnnotator(VgoGoListUpdateAnnotator.BatchMode(shortName))
        // any stops at the first filter that prohibits the file.
        val isFileSkipped = ExternalAnnotatorsFilter.EXTENSION_POINT_NAME.extensionList.any {
            it.isProhibited(annotator, file)
        }
        // A prohibited file reports no problems, and the annotator is never handed to the visitor.
        if (isFileSkipped) return ProblemDescriptor.EMPTY_ARRAY
        // The false argument marks the check as not on the fly, which matches batch use.
        return ExternalAnnotatorInspectionVisitor.checkFileWithExternalAnnotator(file, manager, false, annotator)
    }
}
