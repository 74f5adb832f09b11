/*
 * Adds an entry to a local chart's "dependencies" sequence and starts a live template so the user
 * can fill in name and version. The action appears only for charts that are not downloaded. The
 * current file must be either the chart file of a chart whose apiVersion is not "v1", or the
 * chart's requirements file. The first write command makes sure a top-level mapping and a
 * "dependencies" key exist, appends a line break and indentation after that key, and moves the
 * caret to the end. The second command starts the template at that caret, so it must run after the
 * first.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLSequence

class GenerateHelmDependencyAction : KubernetesActionBase() {

    override fun isApplicable(context: ActionContext): Boolean =
        context.project.service<ChartManager>().findChartByRelatedFile(context.currentFile)
            ?.takeIf { !it.isDownloaded }
            ?.let { chart ->
                chart.chartFile == context.currentFile && chart.model.apiVersion != "v1"
                        || chart.requirementsFile == context.currentFile
            } ?: false

    override fun isEnabled(context: ActionContext): Boolean = true

    override fun actionPerformed(e: AnActionEvent) {
        val context = getContext(e) ?: return
        val file = PsiManager.getInstance(context.project).findFile(context.currentFile) as? YAMLFile ?: return
        val yamlGenerator = YAMLElementGenerator.getInstance(context.project)
        val editor = e.getData(CommonDataKeys.EDITOR) ?: return
        WriteCommandAction.runWriteCommandAction(context.project,
            Runnable {
                // A file with no top-level mapping gets one from a dummy "dependencies: "
                // document. It is placed before any existing top-level value, then looked up
                // again. A file with no YAML document at all cancels the command.
                val topLevelMapping = getTopLevelMapping(file)
                    ?: run {
                        val document = file.documents.firstOrNull() ?: throw ProcessCanceledException()
                        val newMapping = getTopLevelMapping(yamlGenerator.createDummyYamlWithText("dependencies: "))!!
                        document.topLevelValue?.let { document.addBefore(newMapping, it) } ?: document.add(newMapping)
                        getTopLevelMapping(file) ?: throw ProcessCanceledException()
                    }
                // If the key is missing, or its value is not a sequence, an empty "dependencies"
                // key-value is written through putKeyValue and read back. The non-null assertion
                // relies on that write having succeeded.
                val dependencies = topLevelMapping.getKeyValueByKeyIgnoreSpaces("dependencies")
                    ?.takeIf { it.value is YAMLSequence }
                    ?: run {
                        val newDependenciesKeyVal = yamlGenerator.createYamlKeyValue("dependencies", "")
                        topLevelMapping.putKeyValue(newDependenciesKeyVal)
                        topLevelMapping.getKeyValueByKeyIgnoreSpaces("dependencies")!!
                    }
                // The new line is indented to the key's own column. The caret moves to the end of
                // that indent, which is where the template's "- name" item will be expanded.
                dependencies.add(yamlGenerator.createEol())
                dependencies.add(yamlGenerator.createIndent(YAMLUtil.getIndentToThisElement(dependencies)))
                editor.caretModel.currentCaret.moveToOffset(dependencies.textOffset + dependencies.textLength)
            })
        // This is a second command so that the template starts at the caret position the first
        // command left behind.
        WriteCommandAction.runWriteCommandAction(context.project) {
            TemplateManager.getInstance(context.project).startTemplate(editor, helmDependencyTemplate)
        }
    }

    companion object {
        /**
         * $NAME$ is filled by smart completion, $END$ sets the final caret position in front of
         * the default version, and reformatting aligns the inserted lines.
         */
        private val helmDependencyTemplate: TemplateImpl =
            TemplateImpl(
                /* key = */ "helmDependencyTemplate",
                /* string = */ "- name: \$NAME\$\n  version: \$END\$1.0.0\n  repository: https://\n",
                /* groupName = */ "Kubernetes"
            ).apply {
                addVariable("NAME", "completeSmart()", "", true)
                isToReformat = true
            }
    }
}
