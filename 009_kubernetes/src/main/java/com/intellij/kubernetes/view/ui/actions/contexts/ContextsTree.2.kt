package com.intellij.kubernetes.view.ui.actions.contexts

import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.i18n.KubernetesBundle

/**
 * One group per kubeconfig file, in first-seen order; contexts without a file share a single group
 * titled with the root node text.
 */
fun groupContextsByFile(contexts: Collection<Context>): List<ContextsTree.NodeDescriptor> =
    contexts
      .groupBy { context -> context.kubeConfigFile }
      .map { (file, fileContexts) ->
        ContextsTree.GroupNodeDescriptor(
          file?.presentableUrl ?: KubernetesBundle.message("ContextsTree.root.node.text"),
          fileContexts.map { ContextsTree.LeafNodeDescriptor(it) }
        )
      }
