package com.intellij.go.performance.escapeAnalysis.toolwindow.results

import com.intellij.go.performance.escapeAnalysis.CategoryNodeData
import com.intellij.go.performance.escapeAnalysis.DetailNodeData
import com.intellij.go.performance.escapeAnalysis.DirectoryNodeData
import com.intellij.go.performance.escapeAnalysis.EscapeFileNodeData
import com.intellij.go.performance.escapeAnalysis.FunctionNodeData
import com.intellij.go.performance.escapeAnalysis.KNOWN_CATEGORIES
import com.intellij.go.performance.escapeAnalysis.ParsedItem
import com.intellij.go.performance.escapeAnalysis.TypeNodeData
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventSeverity
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventType
import com.intellij.ui.treeStructure.Tree
import java.nio.file.Path
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

/**
 * Builds the results tree for the tool window: applies filtering, builds the selected
 * grouping, preserves UI state across rebuilds, and offers helpers for expanding and summarising.
 */
class GoEscapeAnalysisTreeBuilder {

  enum class TreeGrouping {
    /** Root → Directory → File → Type/Function → Category subgroup → Detail rows. */
    ALL,
    /** Root → Directory → File → Type/Function → Detail rows. */
    BY_SCOPE,
    /** Root → Directory → File → Category → Detail rows. */
    BY_CATEGORY,
    /** Root → Directory → File → Detail rows (no sub-grouping). */
    NONE,
  }

  private val categoryShortLabels: Map<String, String> =
    GoEscapeAnalysisEventType.entries.associate { it.categoryName to it.categoryShortLabel }

  fun buildGroupedRoot(
    items: List<ParsedItem>,
    grouping: TreeGrouping,
  ): DefaultMutableTreeNode {
    val root = DefaultMutableTreeNode("Root")
    val dirNodes = LinkedHashMap<String, DefaultMutableTreeNode>()

    when (grouping) {
      TreeGrouping.ALL -> buildAllGrouping(items, root, dirNodes)
      TreeGrouping.BY_SCOPE -> buildScopeGrouping(items, root, dirNodes)
      TreeGrouping.BY_CATEGORY -> buildCategoryGrouping(items, root, dirNodes)
      TreeGrouping.NONE -> buildFlatGrouping(items, root, dirNodes)
    }

    sortDirectoryNodes(root)

    return root
  }

  /**
   * Rebuild the tree from [allItems] applying current grouping, filters, and search text.
   * Preserves expansion and selection by data binding.
   */
  fun rebuildTree(
    tree: Tree,
    model: DefaultTreeModel,
    allItems: List<ParsedItem>,
    grouping: TreeGrouping,
    selectedCategories: Set<String>,
    searchText: String,
  ) {
    // 1. Save expanded + selected nodes (by user objects, not positions)
    val expandedUserObjects = mutableSetOf<Any?>()
    val oldRoot = model.root as? DefaultMutableTreeNode
    if (oldRoot != null) {
      tree.getExpandedDescendants(TreePath(oldRoot.path))?.let { expanded ->
        for (path in expanded) {
          val node = path.lastPathComponent as? DefaultMutableTreeNode
          node?.userObject?.let { expandedUserObjects.add(it) }
        }
      }
    }
    val selectedUserObject = (tree.selectionPath?.lastPathComponent as? DefaultMutableTreeNode)
        ?.userObject

    // 2. Filter items
    val filtered = allItems.filter { item ->
      item.category in selectedCategories &&
      (searchText.isEmpty() ||
       item.detail.name.contains(searchText, ignoreCase = true) ||
       item.detail.originalText.contains(searchText, ignoreCase = true))
    }

    // 3. Build new grouped tree
    val newRoot = buildGroupedRoot(filtered, grouping)

    // 4. Set new model
    model.setRoot(newRoot)
    model.reload()

    if (newRoot.childCount == 0) return

    // 5. Restore expansion
    if (expandedUserObjects.isEmpty()) {
      // Nothing was expanded before — expand everything
      expandAll(tree, TreePath(newRoot.path))
    } else {
      restoreExpansion(tree, newRoot, expandedUserObjects)
    }

    // 6. Restore selection
    if (selectedUserObject != null) {
      findNodeByUserObject(newRoot, selectedUserObject)?.let { node ->
        val path = TreePath(node.path)
        tree.selectionPath = path
        tree.scrollPathToVisible(path)
      }
    }
  }

