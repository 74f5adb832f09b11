/*
 * Tests how parsed escape-analysis items are arranged into a Swing tree. A small helper builds
 * ParsedItem values for files in two directories; some belong to a method on a type and some to
 * free functions, with both escape and leak categories. dump renders the resulting nodes as
 * indented text so each test can compare whole trees. One test checks the full directory, file,
 * type, function and category nesting. The other rebuilds a live tree model with category grouping
 * and a one-category filter.
 */
package com.intellij.go.performance.escapeAnalysis.toolwindow.results

import com.intellij.go.performance.escapeAnalysis.CategoryNodeData
import com.intellij.go.performance.escapeAnalysis.DetailNodeData
import com.intellij.go.performance.escapeAnalysis.DirectoryNodeData
import com.intellij.go.performance.escapeAnalysis.EscapeFileNodeData
import com.intellij.go.performance.escapeAnalysis.FunctionNodeData
import com.intellij.go.performance.escapeAnalysis.ParsedItem
import com.intellij.go.performance.escapeAnalysis.TypeNodeData
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventType
import com.intellij.go.performance.escapeAnalysis.toolwindow.results.GoEscapeAnalysisTreeBuilder.TreeGrouping
import com.intellij.ui.treeStructure.Tree
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

class GoEscapeAnalysisTreeBuilderTest {
  private val escape = GoEscapeAnalysisEventType.EscapesToHeap.categoryName
  private val leak = GoEscapeAnalysisEventType.LeakedParam.categoryName

  /**
   * fileName is the last path segment: util/u.go gives u.go. Every detail is at column 2 with text
   * such as "main.go:6:2: p".
   */
  private fun item(file: String, dir: String, type: String?, func: String, category: String, line: Int, name: String) =
    ParsedItem(file.substringAfterLast('/'), file, dir, "main", type, func, category,
               DetailNodeData(name, line, 2, file, "$file:$line:2: $name", category, name))

  /**
   * Two methods of type point and one free function share main.go; util/u.go sits in a second
   * directory.
   */
  private val items = listOf(
    item("main.go", "esc", null, "newPoint", escape, 6, "p"),
    item("main.go", "esc", "point", "Scale", leak, 20, "leaking param: s"),
    item("main.go", "esc", "point", "Scale", escape, 21, "q"),
    item("util/u.go", "esc/util", null, "helper", escape, 3, "buf"),
  )

  /** Renders a tree as indented user objects. */
  private fun DefaultMutableTreeNode.dump(depth: Int = 0): String = buildString {
    // Depth 0 is the root, which is skipped so the output starts at the first directory.
    if (depth > 0) appendLine("  ".repeat(depth - 1) + when (val o = userObject) {
      is DirectoryNodeData -> "dir ${o.path}"
      is EscapeFileNodeData -> "file ${o.fileName}"
      is TypeNodeData -> "type ${o.name}"
      is FunctionNodeData -> "func ${o.name}"
      is CategoryNodeData -> "category ${o.category}"
      is DetailNodeData -> "detail ${o.line} ${o.name}"
      else -> "$o"
    })
    for (i in 0 until childCount) append((getChildAt(i) as DefaultMutableTreeNode).dump(depth + 1))
  }

  @Test
  fun `results group by directory, file, type, function and category`() {
    // The expected output puts type point ahead of the free function newPoint in the same file,
    // even though the newPoint item comes first in the list.
    val root = GoEscapeAnalysisTreeBuilder().buildGroupedRoot(items, TreeGrouping.ALL)
    assertEquals("""
      |dir esc
      |  file main.go
      |    type point
      |      func Scale
      |        category $leak
      |          detail 20 leaking param: s
      |        category $escape
      |          detail 21 q
      |    func newPoint
      |      category $escape
      |        detail 6 p
      |dir esc/util
      |  file u.go
      |    func helper
      |      category $escape
      |        detail 3 buf
      |""".trimMargin(), root.dump())
  }

  @Test
  fun `a category left out of the filter disappears from the rebuilt tree`() {
    val builder = GoEscapeAnalysisTreeBuilder()
    val model = DefaultTreeModel(DefaultMutableTreeNode("Root"))
    // BY_CATEGORY drops the type and function levels. The filter keeps only the leak category, and
    // the empty string leaves the search unrestricted.
    builder.rebuildTree(Tree(model), model, items, TreeGrouping.BY_CATEGORY, setOf(leak), "")
    // Removing escape items also removes dir esc/util, which held nothing but an escape item, and
    // the newPoint branch.
    assertEquals("""
      |dir esc
      |  file main.go
      |    category $leak
      |      detail 20 leaking param: s
      |""".trimMargin(), (model.root as DefaultMutableTreeNode).dump())
  }
}
