package com.intellij.kubernetes.view.ui.actions.contexts

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.util.ThreeState
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane

/**
 * Lets the user check the contexts of a kubeconfig to connect. Contexts already configured are
 * shown disabled. [checkAll] YES checks every new context, NO none, UNSURE checks them when
 * there is only one new context.
 */
class ContextsTreeDialog(project: Project, contexts: Collection<Context>, checkAll: ThreeState) : DialogWrapper(project) {
  private val contextsTree = ContextsTree(contexts)
  private val configured = KubernetesApiProvider.getInstance(project).getConfiguredContexts().map { it.name }.toSet()

  init {
    title = KubernetesBundle.message("ContextsTreeDialog.title")
    val leafs = ContextsTree.getLeafs(contextsTree.root)
    val fresh = leafs.filter { (it.userObject as ContextsTree.LeafNodeDescriptor).context.name !in configured }
    for (leaf in leafs) {
      val isNew = leaf in fresh
      leaf.isEnabled = isNew
      leaf.isChecked = isNew && when (checkAll) {
        ThreeState.YES -> true
        ThreeState.NO -> false
        ThreeState.UNSURE -> fresh.size == 1
      }
    }
    init()
  }

  /** The contexts checked (and not already configured). */
  val checkedContexts: List<Context>
    get() = ContextsTree.getLeafs(contextsTree.root).filter { it.isChecked && it.isEnabled }
      .map { (it.userObject as ContextsTree.LeafNodeDescriptor).context }

  override fun createCenterPanel(): JComponent = JPanel(BorderLayout()).apply {
    add(contextsTree.installSearchField(), BorderLayout.NORTH)
    add(JScrollPane(contextsTree.tree), BorderLayout.CENTER)
  }

}