  private fun restoreExpansion(tree: Tree, root: DefaultMutableTreeNode, targets: Set<Any?>) {
    val enum = root.depthFirstEnumeration()
    while (enum.hasMoreElements()) {
      val node = enum.nextElement() as? DefaultMutableTreeNode ?: continue
      if (node.userObject in targets) {
        tree.expandPath(TreePath(node.path))
      }
    }
  }

  private fun findNodeByUserObject(root: DefaultMutableTreeNode, target: Any?): DefaultMutableTreeNode? {
    val enum = root.depthFirstEnumeration()
    while (enum.hasMoreElements()) {
      val node = enum.nextElement() as? DefaultMutableTreeNode ?: continue
      if (node.userObject == target) return node
    }
    return null
  }

  private fun expandAll(tree: JTree, path: TreePath) {
    val node = path.lastPathComponent as DefaultMutableTreeNode
    tree.expandPath(path)
    for (i in 0 until node.childCount) {
      val child = node.getChildAt(i) as DefaultMutableTreeNode
      val childPath = path.pathByAddingChild(child)
      expandAll(tree, childPath)
    }
  }

  /**
   * Expand nodes after refresh: fully expand the target-package directory and its children.
   */
  fun expandTargetPackage(tree: JTree, root: DefaultMutableTreeNode, pkgDir: String) {
    val pkgDirName = if (pkgDir.isNotEmpty()) {
      val normalized = Path.of(pkgDir).toAbsolutePath().normalize()
      normalized.fileName?.toString()
    } else {
      null
    }

    // Always expand root node itself so at least directory level is visible
    tree.expandPath(TreePath(root.path))

    val dirChildren = (0 until root.childCount).map { root.getChildAt(it) as DefaultMutableTreeNode }
    val targetNode = dirChildren.firstOrNull { node ->
      val data = node.userObject as? DirectoryNodeData
      data != null && pkgDirName != null && data.path == pkgDirName
    }
    if (targetNode != null) {
      val targetPath = TreePath(targetNode.path)
      expandAll(tree, targetPath)
      // Select the first file node of the directory
      if (targetNode.childCount > 0) {
        val firstFile = targetNode.getChildAt(0) as DefaultMutableTreeNode
        val firstPath = TreePath(firstFile.path)
        tree.selectionPath = firstPath
        tree.scrollPathToVisible(firstPath)
      }
    } else if (root.childCount > 0) {
      // No target package found — fallback: expand first child
      val firstDir = root.getChildAt(0) as DefaultMutableTreeNode
      expandAll(tree, TreePath(firstDir.path))
    }
  }

  /**
   * Count detail leaves per category under the given root.
   */
  fun countCategories(node: DefaultMutableTreeNode): Map<String, Int> {
    val counts = mutableMapOf<String, Int>()
    val stack = ArrayDeque<DefaultMutableTreeNode>()
    stack.addLast(node)
    while (stack.isNotEmpty()) {
      val current = stack.removeLast()
      val data = current.userObject
      if (data is DetailNodeData) {
        counts[data.category] = (counts[data.category] ?: 0) + 1
      }
      for (i in 0 until current.childCount) {
        stack.addLast(current.getChildAt(i) as DefaultMutableTreeNode)
      }
    }
    return counts
  }

  /**
   * Produce a human-readable category summary string in the order of the known categories.
   */
  fun formatCategorySummary(counts: Map<String, Int>): String {
    if (counts.isEmpty()) return ""
    return KNOWN_CATEGORIES
      .filter { (counts[it] ?: 0) > 0 }
      .joinToString(", ") { "${counts[it]} ${categoryShortLabels[it] ?: it}" }
  }

  // ── Private grouping builders ──────────────────────────────────────────

