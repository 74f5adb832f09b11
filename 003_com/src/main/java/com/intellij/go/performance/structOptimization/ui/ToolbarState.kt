package com.intellij.go.performance.structOptimization.ui

/**
 * Toolbar state derived from the current tree selection and whether
 * the selected nodes are all leaf problems.
 */
internal sealed interface ToolbarState {
  /** No nodes, or all nodes already resolved. */
  data object Empty : ToolbarState

  /** Every selected node is excluded. */
  data object AllExcluded : ToolbarState

  /**
   * At least one selected node is actionable; [allLeafProblems] tells
   * whether all selected nodes are leaf problems.
   */
  data class Active(val allLeafProblems: Boolean) : ToolbarState
}

/** Map raw selection aggregates to the corresponding [ToolbarState]. */
internal fun resolveToolbarState(
  hasNodes: Boolean,
  allExcluded: Boolean,
  allResolved: Boolean,
  allLeafProblems: Boolean,
): ToolbarState = when {
  // Order matters: exclusion is checked before resolution, so a selection that is both all
  // excluded and all resolved maps to AllExcluded.
  !hasNodes -> ToolbarState.Empty
  allExcluded -> ToolbarState.AllExcluded
  // Resolved but not excluded selections offer no actions, same as no selection.
  allResolved -> ToolbarState.Empty
  else -> ToolbarState.Active(allLeafProblems = allLeafProblems)
}
