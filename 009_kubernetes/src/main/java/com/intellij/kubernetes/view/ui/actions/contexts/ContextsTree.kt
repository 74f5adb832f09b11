/*
 * Shows kubeconfig contexts as a searchable checkbox tree, with one group per source file and each
 * context as a leaf. The public constructor builds the descriptor hierarchy through
 * groupContextsByFile. FilteringTree turns the descriptors into CheckedTreeNode instances with
 * createNode and getChildren, and filters them by getText. The renderer draws leaf names, a grayed
 * note on disabled leaves, and a checked/total count on groups from getLeafs.
 */
package com.intellij.kubernetes.view.ui.actions.contexts

import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckboxTreeBase
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.FilteringTree
import com.intellij.ui.SearchTextField
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.TextComponentEmptyText
import com.intellij.util.ui.tree.TreeUtil

import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

/**
 * The check policy propagates both ways: checking or unchecking a group does the same to its
 * children, and a group's state follows its children.
 */
class ContextsTree private constructor(
  cellRenderer: CheckboxTreeCellRenderer = CheckboxTreeCellRenderer(),
  root: CheckedTreeNode
) :
  FilteringTree<CheckedTreeNode, ContextsTree.NodeDescriptor>(
    CheckboxTree(cellRenderer, root, CheckboxTreeBase.CheckPolicy(true, true, true, true)), root) {

  init {
    // Hides the root when every context comes from one file, or when there are none, so a single
    // group shows directly. The cast holds because the only public constructor builds a
    // GroupNodeDescriptor root.
    tree.isRootVisible = ((root.userObject as GroupNodeDescriptor).children.size > 1)
  }

  constructor(contexts: Collection<Context>)
    : this(root = GroupNodeDescriptor(KubernetesBundle.message("ContextsTree.root.node.text"), contexts).createNode())

  override fun getTree(): CheckboxTree {
    return super.getTree() as CheckboxTree
  }

  override fun installSearchField(): SearchTextField {
    val searchField = super.installSearchField()
    val searchEditor = searchField.textEditor
    searchEditor.emptyText.text = KubernetesBundle.message("ContextsTree.search.empty.text")
    @Suppress("DialogTitleCapitalization")
    searchEditor.accessibleContext.accessibleName = KubernetesBundle.message("ContextsTree.search.empty.text")
    TextComponentEmptyText.setupPlaceholderVisibility(searchEditor)
    return searchField
  }

  override fun getNodeClass(): Class<out CheckedTreeNode> {
    return CheckedTreeNode::class.java
  }

  override fun getText(`object`: NodeDescriptor?): String? {
    return `object`?.text
  }

  override fun getChildren(obj: NodeDescriptor): Iterable<NodeDescriptor> {
    return obj.children
  }

  override fun createNode(obj: NodeDescriptor): CheckedTreeNode {
    return obj.createNode()
  }

  private class CheckboxTreeCellRenderer : CheckboxTree.CheckboxTreeCellRenderer() {
    override fun customizeRenderer(
      tree: JTree,
      value: Any,
      selected: Boolean,
      expanded: Boolean,
      leaf: Boolean,
      row: Int,
      hasFocus: Boolean) {

      if (value !is CheckedTreeNode) return

      when(val descriptor = value.userObject) {
        is LeafNodeDescriptor -> {
          textRenderer.append(descriptor.text)
          // A disabled leaf keeps its name and gets a grayed suffix after a space.
          if (!value.isEnabled) {
            textRenderer.append(" ")
            textRenderer.append(
              KubernetesBundle.message("ContextsTreeDialog.context.already.exists.text"),
              SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES
            )
          }
        }
        is GroupNodeDescriptor -> {
          textRenderer.append(descriptor.text, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
          textRenderer.append(" ")
          // Counts leaves across the whole subtree. For a group of three contexts with two
          // checked, 2 and 3 go to the message.
          val leafs = getLeafs(value)
          val selectedLeafs = leafs.count { it.isChecked }
          val text = KubernetesBundle.message("ContextsTreeDialog.selected.nodes.count.text", selectedLeafs, leafs.size)
          textRenderer.append(text, SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES)
        }
        else -> {
          Logger.getInstance(CheckboxTreeCellRenderer::class.java).error("Unknown value: $value")
        }
      }
    }
  }

  companion object {
    /**
     * Walks the node and all its descendants and keeps only CheckedTreeNode leaves, so a leaf
     * passed in returns itself.
     */
    fun getLeafs(node: DefaultMutableTreeNode): List<CheckedTreeNode> {
      return TreeUtil.treeNodeTraverser(node)
        .filter(CheckedTreeNode::class.java)
        .filter { it.isLeaf }
        .toList()
    }
  }

  class GroupNodeDescriptor(override val text: String, override val children: List<NodeDescriptor>) : NodeDescriptor {
    constructor(text: String, contexts: Collection<Context>)
        : this(text, groupContextsByFile(contexts))
  }

  class LeafNodeDescriptor(val context: Context) : NodeDescriptor {
    override val text = context.name
    override val children: List<NodeDescriptor> = listOf()

    override fun createNode(): CheckedTreeNode {
      // A context node cannot take children, because DefaultMutableTreeNode rejects inserts once
      // allowsChildren is false.
      return super.createNode().also { node -> node.allowsChildren = false }
    }
  }

  sealed interface NodeDescriptor {
    val children: List<NodeDescriptor>
    val text: String

    fun createNode(): CheckedTreeNode {
      return CheckedTreeNode(this)
    }
  }
}

/**
 * Groups contexts by kubeconfig file in first-seen order, and contexts with no file share a group
 * labelled with the root text. For example, a and b from one file plus c with no file give two
 * groups: [a, b] under that file's URL and [c] under the root label.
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