  /**
   * Add a file node under [dirPath], creating the directory node if necessary.
   * Used by all grouping modes to attach assembled [EscapeFileNodeData] file nodes.
   */
  private fun attachFileNode(
    root: DefaultMutableTreeNode,
    dirPath: String,
    packageName: String,
    fileNode: DefaultMutableTreeNode,
    dirNodes: MutableMap<String, DefaultMutableTreeNode>,
  ) {
    val dirNode = dirNodes.getOrPut(dirPath) {
      DefaultMutableTreeNode(DirectoryNodeData(dirPath, packageName)).also { root.add(it) }
    }
    dirNode.add(fileNode)
  }

  /** Sort directory nodes alphabetically by package name, with `<autogenerated>` always last. */
  private fun sortDirectoryNodes(root: DefaultMutableTreeNode) {
    val dirChildren = (0 until root.childCount).map { root.getChildAt(it) as DefaultMutableTreeNode }
    val sorted = dirChildren.sortedWith(
      compareBy<DefaultMutableTreeNode> { node ->
        (node.userObject as? DirectoryNodeData)?.path == "<autogenerated>"  // false first, true last
      }.thenBy { node ->
        (node.userObject as? DirectoryNodeData)?.packageName ?: ""
      }
    )
    root.removeAllChildren()
    sorted.forEach { root.add(it) }
  }

  /**
   * ALL / SCOPE: Directory → File → (Type | Function) → [Category →] Detail.
   * [withCategories] adds the Category intermediary between function and detail nodes.
   */
  private fun groupByFileAndScope(
    items: List<ParsedItem>,
    root: DefaultMutableTreeNode,
    dirNodes: MutableMap<String, DefaultMutableTreeNode>,
    withCategories: Boolean,
  ) {
    val byFile = items.groupBy { it.filePath }
    for ((filePath, fileItems) in byFile) {
      val fileName = filePath.substringAfterLast('/')
      val meta = fileItems.first()

      val fileNode = DefaultMutableTreeNode(EscapeFileNodeData(fileName, filePath))

      val byType = LinkedHashMap<String, MutableMap<String, MutableList<ParsedItem>>>()
      val topLevel = LinkedHashMap<String, MutableList<ParsedItem>>()

      for (item in fileItems) {
        val typeName = item.typeName
        if (typeName != null) {
          val tree = byType.getOrPut(typeName) { LinkedHashMap() }
          tree.getOrPut(item.funcName) { mutableListOf() }.add(item)
        } else {
          topLevel.getOrPut(item.funcName) { mutableListOf() }.add(item)
        }
      }

      for ((typeName, methodMap) in byType) {
        val typeNode = DefaultMutableTreeNode(TypeNodeData(typeName))
        for ((methodName, details) in methodMap) {
          val methodNode = DefaultMutableTreeNode(FunctionNodeData(methodName))
          if (withCategories) {
            addCategoryChildren(methodNode, details)
          } else {
            addSortedDetails(methodNode, details)
          }
          typeNode.add(methodNode)
        }
        fileNode.add(typeNode)
      }

      for ((funcName, details) in topLevel) {
        val funcNode = DefaultMutableTreeNode(FunctionNodeData(funcName))
        if (withCategories) {
          addCategoryChildren(funcNode, details)
        } else {
          addSortedDetails(funcNode, details)
        }
        fileNode.add(funcNode)
      }

      attachFileNode(root, meta.directoryPath, meta.packageName, fileNode, dirNodes)
    }
  }

  /** Add Category nodes sorted by severity, with Detail nodes under each. */
  private fun addCategoryChildren(parent: DefaultMutableTreeNode, items: List<ParsedItem>) {
    val grouped = LinkedHashMap<String, MutableList<ParsedItem>>()
    for (item in items) {
      grouped.getOrPut(item.category) { mutableListOf() }.add(item)
    }
    for ((category, details) in grouped.entries.sortedByDescending { categorySeverity(it.key) }) {
      val categoryNode = DefaultMutableTreeNode(CategoryNodeData(category))
      addSortedDetails(categoryNode, details)
      parent.add(categoryNode)
    }
  }

