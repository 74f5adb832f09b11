package com.intellij.go.performance.escapeAnalysis.toolwindow.results

/**
 * Each fixed accessible name identifies one toolbar control.
 */
private const val TOOLBAR_CONTROLS_ACCESSIBLE_NAME = "GoEscapeAnalysisToolbarControls"

private const val SEARCH_FIELD_ACCESSIBLE_NAME = "GoEscapeAnalysisSearchField"

private const val FILTER_DROPDOWN_ACCESSIBLE_NAME = "GoEscapeAnalysisFilterDropDown"

private const val VIEW_DROPDOWN_ACCESSIBLE_NAME = "GoEscapeAnalysisViewDropDown"

private const val GROUPING_DROPDOWN_ACCESSIBLE_NAME = "GoEscapeAnalysisGroupingDropDown"

/**
 * Debounce delay for the search field, in milliseconds.
 */
private const val SEARCH_DEBOUNCE_MS = 250
