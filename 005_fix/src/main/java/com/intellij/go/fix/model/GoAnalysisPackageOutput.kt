/*
 * Holds one package's diagnostics keyed by pass name.
 */
package com.intellij.go.fix.model

data class GoAnalysisPackageOutput(val passes: Map<String, List<GoAnalysisDiagnostic>>) {
    companion object {
        val EMPTY = GoAnalysisPackageOutput(emptyMap())
    }
}