  /** Sort detail items by line then column and append them as leaf nodes under [parent]. */
  private fun addSortedDetails(parent: DefaultMutableTreeNode, items: MutableList<ParsedItem>) {
    items.sortWith(itemComparator)
    for (item in items) {
      parent.add(DefaultMutableTreeNode(item.detail))
    }
  }

  /** ALL mode: Directory → File → (Type | Function) → Category → Detail. */
  private fun buildAllGrouping(
    items: List<ParsedItem>,
    root: DefaultMutableTreeNode,
    dirNodes: MutableMap<String, DefaultMutableTreeNode>,
  ) = groupByFileAndScope(items, root, dirNodes, withCategories = true)

  /**
   * BY_CATEGORY: Directory → File → Category → Detail. Cross-function per file.
   */
  private fun buildCategoryGrouping(
    items: List<ParsedItem>,
    root: DefaultMutableTreeNode,
    dirNodes: MutableMap<String, DefaultMutableTreeNode>,
  ) {
    // Group by file → category → details
    val byFile = LinkedHashMap<String, LinkedHashMap<String, MutableList<ParsedItem>>>()
    for (item in items) {
      byFile.getOrPut(item.filePath) { LinkedHashMap() }
        .getOrPut(item.category) { mutableListOf() }
        .add(item)
    }

    // Collect file metadata for directory placement
    val fileMeta = LinkedHashMap<String, ParsedItem>()
    for (item in items) {
      fileMeta.putIfAbsent(item.filePath, item)
    }

    for ((filePath, categories) in byFile) {
      val fileName = filePath.substringAfterLast('/')
      val fileNode = DefaultMutableTreeNode(EscapeFileNodeData(fileName, filePath))

      for ((category, details) in categories.entries.sortedByDescending { categorySeverity(it.key) }) {
        val categoryNode = DefaultMutableTreeNode(CategoryNodeData(category))
        addSortedDetails(categoryNode, details)
        fileNode.add(categoryNode)
      }

      val meta = fileMeta[filePath]
      val dirPath = meta?.directoryPath ?: ""
      val packageName = meta?.packageName ?: ""
      attachFileNode(root, dirPath, packageName, fileNode, dirNodes)
    }
  }

  /** NONE: Directory → File → Detail. No function/type/category grouping. */
  private fun buildFlatGrouping(
    items: List<ParsedItem>,
    root: DefaultMutableTreeNode,
    dirNodes: MutableMap<String, DefaultMutableTreeNode>,
  ) {
    val byFile = LinkedHashMap<String, MutableList<ParsedItem>>()
    for (item in items) {
      byFile.getOrPut(item.filePath) { mutableListOf() }.add(item)
    }

    for ((filePath, fileItems) in byFile) {
      val fileName = filePath.substringAfterLast('/')
      val fileNode = DefaultMutableTreeNode(EscapeFileNodeData(fileName, filePath))
      val meta = fileItems.first()

      addSortedDetails(fileNode, fileItems)
      attachFileNode(root, meta.directoryPath, meta.packageName, fileNode, dirNodes)
    }
  }

  /** BY_SCOPE: Directory → File → (Type | Function) → Detail. No category nodes. */
  private fun buildScopeGrouping(
    items: List<ParsedItem>,
    root: DefaultMutableTreeNode,
    dirNodes: MutableMap<String, DefaultMutableTreeNode>,
  ) = groupByFileAndScope(items, root, dirNodes, withCategories = false)

  /** Shared comparator for sorting detail items by line then column. */
  private val itemComparator: Comparator<ParsedItem> =
    compareBy<ParsedItem> { it.detail.line }.thenBy { it.detail.column }

  /** Severity of the event type for [category], or [GoEscapeAnalysisEventSeverity.Other] when unknown. */
  private fun categorySeverity(category: String): GoEscapeAnalysisEventSeverity {
    return GoEscapeAnalysisEventType.entries.firstOrNull { it.categoryName == category }
      ?.severity ?: GoEscapeAnalysisEventSeverity.Other
  }
}
