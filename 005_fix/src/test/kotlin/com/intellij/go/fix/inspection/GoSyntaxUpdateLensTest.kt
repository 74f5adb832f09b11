/*
 * Drives the "update syntax" code vision lens and action over the shared Go module. The first test
 * applies one any-pass quick fix with an editor, finds the registered lens provider and clicks its
 * entry. It expects every enabled pass applied and the lens gone. The second test runs Inspect
 * Code and puts the any results into a results view with one problem excluded. It then runs the
 * update action from that view's data context and expects the excluded problem's text to stay.
 */
package com.intellij.go.fix.inspection

import com.intellij.analysis.AnalysisScope
import com.intellij.codeInspection.ex.GlobalInspectionContextBase
import com.intellij.codeInspection.ex.GlobalInspectionContextImpl
import com.intellij.codeInspection.ui.DefaultInspectionToolPresentation
import com.intellij.codeInspection.ui.InspectionNode
import com.intellij.codeInspection.ui.InspectionResultsView
import com.intellij.codeInspection.ui.InspectionTreeNode
import com.intellij.codeInspection.ui.ProblemDescriptionNode
import com.intellij.go.fix.GO_SOURCE
import com.intellij.go.fix.GoFixTestModule
import com.intellij.ide.host.PluginDescriptors
import com.intellij.lang.annotation.AnnotationHolderImpl
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.profile.codeInspection.InspectionProjectProfileManager
import com.intellij.psi.PsiManager
import com.selradex.codeInsight.syntaxUpdates.GoSyntaxUpdateAction
import com.selradex.inspections.modernizer.GoSyntaxUpdateCodeVisionEntry
import com.selradex.inspections.modernizer.GoSyntaxUpdateCodeVisionProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.JComponent
import javax.swing.JPanel

/** The "update syntax" lens that appears once one `go fix` suggestion is applied in the editor. */
class GoSyntaxUpdateLensTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `the lens click applies every enabled go fix pass to the file, as go fix -any -forvar does`() {
    val m = GoFixTestModule(dir, GO_SOURCE)
    // The stub editor provides only a document, project and component; the quick fix and lens
    // provider are called with it.
    val editor = object : UserDataHolderBase(), Editor {
      override fun getDocument(): Document = m.document
      override fun getProject(): Project = m.project
      override fun getComponent(): JComponent = JPanel()
    }
    val annotator = GoFixAnyExternalAnnotator()
    val holder = AnnotationHolderImpl()
    // Annotating first yields the quick fix whose use in this editor makes the lens appear.
    annotator.apply(m.file, annotator.doAnnotate(annotator.collectInformation(m.file)), holder)
    (holder.annotations[0].fixes.single() as GoFixSuggestedQuickFix).invoke(m.project, editor, m.file)
    // The provider is looked up among the registered extensions, so the test goes through the
    // plugin's registration.
    val provider = PluginDescriptors.extensions("com.intellij.codeInsight.daemonBoundCodeVisionProvider")
      .filterIsInstance<GoSyntaxUpdateCodeVisionProvider>().single()

    (provider.computeForEditor(editor, m.file).single().second as GoSyntaxUpdateCodeVisionEntry).onClick(editor)

    // Both passes reached the file: every interface{} became any and the loop variable copy line
    // is gone.
    assertEquals(GO_SOURCE.replace("interface{}", "any").replace("\t\tx := x\n", ""), m.document.text)
    // After the update the provider offers no entry.
    assertEquals(emptyList<Any>(), provider.computeForEditor(editor, m.file))
  }

  @Test
  fun `the update from a results view leaves the problems excluded there`() {
    val m = GoFixTestModule(dir, GO_SOURCE)
    val scope = AnalysisScope(PsiManager.getInstance(m.project).findDirectory(m.virtualFile.parent)!!)
    val problems = GlobalInspectionContextBase(m.project).doInspections(scope).getValue("GoFixAny")
    val wrapper = InspectionProjectProfileManager.getInstance(m.project).currentProfile.getInspectionTool("GoFixAny", m.project)!!
    // The results view supplier throws if called, so this presentation must work without a live
    // view.
    val presentation = DefaultInspectionToolPresentation(wrapper, GlobalInspectionContextImpl(m.project, NotNullLazyValue.lazy { error("no view") }))
    // One description node per problem under the tool node, which the results view below is built
    // from.
    val toolNode = InspectionNode(wrapper).apply { problems.forEach { add(ProblemDescriptionNode(it, presentation)) } }
    // The excluded problem is the var X one, whose interface{} must stay.
    presentation.exclude(problems[0])
    val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, m.project).add(CommonDataKeys.PSI_FILE, m.file)
      .add(InspectionResultsView.DATA_KEY, InspectionResultsView(InspectionTreeNode("Go fix").apply { add(toolNode) })).build()

    ActionUtil.performAction(GoSyntaxUpdateAction(), AnActionEvent.createEvent(context, null, "ToolwindowContent", null, null))

    // Only y's interface{} changed; the forvar edit, which has no node in the view, is still
    // applied.
    assertEquals(GO_SOURCE.replace("y interface{}", "y any").replace("\t\tx := x\n", ""), m.document.text)
  }
}
